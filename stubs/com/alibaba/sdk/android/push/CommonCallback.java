/*
 * Stand-in for the cloud push SDK (no registry serves it): the callback that every call of
 * CloudPushService answers through.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
