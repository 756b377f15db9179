package com.banking.activities.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.R;
import com.banking.activities.BillPayActivity;
import com.banking.activities.BillPayPayeeOptionsActivity;
import com.banking.adapters.PayeeListAdapter;
import com.banking.callbacks.ListenerHost;
import com.banking.controller.BaseFragment;
import com.banking.events.MerchantClearEvent;
import com.banking.events.MerchantSearchRequestEvent;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.PayeeDataContainer;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.tab.components.FontLoader;
import com.banking.utils.AppUtils;
import com.di.mobilesdk.bp.addpayee.responses.AddPayeeResponse;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Support for Payee List (Existing Payees) related actions.
 * A list of existing payees used for various workflows
 * and using that to initiate the relevant workflow
 */
public class BillPayExistingPayeeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, BillPayActivity.PayeeListListener,BillPayActivity.FragmentDetachListener
{
	private List<Payee> payees;
	private ListView payeeList;
	private View loadingView;
	/**
	 * The Add Payee layout.
	 */
	View addPayeeLayout;
	/**
	 * The non-popup View informing the user they have no payees.
	 */
	View noPayeesView;

	PayeeListAdapter adapter;
	private boolean payeesLoading;
	private int topListPosition;
	/**
	 * Static, so it is shared by every instance and survives recreation. It is only reset on a
	 * fresh creation (no saved state) or by the load result handlers.
	 */
	private static boolean payeeDataMissing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.bill_pay_existing_payees_layout, container, false);
		// When bill pay is shut off, the saved state is ignored and the fields keep their
		// defaults.
		if (!AppUtils.isBillPayShutOff())
		{
			boolean showPayeeList = true;
	        payeesLoading = false;
	        topListPosition = 0;
	        if (savedInstanceState != null)
	        {
	            showPayeeList = savedInstanceState.getBoolean("BP_SHOW_PAYEE_LIST", true);
	            payeesLoading = savedInstanceState.getBoolean("PAYEES_LOADING", false);
	            topListPosition = savedInstanceState.getInt("TOP_LIST_POSITION", 0);
	        }
			if(!showPayeeList)
			{
				rootView.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof ListenerHost)
		{
			((ListenerHost) getActivity()).registerListener(this);
		}
		// On first creation, remember whether the payee data is missing from the session
		if(savedInstanceState == null)
		{
			// Only sampled on first creation. A recreated fragment keeps the value set by the last
			// load result, even if the session has changed since.
			payeeDataMissing = AppSession.getInstance().getDataContainer(PayeeDataContainer.class.getName()) == null;
		}
		TextView heading = (TextView)findView(R.id.existing_payees_list_header_text);
		if(null != heading) {
			heading.setTypeface(FontLoader.getTypeface(11));
		}

		addPayeeLayout = findView(R.id.bill_pay_add_payee_layout);
		payeeList = (ListView) findView(R.id.existing_payee_list);
		loadingView = findView(R.id.existing_payees_loading);
		noPayeesView = findView(R.id.bill_pay_no_existing_payees);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public final void onGlobalLayout()
			{
				// The padding is computed once, from the first layout pass; later layouts keep
				// that value.
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				Point displaySize = new Point();
				getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);

				int height = displaySize.y;
				// Centres the empty-state message on the screen: half the display height, minus
				// the part of the display the root view doesn't cover. For a 1920 px display and a
				// 1500 px root, that is 960 - 420 = 540. A root taller than the display clamps the
				// subtraction to 0, giving 960.
				int verticalPadding = (height >> 1) - Math.max(height - rootView.getMeasuredHeight(), 0);
				noPayeesView.setPadding(0, verticalPadding, 0, 0);
			}
		});
	}

	/**
	 * Hook up ourselves to the host Activity to receive messages from other Fragments.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Hook up ourselves to the host Activity
		try
		{
			((BillPayActivity) getActivity()).setPayeeListListener(this);
		}
		catch (ClassCastException e)
		{
			// A host that isn't a BillPayActivity gets an error vibration instead of a crash, and
			// no listener is set.
			AppUtils.vibrateOnError();
		}
	}

	/**
	 * Update the list contents - check the payee cache for the current list of payees.
	 */
	@Override
	public void onStart()
	{
		// Runs before super.onStart and the bus registration. It needs the views looked up in
		// onActivityCreated.
		updateListState();
		super.onStart();
		// Register ourselves with the bus
		AppUtils.getCacheInstance().register(this);
	}

	@Override
	public void onPause()
	{
		// Remembered here and in saved state, so refreshAdapter can return the list to the same
		// row.
		topListPosition = (payeeList != null) ? payeeList.getFirstVisiblePosition() : 0;
		super.onPause();
	}


	@Override
	public void onStop()
	{
		// Unregister ourselves with the bus
		super.onStop();
		// Pairs with the registration in onStart, so events are received only between start and
		// stop.
		AppUtils.getCacheInstance().unregister(this);
	}

	/**
	 * Unhook the Fragment from the Activity's listeners.
	 */
	@Override
	public void onDestroy()
	{
		if (getActivity() instanceof ListenerHost)
		{
			((ListenerHost) getActivity()).unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Unhook ourselves from the host Activity
		try
		{
			((BillPayActivity) getActivity()).notifyFragmentDetached();
		}
		catch (ClassCastException e)
		{
			AppUtils.vibrateOnError();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshAdapter();
	}

	@Override
	public void onSaveInstanceState(final Bundle state)
	{
		super.onSaveInstanceState(state);
		// Keeps the search-driven hidden state across recreation; onCreateView reads it back with
		// the same key.
		state.putBoolean("BP_SHOW_PAYEE_LIST", rootView.getVisibility() == View.VISIBLE);
		state.putBoolean("PAYEES_LOADING", payeesLoading);
		state.putInt("TOP_LIST_POSITION", topListPosition);
	}

    /**
     * Re-apply the adapter to the payee list.
     * When we have no list, leave things alone, we have nothing to display.
     * When the list has become empty, show the empty state.
     */
    final void refreshAdapter()
    {
        if ((payees != null) && (payeeList != null) && (adapter != null))
        {
            adapter.notifyDataSetChanged();
            if (payees.isEmpty())
            {
                addPayeeLayout.setVisibility(View.GONE);
                noPayeesView.setVisibility(View.VISIBLE);
            }
            
            // Position 0 is skipped because the list already starts there. A position past the
            // current size, for example after deletions, is ignored.
            if ((payees.size() > topListPosition) && (topListPosition > 0))
            {
                payeeList.setSelectionFromTop(topListPosition, 0);
            }
        }
    }

	/**
	 * Add resources to the page, update the list and possibly show the user some instructions.
	 */
	private void updateListState()
	{
		if (payeesLoading)
		{
			loadingView.setVisibility(View.VISIBLE);
			payeeList.setVisibility(View.GONE);
		}
		else
		{
			loadingView.setVisibility(View.GONE);
			payeeList.setVisibility(View.VISIBLE);
		}

		// The footer is added at most once and only in portrait. The 90 in the layout params is in
		// pixels.
		if(payeeList.getFooterViewsCount() == 0 && getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
		{
			// Add a little space at the bottom of the list, so the last entry can be scrolled above the status lozenge.
			View footView = new View(getActivity());
			ListView.LayoutParams layoutParams = new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, 90);
			footView.setLayoutParams(layoutParams);
			payeeList.addFooterView(footView);
		}

		setListOffset(0);

		PayeeDataContainer payeeDataContainer = (PayeeDataContainer)  AppSession.getInstance().getDataContainer(PayeeDataContainer.class.getName());
		if (null != payeeDataContainer)
		{
			payees = payeeDataContainer.getPayeeList();
			if ((payees == null) || payees.isEmpty())
			{
				addPayeeLayout.setVisibility(View.GONE);
				noPayeesView.setVisibility(View.VISIBLE);

                if(AppUtils.isBillPayShutOff()) {
                    noPayeesView.setVisibility(View.GONE);
                    View parent = findView(R.id.bill_pay_add_payee_disabled);

                    setTextWithDescription((TextView)parent.findViewById(R.id.no_data_line_1), R.string.bp_no_payee_line_1);
                    setTextWithDescription((TextView)parent.findViewById(R.id.no_data_line_2), R.string.bp_no_payee_line_2);

                    parent.setVisibility(View.VISIBLE);
                }
			}
			else
			{
				addPayeeLayout.setVisibility(View.VISIBLE);
				noPayeesView.setVisibility(View.GONE);
				// Sorts the list returned by getPayeeList() in place with Payee's natural
				// ordering. Row positions and removePayee both work on this sorted list.
				Collections.sort(payees);
				adapter = new PayeeListAdapter(getActivity(), payees);
				payeeList.setAdapter(adapter);
				payeeList.setOnItemClickListener(this);
			}
		}
		else if(payeeDataMissing)
		{
			addPayeeLayout.setVisibility(View.GONE);
			noPayeesView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the payee options Activity for the selected payee.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The footer row has position payees.size(), so this check keeps taps on it from reaching
		// payees.get.
		if (position < payees.size())
		{
			Intent payeeOptionsIntent = new Intent(getHostContext(), BillPayPayeeOptionsActivity.class);
			payeeOptionsIntent.putExtra("selected_payee", payees.get(position));
			// 104 is the request code for the result of the payee options screen.
			startActivityForResult(payeeOptionsIntent, 104);
		}
	}

	@Override
	protected final boolean isBackAllowed()
	{
		return false;
	}

	@Override
	protected final Dialog onCreateDialog(int id)
	{
		return null;
	}

	/**
	 * The user has started a payee search.
	 * Hide the existing pay links.
	 *
	 * @param event - The event.
	 */
	@Subscribe
	public void merchantSearchRequest(MerchantSearchRequestEvent event)
	{
		rootView.setVisibility(View.GONE);
	}

	/**
	 * The user has received search results.
	 * Possibly show existing pay links for them.
	 *
	 * @param event - The event.
	 */
	@Subscribe
	public void merchantSearchResponse(AddPayeeResponse event)
	{
		switch (event.getType())
		{
			// Search in progress and parser or crosstalk errors hide the list. Add-payee outcomes
			// and timeouts show it. Any other type leaves the visibility unchanged.
			case MERCHANT_SEARCH_LOCAL:
			case MERCHANT_SEARCH_SERVER:
				rootView.setVisibility(View.GONE);
				break;
			case ADD_PAYEE_ERROR_EVENT:
			case ADD_PAYEE_SUCCESS_EVENT:
			case TIMEOUT_ERROR_EVENT:
				rootView.setVisibility(View.VISIBLE);
				break;
			case PARSER_ERROR_EVENT:
			case CROSSTALK_ERROR_EVENT:
				rootView.setVisibility(View.GONE);
				break;
			default:

		}
	}

	/**
	 * The user stopped their payee search.
	 * Restore the existing pay links.
	 *
	 * @param event - The event.
	 */
	@Subscribe
	public void merchantSearchClear(MerchantClearEvent event)
	{
		rootView.setVisibility(View.VISIBLE);
	}

    @Override
    public final void refreshPayeeView()
    {
        if (rootView.getVisibility() != View.VISIBLE)
        {
            rootView.setVisibility(View.VISIBLE);
        }

        // A null adapter means the list was never filled, so the full state update runs instead of
        // a redraw.
        if (adapter != null)
        {
            refreshAdapter();
        }
        else
        {
			updateListState();
        }
    }

	/**
	 * Handle messages for refreshing the payees list.
	 *
	 * @param msg The incoming Message data.
	 */
	@Override
	public final void handleMessage(Message msg)
	{
        switch (msg.arg1)
        {
            case 2002:
                // Only this arg1/arg2 pair ends loading as a success and clears the missing flag.
                // The 1008 result in handleAddPayeeResult instead marks the data as missing.
                if (msg.arg2 == 1008)
                {
                    payeesLoading = false;
					payeeDataMissing = false;
                    loadingView.setVisibility(View.GONE);

                    updateListState();
                }
                break;

            default:
                super.handleMessage(msg);
        }
    }

	/**
	 * Handles error results, passing unhandled ones to the super class.
	 *
	 * @param msg The Message containing outcome data.
	 */
	@Override
	protected final void handleAddPayeeResult(Message msg)
	{
		switch (msg.arg2)
		{
			case 1008:
                payeesLoading = false;
				payeeDataMissing = true;
                loadingView.setVisibility(View.GONE);

                updateListState();
				break;

			default:
				super.handleAddPayeeResult(msg);
		}
	}

    private static void setTextWithDescription(final TextView textView, final int stringId)
    {
        final String text = AppUtils.resolveStringId(stringId);

        textView.setText(text);
        textView.setContentDescription(text);
    }

    /**
     * State information for animating the collapse of a flipped row before its payee is removed.
     */
    final class RowCollapseState
    {
        final View view;

        final ViewGroup.LayoutParams layoutParams;

        private final long durationMs = 1000;

        String payeeId;

        RowCollapseState(final View view, final String payeeId)
        {
            this.view = view;
            layoutParams = view.getLayoutParams();
            this.payeeId = payeeId;
        }
    }

	/**
	 * Receive a request to delete a Payee and collapse the flipped row.
	 *
	 * @param payeeId The ID to mark for deletion.
	 */
	@Override
	public final void onPayeeDeleted(final String payeeId)
	{
		AppUtils.vibrateOnError();
		// A non-null pending view means a row is currently flipped, and that row is collapsed
		// before the payee is removed.
		final View expandedView = adapter.pendingView;
        if (null == expandedView)
        {
            // This row was never flipped, so remove it without animation.
            if (removePayee(payeeId))
            {
				refreshAdapter();
            }
            else
            {
				// Any failed removal, including an id that isn't in the list, switches to the
				// empty state.
				addPayeeLayout.setVisibility(View.GONE);
                noPayeesView.setVisibility(View.VISIBLE);
            }
        }
		else
		{
			if(adapter!=null)
				adapter.expandedView = expandedView;

			// Animate the height of the row from its current height down to 1.
			final RowCollapseState rowCollapseState = new RowCollapseState(expandedView,payeeId);
			// Collapses from the row's current height to 1 px over durationMs (1000 ms). The payee
			// stays in the list until the animation ends.
			ValueAnimator animator =
					ValueAnimator.ofInt(rowCollapseState.view.getHeight(), 1).setDuration(rowCollapseState.durationMs);

			/**
			 * Implement the animation listener, to mop up the state changes after the flipped row has
			 * finished animating off-screen.
			 */
			animator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public final void onAnimationEnd(Animator animation)
				{
					if (removePayee(rowCollapseState.payeeId))
					{
                        //Restoring the flipped row state
                        if (adapter.expandedView != null)
                        {
                            // Row views are reused by the adapter, so the collapsed height is
                            // reset to MATCH_PARENT before the list is redrawn.
                            ViewGroup.LayoutParams layoutParams = adapter.expandedView.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            adapter.expandedView.setLayoutParams(layoutParams);
                            adapter.expandedView = null;
                        }
                        refreshAdapter();
					}
					else
					{
						addPayeeLayout.setVisibility(View.GONE);
                        noPayeesView.setVisibility(View.VISIBLE);
					}
				}
			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public final void onAnimationUpdate(final ValueAnimator animation)
				{
					// Mutates the same LayoutParams object that was taken from the view when the
					// state was built, then reapplies it each frame.
					rowCollapseState.layoutParams.height = (Integer) animation.getAnimatedValue();
					rowCollapseState.view.setLayoutParams(rowCollapseState.layoutParams);
				}
			});

			animator.start();
		}
	}

	private boolean removePayee(final String payeeId)
	{
		if ((payees != null) && (payees.size() > 0))
		{
			final Iterator<Payee> iterator = payees.iterator();
			while (iterator.hasNext())
			{
				final Payee payee = iterator.next();

				// Matches ids ignoring case and removes only the first match. The snackbar shows
				// the name with a masked account number.
				if (payee.getPayeeId().equalsIgnoreCase(payeeId))
				{
					iterator.remove();

                    String snackbarText = AppUtils.getString2(R.string.bill_pay_payee_deleted, new Object[]{payee.getPayeeName()+" "+AppUtils.maskAccountNumber(payee.getPayeeAccNumber())});
                    Snackbar deleteEntryBar = Snackbar.make(rootView,snackbarText,Snackbar.LENGTH_LONG);
                    deleteEntryBar.show();

					return true;
				}
			}
		}
		return false;
	}
}
