/*
 * Drives a location-finder screen that shows ATM and branch locations as map markers or as a list,
 * searched by typed text, by the visible map area or by the device position. Once the map is
 * ready, loadInitialState binds the views, and refreshLocation redraws the map and starts
 * LocationService with the current search parameters. Results come back through the
 * LocationCallbacks methods and DataHandler, and are read from containers held in AppSession. The
 * fields carry the search, camera and loading state between these steps and across recreation. The
 * static pendingLatLng carries the camera target to restore after a detail screen closes.
 */
package com.banking.activities.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.banking.R;
import com.banking.activities.LocationActivity;
import com.banking.activities.LocationDetailActivity;
import com.banking.adapters.LocationListAdapter;
import com.banking.adapters.MessageListAdapter;
import com.banking.callbacks.ListStateListener;
import com.banking.callbacks.LocationCallbacks;
import com.banking.controller.BaseFragment;
import com.banking.controller.IFSActivityController;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.LocationDataContainer;
import com.banking.model.datacontainer.LocationStatusDataContainer;
import com.banking.model.datacontainer.location.Location;
import com.banking.services.LocationService;
import com.banking.tab.components.CustomSupportMapFragment;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.PermissionUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list's item-click listener and the list-state source, and registers itself in
 * AppSession as the location callback target while resumed.
 */
public class LocationFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		ListStateListener, LocationCallbacks {
	protected View mapContainer;
	protected CustomSupportMapFragment mapFragment;
	protected Button searchThisAreaButton;
	protected View progressBarLayout;
	protected ProgressBar progressBar;
	/**
	 * True while the list is the visible view; showMapView sets it and toggleListMap clears it. It
	 * is saved across recreation and passed on to the detail screen.
	 */
	protected boolean listShown = false;
	/**
	 * Camera target captured when a location is selected, so onResume can return the camera there;
	 * showNoResults and onError reset it to null.
	 */
	protected LatLng prevGeoPoint;
	protected GoogleMap googleMap;
	/**
	 * Set when LocationService is started and cleared by setLoading(true); while set,
	 * requestLocation starts no second service, and loadLocationStatus reads the status container
	 * only then.
	 */
	protected boolean retrievingLocation;
	/**
	 * Set by addMarkers and cleared when the camera goes idle; while set, a camera change does not
	 * reveal the search-this-area button.
	 */
	private boolean markersLoaded;
	/**
	 * A negative value means the camera has not been placed yet; setupMap then chooses zoom 14
	 * around latitude/longitude, or zoom 1 over (0,0).
	 */
	protected float zoomLevel;
	protected ListView locationList;
	protected boolean searchThisAreaActive;
	protected String searchLine;
	protected List<Location> locations;
	/**
	 * Coordinates kept as strings because they come from data containers and intents; setupMap and
	 * the detail intent use them as given.
	 */
	protected String latitude;
	protected String longitude;
	protected String searchAreaLatitude;
	protected String searchAreaLongitude;
	protected ItemSelectHandler itemHandler;
	/**
	 * Parameters sent to LocationService under "bundle": either a "search" text or the
	 * search-this-area coordinates. Null means a plain current-location request.
	 */
	protected Bundle savedSearchBundle;
	protected LoadingListener callback;
	private EditText searchInput;
	private ImageButton mapButton;
	private ImageButton listButton;
	private View hintLayout;
	private LatLng currentLocation;
	private String currentLocationText = "";
	private DataHandler dataHandler;
	private Bundle savedState;
	/**
	 * Static, so the target survives the fragment being rebuilt after the detail screen returns;
	 * onMapReady and the permission result move the camera there, then clear it.
	 */
	private static LatLng pendingLatLng;

	/**
	 * Camera target recorded in onPause. It is reset to (0,0) before a new search so that, in
	 * restored state, refreshLocation sees it differ from the camera and requests again.
	 */
	private LatLng mapCenter = new LatLng(0.0, 0.0);

	public LocationFragment() {
		// -1 marks the zoom as unset, so the first setupMap picks an initial zoom.
		this.zoomLevel = -1.0f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = getThemedInflater(inflater).inflate(R.layout.map_common_layout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map arrives asynchronously, and MapReadyCallback starts the initial load, so no
		// map-dependent work runs in this method.
		mapFragment = (CustomSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
		if (googleMap == null) {
			if (mapFragment != null) {
				// Registers the map-ready callback on the map fragment
				mapFragment.getMapAsync(new MapReadyCallback());
			}
		}
		dataHandler = new DataHandler(this);
		mapContainer = findViewById(R.id.map_view_container);
		// Restores the state written by onSaveInstanceState, which uses the same keys; a fresh
		// start only reads the list/map choice from the launch intent.
		if (savedInstanceState != null) {
			this.listShown = savedInstanceState.getBoolean("LIST_SHOW");
			this.retrievingLocation = savedInstanceState.getBoolean("IS_RETRIEVING_LOCATION");
			this.zoomLevel = savedInstanceState.getFloat("ZOOM_LEVEL");
			this.mapCenter = savedInstanceState.getParcelable("MAP_CENTER");
			this.searchLine = savedInstanceState.getString("SEARCH_LINE");
			this.currentLocationText = savedInstanceState.getString("CURRENT_LOCATION");
			this.currentLocation = savedInstanceState.getParcelable("CURRENT_LOC");
			this.latitude = savedInstanceState.getString("STR_LATITUDE");
			this.longitude = savedInstanceState.getString("STR_LONGITUDE");
			this.prevGeoPoint = savedInstanceState.getParcelable("PREV_GEO_POINTS");
			this.savedSearchBundle = savedInstanceState.getBundle("IS_BUNDLE");
		} else if(getLaunchIntent().hasExtra("LIST_SHOW")) {
			this.listShown = getLaunchIntent().getBooleanExtra("LIST_SHOW", false);
		}
		// The host must be LocationActivity, or this cast throws; the activity also gets a
		// reference back to this fragment.
		callback = (LocationActivity) getActivity();
		((LocationActivity) callback).locationFragment = this;
		
		if(AppSession.getInstance().embeddedMode)
		{
			showBanner(0);
		}
		// Kept so loadInitialState, refreshLocation and onDataRefreshed can tell a restored screen
		// from a fresh one; onNewIntent clears it.
		this.savedState = savedInstanceState;
		this.itemHandler = new ItemSelectHandler(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("LIST_SHOW", this.listShown);
		outState.putBoolean("IS_RETRIEVING_LOCATION", this.retrievingLocation);
		outState.putFloat("ZOOM_LEVEL", this.zoomLevel);
		outState.putParcelable("MAP_CENTER", this.mapCenter);
		outState.putString("SEARCH_LINE", this.searchLine);
		outState.putString("CURRENT_LOCATION", this.currentLocationText);
		outState.putParcelable("CURRENT_LOC", this.currentLocation);
		outState.putString("STR_LATITUDE", this.latitude);
		outState.putString("STR_LONGITUDE", this.longitude);
		outState.putParcelable("PREV_GEO_POINTS", this.prevGeoPoint);
		outState.putString("SEARCH_THIS_AREA_LATITUDE", this.searchAreaLatitude);
		outState.putString("SEARCH_THIS_AREA_LONGITUDE", this.searchAreaLongitude);
		outState.putBundle("IS_BUNDLE", this.savedSearchBundle);
		// Cleared after saving, so a later refresh in this instance sends no search parameters
		// unless a new search sets them again.
		this.savedSearchBundle = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receives LocationService results only between onResume and onPause; onPause clears the
		// registration.
		AppSession.getInstance().locationCallbacks = this;
		// On phones, the camera goes back to the selected location's saved target when there is
		// one. Otherwise it moves only if the stored center differs from the camera, for example a
		// center of (40.7, -74.0) against a camera on (0,0).
		if (!IFSActivityController.isTablet() && this.googleMap != null) {
			final LatLng cameraCoordinates = this.googleMap.getCameraPosition().target;
			if (this.prevGeoPoint != null) {
				this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.prevGeoPoint, this.zoomLevel));
			} else if (this.mapCenter != null && (this.mapCenter.latitude != cameraCoordinates.latitude
					|| this.mapCenter.longitude != cameraCoordinates.longitude)) {
				this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.mapCenter, this.zoomLevel));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppSession.getInstance().locationCallbacks = null;
		if (this.googleMap != null) {
			// Saves the camera target so onResume and refreshLocation can compare against it
			// later.
			this.mapCenter = this.googleMap.getCameraPosition().target;
		}
	}

	@Override
	public final void clearViews() {
		// Dropping the map and its views with zoomLevel back at -1 makes the next setupMap
		// position the camera from scratch.
		this.mapFragment = null;
		this.mapContainer = null;
		this.googleMap = null;
		this.zoomLevel = -1.0f;
		this.locations = null;
		this.locationList = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// S and Z are consumed here so they reach no other handler. Back clears the views, then
		// either leaves via goBack or, in embedded mode, defers to the base class.
		if (keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_Z) {
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearViews();
			if (!AppSession.getInstance().embeddedMode) {
				handled = true;
				goBack();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Treats the new intent as a fresh start, so loadInitialState skips the restored path.
		savedState = null;
		loadInitialState();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		// A synthetic ACTION_CANCEL stops any gesture still in progress on the map container
		// before the selection opens another screen.
		final MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		View viewGroup = mapContainer;
		if (viewGroup != null) {
			viewGroup.dispatchTouchEvent(cancel);
		}
		cancel.recycle();

		// Selection runs 50 ms later through ItemSelectHandler; for a tap on row 3 the message
		// carries arg1 = 3 and what = 0.
		Message message = new Message();
		message.arg1 = position;
		message.what = 0;
		this.itemHandler.sendMessageDelayed(message, 50L);
	}

	@Override
	public void resetSearchState() {
		this.searchThisAreaActive = false;
		toggleListMap();
		setLoading(true);
	}

	public void onSearchCleared() {
		
	}

	/**
	 * Always returns true. A position at or beyond the list size does nothing. A negative position
	 * or a null list throws inside the try, which ends in a vibration.
	 */
	public final boolean selectLocation(int position) {
		boolean handled = true;
		final MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		if (mapContainer != null) {
			mapContainer.dispatchTouchEvent(cancel);
		}
		cancel.recycle();

		try {
			if (position < locations.size()) {
				Toast.makeText(this.getActivity(), locations.get(position).getAddressLine(),
						Toast.LENGTH_SHORT).show();
				// Remembers where the camera was, so onLocationSelected can hand the spot to
				// pendingLatLng for the return trip.
				this.prevGeoPoint = googleMap != null ? googleMap.getCameraPosition().target : null;
				onLocationSelected(position);
			}
		} catch (Exception exception) {
			AppUtils.vibrateOnError();
		}
		return handled;
	}

	@Override
	public final void onLocateCurrent() {
		// Drops any text or area search so the request is for the device position. If the
		// permission is missing, the request resumes in onRequestPermissionsResult instead.
		savedSearchBundle = null;
		if (this.checkLocationPermission()) {
			searchThisAreaActive = false;
			// (0,0) differs from almost any camera target, so refreshLocation will request a
			// location even in restored state.
			mapCenter = new LatLng(0.0, 0.0);
			refreshLocation();
		}
	}

	/**
	 * Needs a ready map. It searches around the current camera center: the coordinates go into
	 * savedSearchBundle, markers are redrawn via onLocationUpdated, and refreshLocation skips
	 * setupMap because searchThisAreaActive is set.
	 */
	public final void searchThisArea() {
		LatLng geoPoint = googleMap.getCameraPosition().target;
		searchAreaLatitude = String.valueOf(geoPoint.latitude);
		searchAreaLongitude = String.valueOf(geoPoint.longitude);
		savedSearchBundle = new Bundle();
		savedSearchBundle.putString("SEARCH_THIS_AREA_LATITUDE", searchAreaLatitude);
		savedSearchBundle.putString("SEARCH_THIS_AREA_LONGITUDE", searchAreaLongitude);
		searchThisAreaActive = true;
		resetSearchText();
		onLocationUpdated(String.valueOf(geoPoint.latitude), String.valueOf(geoPoint.longitude));
		refreshLocation();
	}

	@Override
	public final View findViewById(int res) {
		View view = super.findViewById(res);
		if (view == null) {
			view = mapContainer.findViewById(res);
		}
		return view;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		// Request code 3 is the one checkLocationPermission uses. On grant, the camera either
		// returns to a pending target or the full map setup and location request run.
		switch (requestCode) {
		case 3:
			PermissionUtils.resetRequestState();
			if (PermissionUtils.isGranted(grantResults)) {
				if (pendingLatLng != null) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pendingLatLng, zoomLevel));
					pendingLatLng = null;
				} else {
					setupMap();
					showListIfNeeded();
					requestLocation();
					showCurrentLocationFallback();
				}
			} else {
				// On denial, a dialog that cannot be dismissed by touching outside offers either
				// Back or the app's system settings page.
				final FragmentActivity activity = getActivity();
				PermissionUtils.resetRequestState();
				final AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.location_permission_explanation_title)
						.setMessage(R.string.error_location_permission_denied)
						.setNegativeButton(R.string.Back, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton(R.string.gotosetting_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Leaves this screen first, then opens this package's application
								// details settings in a new task.
								dialog.dismiss();
								activity.onBackPressed();
								final Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								intent.setData(Uri.fromParts(PermissionUtils.PACKAGE_SCHEME, AppUtils.getContext().getPackageName(), null));
								AppUtils.getContext().startActivity(intent);
							}
						})
						.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			break;
		default:
			break;
		}
	}

	// Event listeners
	public final class ClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			switch (view.getId()) {
			case R.id.map_action_current_location:
				if (searchInput != null) {
					searchInput.getEditableText().clear();
				}
				onLocateCurrent();
				break;
			case R.id.map_action_location_search:
				if (searchThisAreaButton != null) {
					searchThisAreaButton.setVisibility(View.GONE);
				}
				break;
			case R.id.map_action_list_location:
				searchThisAreaActive = false;
				toggleListMap();
				break;
			case R.id.search_this_area:
				searchThisArea();
				break;
			case R.id.map_action_map_location:
				searchThisAreaActive = false;
				toggleListMap();
				break;
			}
		}
	}

	@Override
	public final boolean onSearchEditorAction(TextView view, KeyEvent event) {
		try {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				search(view.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		} catch (Exception e) {
			search(view.getText().toString());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
		return false;
	}

	/**
	 * Called when the map becomes ready and on a new intent. loadLocationStatus acts only on a
	 * non-null bundle, so the fresh path reads no pending status.
	 */
	protected final void loadInitialState() {
		bindViews();
		showListIfNeeded();
		if (this.savedState == null) {
			if (!getLaunchIntent().hasExtra("KEY_DO_NOT_HITGPS"))
				loadLocationStatus((Bundle) null);
		} else {
			loadLocationStatus(this.savedState);
		}
	}

	/**
	 * Stores the map and loads the screen state. With no pending target and the permission held,
	 * it runs a full refresh; with a pending target, it only moves back there.
	 */
	private final class MapReadyCallback implements OnMapReadyCallback {
		@Override
		public final void onMapReady(GoogleMap googleMap) {
			LocationFragment.this.googleMap = googleMap;
			loadInitialState();
			if (LocationFragment.this.googleMap != null && checkLocationPermission() && pendingLatLng == null) {
				refreshLocation();
			}
			if(pendingLatLng != null)
			{
				moveToPendingLocation();
				pendingLatLng = null;
			}
		}
	}

	/**
	 * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive;
	 * each message re-reads the location status with the bundle it carries.
	 */
	private static final class DataHandler extends Handler {
		WeakReference<LocationFragment> fragmentRef;

		DataHandler(LocationFragment fragment) {
			this.fragmentRef = new WeakReference<LocationFragment>(fragment);
		}

		@Override
		public final void handleMessage(Message msg) {
			final LocationFragment fragment = fragmentRef.get();
			if (fragment != null) {
				try {
					final Bundle bundle = msg.getData();
					if (bundle == null) {
						if (!fragment.getLaunchIntent().hasExtra("KEY_DO_NOT_HITGPS"))
							fragment.loadLocationStatus((Bundle) null);
					} else {
						fragment.loadLocationStatus(bundle);
					}
				} catch (Exception e) {
					new StringBuilder().append(e).append(":").append(e.getMessage());
					AppUtils.vibrateOnError();
				}
			}
		}
	}

	/**
	 * Delivers delayed list selections on the main thread; it handles only what == 0 and skips the
	 * message if the fragment is gone.
	 */
	public static final class ItemSelectHandler extends Handler {
		private final WeakReference<LocationFragment> fragmentRef;

		ItemSelectHandler(LocationFragment fragment) {
			this.fragmentRef = new WeakReference<LocationFragment>(fragment);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 0) {
				final LocationFragment fragment = fragmentRef.get();
				if (fragment != null) {
					fragment.selectLocation(msg.arg1);
				}
			}
		}
	}

	/**
	 * Resets mapCenter before searching, so refreshLocation in restored state sees a difference
	 * and issues the request.
	 */
	private final class SearchActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			try {
				mapCenter = new LatLng(0.0, 0.0);
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search(textView.getText().toString());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}
			} catch (Exception e) {
				search(textView.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
			return false;
		}
	}

	/**
	 * Tracks the zoom so setupMap and the pending-location move reuse it. The search-this-area
	 * button stays hidden while a non-area load is showing progress. It appears only when idle,
	 * with the list hidden and no fresh marker load; locationList must be bound for that check.
	 */
	protected final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			LocationFragment.this.zoomLevel = cameraPosition.zoom;
			if (progressBarLayout != null && searchThisAreaButton != null) {
				if (progressBarLayout.getVisibility() == View.VISIBLE && savedSearchBundle == null) {
					searchThisAreaButton.setVisibility(View.GONE);
				} else {
					if (progressBarLayout.getVisibility() != View.VISIBLE
							&& locationList.getVisibility() != View.VISIBLE && markersLoaded == false) {
						searchThisAreaButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Implemented by the host activity. onLoadingChanged is called on every device, and
	 * onTabLoadingChanged only on tablets.
	 */
	public interface LoadingListener {
		void onLoadingChanged(boolean isLoading);

		void onTabLoadingChanged(boolean isLoading);
	}

	/**
	 * Hides the area-search button and clears markersLoaded, so the next camera change can offer a
	 * search of the new area.
	 */
	private final class CameraIdleListener implements GoogleMap.OnCameraIdleListener {

		@Override
		public void onCameraIdle() {
			if (searchThisAreaButton != null) {
				searchThisAreaButton.setVisibility(View.GONE);
			}
			markersLoaded = false;
		}
	}
	
	/**
	 * Only location markers carry one of these three titles, and their snippet is the index into
	 * locations. The current-location marker, titled CURRENT_LOC, is ignored. Returning true
	 * consumes every marker click.
	 */
	private final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			if (marker.getTitle().equalsIgnoreCase("ATM") || marker.getTitle().equalsIgnoreCase("Branch")
					|| marker.getTitle().equalsIgnoreCase("ATM & Branch")) {
				int position = -1;
				try {
					position = Integer.parseInt(marker.getSnippet());
				} catch (Exception e) {
					new StringBuilder().append("onMarkerClick exception: ").append(e.getMessage());
					AppUtils.vibrateOnError();
				}

				if (position >= 0) {
					selectLocation(position);
				}
			}
			return true;
		}
	}

	/**
	 * Copies the saved camera target into the static pendingLatLng so the map returns there after
	 * the detail screen closes.
	 */
	public void onLocationSelected(int position) {
		this.pendingLatLng = prevGeoPoint;
		openDetail(position);
	}

	/**
	 * Going from list to map restores the hint, map and list button, then runs showNoResults,
	 * which alerts if there is no data. Going the other way shows the list.
	 */
	public void toggleListMap() {
		if (this.listShown) {
			if (hintLayout != null) {
				hintLayout.setVisibility(View.VISIBLE);
			}
			this.listShown = false;
			if (mapContainer != null) {
				mapContainer.setVisibility(View.VISIBLE);
			}
			if (locationList != null) {
				locationList.setVisibility(View.GONE);
			}
			if (mapButton != null) {
				mapButton.setVisibility(View.GONE);
			}
			if (listButton != null) {
				listButton.setVisibility(View.VISIBLE);
			}
			showNoResults();
		} else {
			showMapView();
		}
	}

	/**
	 * Passes only the index and the search coordinates; the detail screen must resolve the
	 * location from the same shared data.
	 */
	public void openDetail(int position) {
		Intent intent = new Intent(getHostContext(), LocationDetailActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("KEY_LATITUDE", latitude);
		intent.putExtra("KEY_LONGITUDE", longitude);
		intent.putExtra("LIST_SHOW", this.listShown);
		startActivity(intent);
	}

	/**
	 * The footer is added only once per ListView. With no data, a single "location not found" row
	 * is shown instead.
	 */
	public void updateListAdapter() {
		if (this.locationList != null) {
			if (this.locations != null) {
				if (this.locationList.getFooterViewsCount() == 0) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View emptyView = inflater.inflate(R.layout.empty_footer, this.locationList, false);
					this.locationList.addFooterView(emptyView);

				}
				this.locationList.setAdapter(new LocationListAdapter(getHostContext(), this.locations));
			} else {
				List<String> listItems = new ArrayList<String>();
				listItems.add(AppUtils.resolveStringId(R.string.Location_not_found));
				this.locationList.setAdapter(new MessageListAdapter(getHostContext(), listItems));
			}
		}
	}

	/**
	 * Blank input shows an error and stops. Otherwise commas and hyphens become spaces, so "Main
	 * St, 5-7" is sent as "Main St  5 7" under the "search" key.
	 */
	public void search(String searchValue) {
		if (searchValue == null || searchValue.trim().isEmpty()) {
			showAlert(R.string.AlertMessage_Shouldbealphanumeric, R.string.AlertTitle_Error);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(
				FragmentActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		this.savedSearchBundle = new Bundle();
		this.searchLine = searchValue;
		currentLocationText = searchValue;

		// Replace each "," and "-" with " "
		String s = searchValue.replace(",", " ");
		s = s.replace("-", " ");

		this.savedSearchBundle.putString("search", s);

		AppUtils.vibrateOnError();
		refreshLocation();
	}

	/**
	 * Acts only for a restored or refreshed bundle while a retrieval is pending. Codes 1001 and
	 * 1002 alert and restore the search label, and 1003 shows no results; any code leaves the
	 * loading state. The status container is then removed so it is handled once.
	 */
	public void loadLocationStatus(Bundle savedInstanceState) {
		AppSession appSession = AppSession.getInstance();
		final LocationStatusDataContainer dataContainer = (LocationStatusDataContainer) appSession
				.getDataContainer(LocationStatusDataContainer.class.getName());
		if (savedInstanceState != null && this.retrievingLocation) {
			if (dataContainer != null) {
				this.latitude = Double.toString(dataContainer.getLatitude());
				this.longitude = Double.toString(dataContainer.getLongitude());
				switch (dataContainer.getLocationRetrivalStatus()) {
				case 1001: {
					showAlert(R.string.AlertMessage_Locator_LocationNotAvailable, R.string.AlertTitle_Warning);
					this.searchLine = this.currentLocationText;
					break;
				}
				case 1002: {
					showAlert(dataContainer.getLocationErrorMessage(), R.string.AlertTitle_Warning);
					this.searchLine = this.currentLocationText;
					break;
				}
				case 1003: {
					showNoResults();
					break;
				}
				}
				setLoading(true);
				appSession.remove(LocationStatusDataContainer.class.getName());
			} else {
				setLoading(false);
			}
		}
	}

	/**
	 * Used until a result container exists: it shows progress, labels the search as the current
	 * location and forgets the old list.
	 */
	public void showCurrentLocationFallback() {
		AppSession appSession = AppSession.getInstance();
		LocationDataContainer dataContainer = (LocationDataContainer) appSession
				.getDataContainer(LocationDataContainer.class.getName());
		if (dataContainer == null) {
			showProgress();
			if (this.searchThisAreaButton != null) {
				this.searchThisAreaButton.setVisibility(View.GONE);
			}
			this.searchLine = AppUtils.resolveStringId(R.string.current_location);
			this.currentLocationText = AppUtils.resolveStringId(R.string.current_location);
			this.locations = null;
		}
	}

	@Override
	public final void showNoResults() {
		AppSession appSession = AppSession.getInstance();
		LocationDataContainer dataContainer = (LocationDataContainer) appSession
				.getDataContainer(LocationDataContainer.class.getName());
		if ((dataContainer == null) || dataContainer.getList().isEmpty()) {
			showAlert(R.string.AlertMessage_Locator_NoResultsFound, R.string.AlertTitle_Warning);
		}
		this.prevGeoPoint = null;
		setLoading(true);
	}

	@Override
	public final void onError(String serverError, String errorCode) {
		this.searchLine = this.currentLocationText;
		this.prevGeoPoint = null;
		setLoading(true);
		if (null != errorCode && errorCode.equals(getResources().getString(R.string.app_update_error_code))) {
			showUpdateDialog(1005);
			return;
		} else if (null != errorCode && errorCode.equals(getResources().getString(R.string.os_update_error_code))) {
			showUpdateDialog(1006);
			return;
		}else {
			showAlert(serverError, R.string.AlertTitle_Warning);
		}
	}

	@Override
	public final void startLocationResolution(PendingIntent pendingIntent) {
		try {
			FragmentActivity activity = getActivity();
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 11111,
					null, 0, 0, 0);
			setLoading(true);
		} catch (IntentSender.SendIntentException sendEx) {
			new StringBuilder().append("Exception handling location status intent: ").append(sendEx.getMessage());
			AppUtils.vibrateOnError();
			onError(AppUtils.resolveStringId(R.string.AlertMessage_Locator_LocationNotAvailable), null);
		}
	}

	@Override
	public final void onLocationUpdated(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		addMarkers();
	}

	@Override
	public final boolean isListShown() {
		return this.listShown;
	}

	@Override
	protected final void onDataRefreshed() {
		super.onDataRefreshed();
		final Message message = new Message();
		message.setData(this.savedState);
		this.dataHandler.sendMessage(message);
	}

	protected final void showProgress() {
		if (progressBarLayout != null) {
			progressBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reapplies the list view on phones after a redraw, since setupMap and the visibility toggles
	 * do not restore it themselves.
	 */
	private void showListIfNeeded() {
		if (this.listShown) {
			showMapView();
			callback.onLoadingChanged(true);
		}
	}

	/**
	 * Looks up and wires the controls each time the initial state loads. The actions layout is
	 * dereferenced without a check, so the inflated layout must contain it.
	 */
	public void bindViews() {
		ClickListener clickListener = new ClickListener();
		searchThisAreaButton = (Button) rootView.findViewById(R.id.search_this_area);
		if (searchThisAreaButton != null) {
			searchThisAreaButton.setOnClickListener(clickListener);
		}
		progressBarLayout = rootView.findViewById(R.id.progress_bar_layout);
		progressBar = (ProgressBar) findViewById(R.id.location_progress_bar);
		locationList = (ListView) findViewById(R.id.map_locations_list);

		View mapLocationsLayout = findViewById(R.id.map_common_actions_layout);
		searchInput = (EditText) mapLocationsLayout.findViewById(R.id.map_action_location_search);
		if (searchInput != null) {
			searchInput.setEnabled(true);
			searchInput.setOnEditorActionListener(new SearchActionListener());
			searchInput.setOnClickListener(clickListener);
		}
		mapButton = (ImageButton) mapLocationsLayout.findViewById(R.id.map_action_map_location);
		if (mapButton != null) {
			mapButton.setOnClickListener(clickListener);
		}
		listButton = (ImageButton) mapLocationsLayout.findViewById(R.id.map_action_list_location);
		if (listButton != null) {
			listButton.setOnClickListener(clickListener);
		}

		ImageButton currentLocation = (ImageButton) mapLocationsLayout.findViewById(R.id.map_action_current_location);
		if (currentLocation != null) {
			currentLocation.setOnClickListener(clickListener);
		}

		hintLayout = findViewById(R.id.hint_layout);
	}

	/**
	 * true hides progress, enables the search field on phones, clears retrievingLocation and
	 * redraws the map through setupMap. false disables the field and shows progress. The host
	 * listener hears both.
	 */
	private void setLoading(boolean isLoading) {
		if (IFSActivityController.isTablet()) {
			if (callback != null) {
				callback.onTabLoadingChanged(isLoading);
			}
		} else {
			if (this.searchInput != null) {
				this.searchInput.setFocusable(isLoading);
				this.searchInput.setEnabled(isLoading);
				this.searchInput.setFocusableInTouchMode(isLoading);
			}
		}
		
		if (callback != null) {
			callback.onLoadingChanged(isLoading);
		}
		if (isLoading) {
			if (progressBarLayout != null) {
				progressBarLayout.setVisibility(View.GONE);
			}
			this.retrievingLocation = false;
			setupMap();
		} else {
			if (progressBar != null) {
				showProgress();
				if (searchThisAreaButton != null) {
					searchThisAreaButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Animates only when the map exists; with no map the call is silently skipped.
	 */
	private void moveCamera(CameraUpdate update, int durationMs) {
		if (googleMap != null) {
			googleMap.animateCamera(update, durationMs, null);
		}
	}

	/**
	 * Shows the list. Phones hide the map, while tablets keep the map visible beside the list.
	 */
	private void showMapView() {
		if (hintLayout != null) {
			hintLayout.setVisibility(View.GONE);
		}
		this.listShown = true;

		if (!ContextUtils.isTablet()) {
			if (mapContainer != null) {
				mapContainer.setVisibility(View.GONE);
			}
		}

		if (locationList != null) {
			locationList.setVisibility(View.VISIBLE);
		}
		if (searchThisAreaButton != null) {
			searchThisAreaButton.setVisibility(View.GONE);
		}
		if (listButton != null) {
			listButton.setVisibility(View.GONE);
		}
		if (mapButton != null) {
			mapButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts LocationService once per pending retrieval, attaching any search parameters. It
	 * always enters the loading state, even when a request is already running.
	 */
	private void requestLocation() {
		if(!retrievingLocation)
		{
			final Intent locationIntent = new Intent(getHostContext(), LocationService.class);
			if (savedSearchBundle != null) {
				locationIntent.putExtra("bundle", this.savedSearchBundle);
			}
			this.retrievingLocation = true;
			startService(locationIntent);
		}
		setLoading(false);
	}

	/**
	 * Before Marshmallow, it always returns true. Otherwise, a missing fine-location permission
	 * triggers a request with code 3 and returns false.
	 */
	private boolean checkLocationPermission(){
		boolean granted = true;
		if (!PermissionUtils.isPreMarshmallow()) {
			if (PermissionUtils.needsPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 3);
				granted = false;
			}
		}
		return granted;
	}
	
	protected final void refreshLocation() {
		// In area-search mode, setupMap is skipped, because it would clear the markers just drawn
		// for the camera's area and move the camera.
		if (!this.searchThisAreaActive) {
			setupMap();
		}
		showListIfNeeded();
		// Fresh state always requests a location. Restored state requests only when mapCenter
		// differs from the camera in either coordinate. onLocateCurrent and the search listener
		// reset mapCenter to (0,0), which makes it differ unless the camera sits on (0,0).
		if (this.savedState == null) {
			requestLocation();
			showCurrentLocationFallback();
		} else {
			if (googleMap != null && this.mapCenter != null) {
				final LatLng cameraCoordinates = googleMap.getCameraPosition().target;
				if (this.mapCenter.latitude != cameraCoordinates.latitude || this.mapCenter.longitude != cameraCoordinates.longitude) {
					requestLocation();
					showCurrentLocationFallback();
				}
			}
		}
	}

	/**
	 * Rows are clickable only when there is real data, so the "not found" message row never
	 * triggers a selection.
	 */
	final void updateListClick() {
		if (this.locationList != null) {
			if (this.locations != null) {
				this.locationList.setOnItemClickListener(this);
			} else {
				this.locationList.setOnItemClickListener(null);
			}
		}
		updateListAdapter();
	}

	/**
	 * Reads the latest results from AppSession and adds one marker per location without clearing
	 * the map first; setupMap does the clearing. A location whose coordinates fail to parse is
	 * skipped alone.
	 */
	private void addMarkers() {

		LocationDataContainer dataContainer = (LocationDataContainer) AppSession.getInstance()
				.getDataContainer(LocationDataContainer.class.getName());
		if (dataContainer != null) {
			if (dataContainer.getStartLatitude() != null) {
				this.latitude = dataContainer.getStartLatitude();
			}
			if (dataContainer.getStartLongitude() != null) {
				this.longitude = dataContainer.getStartLongitude();
			}
			this.locations = dataContainer.getList();
		}
		this.markersLoaded = true;
		if (this.locations != null && googleMap != null) {
			for (int i = 0; i < this.locations.size(); i++) {
				try {
					Location location = this.locations.get(i);
					float latitudeValue = Float.parseFloat(location.getLatitude());
					float longitudeValue = Float.parseFloat(location.getLongitude()); 
					LatLng latLng = new LatLng(latitudeValue, longitudeValue);
					
					// A null type becomes an "ATM" marker. Any other unknown type also becomes
					// "ATM" with the tablet ATM icon, so clicks still resolve through the title
					// check.
					String locationType = location.getLocationType();

					int drawable;
					if (locationType == null) {
						drawable = (IFSActivityController.isTablet() ? R.drawable.atm_tab : R.drawable.atm);
						locationType = "ATM";
					} else if ("ATM & Branch".equalsIgnoreCase(locationType)) {
						drawable = (IFSActivityController.isTablet() ? R.drawable.bank_tab : R.drawable.bank);
					} else if ("ATM".equalsIgnoreCase(locationType)) {
						drawable = (IFSActivityController.isTablet() ? R.drawable.atm_tab : R.drawable.atm);
					} else if ("Branch".equalsIgnoreCase(locationType)) {
						drawable = (IFSActivityController.isTablet() ? R.drawable.bank_tab : R.drawable.bank);
					} else {
						drawable = R.drawable.atm_tab;
						locationType = "ATM";
					}

					MarkerOptions markerOpts = new MarkerOptions().position(latLng);
                    markerOpts.icon(BitmapDescriptorFactory.fromResource(drawable));
					MarkerOptions markerOptions = markerOpts.zIndex(0.4f);
					markerOptions.draggable(false);
					markerOptions.title(locationType);
					markerOptions.visible(true);
					// The snippet stores the list index: the fifth location gets "4", and a click
					// on its marker calls selectLocation(4).
					markerOptions.snippet(String.valueOf(i));
					Marker marker = googleMap.addMarker(markerOptions);
					marker.setVisible(true);
					
				} catch (Exception e) {
					new StringBuilder().append("displayMarker exception: ").append(e.getMessage());
					AppUtils.vibrateOnError();
				}
			}
		}

		updateListClick();
	}

	/**
	 * Rebuilds the map from scratch: it sets the listeners, clears the markers and reloads the
	 * results. It places the camera, adds the current-location marker, then redraws the location
	 * markers through addMarkers.
	 */
	private void setupMap() {
		if (googleMap != null) {
			googleMap.setOnCameraChangeListener(new CameraChangeListener());
			googleMap.setOnCameraIdleListener(new CameraIdleListener());
			googleMap.clear();
		}
		System.gc();

		LocationDataContainer dataContainer = (LocationDataContainer) AppSession.getInstance()
				.getDataContainer(LocationDataContainer.class.getName());
		if (dataContainer != null) {
			if (dataContainer.getStartLatitude() != null) {
				this.latitude = dataContainer.getStartLatitude();
			}
			if (dataContainer.getStartLongitude() != null) {
				this.longitude = dataContainer.getStartLongitude();
			}
			this.locations = dataContainer.getList();
		}

		boolean success = false;
		if (googleMap != null) {
			// On the first placement, latitude "40.7" and longitude "-74.0" give zoom 14 centered
			// there; with no coordinates, zoom 1 over (0,0) shows the whole world. Later calls
			// keep the user's zoom.
			if (0.0 > this.zoomLevel) {
				if (latitude != null && longitude != null) {
					this.zoomLevel = 14.0f;
					
					float lat = Float.parseFloat(latitude);
					float lng = Float.parseFloat(longitude);
					CameraUpdate latLng = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel);
					googleMap.moveCamera(latLng);
				} else {
					this.zoomLevel = 1.0f;
					LatLng latLng = new LatLng(0.0, 0.0);
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
				}
			} else {
				googleMap.moveCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
			}
		}
		try {
			if (latitude != null && longitude != null) {
				float lat = Float.parseFloat(latitude);
				float lng = Float.parseFloat(longitude);
				LatLng latLng = new LatLng(lat, lng);
				// The first fix is kept as the current position, so later area or text searches
				// move the camera without moving the blue marker.
				if (this.currentLocation == null) {
					this.currentLocation = latLng;
				}
				CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
				moveCamera(update, 500);
				MarkerOptions markerOptions = new MarkerOptions().position(this.currentLocation);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(AppUtils.mapTabletDrawable(R.drawable.currentloc)));
				MarkerOptions opts = markerOptions.zIndex(0.5f);
				opts.draggable(false);
				opts.title("CURRENT_LOC");
				// Title CURRENT_LOC keeps this marker out of the selection logic in the click
				// listener.
				opts.snippet("0");
				if (googleMap != null) {
					googleMap.addMarker(opts);
				}
				success = true;
			}
		} catch (Exception e) {
			new StringBuilder().append("setLocationFailed:").append(e.toString());
			AppUtils.vibrateOnError();
		}
		// Reached when latitude or longitude is null or fails to parse. The camera of a ready map
		// then goes to (0,0) at zoom 14 over 200 ms.
		if (!success && googleMap != null) {
			LatLng latLng = new LatLng(0.0, 0.0);
			zoomLevel = 14.0f;
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
			moveCamera(update, 200);
		}

		if (googleMap != null) {
			// Same rules as MarkerClickListener: only typed location markers select, by the index
			// in their snippet.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (marker.getTitle().equalsIgnoreCase("ATM")
							|| marker.getTitle().equalsIgnoreCase("Branch")
							|| marker.getTitle().equalsIgnoreCase("ATM & Branch")) {
						int position = -1;
						try {
							position = Integer.parseInt(marker.getSnippet());
						} catch (Exception e) {
							new StringBuilder().append("onMarkerClick exception: ").append(e.getMessage());
							AppUtils.vibrateOnError();
						}

						if (position >= 0) {
							selectLocation(position);
						}
					}
					return true;
				}
			});
		}

		addMarkers();
	}

	/**
	 * Clears the typed text and resets both labels to the localized "current location" text.
	 */
	public void resetSearchText() {
		if (this.searchInput != null) {
			this.searchInput.getEditableText().clear();
		}
		if (searchThisAreaButton != null) {
			searchThisAreaButton.setVisibility(View.GONE);
		}

		searchLine = AppUtils.resolveStringId(R.string.current_location);
		currentLocationText = AppUtils.resolveStringId(R.string.current_location);
	}
	
	
	/**
	 * Requires the static pendingLatLng to be set. It animates to that spot at zoom 14, restores
	 * the click listener and current-location marker, then redraws the location markers.
	 */
	public final void moveToPendingLocation(){
		if( googleMap != null){
			LatLng pendingLatLng = new LatLng(LocationFragment.pendingLatLng.latitude, LocationFragment.pendingLatLng.longitude);
			this.zoomLevel = 14.0f;
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pendingLatLng, zoomLevel);
			moveCamera(update, 500);
			googleMap.setOnMarkerClickListener(new MarkerClickListener());
			if(currentLocation != null){
				MarkerOptions markerOptions = new MarkerOptions().position(currentLocation);
	            markerOptions.icon(BitmapDescriptorFactory.fromResource(AppUtils.mapTabletDrawable(R.drawable.currentloc)));
				MarkerOptions opts = markerOptions.zIndex(0.5f);
				opts.draggable(false);
				opts.title("CURRENT_LOC");
				opts.snippet("0");
				if (googleMap != null) {
					googleMap.addMarker(opts);
				}
			}
			addMarkers();
		}else{
			LatLng center = new LatLng(0.0, 0.0);
			this.zoomLevel = 14.0f;
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoomLevel);
			moveCamera(update, 200);
		}
	
	}

}
