/*
 * Configures the DFU base service by naming no notification target activity, refusing every bind,
 * and enabling debug mode.
 */
package com.synera.bluetoothle;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so clients can only start this service, never bind it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected boolean isDebug() {
        return true;
    }
}
