package com.banking.model.datacontainer.intraFI;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's intra-FI recipients (Recipients element, one recipient each), kept in AppSession as
 * the transfer screen's cache of them.
 */
@Root(name = "Recipients", strict = false)
public class IntraFIRecipientsDataContainer extends BaseDataContainer {

    @ElementList(entry = "recipient", inline = true, required = false)
    private List<IntraFIRecipientDataContainer> mRecipients = new ArrayList<>();

    public int size() {
        return mRecipients.size();
    }

    public List<IntraFIRecipientDataContainer> getRecipients() {
        return mRecipients;
    }

    /** Adds the recipient; false when one with its id is already there. */
    public boolean addRecipient(IntraFIRecipientDataContainer recipient) {
        for (IntraFIRecipientDataContainer known : mRecipients) {
            if (known.getId().equals(recipient.getId())) {
                return false;
            }
        }
        return mRecipients.add(recipient);
    }

    /** Removes the recipient with that id; false when there was none. */
    public boolean removeRecipient(String recipientId) {
        for (IntraFIRecipientDataContainer known : mRecipients) {
            if (known.getId().equals(recipientId)) {
                return mRecipients.remove(known);
            }
        }
        return false;
    }
}
