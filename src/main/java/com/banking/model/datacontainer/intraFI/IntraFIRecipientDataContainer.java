package com.banking.model.datacontainer.intraFI;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A person at the same FI whom the user may transfer money to (recipient element): the server's
 * id of the recipient, the nickname the user gave and the masked number of the recipient's account.
 * An added recipient comes back alone in this element.
 */
@Root(name = "recipient", strict = false)
public class IntraFIRecipientDataContainer extends BaseDataContainer {

    @Element(name = "id", required = false)
    private String mId;

    @Element(name = "nickName", required = false)
    private String mNickName;

    @Element(name = "displayAccountNumber", required = false)
    private String mDisplayAccountNumber;

    public String getId() {
        return mId;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getDisplayAccountNumber() {
        return mDisplayAccountNumber;
    }
}
