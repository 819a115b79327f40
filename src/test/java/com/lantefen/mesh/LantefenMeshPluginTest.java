/*
 * Tests LantefenMeshPlugin's hand-off to a separate package: whether that package is installed,
 * how a connect call starts it for a result, and how the result Intent becomes the JSON the page
 * gets. installMeshApp registers the package with Robolectric's package manager. connect plays the
 * other app's answer through receiveResult, so its reply is read only after that result arrives.
 * Wi-Fi info and stop are checked against a shadowed WifiManager.
 */
package com.lantefen.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.wm.franchisee.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LantefenMeshPluginTest {
    private static final String MESH_APP = "com.branoro.uclean.wm.franchisee.mesh";
    private final Page page = new Page();

    private void installMeshApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MESH_APP;
        shadowOf(page.activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void checksWhetherTheProvisioningAppIsInstalled() throws Exception {
        // checkApkExist answers "0" before the package is installed and "1" after it is installed.
        assertEquals("0", page.exec("LantefenMesh", "checkApkExist", "[]").message());
        installMeshApp();
        assertEquals("1", page.exec("LantefenMesh", "checkApkExist", "[]").message());
    }

    @Test
    public void connectWithoutTheAppAnswers10003() throws Exception {
        // Without the package, connect answers at once with error code 10003 and isStaConnected
        // false, even when the options object is empty.
        JSONObject answer = new JSONObject(page.exec("LantefenMesh", "startConnectMeshBleDevice", "[{}]").message());
        assertEquals("10003", answer.getString("errorCode"));
        assertEquals(false, answer.getBoolean("isStaConnected"));
    }

    @Test
    public void connectStartsTheAppAndMapsItsResult() throws Exception {
        installMeshApp();
        Bundle result = new Bundle();
        result.putString("errorCode", "0");
        result.putString("errorMsg", "ok");
        result.putBoolean("isStaConnected", true);
        // A result that holds errorCode, errorMsg and isStaConnected is passed on to the page
        // field by field.
        JSONObject answer = connect(new Intent().putExtras(result));
        assertEquals("0", answer.getString("errorCode"));
        assertEquals("ok", answer.getString("errorMsg"));
        assertEquals(true, answer.getBoolean("isStaConnected"));

        // A null result Intent answers 10002, and a result that has errorMsg but no errorCode
        // answers 10001.
        assertEquals("10002", connect(null).getString("errorCode"));
        assertEquals("10001", connect(new Intent().putExtra("errorMsg", "no code")).getString("errorCode"));
    }

    private JSONObject connect(Intent result) throws Exception {
        // Each options key becomes a string extra of the same name on the started intent.
        Page.Reply reply = page.exec("LantefenMesh", "startConnectMeshBleDevice",
                "[{\"macAddress\": \"m\", \"ssid\": \"s\", \"bssid\": \"b\", \"password\": \"p\", \"meshId\": \"i\"}]");
        // The plugin starts the other app for a result, so the intent is read from the recorded
        // for-result start.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(MESH_APP + ".MESH_CONNECT_ACTION", intent.getAction());
        assertEquals(MESH_APP, intent.getPackage());
        assertEquals("m", intent.getStringExtra("macAddress"));
        assertEquals("s", intent.getStringExtra("ssid"));
        assertEquals("b", intent.getStringExtra("bssid"));
        assertEquals("p", intent.getStringExtra("password"));
        assertEquals("i", intent.getStringExtra("meshId"));
        // meshPassword is not among the options given, and the extra is then the empty string
        // rather than absent.
        assertEquals("", intent.getStringExtra("meshPassword"));
        // receiveResult finds the request code through the started intent, so that same intent is
        // passed back with the result.
        shadowOf(page.activity).receiveResult(intent, Activity.RESULT_OK, result);
        return new JSONObject(reply.message());
    }

    @Test
    public void obtainsWifiInfo() throws Exception {
        WifiManager wifi = (WifiManager) page.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no connection info, obtainWifiInfo answers errorCode -1 and no data object.
        shadowOf(wifi).setConnectionInfo(null);
        JSONObject answer = new JSONObject(page.exec("LantefenMesh", "obtainWifiInfo", "[]").message());
        assertEquals("-1", answer.getString("errorCode"));
        assertNull(answer.optJSONObject("data"));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        answer = new JSONObject(page.exec("LantefenMesh", "obtainWifiInfo", "[]").message());
        assertEquals("0", answer.getString("errorCode"));
        // The page gets the SSID wrapped in double quotes, while the BSSID comes back unchanged.
        assertEquals("\"home\"", answer.getJSONObject("data").getString("ssid"));
        assertEquals("00:11:22:33:44:55", answer.getJSONObject("data").getString("bssid"));

        // stop needs no running connect and answers "1".
        assertEquals("1", page.exec("LantefenMesh", "stopConnectMeshBleDevice", "[]").message());
    }
}
