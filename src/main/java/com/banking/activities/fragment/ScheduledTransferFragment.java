package com.banking.activities.fragment;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.banking.R;
import com.banking.activities.SRTEditSubscriptionActivity;
import com.banking.adapters.transfer.ScheduledTransferAdapter;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.AnalyticsEvent2;
import com.banking.components.SwipeTouchListener;
import com.banking.controller.BaseFragment;
import com.banking.model.request.beans.ScheduledTransferInfoObj;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.mais.Subscriptions;
import com.banking.session.AppSession;
import com.banking.tab.components.TextView;
import com.banking.utils.AccessibilityUtil;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.DisplayUtils;
import com.banking.viewmodel.ScheduledTransferViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen used to display the list of scheduled transfers.
 */
public class ScheduledTransferFragment extends BaseFragment {

    private ListView listView;
    private FloatingActionButton floatingButton;

    private List<ScheduledTransferViewModel> transfers;
    ScheduledTransferAdapter adapter;
    ScheduledTransferTouchCallback touchHandler;
    /**
     * This is the row marked for removal. deleteSelectedTransfer sends its id, and
     * removeSelectedModel removes it when the 1069 result arrives.
     */
    ScheduledTransferViewModel selectedModel;
    /** Id sent with the last delete request, removed when the 1069 result arrives. */
    private String pendingDeleteId;

    /**
     * When this is non-null, setUserVisibleHint shows cached data instead of reloading, and
     * showSubscriptions restores the scroll position from it.
     */
    private Bundle savedState;
    /**
     * True while a list request is in flight. It stops showEmptyView from hiding the list before
     * results arrive. handleMessage and the 1067 result both clear it.
     */
    private boolean requestPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // setup the new view and return it
        rootView = getThemedInflater(inflater).inflate(R.layout.fragment_schedule_transfer, container, false);

        // populate object references
        listView = (ListView) rootView.findViewById(R.id.schedule_transfer_list);
        floatingButton = (FloatingActionButton) rootView.findViewById(R.id.schedule_transfer_btn);

        // check for saved state
        savedState = savedInstanceState;
        // Restores the in-flight flag so the empty text stays hidden if the fragment is recreated
        // during a request.
        if (savedState != null) {
            requestPending = savedState.getBoolean("REQUEST_STATE_KEY", false);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // update the screen title
        updateTitle(0);

        // register for the floating button click events
        floatingButton.setOnClickListener(addClickListener);

        // track analytic
        Analytics.track(AnalyticsEvent2.TRACK_SRT_LIST_PAGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save key values to the saved data
        if (selectedModel != null) {
            // Only the id is kept. populateModels matches it case-insensitively to mark that row
            // selected and swiped again.
            outState.putString("DELETE_TARGET_KEY", selectedModel.id);
        }
        if (listView != null) {
            outState.putParcelable("LIST_STATE_KEY", listView.onSaveInstanceState());
        }
        outState.putBoolean("REQUEST_STATE_KEY", requestPending);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // screen is visible, check if we need to process any code yet
        if (DisplayUtils.isScheduledTransferAvailable() && isVisibleToUser) {
            // The server is queried whenever nothing is cached.
            if (DisplayUtils.getCachedSubscriptions() == null) {
                // nothing is saved in the app cache, so we need to retrieve this data now from the server
                loadSubscriptions();
            } else {
                // data is already cached, use that to populate the screen
                String deleteTarget = savedState != null ? savedState.getString("DELETE_TARGET_KEY") : null;
                showSubscriptions(DisplayUtils.getCachedSubscriptions(), deleteTarget);
            }
        }
    }

    private void loadSubscriptions() {
        // Does nothing when scheduled transfers are unavailable. The cached Subscriptions are
        // cleared before sending, and the 1067 result is read back through
        // DisplayUtils.getCachedSubscriptions.
        if (DisplayUtils.isScheduledTransferAvailable()) {
            // set the request pending flag
            requestPending = true;

            // build a subscriptions request message
            ScheduledTransferInfoObj request = new ScheduledTransferInfoObj(1067);
            request.setFIID(AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid)));
            request.setFICustomerId(AppSession.getInstance().customerId);

            // reset the subscription caches
            AppSession.getInstance().remove(Subscriptions.class.getName());

            // make the request to the server
            sendRequest(request, false);
        }
    }

    /** Click handler for the add scheduled transfer button. */
    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // launch the transfer setup screen
            Intent intent = new Intent(hostActivity, SRTEditSubscriptionActivity.class);
            // Request code 102 is shared with the details screen. onActivityResult reloads only
            // for result codes 103, 104 and 105.
            startActivityForResult(intent, 102);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three result codes lead to the same full reload. Any other result under 102 leaves
        // the list as it is.
        if (102 == requestCode) {
            // return from the add / edit / details screen
            if (103 == resultCode) {
                // an item was added, so reload
                loadSubscriptions();
            } else if (104 == resultCode) {
                // an item was updated, so reload
                loadSubscriptions();
            } else if (105 == resultCode) {
                // an item was removed, so reload
                loadSubscriptions();
            }
        } else {
            // it was something else, let the base handle it
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Displays the list of active scheduled transfers. */
    private void showSubscriptions(Subscriptions subscriptions, String deleteTarget) {
        // check if the subscriptions have items to show
        if (subscriptions != null) {
            // A null container, a null list and an empty list all end in showEmptyView.
            List<Subscription> subs = subscriptions.getSubscriptions();
            if (subs != null && !subs.isEmpty()) {
                // remove the no transfers exist text
                View noTransfer = rootView.findViewById(R.id.no_transfer_txt);
                noTransfer.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // sort the list
                Collections.sort(subs, new DisplayUtils.SubscriptionComparator());

                // now build the list of models to display
                transfers = new ArrayList<ScheduledTransferViewModel>(subs.size());
                // Also marks again the row whose id was saved as the delete target.
                populateModels(transfers, subs, deleteTarget);

                // create the adapter for the list view
                adapter = new ScheduledTransferAdapter(getActivity(), transfers);
                // Automatic notification is off, so changes must be pushed with
                // notifyDataSetChanged, as selectItem and refreshList do.
                adapter.setNotifyOnChange(false);
                listView.setAdapter(adapter);

                // setup the touch listener and callback functionality
                boolean accessibilityOn = AccessibilityUtil.isAccessibilityEnabled(getHostContext());
                touchHandler = new ScheduledTransferTouchCallback();
                // Held weakly so the swipe listener kept by the list does not keep the fragment
                // reachable. Each callback checks for null.
                touchHandler.owner = new WeakReference<ScheduledTransferFragment>(this);

                // create the item click listener
                listView.setOnItemClickListener(new ScheduledTransferItemClickListener(this));

                // Only add the swipe listener if not running in accessibility mode
                if (!accessibilityOn) {
                    listView.setOnTouchListener(new SwipeTouchListener(listView, touchHandler));
                } else {
                    listView.setLongClickable(true);
                    listView.setOnItemLongClickListener(new ScheduledTransferItemLongClickListener(this));
                }

                // add the padding footer if none exists yet
                if (listView.getFooterViewsCount() == 0) {
                    // showSubscriptions runs on every visibility change and reload. The guard
                    // keeps footers from stacking up.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View padding = inflater.inflate(R.layout.empty_footer, null);
                    listView.addFooterView(padding, null, true);
                }
            } else {
                showEmptyView();
            }
        } else {
            // error occurred retrieving the subscriptions, so show the empty view
            showEmptyView();
        }

        // scroll back to the saved position from the state data
        if (savedState != null && listView != null) {
            // savedState is never cleared, so this runs on every call, including after a reload.
            listView.onRestoreInstanceState(savedState.getParcelable("LIST_STATE_KEY"));
        }
    }

    /** Displays the empty view graphic and text. */
    private void showEmptyView() {
        // While a list request is pending, the current list stays in place instead of being
        // replaced by the empty text.
        if (!requestPending) {
            // no transfers exist, so remove the list view and show the empty view text
            TextView noTransfer = (TextView) rootView.findViewById(R.id.no_transfer_txt);
            noTransfer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /** Wraps the subscription objects into view models for the fragment. */
    private void populateModels(List<ScheduledTransferViewModel> list, List<Subscription> subs, String deleteTarget) {
        for (Subscription sub : subs) {
            ScheduledTransferViewModel model = new ScheduledTransferViewModel(sub);
            list.add(model);

            // see if this matches the delete target ID
            if (model.id.equalsIgnoreCase(deleteTarget)) {
                model.selected = true;
                model.swiped = true;
                selectedModel = model;
            }
        }
    }

    /** Marks the selected model and unselects the current selection (if any). */
    void selectItem(ScheduledTransferViewModel model) {
        // iterate through the list to find the current selection (if any)
        for (ScheduledTransferViewModel m : transfers) {
            // check if this item is currently selected
            m.swiped = m.canRemove = m.equals(model);
            if (m.selected && !m.equals(model)) {
                // this is currently selected, so unselect it
                m.selected = false;
            }
        }

        // update the current selected target
        selectedModel = model;

        // trigger an update
        adapter.notifyDataSetChanged();
    }

    /** Submits the request to delete the selected scheduled transfer. */
    final void deleteSelectedTransfer() {
        // verify we have a target model to work with
        if (adapter != null && selectedModel != null && selectedModel != null) {
            String selectedId = selectedModel.id;
            // A null or empty id sends nothing.
            if (!TextUtils.isEmpty(selectedId)) {
                AppUtils.vibrateOnError();

                // make the unsubscribe request
                ScheduledTransferInfoObj request = new ScheduledTransferInfoObj(1069);
                request.setFIID(AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid)));
                request.setFICustomerId(AppSession.getInstance().customerId);
                // The 1069 result removes the row with this id, even if the selection changes
                // before the response arrives.
                request.setSubscriptionId(selectedId);
                pendingDeleteId = selectedId;

                // make the request to the server
                sendRequest(request, false);
            }
        }
    }

    @Override
    protected final void handleMessage(Message message) {
        // Every message clears the flag, including errors and the 1069 response.
        super.handleMessage(message);

        // clear the request pending flag
        requestPending = false;
    }

    @Override
    protected final Dialog createDialog(int dialogId) {
        Dialog result = null;
        currentDialogId = dialogId;

        // build the dialog based on the dialog ID
        switch (dialogId) {
            // build the dialog for deleting the scheduled transfer
            case 100:
            // 100 and 101 share one builder. 101 uses the remove texts and 100 the cancel texts.
            // Both use the same button labels.
            case 101:
                Context context = ContextUtils.getDialogContext(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // set the dialog title
                int titleId = (dialogId == 101) ? R.string.srt_remove_title : R.string.srt_cancel_title;
                builder.setTitle(titleId);

                // set the dialog message
                String dialogMessage = AppUtils.resolveStringId((dialogId == 101)
                        ? R.string.srt_remove_message : R.string.srt_cancel_message);
                // Not cancelable, so the back key cannot dismiss it and one of the two listeners
                // always runs.
                builder.setMessage(dialogMessage).setCancelable(false)
                        .setPositiveButton(AppUtils.resolveStringId(R.string.srt_cancel_positive_button), new PositiveDialogListener(this))
                        .setNegativeButton(AppUtils.resolveStringId(R.string.srt_cancel_negative_button), new NegativeDialogListener(this));

                // create the dialog
                result = builder.create();
                break;
            default:
                // the default created dialog is returned
                result = super.createDialog(dialogId);
                break;
        }

        return result;
    }

    @Override
    protected final void onTransactionCompleted() {
        // Dispatches on the session's last request id. Ids other than 1067 and 1069 are ignored.
        switch (AppSession.getInstance().requestType) {
            // process the subscription list results
            case 1067:
                // clear the pending flag
                requestPending = false;

                // process and display the retrieved subscription list
                showSubscriptions(DisplayUtils.getCachedSubscriptions(), null);
                break;

            // process the unsubscribe results
            case 1069:
                AppUtils.vibrateOnError();

                // track analytic
                Analytics.track(AnalyticsEvent.TRACK_SRT_DELETE);

                // an item was deleted, so first remove the selected model
                // then animate the removal - the remaining objects will move too
                if (adapter != null) {
                    // gather the removal target information
                    adapter.headerView = adapter.lastRemoveView;
                    // The row is animated only when the adapter holds a removal view. Otherwise
                    // the model is removed and the list is redrawn at once.
                    if (adapter.headerView != null) {
                        // trigger the removal animation
                        ItemRemovalAnimation animation = new ItemRemovalAnimation(adapter.headerView);
                        // Collapses the row from its current height to 1 pixel over 300 ms. For
                        // example, a 121 px row shrinks 120 px, about 0.4 px per ms.
                        ValueAnimator animator = ValueAnimator.ofInt(animation.view.getHeight(), 1).setDuration(animation.duration);

                        // remove the model before starting the animation
                        removeSelectedModel();

                        // configure the animation listeners
                        animator.addListener(new ItemRemovalAnimatorListener(animation));
                        animator.addUpdateListener(new ItemRemovalUpdateListener(animation));
                        animator.start();
                    } else {
                        // remove the model from the lists
                        removeSelectedModel();

                        // no render view, just re-draw the current list
                        refreshList();
                    }
                }
                break;
        }
    }

    final void refreshList() {
        // notify the adapter of the data change and display the list or empty view
        adapter.notifyDataSetChanged();
        Subscriptions subs = DisplayUtils.getCachedSubscriptions();
        // Emptiness is read from the cache, not the adapter. removeSelectedModel must therefore
        // update both for this check to match the screen.
        boolean empty = (subs == null || subs.size() <= 0);
        if (empty) {
            showEmptyView();
        }
    }

    /** Removes the selected scheduled-transfers view model from the adapter and data lists. */
    private void removeSelectedModel() {
        // remove the model from the data cache lists
        if (pendingDeleteId != null) {
            // remove the item from the cache
            String removeId = pendingDeleteId;
            pendingDeleteId = null;
            // The id is removed from the cache and from the adapter, so the empty check in
            // refreshList agrees with what is displayed.
            Subscriptions dataCache = DisplayUtils.getCachedSubscriptions();
            if (dataCache != null) {
                // remove the item from the master list
                List<Subscription> cache = dataCache.getSubscriptions();
                // Only the first match is removed. Ids compare case-sensitively here, unlike the
                // restore match in populateModels.
                for (int index = 0; index < cache.size(); index++) {
                    if (cache.get(index).getId().equals(removeId)) {
                        // this is the target item, so remove it
                        cache.remove(index);
                        break;
                    }
                }
            }

            // remove the item from the adapter
            int count = adapter.getCount();
            // The loop breaks right after remove, so the shrinking adapter never goes out of range
            // of count.
            for (int i = 0; i < count; i++) {
                ScheduledTransferViewModel model = adapter.getItem(i);
                if (model != null && model.id.equals(removeId)) {
                    // item is the removal target, remove it
                    adapter.remove(model);
                    break;
                }
            }
        }
    }

    // ============================================================
    // Touch animation status
    // ============================================================

    /** Class to help coordinate and manage the item removal animation */
    final class ItemRemovalAnimation {
        /**
         * The collapse animator in onTransactionCompleted takes its length from this value.
         */
        final long duration = 300; // milliseconds
        final View view;
        final ViewGroup.LayoutParams layoutParams;

        ItemRemovalAnimation(View view) {
            this.view = view;
            layoutParams = view.getLayoutParams();
        }

        /** The row has shrunk away: it gets its height back for reuse and the list is redrawn. */
        void onCollapsed() {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
            refreshList();
        }
    }

    // ============================================================
    // Scheduled Transfer Touch Listener Interface
    // ============================================================

    /** Handler for the scheduled transfers swipe and touch events. */
    static final class ScheduledTransferTouchCallback implements SwipeTouchListener.SwipeCallbacks {
        WeakReference<ScheduledTransferFragment> owner;

        @Override
        public final boolean canSwipe(View view) {
            // get the tagged view model and make sure it's not null
            Object tag = view.getTag();
            return (tag != null && tag instanceof ScheduledTransferViewModel);
        }

        @Override
        public final void onSwipeLeft(View view) {
            // select the swiped list item
            Object tag = view.getTag();
            if (tag != null && tag instanceof ScheduledTransferViewModel) {
                selectModel((ScheduledTransferViewModel) tag);
            }
        }

        @Override
        public final void onSwipeRight(View view) {
            // a selected list item that is swiped right goes back to normal
            Object tag = view.getTag();
            if (tag != null && tag instanceof ScheduledTransferViewModel) {
                ScheduledTransferViewModel model = (ScheduledTransferViewModel) tag;
                // A right swipe on an unselected row does nothing. A selected row is cleared, and
                // the fragment's selection is reset.
                if (model.selected) {
                    model.selected = false;
                    ScheduledTransferFragment frag = owner.get();
                    if (frag != null) {
                        frag.selectItem(null);
                    }
                }
            }
        }

        final void selectModel(ScheduledTransferViewModel model) {
            // Already-selected rows are skipped, so repeated left swipes do not notify the adapter
            // again.
            if (!model.selected) {
                model.selected = true;
                ScheduledTransferFragment frag = owner.get();
                if (frag != null) {
                    frag.selectItem(model);
                }
            }
        }

        final void toggleModel(ScheduledTransferViewModel model) {
            ScheduledTransferFragment frag = owner.get();
            if (frag != null) {
                // swiped decides the branch. A swiped row opens the delete dialog, 100 for status
                // 0 and 101 otherwise. An unswiped row is cleared.
                if (model.swiped) {
                    model.selected = true;
                    if (model.status == 0) {
                        frag.showDialog(100);
                    } else {
                        frag.showDialog(101);
                    }
                    // Makes this row selectedModel so the dialog's positive button deletes it.
                    frag.selectItem(model);
                } else {
                    model.selected = false;
                    frag.selectItem(null);
                }
            }
        }
    }
}
