/*
 * Checks in one Robolectric run that the application class is MyApplication and that a push device
 * id exists. It checks that registration messages were logged under MiPushRegister and
 * HuaWeiRegister, and that a push broadcast before any page exists is handled. It then checks that
 * MainActivity's web view holds the four plugins under their feature names. The logs are read
 * through Page.logs from Robolectric's ShadowLog.
 */
package com.branoro.wm.franchisee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lantefen.alipush.LantefenAliPushPlugin;
import com.lantefen.alipush.MyApplication;
import com.lantefen.mesh.LantefenMeshPlugin;
import com.lantefen.permission.manager.PermissionManagerPlugin;
import com.lantefen.umeng.LantefenUmengPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsWithPushChannelsAndTheFourPlugins() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The device id is read before any activity exists, so it was set up while the application
        // started.
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
        assertTrue(Page.logs("MiPushRegister").get(0).contains("mi-push-app-id-placeholder"));
        // Exactly one message under this tag means that registration ran once during start-up.
        assertEquals(1, Page.logs("HuaWeiRegister").size());
        // A push that comes before the page has loaded reaches no page, and must not crash.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Idling the main looper delivers the broadcast now; without it the test would end before
        // the push was handled.
        shadowOf(Looper.getMainLooper()).idle();

        // Building Page starts MainActivity after the early push, so the plugins below are the
        // ones its web view loaded.
        Page page = new Page();
        assertSame(LantefenAliPushPlugin.class, page.plugin("LantefenAliPush").getClass());
        assertSame(LantefenMeshPlugin.class, page.plugin("LantefenMesh").getClass());
        assertSame(PermissionManagerPlugin.class, page.plugin("PermissionManager").getClass());
        assertSame(LantefenUmengPlugin.class, page.plugin("LantefenUmeng").getClass());
    }
}
