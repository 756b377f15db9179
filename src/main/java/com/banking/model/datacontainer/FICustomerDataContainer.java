/*
 * Holds the customer record parsed from a FICustomer XML element: an optional person, a name, and
 * the channelInfo and disclosure entries found under their wrapper elements. Elements the class
 * does not map are ignored because the root is not strict.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.common.Person;
import com.banking.model.datacontainer.config.ChannelInfo;
import com.banking.model.datacontainer.config.Disclosure;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "FICustomer", strict = false)
public class FICustomerDataContainer extends BaseDataContainer {

    @Element(name = "person", required = false)
    private Person mPerson = null;

    @Element(name = "name", required = false)
    private String mName;

    @Path("channelInfos")
    @ElementList(entry = "channelInfo", required = false, inline = true)
    private List<ChannelInfo> mChannelInfos = new ArrayList<>();

    @Path("disclosures")
    @ElementList(entry = "disclosure", required = false, inline = true)
    private List<Disclosure> mDisclosures = new ArrayList<>();

    /**
     * Only the first channel entry decides: an empty list or a null first entry gives false,
     * whatever later entries say.
     */
    public boolean isShowSecondaryDisclosure() {
        return !mChannelInfos.isEmpty() && mChannelInfos.get(0) != null && mChannelInfos.get(0).isNeedsToAcceptSecondaryDisclosure();
    }

    public List<ChannelInfo> getChannelInfos() {
        return mChannelInfos;
    }

    public List<Disclosure> getDisclosures() {
        return mDisclosures;
    }

    /**
     * Returns an empty string instead of null when no person element was parsed; when one was, the
     * person's own value is passed through as it is.
     */
    public String getEmailAddress() {
        return mPerson != null ? mPerson.getEmailAddress() : "";
    }

    public String getName() {
        return mName;
    }

    public Person getPerson() {
        return mPerson;
    }
}
