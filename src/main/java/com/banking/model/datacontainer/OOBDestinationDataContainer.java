/*
 * Turns the destination list of a FICustomer response into SMS and voice lookup maps keyed by
 * phone number, plus an ordered list of distinct numbers to show. Building happens once, in the
 * commit hook after parsing: each activated destination with contact text passes through
 * addContactInfo, which masks the object and files it under its protocol.
 */
package com.banking.model.datacontainer;

import android.text.TextUtils;

import com.banking.model.datacontainer.common.ContactInfo;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "FICustomer", strict = false)
public class OOBDestinationDataContainer extends BaseDataContainer {

    private Map<String, ContactInfo> mMapSms = new HashMap<>();
    private Map<String, ContactInfo> mMapCall = new HashMap<>();
    /**
     * Holds each map key once, in first-seen order, because addContactInfo checks contains before
     * each add; an SMS and a voice entry with the same key share one slot.
     */
    private List<String> mSetDisplayNumber = new ArrayList<>();

    @Path("destinations")
    @ElementList(entry = "destination", required = false, inline = true)
    private ArrayList<ContactInfo> mDestinations = new ArrayList<>();

    @Element(name = "id", required = false)
    private String mId;
    @Element(name = "fiId", required = false)
    private String mFIId;

    public List<String> getDisplayNumberList() {
        return mSetDisplayNumber;
    }

    public Map<String, ContactInfo> getSmsMap() {
        return mMapSms;
    }

    public Map<String, ContactInfo> getCallMap() {
        return mMapCall;
    }

    private void addContactInfo(ContactInfo contactInfo) {
        String phoneNumber = contactInfo.getContactInfo();
        contactInfo    = obfuscate(contactInfo);

        if (contactInfo.getProtocol().equalsIgnoreCase("SMS")) {

            // A later destination with the same number replaces the earlier map entry.
            mMapSms.put(phoneNumber, contactInfo);

            if (!mSetDisplayNumber.contains(phoneNumber)) {
                mSetDisplayNumber.add(phoneNumber);
            }

        } else if (contactInfo.getProtocol().equalsIgnoreCase("VOICE")) {

            // Voice numbers whose country code is neither empty nor "1" get a prefix, e.g. code
            // "44" and number "2071234567" give the key "+44 2071234567"; SMS keys never get one.
            // A protocol other than SMS or VOICE is masked but stored nowhere.
            if (!TextUtils.isEmpty(contactInfo.getCountryCode()) && !"1".equals(contactInfo.getCountryCode())) {
                phoneNumber = formatCountryCode(phoneNumber, contactInfo.getCountryCode());
            }

            mMapCall.put(phoneNumber, contactInfo);

            if (!mSetDisplayNumber.contains(phoneNumber)) {
                mSetDisplayNumber.add(phoneNumber);
            }

        }
    }

    @Commit
    private void build() {
        for (ContactInfo contactInfo : mDestinations) {

            if (contactInfo.isActivated() && !TextUtils.isEmpty(contactInfo.getContactInfo())) {
                addContactInfo(contactInfo);
            }
        }
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Calls setContactInfo with AppUtils.maskAllButLastFour of the current text on the same
     * instance and returns that instance, so the object in mDestinations changes too.
     */
    private ContactInfo obfuscate(ContactInfo contactInfo) {

        contactInfo.setContactInfo(AppUtils.maskAllButLastFour(contactInfo.getContactInfo()));

        return contactInfo;
    }

    private static String formatCountryCode(String phoneNumber, String countryCode) {
        StringBuilder localBuilder = new StringBuilder();
        return localBuilder.append("+")
                .append(countryCode)
                .append(" ")
                .append(phoneNumber)
                .toString();
    }
}
