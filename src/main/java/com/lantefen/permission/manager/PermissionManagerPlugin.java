/*
 * Bridges JavaScript calls from a Cordova web view to Android checks and requests for location,
 * storage, Bluetooth and camera access, and can also open a URL in another app. Each of the four
 * kinds has three actions: a check that replies at once with a small integer code, a runtime
 * permission request, and a jump to a settings screen. Requests and settings jumps store the
 * caller's callback in a field for that kind and tag the system call with that kind's request
 * code. When the dialog or settings screen returns, the matching callback receives a fresh check
 * of the current state. Codes are 0 for granted, 1 for not granted, 2 when the GPS provider is
 * off, and 3 when a location request does not apply below Android 6.
 */
package com.lantefen.permission.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PermissionManagerPlugin extends CordovaPlugin {
    /**
     * Each code is used both for the runtime permission dialog and for the settings activity of
     * the same kind, so either return path lands in the same switch case below; the four values
     * must stay distinct.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1; /* 定位权限请求码 */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 2; /* 存储权限请求码 */
    private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 3; /* 蓝牙权限请求码 */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 4; /* 相机权限请求码 */

    /**
     * There is one pending callback per kind, and a new request or settings jump of the same kind
     * replaces the stored one, so only the latest caller gets the deferred reply.
     */
    private CallbackContext openSettingLocationCallbackContext;
    private CallbackContext openSettingStorageCallbackContext;
    private CallbackContext openSettingBluetoothCallbackContext;
    private CallbackContext openSettingCameraCallbackContext;

    private static final String TAG = "PermissionManagerPlugin";

    @Override
    public boolean execute(String action, JSONArray inputs, CallbackContext callbackContext) throws JSONException {
        // Stays true for every known action, even those whose reply comes later through a
        // callback; false tells Cordova the action name is not handled.
        boolean result = true;
        if(action.equals("locationPermission")) {
            locationPermission(callbackContext);
        } else if(action.equals("requestLocationPermission")) {
            requestLocationPermission(callbackContext);
        } else if(action.equals("openSettingLocation")) {
            openSettingLocation(callbackContext);
        } else if(action.equals("storagePermission")) {
            storagePermission(callbackContext);
        } else if(action.equals("requestStoragePermission")) {
            requestStoragePermission(callbackContext);
        } else if(action.equals("openSettingStorage")) {
            openSettingStorage(callbackContext);
        } else if(action.equals("bluetoothPermission")) {
            bluetoothPermission(callbackContext);
        } else if(action.equals("requestBluetoothPermission")) {
            requestBluetoothPermission(callbackContext);
        } else if(action.equals("openSettingBluetooth")) {
            openSettingBluetooth(callbackContext);
        } else if(action.equals("cameraPermission")) {
            cameraPermission(callbackContext);
        } else if(action.equals("requestCameraPermission")) {
            requestCameraPermission(callbackContext);
        } else if(action.equals("openSettingCamera")) {
            openSettingCamera(callbackContext);
        } else if(action.equals("gotoOpenBrowser")) {
            gotoOpenBrowser(inputs, callbackContext);
        } else {
            result = false;
        }
        return result;
    }

    private void gotoOpenBrowser(JSONArray inputs, CallbackContext callbackContext) throws JSONException {
        // The first argument is the URL, and an empty array makes getString throw a JSONException,
        // which leaves execute through its throws clause.
        String urlStr = inputs.getString(0);
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        cordova.getActivity().startActivity(intent);
        // The reply is sent as soon as the view intent is started, not when the other app is
        // closed.
        callbackContext.success(0);
    }

    private void cameraPermission(CallbackContext callbackContext) {
        // Replies 0 when granted and 1 otherwise, both as success, so the JavaScript side branches
        // on the number rather than on an error callback.
        int vRet = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CAMERA);
        if(vRet == PackageManager.PERMISSION_GRANTED) {
            callbackContext.success(0);
        } else {
            callbackContext.success(1);
        }
    }

    private void requestCameraPermission(CallbackContext callbackContext) {
        // Stored before the request so onRequestPermissionResult can find it; the reply there is a
        // new check, not the grant array.
        this.openSettingCameraCallbackContext = callbackContext;
        cordova.requestPermission(this, CAMERA_PERMISSION_REQUEST_CODE, Manifest.permission.CAMERA);
    }

    private void openSettingCamera(CallbackContext callbackContext) {
        this.openSettingCameraCallbackContext = callbackContext;
        Intent intent = getAppDetailSettingIntent();
        // On return, onActivityResult sees code 4 and sends a fresh cameraPermission reply through
        // the stored callback.
        cordova.startActivityForResult(this, intent, CAMERA_PERMISSION_REQUEST_CODE);
    }

    private void bluetoothPermission(CallbackContext callbackContext) {
        // Only BLUETOOTH decides the reply, also after requestBluetoothPermission asks for it
        // together with BLUETOOTH_ADMIN.
        int vRet = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.BLUETOOTH);
        if(vRet == PackageManager.PERMISSION_GRANTED) {
            callbackContext.success(0);
        } else {
            callbackContext.success(1);
        }
    }

    private void requestBluetoothPermission(CallbackContext callbackContext) {
        this.openSettingBluetoothCallbackContext = callbackContext;
        cordova.requestPermissions(this, BLUETOOTH_PERMISSION_REQUEST_CODE, new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN });
    }

    private void openSettingBluetooth(CallbackContext callbackContext) {
        this.openSettingBluetoothCallbackContext = callbackContext;
        // Unlike the camera and storage jumps, this opens the system Bluetooth screen rather than
        // the app details page; on return onActivityResult re-runs bluetoothPermission.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        cordova.startActivityForResult(this, intent, BLUETOOTH_PERMISSION_REQUEST_CODE);
    }

    private void storagePermission(CallbackContext callbackContext) {
        // Only the write permission decides the reply, also after requestStoragePermission asks
        // for read and write together.
        int vRet = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(vRet == PackageManager.PERMISSION_GRANTED) {
            callbackContext.success(0);
        } else {
            callbackContext.success(1);
        }
    }

    private void requestStoragePermission(CallbackContext callbackContext) {
        this.openSettingStorageCallbackContext = callbackContext;
        cordova.requestPermissions(this, STORAGE_PERMISSION_REQUEST_CODE, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE });
    }

    private void openSettingStorage(CallbackContext callbackContext) {
        this.openSettingStorageCallbackContext = callbackContext;
        Intent intent = getAppDetailSettingIntent();
        cordova.startActivityForResult(this, intent, STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Intent for this app's details page, where the user can grant permissions by hand. API 9 and
     * up use the public action with a package: URI. API 8 and below address the settings activity
     * by class name with the package as an extra. Neither adds FLAG_ACTIVITY_NEW_TASK, since a new
     * task would cancel the result at once, before the user has changed anything.
     */
    private Intent getAppDetailSettingIntent() {
        Intent intent = new Intent();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", cordova.getActivity().getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", cordova.getActivity().getPackageName());
        }
        return intent;
    }

    private void locationPermission(CallbackContext callbackContext) {
        LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS is tested first: with the provider off the reply is 2 whatever the permission, so a
        // caller seeing 2 must turn location on before a grant matters.
        boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(gpsOn) {
            // Only fine location decides between 0 and 1, so access to coarse location alone gives
            // 1.
            int vRet = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if(vRet == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "locationPermission result is 0!!!");
                callbackContext.success(0);
            } else {
                Log.i(TAG, "locationPermission result is 1!!!");
                callbackContext.success(1);
            }
        } else {
            Log.i(TAG, "locationPermission result is 2!!!");
            callbackContext.success(2);
        }
    }

    private void requestLocationPermission(CallbackContext callbackContext) {
        this.openSettingLocationCallbackContext = callbackContext;
        // Below Android 6 permissions are fixed at install time, so no dialog is shown and 3 is
        // sent at once; the callback stored just above is not used again on this path.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i(TAG, "requestLocationPermission is invalid!!!");
            callbackContext.success(3);
        } else {
            Log.i(TAG, "requestLocationPermission is valid!!!");
            // The answer arrives in onRequestPermissionResult under code 1, which calls
            // locationPermission with the stored callback.
            cordova.requestPermissions(this, LOCATION_PERMISSION_REQUEST_CODE,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION });

        }

    }

    private void openSettingLocation(CallbackContext callbackContext) {
        this.openSettingLocationCallbackContext = callbackContext;
        LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Chooses the screen by state: GPS on and granted replies 0 at once, GPS on but not
        // granted opens the app details page, and GPS off opens the location source settings. For
        // example, with GPS off and the permission granted, the location screen opens, and on
        // return the reply is 0 only if the user turned GPS on, else 2.
        if(gpsOn) {
            int vRet = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if(vRet == PackageManager.PERMISSION_GRANTED) {
                this.openSettingLocationCallbackContext.success(0);
            } else {
                Intent intent = getAppDetailSettingIntent();
                cordova.startActivityForResult(this, intent, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            cordova.startActivityForResult(this, intent, LOCATION_PERMISSION_REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // The reply is taken by re-checking state rather than reading grantResults, so a denied or
        // dismissed dialog yields 1, or 2 for location with GPS off.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                locationPermission(openSettingLocationCallbackContext);
                break;
            case STORAGE_PERMISSION_REQUEST_CODE:
                storagePermission(openSettingStorageCallbackContext);
                break;
            case BLUETOOTH_PERMISSION_REQUEST_CODE:
                bluetoothPermission(openSettingBluetoothCallbackContext);
                break;
            case CAMERA_PERMISSION_REQUEST_CODE:
                cameraPermission(openSettingCameraCallbackContext);
                break;
            // Codes not owned by this plugin are ignored and no callback is touched.
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is only logged; each case replies from the live state, so the answer reflects
        // whatever the user changed on the settings screen.
        Log.i(TAG, "onActivityResult requestCode: " + requestCode + " -- " + resultCode);
        // The switch mirrors the one in onRequestPermissionResult, because each kind shares one
        // request code between its dialog and its settings jump.
        switch(requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                locationPermission(openSettingLocationCallbackContext);
                break;
            case STORAGE_PERMISSION_REQUEST_CODE:
                storagePermission(openSettingStorageCallbackContext);
                break;
            case BLUETOOTH_PERMISSION_REQUEST_CODE:
                bluetoothPermission(openSettingBluetoothCallbackContext);
                break;
            case CAMERA_PERMISSION_REQUEST_CODE:
                cameraPermission(openSettingCameraCallbackContext);
                break;
            default:
                break;
        }
    }

}
