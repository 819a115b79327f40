/*
 * Checks that the shared ToastHelper from getInstance cancels the toast it showed before when it
 * shows a new one, so only the latest toast stays. The second call uses a string resource with the
 * long duration, so both kinds of call are covered.
 */
package com.lantefen.scan.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Toast;

import com.branoro.wm.franchisee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {
    @Test
    public void aSecondMessageReplacesTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        ToastHelper toasts = ToastHelper.getInstance();
        toasts.showShortMsg(context, "first");
        Toast first = ShadowToast.getLatestToast();
        toasts.showLongMsg(context, R.string.app_name);
        Toast second = ShadowToast.getLatestToast();

        // The first toast is cancelled and the second is not, so showing a new message replaced
        // the old one.
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(second).isCancelled());
        // app_name resolves to "Franchisee", so the toast shows the resource's text and not its
        // id.
        assertEquals("Franchisee", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, second.getDuration());
    }
}
