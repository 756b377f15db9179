/*
 * Exercises the branch and ATM locator against the stub server: openLocator logs in, picks
 * Locations from the accounts menu and builds LocationActivity from the intent that started.
 * Searches go through the search field's editor action, results are read from the locations list's
 * adapter, whose count includes one footer, and alerts are read through alertMessage, which takes
 * the latest alert dialog. Permission results are fed in by calling the fragment's
 * onRequestPermissionsResult directly, and a GPS fix is injected through the shadow
 * LocationManager.
 */
package com.banking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.banking.AppHost;
import com.banking.R;
import com.banking.StubServerCase;
import com.banking.model.datacontainer.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The branch and ATM locator, opened from the menu after login, without Google Play services. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends StubServerCase {

    @Test
    public void searchListsTheTownsBranchesAndOpensOne() throws Exception {
        LocationActivity locator = openLocator();
        // The list action is pressed before the search, so the results are read from the list
        // view.
        locator.findViewById(R.id.map_action_list_location).performClick();
        search(locator, "Springfield");
        final ListView list = locator.findViewById(R.id.map_locations_list);
        // Springfield's three places, and the list's footer.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 1);
        assertEquals("12 Main Street, Springfield 62701", ((Location) list.getAdapter().getItem(0)).getAddressLine());
        assertEquals("ATM", ((Location) list.getAdapter().getItem(2)).getLocationType());

        // The item click at position 1 must reach the detail screen with that position as its
        // position extra.
        list.performItemClick(list.getChildAt(0), 1, 1);
        Intent detail = AppHost.next(shadowOf(locator));
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // -1 as the default makes a missing extra fail the check.
        assertEquals(1, detail.getIntExtra("position", -1));
    }

    @Test
    public void currentLocationAfterATextSearchFindsTheNearestBranchesOnceAllowed() throws Exception {
        LocationActivity locator = openLocator();
        final ListView list = locator.findViewById(R.id.map_locations_list);
        search(locator, "Lakeside");
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // Current location asks for the permission first; once it is granted, the search is at the device's position.
        locator.findViewById(R.id.map_action_current_location).performClick();
        // Granting in the shadow application before the result callback makes the app's own
        // permission checks pass too, not only the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locator.locationFragment.onRequestPermissionsResult(3, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppHost.runOnce();

        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7985);
        fix.setLongitude(-89.6550);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to listeners registered with the shadow LocationManager,
        // so the app's location request receives it.
        shadowOf(locationManager).simulateLocation(fix);

        // The wait is on the new count: 4 places plus the footer replace the earlier Lakeside
        // results.
        AppHost.runUntil(() -> list.getAdapter().getCount() == 4 + 1);
        ListAdapter found = list.getAdapter();
        // The three Springfield places and Riverton's ATM, and the footer; Lakeside is out of reach.
        assertEquals(4 + 1, found.getCount());
        assertEquals("400 Capitol Avenue, Springfield 62704", ((Location) found.getItem(0)).getAddressLine());
        assertEquals("5 Depot Street, Riverton 62561", ((Location) found.getItem(3)).getAddressLine());
    }

    @Test
    public void blankAndUnknownSearchesFindNothing() throws Exception {
        LocationActivity locator = openLocator();
        // The requests that the login left go first.
        AppHost.runOnce();
        // A blank search is rejected before any request: the alert asks for alphanumeric text and
        // no service was started.
        search(locator, "  ");
        assertEquals(locator.getString(R.string.AlertMessage_Shouldbealphanumeric), alertMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        search(locator, "Atlantis");
        // An unknown town needs a server round trip, so the test waits for the no-results alert.
        AppHost.runUntil(() -> locator.getString(R.string.AlertMessage_Locator_NoResultsFound).equals(alertMessage()));

        // With text in it, the search field's clear icon on the right empties it.
        EditText field = locator.findViewById(R.id.map_action_location_search);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the clear icon sits.
        assertNotNull(field.getCompoundDrawables()[2]);
        // Laying the field out at 400 by 60 gives it a size, so the touch at x 395 lands at its
        // right edge over the icon.
        field.layout(0, 0, 400, 60);
        // A single ACTION_UP at that spot must empty the text and remove the icon.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395, 30, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        LocationActivity locator = openLocator();
        // Stopping the stub server makes the search fail at the network level; either of the two
        // network error strings ends the wait.
        server.stop();
        search(locator, "Springfield");
        // Refused at once (2007), or broken off on a connection kept from before (2004).
        AppHost.runUntil(() -> locator.getString(R.string.AlertMessage_NetworkError).equals(alertMessage())
                || locator.getString(R.string.Network_Error).equals(alertMessage()));
    }

    @Test
    public void deniedLocationOffersTheAppSettings() throws Exception {
        LocationActivity locator = openLocator();
        locator.findViewById(R.id.map_action_current_location).performClick();
        // Pressing current location must first request ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(locator).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing earlier started activities makes the later getNextStartedActivity return the
        // one the alert's button starts, not one left from login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        locator.locationFragment.onRequestPermissionsResult(3, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(locator.getString(R.string.error_location_permission_denied), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runOnce();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent opens the system's app details settings for this app, named by a package:
        // URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.banking", settings.getDataString());
    }

    private static LocationActivity openLocator() throws Exception {
        AccountDetailActivity accounts = AppHost.logIn("alice", "Orchard-42");
        // Locations is picked by its menu text.
        AppHost.select(accounts, "Locations");
        return Robolectric.buildActivity(LocationActivity.class, AppHost.next(shadowOf(accounts))).setup().get();
    }

    /** Types the text in the search field and sends it with the keyboard's search key. */
    private static void search(LocationActivity locator, String text) {
        EditText field = locator.findViewById(R.id.map_action_location_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert was shown; String.valueOf turns a null message into "null",
        // so an alert without a message equals no expected string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
