/*
 * Drives the LantefenAliPush plugin through a Page, which runs a named action with a JSON array of
 * arguments and answers with a Reply carrying an ok flag and a message. The success tests go
 * through call, while the failure test reads the Reply itself to inspect the error object. The
 * push tests send broadcasts to the activity's own package and drain the main looper. They then
 * read the last URL the WebView loaded, showing that each push action turns into a javascript:
 * callback.
 */
package com.lantefen.alipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.branoro.wm.franchisee.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LantefenAliPushPluginTest {
    private final Page page = new Page();

    /**
     * Fails the test, with the action name as the assertion message, unless the reply is ok, so
     * callers only ever see the message of a successful call.
     */
    private String call(String action, String args) throws Exception {
        Page.Reply reply = page.exec("LantefenAliPush", action, args);
        assertTrue(action, reply.ok());
        return reply.message();
    }

    @Test
    public void initAnswersTheRegisteredDeviceId() throws Exception {
        String deviceId = call("getDeviceId", "[]");
        // The id is read before init, and init must then answer with that same id.
        assertEquals(34, deviceId.length());
        assertEquals(deviceId, call("init", "[]"));
        call("setLogLevel", "[2]");
    }

    @Test
    public void bindsAndUnbindsAccountTagsAndAliases() throws Exception {
        assertEquals("\"user-1\"", call("bindAccount", "[\"user-1\"]"));
        assertEquals("\"user-1\"", call("unbindAccount", "[]"));
        // Tags are bound as a and b and then a is removed, so the unbind reply "b" shows that the
        // message lists the tags that remain.
        assertEquals("\"a,b\"", call("bindTag", "[1, [\"a\", \"b\"], \"x\"]"));
        assertEquals("\"b\"", call("unbindTag", "[1, [\"a\"], \"x\"]"));
        call("addAlias", "[\"kitchen\"]");
        assertTrue(call("listAliases", "[]").contains("kitchen"));
        call("removeAlias", "[\"kitchen\"]");
        assertFalse(call("listAliases", "[]").contains("kitchen"));
    }

    @Test
    public void failureReachesThePageAsError() throws Exception {
        // Goes around call because call would fail on a reply that is not ok; the message is then
        // parsed as a JSON error naming the method, an error code and a text.
        Page.Reply reply = page.exec("LantefenAliPush", "addAlias", "[\"\"]");
        assertFalse(reply.ok());
        JSONObject error = new JSONObject(reply.message());
        assertEquals("addAlias", error.getString("method"));
        assertEquals("EMPTY_ARGUMENT", error.getString("errorCode"));
        assertTrue(error.has("errorMsg"));
    }

    @Test
    public void pushesReachThePage() throws Exception {
        assertEquals("javascript:com.lantefen.alipush.receiveMessageInAndroidCallback({\"title\":\"t\",\"content\":\"c\"});",
                deliver(MessageReceiver.ACTION_MESSAGE));
        assertEquals("javascript:com.lantefen.alipush.receiveNotificationInAndroidCallback({\"title\":\"t\",\"summary\":\"c\",\"extraMap\":{\"k\":\"v\"}});",
                deliver(MessageReceiver.ACTION_NOTIFICATION));
        // Unlike the notification callback, the opened-notification callback receives extraMap as
        // an escaped JSON string rather than a nested object.
        assertEquals("javascript:com.lantefen.alipush.openNotificationInAndroidCallback({\"title\":\"t\",\"summary\":\"c\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\"});",
                deliver(MessageReceiver.ACTION_NOTIFICATION_OPENED));
    }

    private String deliver(String action) {
        // setPackage limits the broadcast to the app's own package, and all three extras are sent
        // for every action.
        page.activity.sendBroadcast(new Intent(action).setPackage(page.activity.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, "t")
                .putExtra(MessageReceiver.EXTRA_CONTENT, "c")
                .putExtra(MessageReceiver.EXTRA_MAP, "{\"k\":\"v\"}"));
        // Idling the main looper delivers the broadcast and lets the WebView record the resulting
        // load before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) page.webView.getView()).getLastLoadedUrl();
    }
}
