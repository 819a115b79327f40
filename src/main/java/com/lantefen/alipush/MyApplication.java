/*
 * Runs at process start: it builds a push plugin object, registers the device without a callback,
 * then registers two extra vendor push channels using an app ID and key read from string
 * resources.
 */
package com.lantefen.alipush;

import android.app.Application;

import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.branoro.wm.franchisee.R;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LantefenAliPushPlugin lantefenAliPushPlugin = new LantefenAliPushPlugin();
        lantefenAliPushPlugin.initCloudChannel(this, null,null);
        // 小米推送通道注册
        MiPushRegister.register(this, getResources().getString(R.string.mi_app_id), getResources().getString(R.string.mi_app_key));
        // 华为推送通道注册
        HuaWeiRegister.register(this);
    }
}
