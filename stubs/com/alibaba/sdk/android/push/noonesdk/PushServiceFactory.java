/*
 * Stand-in for the cloud push SDK (no registry serves it): holds the one CloudPushService of the
 * process, which init creates.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    /** Null until init has run. */
    public static CloudPushService getCloudPushService() {
        return service;
    }
}
