/*
 * Bridges JavaScript calls to the MobclickAgent analytics SDK through Cordova. execute maps action
 * names to sign-in, custom event, structured event and error-report calls, reading their arguments
 * by position from the JSON array. The lifecycle hooks track a page named after the app's package,
 * starting it on resume and ending it on pause. None of the actions writes a reply to the callback
 * context.
 */
package com.lantefen.umeng;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LantefenUmengPlugin extends CordovaPlugin {
    /**
     * Action names sent from the JavaScript side. They are compared with TextUtils.equals, which
     * also tolerates a null action.
     */
    private static final String AUTO_UPDATE = "autoUpdate";
    private static final String MANUAL_UPDATE = "manualUpdate";
    private static final String SILENT_UPDATE = "silentUpdate";
    private static final String INIT_CHANNEL = "initChannel";
    private static final String INIT_USER_ID = "initUserId";
    private static final String INIT_EVENT_ID = "initEventId";
    private static final String INIT_EVENT_BY_HASHMAP = "initEventByHashMap";
    private static final String REPORT_ERROR = "reportError";
    private static final String INIT_STRUCTURED_EVENT = "initStructuredEvent";

    private CallbackContext callbackContext;

    @Override
    protected void pluginInitialize() {
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Delegates to CordovaPlugin; this plugin's actions are matched in the JSONArray overload.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public boolean execute(String action, JSONArray inputs, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Returns true for any listed action and false otherwise. A missing or wrongly typed
        // positional argument throws JSONException out of this method before the helper is called.
        boolean result = false;
        Log.i("LantefenUmengPlugin", "action is " + action);
        if(TextUtils.equals(action, AUTO_UPDATE)) {
            autoUpdate();
            result = true;
        } else if(TextUtils.equals(action, MANUAL_UPDATE)) {
            manualUpdate();
            result = true;
        } else if(TextUtils.equals(action, SILENT_UPDATE)) {
            silentUpdate();
            result = true;
        } else if(TextUtils.equals(action, INIT_CHANNEL)) {
            String channel = inputs.getString(0);
            initChannel(channel);
            result = true;
        } else if(TextUtils.equals(action, INIT_USER_ID)) {
            String thirdAccount = inputs.getString(0);
            String userId = inputs.getString(1);
            initUserId(thirdAccount, userId);
            result = true;
        } else if(TextUtils.equals(action, INIT_EVENT_ID)) {
            String eventId = inputs.getString(0);
            initEventId(eventId);
            result = true;
        } else if(TextUtils.equals(action, INIT_EVENT_BY_HASHMAP)) {
            String eventId = inputs.getString(0);
            // Flattens the object at inputs[1] into string pairs for onEvent, with optString
            // rendering non-string values as text. For example, {"count": 3, "vip": true} becomes
            // count="3" and vip="true".
            JSONObject jObj = inputs.getJSONObject(1);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            Iterator it = null;
            if(jObj != null) {
                it = jObj.keys();
            }
            while (it != null && it.hasNext()) {
                String key = it.next().toString();
                String value = jObj.optString(key);
                paramsMap.put(key, value);
            }
            initEventByHashMap(eventId, paramsMap);
            result = true;
        } else if(TextUtils.equals(action, REPORT_ERROR)) {
            String errorMsg = inputs.getString(0);
            reportError(errorMsg);
            result = true;
        } else if(TextUtils.equals(action, INIT_STRUCTURED_EVENT)) {
            // inputs[0] is the key path, inputs[1] an int value and inputs[2] a label. For
            // example, [["shop","pay"], 5, "card"] gives key path shop then pay, value 5 and label
            // "card". getInt also accepts a numeric string such as "5".
            List<String> keyPath = new ArrayList<String>();
            JSONArray jArr = inputs.getJSONArray(0);
            for(int i=0; i<jArr.length(); ++i) {
                String keyValue = jArr.getString(i);
                keyPath.add(keyValue);
            }
            int value = inputs.getInt(1);
            String label = inputs.getString(2);

            MobclickAgent.onEvent(cordova.getActivity(), keyPath, value, label);
            result = true;
        }
        return result;
    }

    private void autoUpdate() {
    }

    private void manualUpdate() {

    }

    private void silentUpdate() {

    }

    public void initChannel(String channel) {
        // Returns on null or empty input; otherwise the channel is only logged.
        if(TextUtils.isEmpty(channel)) {
            return;
        }
        Log.i("LantefenUmengPlugin", "initChannel channel: " + channel);
    }

    private void initUserId(String thirdAccount, String userId) {
        // Picks the sign-in overload by which arguments are non-empty. Provider "abc" with id "42"
        // calls onProfileSignIn("abc", "42"). An empty provider with id "42" calls
        // onProfileSignIn("42"). An empty id signs nothing in.
        if(!TextUtils.isEmpty(thirdAccount)) {
            if(!TextUtils.isEmpty(userId)) {
                Log.i("LantefenUmengPlugin", "initUserId thirdAccount: " + thirdAccount + " , userId: " + userId);
                MobclickAgent.onProfileSignIn(thirdAccount, userId);
            }
        } else {
            if(!TextUtils.isEmpty(userId)) {
                Log.i("LantefenUmengPlugin", "initUserId userId: " + userId);
                MobclickAgent.onProfileSignIn(userId);
            }
        }
    }

    private void initEventId(String eventId) {
        // A null or empty event id is dropped without logging or any SDK call; initEventByHashMap
        // and reportError guard their first argument the same way.
        if(!TextUtils.isEmpty(eventId)) {
            Log.i("LantefenUmengPlugin", "initEventId eventId: " + eventId);
            MobclickAgent.onEvent(cordova.getActivity(), eventId);
        }
    }

    private void initEventByHashMap(String eventId, HashMap<String, String> paramsMap) {
        if(!TextUtils.isEmpty(eventId)) {
            Log.i("LantefenUmengPlugin", "initEventByHashMap eventId: " + eventId);
            MobclickAgent.onEvent(cordova.getActivity(), eventId, paramsMap);
        }
    }

    private void reportError(String errorMsg) {
        if(!TextUtils.isEmpty(errorMsg)) {
            Log.i("LantefenUmengPlugin", "reportError errorMsg: " + errorMsg);
            MobclickAgent.reportError(cordova.getActivity(), errorMsg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("LantefenUmengPlugin", "onStart!!!!!!");
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        Log.i("LantefenUmengPlugin", "onResume!!!!!!");
        // The page name must match the one passed to onPageEnd in onPause, so both use the package
        // name.
        MobclickAgent.onPageStart(cordova.getActivity().getPackageName());
        MobclickAgent.onResume(cordova.getActivity());
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        Log.i("LantefenUmengPlugin", "onPause!!!!!!");
        // Closes the page and then the session, mirroring the order in which onResume opened them.
        MobclickAgent.onPageEnd(cordova.getActivity().getPackageName());
        MobclickAgent.onPause(cordova.getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent inputs) {
        super.onActivityResult(requestCode, resultCode, inputs);
    }
}
