/*
 * Tests PermissionManagerPlugin's checks, requests and settings round trips by playing the user's
 * side. answerDialog answers the last permission request with whatever has been granted so far,
 * and returnFromSettings checks the settings intent and returns from it cancelled. Answers are
 * strings: "0" once granted, "1" while not granted, and for location "2" while GPS is off. Request
 * and settings calls send nothing until the activity gets the dialog answer or the settings
 * result, so each reply is read after that.
 */
package com.lantefen.permission.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.branoro.wm.franchisee.Page;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerPluginTest {
    private final Page page = new Page();
    /**
     * The shadow records the permission requests and for-result starts that the plugin makes
     * through this activity.
     */
    private final ShadowActivity activity = shadowOf(page.activity);

    private String answer(String action) throws Exception {
        return page.exec("PermissionManager", action, "[]").message();
    }

    private void gps(boolean on) {
        LocationManager location = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private void grant(String permission) {
        shadowOf(page.activity.getApplication()).grantPermissions(permission);
    }

    /** Answers the permission dialog as the activity gets the answer; checks what was asked. */
    private void answerDialog(String... asked) {
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // Each result is the current permission state, so granting before this call makes the
        // dialog answer "allowed", as a user who accepted would.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = page.activity.checkSelfPermission(asked[i]);
        }
        // The answer is given to the activity, and Cordova's activity passes it on to the plugin
        // that made the request.
        page.activity.onRequestPermissionsResult(request.requestCode, asked, results);
    }

    /** Checks the settings screen that was opened, and returns from it. */
    private void returnFromSettings(String action) {
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // A settings screen started in a new task would deliver its result at once, before the
        // user returns, so the flag must be absent.
        assertEquals("a new task would answer at once", 0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            assertEquals(Uri.parse("package:" + page.activity.getPackageName()), started.intent.getData());
        }
        // Settings screens return RESULT_CANCELED with no data, so the answer depends only on the
        // state checked again at that moment.
        activity.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void checksLocation() throws Exception {
        gps(false);
        // With GPS off the answer is "2", with GPS on but no permission it is "1", and with fine
        // location granted it is "0".
        assertEquals("2", answer("locationPermission"));
        gps(true);
        assertEquals("1", answer("locationPermission"));
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("0", answer("locationPermission"));
    }

    @Test
    public void requestsLocationAndAnswersOnceTheUserHas() throws Exception {
        gps(true);
        Page.Reply reply = page.exec("PermissionManager", "requestLocationPermission", "[]");
        // Nothing is sent while the dialog is open; the reply fills only once the dialog is
        // answered.
        assertTrue(reply.results.isEmpty());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The request asks for fine and coarse location together, in that order.
        answerDialog(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("0", reply.message());
    }

    @Test
    public void opensLocationSettings() throws Exception {
        gps(false);
        Page.Reply reply = page.exec("PermissionManager", "openSettingLocation", "[]");
        assertTrue(reply.results.isEmpty());
        gps(true);
        // With GPS off, the plugin opens the location source settings. GPS is turned on meanwhile,
        // and the permission is still missing, so the return answers "1".
        returnFromSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        assertEquals("1", reply.message());

        reply = page.exec("PermissionManager", "openSettingLocation", "[]");
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS on but no permission, the plugin opens the app's details screen instead, and
        // the return answers "0" because the permission was granted there.
        returnFromSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("0", reply.message());

        // Once both conditions hold, the call answers "0" at once and starts no screen.
        assertEquals("0", answer("openSettingLocation"));
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void checksRequestsAndOpensSettingsForStorageBluetoothAndCamera() throws Exception {
        group("Storage", Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        group("Bluetooth", Settings.ACTION_BLUETOOTH_SETTINGS,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Bluetooth opens the Bluetooth settings screen, while storage and camera open the app's
        // details screen.
        group("Camera", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Manifest.permission.CAMERA);
    }

    private void group(String name, String settings, String... permissions) throws Exception {
        // Action names come from the group name: for "Storage" they are storagePermission,
        // requestStoragePermission and openSettingStorage.
        String check = name.toLowerCase() + "Permission";
        assertEquals("1", answer(check));

        Page.Reply reply = page.exec("PermissionManager", "request" + name + "Permission", "[]");
        answerDialog(permissions);
        // The dialog is answered with nothing granted, so the request answers "1".
        assertEquals("1", reply.message());

        reply = page.exec("PermissionManager", "openSetting" + name, "[]");
        assertTrue(reply.results.isEmpty());
        // Only the group's first permission is granted, and the answers below still become "0".
        grant(permissions[0]);
        returnFromSettings(settings);
        assertEquals("0", reply.message());
        assertEquals("0", answer(check));
    }

    @Test
    public void opensTheBrowser() throws Exception {
        // The URL is handed to an ACTION_VIEW intent, and the call answers "0".
        assertEquals("0", page.exec("PermissionManager", "gotoOpenBrowser", "[\"https://example.com/a\"]").message());
        Intent started = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/a"), started.getData());
        try {
            // With no argument, reading the URL throws a JSONException out of execute instead of
            // sending an error result.
            page.exec("PermissionManager", "gotoOpenBrowser", "[]");
            throw new AssertionError("an empty argument list must fail");
        } catch (JSONException expected) {
        }
    }
}
