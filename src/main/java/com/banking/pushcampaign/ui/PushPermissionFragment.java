package com.banking.pushcampaign.ui;

import android.Manifest.permission;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsSection;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.TrackingEvent;
import com.banking.callbacks.DisclosureHost;
import com.banking.callbacks.FragmentHost;
import com.banking.controller.BaseFragment;
import com.banking.model.beans.DisplayItem;
import com.banking.model.beans.postlogin.FragmentLaunchMode;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.session.AppSession;
import com.banking.utils.PermissionUtils;

/**
 * Priming screen shown before the OS location request. Accept asks the OS. Decline, back, a
 * permanently refused prompt or a result from the OS all end in finishPriming.
 */
public final class PushPermissionFragment extends BaseFragment
{
	/**
	 * Priming state: PRIMING while the screen is shown, COMPLETE once the location permission is requested directly.
	 */
	private int permissionState = PRIMING;
	private PushCampaign presenter;
	private static final int PRIMING = 1;
	private static final int COMPLETE = 2;
	/**
	 * onRequestPermissionsResult matches this code. Other codes go to super.
	 */
	private static final int PERMISSION_REQUEST_CODE = 2000;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Every branch below and every listener uses the presenter, so it is set first.
		presenter = PushCampaignFactory.getInstance(getHostContext());

		/*
		 * Set our Activity to the fullscreen theme for the duration of the priming process. The
		 * theme is replaced in onDestroyView with our more common application theme.
		 */
		getActivity().setTheme(R.style.FullscreenTheme);
		// The portrait lock lasts until onDestroyView resets it to unspecified.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/*
		 * Disable disclosure reporting for the duration of priming.
		 * This is cleaned up by setting disclosure reporting to enabled again in onDestroyView.
		 */
		if (getActivity() instanceof DisclosureHost)
		{
			((DisclosureHost)getActivity()).setDisclosureReportingEnabled(false);
		}

		boolean userHasIgnoredRationale = false;
		/*
		 * Slightly tricky here. shouldShowRequestPermissionRationale() returns false if the user has tapped
		 * "deny and never ask again" -OR- "we have never asked them". First, we have to handle the latter
		 * case: if we have never bothered the user, then they should NOT be bothered next time, either.
		 * Use a flag to know if we're actually asking for the first time.
		 */
		if (presenter.isOsPromptSeenUngranted())
		{
			boolean seen = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
				permission.ACCESS_FINE_LOCATION);

			// The OS prompt was already seen and not granted, and no rationale is offered any
			// more. The user has therefore refused for good, and priming ends without showing the
			// screen.
			userHasIgnoredRationale = !seen;
		}

		// When neither branch runs, the screen stays visible and waits for the buttons.
		if (userHasIgnoredRationale)
		{
			/*
			 * If the user has chosen to ignore the rationale portion of their prompt,
			 * mark marketing setting viewed.
			 */
			finishPriming();
		}
		else if (presenter.isMarketingPromptPending())
		{
			presenter.recordPromptImpression();
			
			/*
			 * This will result in onRequestPermissionsResult being called.
			 */
			permissionState = COMPLETE;
			requestLocationPermission();
		}

		return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = getThemedInflater(inflater).inflate(R.layout.activity_push_permission_priming, container, false);

		// Hidden rather than left out: the layout is still inflated so findView in
		// onActivityCreated has views to bind.
		if (COMPLETE == permissionState)
		{
			/*
			 * Don't leave the fragment on-screen. This will probably briefly happen
			 * before the runtime location permission response triggers onRequestPermissionsResult().
			 */
			rootView.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Analytics.track(AnalyticsSection.PUSH_MARKETING);
		Analytics.track(TrackingEvent.TRACK_PUSH_MARKETING_PERMISSION_PRIMING);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		TextView info = (TextView)findView(R.id.location_access_info);
		info.setText(Html.fromHtml(getString(R.string.location_access_info)));

		ImageView imageView = (ImageView)findView(R.id.permission_priming_image);
		imageView.setImageResource(R.drawable.push_animation);

		// The cast requires push_animation to be an animation-list drawable.
		AnimationDrawable frameAnimation = (AnimationDrawable)imageView.getDrawable();
		frameAnimation.start();

		Button give = (Button)findView(R.id.give_location_access_button);
		give.setOnClickListener(new AcceptListener());

		Button refuse = (Button)findView(R.id.refuse_location_access_button);
		refuse.setOnClickListener(new DeclineListener());
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		/*
		 * Reset our application theme now that we are done with
		 * the priming process.
		 */
		getActivity().setTheme(R.style.applicationTheme);
		// Undoes the portrait lock from onCreate.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		/*
		 * Enables disclosure reporting again.
		 */
		if (getActivity() instanceof DisclosureHost)
		{
			((DisclosureHost)getActivity()).setDisclosureReportingEnabled(true);
		}

		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handledEvent = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back ends priming without recording an accept or decline.
			finishPriming();
			handledEvent = true;
		}
		else
		{
			handledEvent = super.onKeyDown(keyCode, event);
		}

		return handledEvent;
	}

	@Override
	public void onRequestPermissionsResult(
		final int requestCode,
		final String[] permissions,
		final int[] grantResults)
	{
		if (PERMISSION_REQUEST_CODE == requestCode)
		{
			/*
			 * Continue the application startup process.
			 */
			PermissionUtils.resetRequestState();

	        // Priming ends whatever the grant results are, so a denial also finishes it.
	        finishPriming();
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		return;
	}

	/**
	 * Enables marketing and ends the priming process, whether the user
	 * had accepted location permissions in-app or not.
	 */
	private void finishPriming()
	{
		/*
		 * The user has made it *THROUGH* the PERMISSION_PRIMING dialog.
		 */
		presenter.enableForUser(AppSession.getInstance().customerId);
        if (getActivity() instanceof FragmentHost)
        {
        	((FragmentHost)getActivity()).onConditionResolved(
        			DisplayItem.DisclosureType.PERMISSION_PRIMING, FragmentLaunchMode.COMPLETED);
        }

		return;
	}

	private void requestLocationPermission()
	{
		// This is marked before asking, so on a later visit isOsPromptSeenUngranted can detect a
		// refusal.
		presenter.markOsPromptSeen();

		/*
		 * Request the permission! Right here! Now!
		 */
		boolean permissionGiven = PermissionUtils.requestPermission
		(
			this,
			permission.ACCESS_FINE_LOCATION,
			PERMISSION_REQUEST_CODE
		);

		/*
		 * If the request reports the permission as given, end the priming process right away.
		 */
		if (permissionGiven)
		{
			// Already granted, so no screen needs to wait for a result.
			finishPriming();
		}

		return;
	}

	private final class DeclineListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Decline records the refusal and ends priming without asking the OS.
			presenter.setMarketingPromptAccepted(false);
			
			finishPriming();

			Analytics.track(AnalyticsEvent.PUSH_MARKETING_DECLINED);

			return;
		}
	}

	private final class AcceptListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Acceptance is stored before the OS request, whatever the OS answer turns out to be.
			presenter.setMarketingPromptAccepted(true);
			Analytics.track(AnalyticsEvent.PUSH_MARKETING_ACCEPTED);

			requestLocationPermission();

			return;
		}
	}
}
