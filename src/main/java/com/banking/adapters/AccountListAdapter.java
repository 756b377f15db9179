/*
 * Backs a RecyclerView of accounts that either shows only quick-balance-enabled accounts or, in
 * edit mode, shows every account with a drag handle and an enable switch. The adapter keeps its
 * own list of the accounts, and visibleAccounts is a filtered list rebuilt only by
 * refreshVisibleAccounts. editMode decides which of the two lists the item count and binding read.
 * Drag moves swap entries in allAccounts and switch toggles write into the shared WearBalance
 * objects; both set orderChanged, which callers read and reset through consumeOrderChanged.
 */
package com.banking.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.banking.R;
import com.banking.callbacks.DragViewHolder;
import com.banking.callbacks.ItemTouchListener;
import di.com.commonmodule.datacontainers.WearBalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AccountListAdapter extends RecyclerView.Adapter implements ItemTouchListener
{
    private final Context context;
    /**
     * Holds the accounts whose quick-balance flag was set at the last refreshVisibleAccounts call.
     * Toggling a switch does not update it, so it can lag behind the flags until the next refresh.
     */
    private final List<WearBalance> visibleAccounts = new ArrayList<>();
    /**
     * Master list in edit-mode display order. onItemMove reorders it in place, and callers can
     * read the edited order back from it.
     */
    public final List<WearBalance> allAccounts = new ArrayList<>();
    private int dragColor;
    private int fillColor;
    /**
     * Chooses which list getItemCount and onBindViewHolder read, and whether drag moves are
     * applied. Assigning it does not notify the RecyclerView by itself.
     */
    public boolean editMode;
    /**
     * Set by both drag moves and enable toggles, so it signals any user edit, not only a
     * reordering.
     */
    public boolean orderChanged = false;

    public AccountListAdapter(Context context, List<WearBalance> allAccounts, boolean editMode){
        this.context = context;
        dragColor = ContextCompat.getColor(this.context, R.color.account_list_item_drag);
        fillColor = ContextCompat.getColor(this.context, R.color.account_list_item_fill);
        this.editMode = editMode;
        if(allAccounts != null){
            // The references are copied into this adapter's own list, so swaps do not reorder the
            // caller's list, but enabled changes do reach the shared WearBalance objects.
            this.allAccounts.addAll(allAccounts);
        }
        // Fills visibleAccounts now so non-edit mode shows the enabled accounts from the first
        // bind.
        refreshVisibleAccounts();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // inflate the item Layout
        View v = LayoutInflater.from(this.context).inflate(R.layout.quick_balance_account_item, viewGroup, false);
        return new AccountViewHolder(v, dragColor, fillColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AccountViewHolder holder = (AccountViewHolder)viewHolder;
        final WearBalance account;
        // A position at or past the end of the chosen list binds its last account instead. For
        // example, i=5 on a 3-item list shows the item at index 2.
        final List<WearBalance> accountList = editMode ? allAccounts: visibleAccounts;
        if(i < accountList.size()) {
            account = accountList.get(i);
        }
        else {
            account = accountList.get(accountList.size() - 1);
        }
        holder.account = account;
        holder.nameView.setText(account.getDisplayName());
        holder.numberView.setText(account.getAccountNumber());
        // On a recycled holder the listener from an earlier bind is still attached here. It reads
        // the holder's account, which was just replaced, and the new checked state equals that
        // account's flag, so neither branch in the listener changes anything.
        holder.enabledSwitch.setChecked(holder.account.isQuickBalanceEnabled());
        // Resets the fill color because a recycled holder may still carry the drag color set by
        // onItemSelected.
        holder.itemView.setBackgroundColor(holder.fillColor);
        if(editMode) {
            holder.dragHandle.setVisibility(View.VISIBLE);
            holder.enabledSwitch.setVisibility(View.VISIBLE);
            // The listener keeps the holder rather than the account, so a toggle always updates
            // whichever account the holder shows at that moment.
            holder.enabledSwitch.setOnCheckedChangeListener(new EnabledSwitchListener(holder));
        } else {
            holder.dragHandle.setVisibility(View.GONE);
            holder.enabledSwitch.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder targetHolder) {
        // Adapter positions index allAccounts directly, because edit mode shows that list
        // unfiltered.
        int fromPosition = fromHolder.getAdapterPosition();
        int targetPosition = targetHolder.getAdapterPosition();
        // Outside edit mode nothing is reordered, but true is still returned to the touch
        // callback.
        if(editMode) {
            Collections.swap(allAccounts, fromPosition, targetPosition);
            // Notifying after the swap keeps the RecyclerView's row order in step with
            // allAccounts.
            notifyItemMoved(fromPosition, targetPosition);
            orderChanged = true;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return editMode ? allAccounts.size() : visibleAccounts.size();
    }

    /**
     * Read-and-clear, so each batch of moves or toggles is reported once. A second call with no
     * edits in between returns false.
     */
    public boolean consumeOrderChanged() {
        boolean orderChanged = this.orderChanged;
        this.orderChanged = false;
        return orderChanged;
    }

    /**
     * Rebuilds the filter in allAccounts' current order, so a reordering made in edit mode carries
     * over to the visible list. It returns the enabled count, which is 0 when no account is
     * enabled.
     */
    public int refreshVisibleAccounts() {
        visibleAccounts.clear();
        for(WearBalance account: allAccounts) {
            if (account.isQuickBalanceEnabled()) {
                visibleAccounts.add(account);
            }
        }
        return visibleAccounts.size();
    }

    static final class AccountViewHolder extends RecyclerView.ViewHolder implements DragViewHolder
    {
        final TextView nameView;
        final TextView numberView;
        final ImageView dragHandle;
        final Switch enabledSwitch;
        final int fillColor;
        private final int dragColor;
        /**
         * Replaced on every bind; the switch listener reads it when the switch changes.
         */
        WearBalance account;

        AccountViewHolder(View v, int dragColor, int fillColor) {
            super(v);
            this.dragColor = dragColor;
            this.fillColor = fillColor;
            nameView = (TextView)v.findViewById(R.id.account_name_text);
            numberView = (TextView)v.findViewById(R.id.account_number_text);
            enabledSwitch = (Switch)v.findViewById(R.id.account_enabled_switch);
            dragHandle = (ImageView)v.findViewById(R.id.account_drag_handle);
        }

        @Override
        public void onItemSelected() {
            // Called when a drag starts on this row; onItemClear restores the fill color when it
            // ends.
            itemView.setBackgroundColor(dragColor);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(fillColor);
        }
    }

    /** Comparator that will sort an account list with enabled items first and disabled items last */
    public final class EnabledFirstComparator implements Comparator
    {
        /**
         * Becomes true the first time compare meets an enabled left side and a disabled right
         * side. Nothing here resets it, so it only records that such a pair was seen.
         */
        public boolean enabledFirst = false;

        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            // Returns -1 for enabled versus disabled, 1 for disabled versus enabled, and 0 when
            // both flags match. Under a stable sort such as Collections.sort, accounts with the
            // same flag therefore keep their relative order.
            int compareTo = 0;
            WearBalance lhs = (WearBalance)lhsObj;
            WearBalance rhs = (WearBalance)rhsObj;
            if(lhs.isQuickBalanceEnabled()) {
                if(!rhs.isQuickBalanceEnabled()) {
                    compareTo = -1;
                    enabledFirst = true;
                }
            } else {
                /* if lhs is not enabled then sort rhs before lhs if rhs is enabled*/
                if(rhs.isQuickBalanceEnabled()) {
                    compareTo = 1;
                }
            }
            return compareTo;
        }
    }

    private final class EnabledSwitchListener implements CompoundButton.OnCheckedChangeListener
    {
        private final AccountViewHolder holder;

        EnabledSwitchListener(AccountViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean newState) {
            // Only a real change of flag is written and marks orderChanged. A setChecked during
            // binding that matches the account's current flag falls through both branches.
            if(newState && !holder.account.isQuickBalanceEnabled()) {
                holder.account.setQuickBalanceEnabled(true);
                orderChanged = true;
            } else if(!newState && holder.account.isQuickBalanceEnabled()) {
                holder.account.setQuickBalanceEnabled(false);
                orderChanged = true;
            }
        }
    }
}
