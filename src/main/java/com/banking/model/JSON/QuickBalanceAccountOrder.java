/*
 * Collects wearable balance accounts into a Gson-serializable list of id and quick-balance flag
 * pairs, written under "accounts". addAccounts ignores a null list and null entries and keeps only
 * the first account seen for each id, preserving insertion order.
 */
package com.banking.model.JSON;

import com.google.gson.annotations.SerializedName;
import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.List;

public class QuickBalanceAccountOrder {
    @SerializedName("accounts")
    private List<QBSortAccount> mAccounts = new ArrayList<>();

    public void addAccounts(List<WearBalance> accounts) {
        if (accounts != null) {
            for (WearBalance account : accounts) {
                addAccount(account);
            }
        }
    }

    private void addAccount(WearBalance account) {
        if (account != null) {
            // Each call takes a snapshot of the id and flag; later changes to the WearBalance are
            // not reflected.
            QBSortAccount qbAcc = new QBSortAccount(account.getId(), account.isQuickBalanceEnabled());

            // contains relies on equals, which compares ids only. A later account with the same id
            // but a different flag is dropped, not updated. This is a linear scan per insert.
            if (!mAccounts.contains(qbAcc)) {
                mAccounts.add(qbAcc);
            }
        }
    }

    private static class QBSortAccount {

        @SerializedName("quickBalanceEnabled")
        private boolean mEnabled = true;

        @SerializedName("id")
        private String mId = "";

        QBSortAccount(String id, boolean isEnabled) {
            mId = id;
            mEnabled = isEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            QBSortAccount that = (QBSortAccount) o;

            // Two entries with null ids are treated as equal, so at most one null-id account is
            // kept.
            return mId != null ? mId.equals(that.mId) : that.mId == null;

        }

        @Override
        public int hashCode() {
            return mId != null ? mId.hashCode() : 0;
        }
    }
}
