/*
 * Wraps an intra-FI recipient as a transfer-list row of type 1 in category RECIPIENT, taking its
 * id, nickname and display account number from the container. The only state of its own is whether
 * the remove control shows, which setRemoveVisible sets and an ended swipe clears.
 */
package com.banking.adapters.transfer;

import android.content.Context;

import com.banking.model.datacontainer.intraFI.IntraFIRecipientDataContainer;
import com.banking.utils.DisplayUtils;

/**
 * A row of type 1 for an intra-FI recipient, which a swipe lets the user remove.
 */
public final class RecipientAccountItem implements TransferItem {

    private final IntraFIRecipientDataContainer recipient;
    /**
     * Set directly by setRemoveVisible and cleared when setSwiped(false) reports that the swipe is
     * over.
     */
    private boolean removeVisible;

    public RecipientAccountItem(IntraFIRecipientDataContainer recipient) {
        this.recipient = recipient;
    }

    @Override
    public String getAcctIdentifier() {
        return recipient.getId();
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Selection is not stored here, although isSelectable reports the row as selectable.
     */
    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setExpanded(boolean expanded) {
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public Object getSource() {
        return recipient;
    }

    @Override
    public String getCategory() {
        return "RECIPIENT";
    }

    @Override
    public String getName() {
        return recipient.getNickName();
    }

    @Override
    public String getAccountNumber() {
        return recipient.getDisplayAccountNumber();
    }

    /**
     * Both parts of the label are the recipient's nickname.
     */
    @Override
    public DisplayUtils.LabelPair getAccessibleLabel(Context context) {
        return new DisplayUtils.LabelPair(getName(), getName());
    }

    @Override
    public String getFiAccountType() {
        return null;
    }

    @Override
    public boolean isRemoveVisible() {
        return removeVisible;
    }

    @Override
    public void setRemoveVisible(boolean visible) {
        removeVisible = visible;
    }

    @Override
    public void setSwiped(boolean swiped) {
        // When a swipe starts, the flag is left as it is; only the end of a swipe forces the
        // remove control hidden.
        if (!swiped) {
            removeVisible = false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Rows count as equal when getId() matches, whatever else differs; hashCode uses the same
        // id so the two agree.
        return obj instanceof RecipientAccountItem && getId().equals(((RecipientAccountItem) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
