/*
 * Shows merchants returned by an add-payee search and starts adding a payee for the one the user
 * taps. The fragment registers with the object returned by AppUtils.getCacheInstance in onStart
 * and unregisters in onStop, and its @Subscribe methods receive the search events. Search requests
 * post a delayed "show loading" message to a static SearchHandler. Responses store the merchant
 * list and call filterMerchants, which sorts the list, bolds the matches with HTML and switches
 * the header, loading panel, list, no-match text and shadow. SearchHandler reaches the fragment
 * through a WeakReference that is set in onResume, and the handler is dropped in onStop.
 */
package com.banking.activities.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.BillPayAddPayeeActivity;
import com.banking.adapters.transfer.MerchantListAdapter;
import com.banking.controller.BankingSearchFragment;
import com.banking.events.MerchantAddNewEvent;
import com.banking.events.MerchantClearEvent;
import com.banking.events.MerchantSearchRequestEvent;
import com.banking.tab.components.FontLoader;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.di.mobilesdk.bp.addpayee.dataobjs.AddPayeeErrorCodes;
import com.di.mobilesdk.bp.addpayee.dataobjs.IdTag;
import com.di.mobilesdk.bp.addpayee.dataobjs.MerchantTag;
import com.di.mobilesdk.bp.addpayee.dataobjs.MetaDataTag;
import com.di.mobilesdk.bp.addpayee.responses.AddPayeeResponse;
import com.di.mobilesdk.bp.addpayee.responses.ErrorResponse;
import com.di.mobilesdk.bp.addpayee.responses.MerchantSearchResponse;
import com.di.mobilesdk.bp.addpayee.responses.ParserErrorResponse;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BillPayCommonPayeesFragment extends BankingSearchFragment {
    /**
     * Shared by all instances and null between onStop and the next onResume. merchantSearchRequest
     * uses it without a null check.
     */
    private static SearchHandler searchHandler;
    private View headerView;
    private View loadingPanel;
    private ListView merchantList;
    private View listShadow;
    private TextView noMatchText;
    private TextView headerText;

    /**
     * Three display states: null hides everything, an empty list shows the no-match text, and a
     * non-empty list shows the sorted rows.
     */
    private List<MerchantTag> merchants = null;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.bill_pay_common_payees_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        headerView = rootView.findViewById(R.id.common_payee_list_header);

        loadingPanel = rootView.findViewById(R.id.common_payee_loading_panel);

        merchantList = (ListView) rootView.findViewById(R.id.common_payees_list);
        merchantList.setOnItemClickListener(itemClickListener);

        listShadow = rootView.findViewById(R.id.common_payees_list_shadow);

        noMatchText = (TextView) rootView.findViewById(R.id.common_payees_no_match_text);

        if (noMatchText != null) {
            noMatchText.setTypeface(FontLoader.getTypeface(13));
        }

        headerText = (TextView) rootView.findViewById(R.id.common_payee_list_header_text);

        if (headerText != null) {
            headerText.setTypeface(FontLoader.getTypeface(11));
        }

        // Starts with nothing displayed until a search response or event arrives.
        merchants = null;
        filterMerchants( (String)null );

        // Restores the loading panel if it was visible when the state was saved.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean("bp_show_search_loading")) {
            showSearchLoading();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bp_show_search_loading", loadingPanel.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        AppUtils.getCacheInstance().register(this);
    }

    @Override
    public void onResume() {
        if (searchHandler == null) {
            searchHandler = new SearchHandler();
        }

        // Points the shared handler at the current instance, so messages handled later reach this
        // fragment and not an earlier one.
        searchHandler.fragmentRef = new WeakReference<>(BillPayCommonPayeesFragment.this);
        super.onResume();
    }

    @Override
    public void onStop() {
        AppUtils.getCacheInstance().unregister(this);
        searchHandler = null;
        super.onStop();
    }

    @Override
    protected final Dialog onCreateDialog(final int dialogId) {
        return null;
    }

    @Override
    protected final boolean isSearchable() {
        return false;
    }

    private void filterMerchants(String query) {

        // Records the query last displayed. loadingEnabled is true only for a null query, set by
        // clear or no-results. While it is true, a delayed message 0 does not show the loading
        // panel.
        if (searchHandler != null) {
            searchHandler.query = query;
            searchHandler.loadingEnabled = (query == null);
        }

        if (merchants == null) {
            headerView.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.GONE);
            merchantList.setVisibility(View.GONE);
            noMatchText.setVisibility(View.GONE);
            listShadow.setVisibility(View.GONE);

        } else if (merchants.size() > 0) {

            // Sorts in place with case-sensitive String.compareTo, so uppercase names sort before
            // lowercase ones. The row order matches merchants, which the click listener depends
            // on.
            Collections.sort(merchants, new Comparator<MerchantTag>() {
                @Override
                public int compare(MerchantTag lhs, MerchantTag rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            List<CharSequence> list = new ArrayList<>(merchants.size());

            String boldFontStart;
            String boldFontEnd;

            // ContextUtils.useBoldTag decides whether matches are wrapped in b or strong tags. The
            // font settings are the same in both cases.
            if (ContextUtils.useBoldTag()) {
                boldFontStart = "<b><font color='#000000' size='14'>";
                boldFontEnd   = "</font></b>";
            } else {
                boldFontStart = "<strong><font color='#000000' size='14'>";
                boldFontEnd   = "</font></strong>";
            }

            // The query length sets how many characters each highlight covers. The lowercased
            // query is passed so matching ignores case.
            final int length = (query == null) ? 0 : query.length();

            for (MerchantTag merchant : merchants) {
                list.add(highlightMatch((query == null) ? null : query.toLowerCase(), length, boldFontStart, boldFontEnd, merchant.getName()));
            }

            MerchantListAdapter adapter = new MerchantListAdapter(getActivity(), list);
            merchantList.setAdapter(adapter);

            headerView.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            merchantList.setVisibility(View.VISIBLE);
            noMatchText.setVisibility(View.GONE);
            listShadow.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);

        } else {

            // An empty result shows the no-match text and hides the header text.
            headerView.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            merchantList.setVisibility(View.GONE);
            noMatchText.setVisibility(View.VISIBLE);
            listShadow.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
        }
    }

    /**
     * Finds non-overlapping occurrences of the lowercased query in the lowercased name and wraps
     * the same span of the original name in the bold tags. For example, "Acme Water" with query
     * "a" matches at 0 and 6 and yields a bold "A", then "cme W", then a bold "a", then "ter". The
     * unchanged name is returned when either string is empty, when there is no match, or when
     * anything throws.
     */
    private static CharSequence highlightMatch(String query, int qLength, CharSequence boldStart, CharSequence boldEnd, String name) {
        CharSequence result = name;

        if ( !TextUtils.isEmpty(query) && !TextUtils.isEmpty(name) ) {
            String lower = name.toLowerCase();
            if ( -1 != lower.indexOf(query) ) {
                try {
                    final StringBuilder sb = new StringBuilder();
                    int start = 0;
                    int index = lower.indexOf(query, start);
                    while (index >= 0) {
                        sb.append(name.substring(start, index));
                        sb.append(boldStart);
                        start = index + qLength;
                        sb.append(name.substring(index, start));
                        sb.append(boldEnd);
                        index = lower.indexOf(query, start);
                    }
                    if (name.length() > start) {
                        sb.append(name.substring(start, name.length()));
                    }
                    // Html.fromHtml turns the tags into styled text for the list rows.
                    result = Html.fromHtml(sb.toString());
                } catch (Throwable t) {
                    new StringBuilder("Error highlighting names: ").append(t.getMessage());
                    AppUtils.vibrateOnError();
                }
            }
        }

        return result;
    }

    /**
     * Shows the loading panel in place of the list and no-match text, and leaves the header text's
     * visibility unchanged.
     */
    private void showSearchLoading() {
        headerView.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.VISIBLE);
        merchantList.setVisibility(View.GONE);
        noMatchText.setVisibility(View.GONE);
        listShadow.setVisibility(View.VISIBLE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (merchants != null) {
                // The position indexes merchants directly, which holds because the rows were built
                // from merchants in the same sorted order.
                MerchantTag merchantTag = merchants.get(position);

                if (merchantTag != null) {
                    new StringBuilder("Clicked Name ").append(position).append(':').append(merchantTag.getName());

                    AppUtils.vibrateOnError();

                    IdTag idTag = merchantTag.getId();
                    MetaDataTag metaDataTag = merchantTag.getMetaData();
                    List<String> aliasList = merchantTag.getAlias();

                    // Copies the merchant's fields into extras for BillPayAddPayeeActivity. The id
                    // and metadata extras are added only when those tags exist, and aliases only
                    // when the list is non-empty, converted to a String array.
                    final Intent intent = new Intent(AppUtils.getContext(), BillPayAddPayeeActivity.class);

                    intent.putExtra("add_merchant_name_key", merchantTag.getName());
                    intent.putExtra("add_merchant_globe_key", merchantTag.isGlobal());
                    intent.putExtra("add_merchant_groupname_key", merchantTag.getGroupName());
                    intent.putExtra("add_merchant_accountnumber_help_text_key", merchantTag.getAccountNumberHelpText());
                    intent.putExtra("add_merchant_revision_key", merchantTag.getRevision());

                    if (idTag != null) {
                        intent.putExtra("add_merchant_id_domain_key", idTag.getDomainId());
                        intent.putExtra("add_merchant_id_value_key", idTag.getValue());
                    }

                    if (metaDataTag != null) {
                        intent.putExtra("add_merchant_created_time_key", metaDataTag.getCreatedTime());
                        intent.putExtra("add_merchant_last_updated_time_key", metaDataTag.getLastUpdatedTime());
                    }

                    if (aliasList != null && !aliasList.isEmpty()) {
                        String[] aliases = new String[aliasList.size()];
                        aliasList.toArray(aliases);
                        intent.putExtra("add_merchant_alias_key", aliases);
                    }

                    startActivity(intent);
                }
            }
        }
    };

    /**
     * A static nested handler that keeps only a weak reference, so queued messages do not hold the
     * fragment strongly. Message 0 may show the loading panel for a pending query, and message 1
     * redraws with the last query.
     */
    private static final class SearchHandler extends Handler {
        WeakReference<BillPayCommonPayeesFragment> fragmentRef;
        String query;
        boolean loadingEnabled;

        @Override
        public void handleMessage(Message msg) {
            BillPayCommonPayeesFragment fragment = fragmentRef.get();

            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        String q = (String) msg.obj;

                        // Shows loading only if the pending query differs from the one last
                        // displayed. If results for "water" arrive within the delay, query becomes
                        // "water" and the later message for "water" does nothing, while a message
                        // for "water" with "wat" displayed shows the panel.
                        if (!loadingEnabled && !TextUtils.isEmpty(q) && !q.equalsIgnoreCase(query)) {
                            new StringBuilder("Show Waiting: ").append(msg.obj.toString());
                            AppUtils.vibrateOnError();
                            fragment.showSearchLoading();
                        }

                        break;

                    case 1:
                        AppUtils.vibrateOnError();
                        fragment.filterMerchants(query);
                        break;
                }
            }
        }
    }

    @Subscribe
    public void merchantAddNew(final MerchantAddNewEvent e) {
        // Make sure this is immediate
        if (searchHandler != null) {
            // Drops any pending "show loading" message and redraws the current merchants at once,
            // instead of waiting out the 600 ms delay.
            searchHandler.removeMessages(0);
            searchHandler.sendEmptyMessage(1);
        }
    }

    @Subscribe
    public void merchantSearchRequest(final MerchantSearchRequestEvent e) {
        // Delay this
        searchHandler.loadingEnabled = false;
        // Allows message 0 to act and posts it with the query after 600 ms, so fast responses skip
        // the loading panel.
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, e.query), 600);
    }

    @Subscribe
    public void merchantSearchResponse(AddPayeeResponse response) {
        new StringBuilder("Response Received ").append(response.getClass().getName());
        AppUtils.vibrateOnError();

        // Server results replace the list and are shown with the response's own query. NO_RESULTS
        // errors produce an empty list and the no-match text. Other error codes leave the current
        // views, including any loading panel, as they are.
        switch (response.getType()) {
            case MERCHANT_SEARCH_SERVER: {
                MerchantSearchResponse merchantResponse = (MerchantSearchResponse)response;
                merchants = merchantResponse.merchants;
                filterMerchants(merchantResponse.query);
                break;
            }

            case TIMEOUT_ERROR_EVENT:
            case CROSSTALK_ERROR_EVENT: {
                if (AddPayeeErrorCodes.NO_RESULTS == ((ErrorResponse)response).getErrorCode()) {
                    merchants = new ArrayList<>();
                    filterMerchants( (String)null );
                }

                break;
            }

            case PARSER_ERROR_EVENT: {
                if (AddPayeeErrorCodes.NO_RESULTS == ((ParserErrorResponse)response).getErrorCode()) {
                    merchants = new ArrayList<>();
                    filterMerchants( (String)null );
                }

                break;
            }
        }
    }

    @Subscribe
    public void merchantSearchClear(MerchantClearEvent e) {
        // Clearing returns to the hidden state and sets loadingEnabled, so a pending show-loading
        // message has no effect.
        merchants = null;
        filterMerchants( (String)null );
    }
}
