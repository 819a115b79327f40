/*
 * Checks what LantefenUmengPlugin sends to the analytics service by reading the messages logged
 * under the MobclickAgent tag. Each handled action sends no result to the page, so the sent helper
 * asserts an empty reply. An unknown action is reported as not handled. Pausing and resuming the
 * activity is checked for the order of page and session calls.
 */
package com.lantefen.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.wm.franchisee.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LantefenUmengPluginTest {
    private final Page page = new Page();

    /** What the analytics service was sent by this call. */
    private List<String> sent(String action, String args) throws Exception {
        // Clearing the log first leaves only the messages logged by this one call.
        ShadowLog.clear();
        Page.Reply reply = page.exec("LantefenUmeng", action, args);
        assertTrue(reply.handled);
        assertTrue(reply.results.isEmpty());
        return Page.logs("MobclickAgent");
    }

    @Test
    public void signsInTheUser() throws Exception {
        assertEquals(List.of("onProfileSignIn wx u1"), sent("initUserId", "[\"wx\", \"u1\"]"));
        // An empty provider signs in with the id alone, and an empty id sends nothing.
        assertEquals(List.of("onProfileSignIn u2"), sent("initUserId", "[\"\", \"u2\"]"));
        assertEquals(List.of(), sent("initUserId", "[\"wx\", \"\"]"));
    }

    @Test
    public void sendsEvents() throws Exception {
        assertEquals(List.of("onEvent e1"), sent("initEventId", "[\"e1\"]"));
        // An empty event id sends nothing.
        assertEquals(List.of(), sent("initEventId", "[\"\"]"));
        String event = sent("initEventByHashMap", "[\"e2\", {\"n\": 1, \"o\": {\"a\": \"b\"}}]").get(0);
        // The map's entries are checked by containment, not by order, and the nested object
        // arrives as its JSON text.
        assertTrue(event, event.startsWith("onEvent e2 {") && event.contains("n=1") && event.contains("o={\"a\":\"b\"}"));
        assertEquals(List.of("onEvent [a, b] 3 label"), sent("initStructuredEvent", "[[\"a\", \"b\"], 3, \"label\"]"));
        assertEquals(List.of("reportError boom"), sent("reportError", "[\"boom\"]"));
        assertFalse(page.exec("LantefenUmeng", "unknown", "[]").handled);
    }

    @Test
    public void bracketsEachForegroundPeriod() {
        String pkg = page.activity.getPackageName();
        ShadowLog.clear();
        // Pause then resume ends and restarts the page period: onPageEnd comes before onPause, and
        // onPageStart before onResume, each with the package name as the page name.
        page.controller.pause().resume();
        assertEquals(List.of("onPageEnd " + pkg, "onPause " + pkg, "onPageStart " + pkg, "onResume " + pkg), Page.logs("MobclickAgent"));
    }
}
