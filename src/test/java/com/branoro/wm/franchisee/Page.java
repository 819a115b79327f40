package com.branoro.wm.franchisee;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays the web page: starts MainActivity and calls its plugins as cordova.exec does. */
public class Page {
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final CordovaWebView webView =
            ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();

    public CordovaPlugin plugin(String feature) {
        return webView.getPluginManager().getPlugin(feature);
    }

    /** The messages logged under the tag, in order. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public Reply exec(String feature, String action, String jsonArgs) throws JSONException {
        Reply reply = new Reply(webView);
        reply.handled = plugin(feature).execute(action, new JSONArray(jsonArgs), reply);
        return reply;
    }

    /** The callback of one call: keeps every result that the plugin sends. */
    public static class Reply extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean handled;

        Reply(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        /** The last result's message, as the page gets it (JSON text). */
        public String message() {
            return results.get(results.size() - 1).getMessage();
        }

        public boolean ok() {
            return results.get(results.size() - 1).getStatus() == PluginResult.Status.OK.ordinal();
        }
    }
}
