/*
 * Shows toasts through a lazily created singleton, with creation double-checked on LOCK. The last
 * Toast is kept in a static field and cancelled before the next one is shown, so a new message
 * replaces the current one instead of queueing behind it.
 */
package com.lantefen.scan.qrcode;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private ToastHelper() {
    }

    private static ToastHelper sToastHelper;
    private static final byte[] LOCK = new byte[0];
    private static Toast sToast;

    public static ToastHelper getInstance() {
        if (sToastHelper == null) {
            synchronized (LOCK) {
                if (sToastHelper == null) {
                    sToastHelper = new ToastHelper();
                }
            }
        }
        return sToastHelper;
    }

    public void showLongMsg(Context context, int id) {
        // Resolves the string resource through the given context and then shows it. An unknown id
        // makes getString throw Resources.NotFoundException.
        showLongMsg(context, context.getString(id));
    }

    public void showLongMsg(Context context, String text) {
        cancel();
        sToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        sToast.show();
    }

    public void showShortMsg(Context context, int id) {
        showShortMsg(context, context.getString(id));
    }

    public void showShortMsg(Context context, String text) {
        cancel();
        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.show();
    }


    public void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }


}
