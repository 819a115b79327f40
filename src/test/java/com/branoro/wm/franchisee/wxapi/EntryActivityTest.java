/*
 * Drives the WeChat callback activities through the SDK's own send path and checks that each one
 * finishes. A response is logged only when the intent came through that path. The log lines under
 * the EntryActivity tag record which callback ran, so both tests read them through Page.logs.
 */
package com.branoro.wm.franchisee.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.wm.franchisee.Page;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /** Sends the response as WeChat does, and starts the entry activity with what it sent. */
    private Activity sendFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        // The response is written into the bundle in the SDK's own form, so it can be rebuilt as
        // the same response type on the other side.
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // MMessageActV2.send starts the activity through the application, and Robolectric only
        // records that start. The recorded intent is therefore taken here, and the activity is
        // built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    @Test
    public void payAndLoginResultsReachOnResp() {
        PayResp pay = new PayResp();
        pay.errCode = -2;
        assertTrue(sendFromWeChat(WXPayEntryActivity.class, pay).isFinishing());
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = -4;
        assertTrue(sendFromWeChat(WXEntryActivity.class, login).isFinishing());
        // Both responses are logged in order, pay then login, with the error codes set above (-2
        // and -4), so onResp ran once for each.
        assertEquals(List.of("onResp type: " + pay.getType() + ", errCode: -2",
                "onResp type: " + login.getType() + ", errCode: -4"), Page.logs("EntryActivity"));
    }

    @Test
    public void plainIntentFinishesWithNoResponse() {
        // An empty intent carries none of the SDK's extras, so the activity finishes at once, and
        // the empty log shows that onResp never ran.
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(Page.logs("EntryActivity").isEmpty());
    }
}
