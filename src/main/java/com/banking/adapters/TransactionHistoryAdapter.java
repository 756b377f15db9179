/*
 * Feeds a StickyListHeaders list with one account's transaction history, grouping rows under date
 * headers or a Pending header. Each row shows the amount, colored by credit or debit, then an
 * optional balance when showBalance is true, then the description. Items that have a check image
 * for this account use a separate layout, and they are the only enabled rows. getView, getItem,
 * isSelectable and both header methods all look up items through getHistoryItem, which turns any
 * failing lookup into null. getHeaderId turns a settled item's transaction date into milliseconds
 * so items with the same date share a header, while pending items get id 0.
 */
package com.banking.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.banking.R;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.history.HistoryItem;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public final class TransactionHistoryAdapter extends ArrayAdapter implements StickyListHeadersAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public switch read on every getView. When it is false, the amount gets right padding in
     * place of a balance.
     */
    public boolean showBalance = false;
    /**
     * The view type values must stay within 0 to getViewTypeCount()-1 for ListView recycling.
     */
    private final int normalViewType = 0;
    private final int checkViewType = 1;
    /**
     * Passed with each item to AppUtils.hasCheckImage to decide which rows are selectable.
     */
    private Account account;
    private static final class HistoryViewHolder
    {
        TextView amountView;
        TextView balanceView;
        TextView descriptionView;
    }

    public TransactionHistoryAdapter(Context context, List<HistoryItem> items, Account account){
        super(context, 0, items);
        this.context = context;
        this.account = account;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AppSession.getInstance().ensureInitialized();
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        HistoryItem item = getHistoryItem(position);
        final HistoryViewHolder holder;
        // When the lookup yields null, nothing is bound and the given view is returned as it is.
        if(item != null) {
            int viewType = getItemViewType(position);
            // A recycled v always matches viewType, because ListView recycles views separately for
            // each type.
            if(v == null) {
                holder = new HistoryViewHolder();
                switch(viewType) {
                    // The final int fields can serve as case labels because they are initialized
                    // with literals, which makes them compile-time constants.
                    case checkViewType:
                        v = LayoutInflater.from(context).inflate(R.layout.transactionhistory_cellcheck, parent, false);
                        holder.amountView = (TextView) v.findViewById(R.id.txt_amount);
                        holder.descriptionView = (TextView) v.findViewById(R.id.txt_description);
                        holder.balanceView = (TextView) v.findViewById(R.id.txt_balanceView);
                        v.setTag(holder);
                        break;
                    default:
                        v = LayoutInflater.from(context).inflate(R.layout.transactionhistory_listcell, parent, false);
                        holder.amountView = (TextView) v.findViewById(R.id.txt_amount);
                        holder.descriptionView = (TextView) v.findViewById(R.id.txt_description);
                        holder.balanceView = (TextView) v.findViewById(R.id.txt_balanceView);
                        v.setTag(holder);
                }
            } else {
                holder = (HistoryViewHolder) v.getTag();
            }
            holder.amountView.setText(item.getDisplayAmount());
            holder.amountView.setContentDescription(item.getAccessibilityAmount());
            // Both branches set a color so a recycled row never keeps the previous item's credit
            // color.
            if (item.isCreditTransaction()){
                holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.amount_credit_color));
            }
            else{
                holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            // The balance is hidden first and shown only for a non-empty value, so a recycled row
            // never shows an earlier item's balance.
            holder.balanceView.setVisibility(View.GONE);
            if(showBalance) {
                String balanceText = item.getDisplayBalance();
                if(!TextUtils.isEmpty(balanceText)) {
                    holder.balanceView.setVisibility(View.VISIBLE);
                    holder.balanceView.setText(balanceText);
                    holder.balanceView.setContentDescription(item.getAccessibilityBalance());
                }
            }else{
                //no balance shown, so pad the amount on the right
                int padding = (int) (5 * context.getResources().getDisplayMetrics().density);
                // The 5 dp value is converted to pixels with the screen density; for example,
                // density 2.0 gives 10 pixels.
                holder.amountView.setPadding(0, 0, padding, 0);
            }
            String orig_desc = item.getDisplayDescription();

            // An empty description hides its view entirely instead of leaving a blank line.
            if(TextUtils.isEmpty(orig_desc)){
                holder.descriptionView.setVisibility(View.GONE);
            } else {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(orig_desc);
            }
            // The check icon is tagged with its row position, and it reads the description aloud
            // for accessibility; this only happens for items that are both check items and
            // selectable.
            if (item.hasCheckImage() && isSelectable(position)){
                View viewCheck = v.findViewById(R.id.img_check);
                viewCheck.setTag(position);
                viewCheck.setContentDescription(orig_desc);

            }
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Selectable rows get the check layout; all other rows get the normal cell layout.
        return isSelectable(position) ? checkViewType : normalViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Any Throwable from the lookup, such as an index outside the list or an element that is not a
     * HistoryItem, becomes null after an error vibration.
     */
    private HistoryItem getHistoryItem(int position) {
        HistoryItem nextElement  = null;
        try {
            nextElement = (HistoryItem) super.getItem(position);
        } catch(Throwable t) {
            new StringBuilder().append("Error accessing history list: ").append(t.getMessage());
            AppUtils.vibrateOnError();
        }
        return nextElement;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, so only check rows respond to
        // clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isSelectable(position);
    }

    private boolean isSelectable(int position) {
        HistoryItem item = getHistoryItem(position);
        if (item != null && AppUtils.hasCheckImage(item, account)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Goes through getHistoryItem, so callers get null instead of an exception for a bad
        // position.
        return getHistoryItem(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Items with the same transaction date parse to the same Date, and so share one header.
        // Pending items and null lookups all get 0 and share the Pending header.
        HistoryItem item = getHistoryItem(position);
        long itemId = 0;
        if(item != null && !item.isPending()) {
            Date itemDate;
                try {
                    itemDate = DateUtils.parseDate(item.getTransactionDate(), "yyyy-MM-dd");
                } catch(ParseException e) {
                    try {
                        // If the yyyy-MM-dd parse fails, the dashes are swapped for slashes and
                        // the Date(String) constructor is tried.
                        itemDate = new Date(item.getTransactionDate().replace("-", "/"));
                    } catch(Exception e2) {
                        // As a last resort the raw date string's hash serves as the id, so
                        // identical date strings still group together.
                        return item.getTransactionDate().hashCode();
                    }
                }
            itemId = itemDate.getTime();
        }
        return itemId;
    }

    @Override
    public View getHeaderView(int position, View v, ViewGroup parent) {
        if(v == null) {
            v = inflater.inflate(R.layout.account_list_header, parent, false);
        }
        TextView headerView = (TextView) v.findViewById(R.id.account_info_header);
        HistoryItem item = getHistoryItem(position);
        if(item != null && !item.isPending()) {
            // The header text uses a locale-aware pattern derived from "EEE, MMM d"; pending items
            // and null lookups fall to the Pending label instead.
            String headerFmt = DateUtils.getDatePattern(context, "EEE, MMM d");
            String headerText = DateUtils.formatDate(item.getTransactionDate(), headerFmt);
            headerView.setText(headerText);
            headerView.setContentDescription(headerText);
        } else {
            headerView.setText(R.string.Pending);
            headerView.setContentDescription(AppUtils.resolveStringId(R.string.Pending));
        }
        // The background is set on every call, including for reused header views.
        AppUtils.setBackground(headerView, ContextCompat.getDrawable(context, R.drawable.section_header_gradient_background));
        return v;
    }
}
