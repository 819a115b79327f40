/*
 * Lets a Cordova page hand mesh device setup to a separate installed app and read the current WiFi
 * network. execute dispatches four action strings. For startConnectMeshBleDevice, the JavaScript
 * callback is kept in meshConnectCallbackContext and the first argument's fields are copied into
 * an Intent aimed at the companion package. That Intent is started for a result, and
 * onActivityResult turns the returned extras into {errorCode, errorMsg, isStaConnected} through
 * callback. Every reply uses success, even for errors, so JavaScript must check errorCode.
 * obtainWifiInfo fills the SSID and BSSID fields that the obtainWifiInfo action then reads.
 */
package com.lantefen.mesh;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LantefenMeshPlugin extends CordovaPlugin {
	private static String TAG = "LantefenMeshPlugin";

	/**
	 * Used both for the installation check and as the explicit target package of the connect
	 * Intent.
	 */
	private String packageName = "com.branoro.uclean.wm.franchisee.mesh";

	/**
	 * Holds only the most recent connect callback, so a second call before a result arrives
	 * replaces the first and only the later caller is answered.
	 */
	private CallbackContext meshConnectCallbackContext;

	/**
	 * Filled by obtainWifiInfo. They keep their earlier values when the system returns no manager
	 * or no connection info.
	 */
	private String currentSSID;
	private String currentBSSID;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		Log.i(TAG, "LantefenMeshPlugin initialize.");
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		Log.i(TAG, "execute action : " + action);
		boolean result = true;
		if (TextUtils.equals(action, "checkApkExist")) {
			boolean isExist = this.checkApkExist(cordova.getActivity(), packageName);
			// The answer is reported as 1 or 0, not as a boolean.
			callbackContext.success(isExist ? 1 : 0);
		} else if (TextUtils.equals(action, "startConnectMeshBleDevice")) {
			if (this.checkApkExist(cordova.getActivity(), packageName)) {
				this.startConnectMeshBleDevice(data, callbackContext);
			} else {
				// callback reads this field, so it must be set before code 10003 is reported.
				meshConnectCallbackContext = callbackContext;
				this.callback("10003", "淋浴配网APP未安装！", false);
			}
		} else if (TextUtils.equals(action, "obtainWifiInfo")) {
			this.obtainWifiInfo();
			JSONObject jsonObject = new JSONObject();
			// If either value is empty, only {"errorCode":"-1"} is sent. For example, ssid "lab"
			// with an empty bssid still gives -1.
			if (TextUtils.isEmpty(currentSSID) || TextUtils.isEmpty(currentBSSID)) {
				jsonObject.put("errorCode", "-1");
			} else {
				jsonObject.put("errorCode", "0");
				JSONObject dataJson = new JSONObject();
				dataJson.put("ssid", currentSSID);
				dataJson.put("bssid", currentBSSID);
				jsonObject.put("data", dataJson);
			}
			callbackContext.success(jsonObject);
		} else if (TextUtils.equals(action, "stopConnectMeshBleDevice")) {
			// nothing
			callbackContext.success(1);
		} else {
			result = false;
		}

		return result;
	}

	private boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			// Success means the package manager knows the package. NameNotFoundException means it
			// does not.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void startConnectMeshBleDevice(JSONArray data, CallbackContext callbackContext) {
		meshConnectCallbackContext = callbackContext;
		JSONObject meshJsonObj = data.optJSONObject(0);
		Intent intent = new Intent();
		intent.setAction("com.branoro.uclean.wm.franchisee.mesh.MESH_CONNECT_ACTION");
		intent.setPackage(packageName);
		Bundle bundle = new Bundle();
		// optString yields an empty string for a missing key, so every extra is always put, empty
		// when absent.
		bundle.putString("macAddress", meshJsonObj.optString("macAddress"));
		bundle.putString("ssid", meshJsonObj.optString("ssid"));
		bundle.putString("bssid", meshJsonObj.optString("bssid"));
		bundle.putString("password", meshJsonObj.optString("password"));
		bundle.putString("meshId", meshJsonObj.optString("meshId"));
		bundle.putString("meshPassword", meshJsonObj.optString("meshPassword"));
		intent.putExtras(bundle);
		// Passing this makes Cordova route the result to this plugin's onActivityResult, where
		// request code 1 is handled.
		cordova.startActivityForResult(this, intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i(TAG, "onActivityResult: " + requestCode + " --- " + resultCode);
		switch (requestCode) {
			case 1:
				// Missing keys fall back to "10001", a generic message and false. A missing intent
				// or missing extras give "10002". For example, extras holding only
				// isStaConnected=true give ("10001", generic message, true).
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						String errorCode = "10001";
						if (bundle.containsKey("errorCode")) {
							errorCode = bundle.getString("errorCode");
						}
						String errorMsg = "未知错误，请重试";
						if (bundle.containsKey("errorMsg")) {
							errorMsg = bundle.getString("errorMsg");
						}
						boolean isStaConnected = false;
						if (bundle.containsKey("isStaConnected")) {
							isStaConnected = bundle.getBoolean("isStaConnected");
						}
						this.callback(errorCode, errorMsg, isStaConnected);
					} else {
						this.callback("10002", "未知错误，请重试", false);
					}
				} else {
					this.callback("10002", "未知错误，请重试", false);
				}
				break;
		}
	}

	/**
	 * Does nothing when no connect call is pending. The stored context is not cleared after
	 * replying.
	 */
	private void callback(String errorCode, String errorMsg, boolean isStaConnected) {
		if (meshConnectCallbackContext != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("errorCode", errorCode);
				jsonObject.put("errorMsg", errorMsg);
				jsonObject.put("isStaConnected", isStaConnected);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			meshConnectCallbackContext.success(jsonObject);
		}
	}

	private void obtainWifiInfo() {
		// 获取当前 wifi 信息
		WifiManager wifi = (WifiManager) cordova.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (null != wifi) {
			WifiInfo winfo = wifi.getConnectionInfo();
			if (winfo != null) {
				currentSSID = winfo.getSSID();
				currentBSSID = winfo.getBSSID();
			}
		}
	}
}
