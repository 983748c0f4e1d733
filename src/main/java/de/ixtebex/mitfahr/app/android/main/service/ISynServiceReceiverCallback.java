/*
 * Callback that receives an Intent when a sync has finished.
 */
package de.ixtebex.mitfahr.app.android.main.service;

import android.content.Intent;

public interface ISynServiceReceiverCallback {

	public void onSyncFinished(Intent intent);
}
