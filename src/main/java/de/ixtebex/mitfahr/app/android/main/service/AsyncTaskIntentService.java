/*
 * Drains the shared task queue in AppConstants on a worker thread. It runs each queued
 * RunnableSync after handing it the DAO factory and this service as its Context. onCreate builds
 * the factory from a database helper that is obtained lazily through OpenHelperManager;
 * onHandleIntent uses that factory, and onDestroy releases the helper. Without an active network
 * connection nothing runs, and the tasks stay queued for a later start.
 */
package de.ixtebex.mitfahr.app.android.main.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.dao.DatabaseHelper;
import de.ixtebex.mitfahr.app.android.main.sync.RunnableSync;

/**
 * Starts given async task
 *
 */
public class AsyncTaskIntentService extends IntentService {

	private static final String TAG = "AsyncTaskIntentService";

	DatabaseHelper databaseHelper;
	DAOFactory daoFactory;

	public AsyncTaskIntentService() {
		super("AsyncTaskIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		daoFactory = DAOFactory.getInstance(getDatabaseHelper());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Log.d(TAG, "starting AsyncTaskIntentService");

		if (checkIfConnected(this)) {
			// poll returns null on an empty queue, which ends the loop. Every queued item must be
			// a RunnableSync, or this cast throws ClassCastException.
			RunnableSync syncTask = (RunnableSync) AppConstants.getTaskQueue().poll();

			while (syncTask != null) {
				if (null != daoFactory) {
					// The task gets its factory and Context only right before run, so it must not
					// need them earlier.
					syncTask.setDaoFactory(daoFactory);
					syncTask.setContext(this);
					syncTask.run();
					syncTask = (RunnableSync) AppConstants.getTaskQueue().poll();
				}
			}
		}
	}

	/**
	 * checks if we have an internet-connection
	 *
	 * @param context
	 * @return true if we are connected
	 */
	private boolean checkIfConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so it is checked before
		// isConnected is called.
		return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();

	}

	private DatabaseHelper getDatabaseHelper() {
		// Takes the helper only once per service instance, so it pairs with the single
		// releaseHelper call in onDestroy.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		// Gives back the helper that getDatabaseHelper took, so the database can close.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}
}
