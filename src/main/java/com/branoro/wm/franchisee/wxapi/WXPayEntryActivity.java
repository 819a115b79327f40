package com.branoro.wm.franchisee.wxapi;

//微信支付
public class WXPayEntryActivity extends EntryActivity {
}
