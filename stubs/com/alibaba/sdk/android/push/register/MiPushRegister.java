/*
 * Plain stand-in for the Xiaomi push channel of the cloud push SDK (a vendor's service, not
 * rebuilt here): it only logs what it registered.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "registered " + context.getPackageName() + " with Xiaomi app id " + appId + ", key " + appKey);
    }
}
