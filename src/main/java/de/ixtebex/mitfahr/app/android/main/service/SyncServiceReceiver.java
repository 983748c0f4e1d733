package de.ixtebex.mitfahr.app.android.main.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the broadcast of a finished sync on to its callback.
 */
public class SyncServiceReceiver extends BroadcastReceiver {

    private final ISynServiceReceiverCallback callback;

    public SyncServiceReceiver(ISynServiceReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onSyncFinished(intent);
    }
}
