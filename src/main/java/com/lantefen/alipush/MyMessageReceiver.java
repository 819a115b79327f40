/*
 * Turns each push callback of the SDK's MessageReceiver into a JSONObject and passes it to a
 * static method of LantefenAliPushPlugin, one method per kind: a message, a notification shown,
 * and a notification opened. The receiver keeps no state of its own. A JSONException is printed
 * and that push is dropped.
 */
package com.lantefen.alipush;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Gets the pushes that the push service delivers and hands them to the page through
 * LantefenAliPushPlugin.
 */
public class MyMessageReceiver extends MessageReceiver {

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", cPushMessage.getTitle());
            data.put("content", cPushMessage.getContent());
            LantefenAliPushPlugin.transmitMessageReceive(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("summary", summary);
            // Here extraMap arrives as a map and is nested as a JSON object, so the page gets
            // {"k":"v"} as an object.
            data.put("extraMap", new JSONObject(extraMap));
            LantefenAliPushPlugin.transmitNotificationReceive(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        try {
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("summary", summary);
            // Here extraMap is already a string and is stored as a string, so the page gets it
            // quoted and escaped, as the plugin test expects.
            data.put("extraMap", extraMap);
            LantefenAliPushPlugin.transmitNotificationOpen(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
