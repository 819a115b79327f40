/*
 * Plain stand-in for the Huawei push channel of the cloud push SDK (a vendor's service, not
 * rebuilt here): it only logs what it registered.
 */
package com.alibaba.sdk.android.push.register;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "registered " + application.getPackageName());
    }
}
