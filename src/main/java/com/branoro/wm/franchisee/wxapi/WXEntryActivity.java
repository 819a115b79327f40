/*
 * Declares an activity that adds nothing of its own and inherits all behavior from EntryActivity.
 */
package com.branoro.wm.franchisee.wxapi;

public class WXEntryActivity extends EntryActivity {
}
