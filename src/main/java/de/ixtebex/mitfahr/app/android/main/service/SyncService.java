/*
 * Runs one synchronisation with the server per start request on a worker thread, then broadcasts
 * ACTION_SYNC with an int RESULT extra. A start is skipped without any broadcast when there is no
 * network or no session id in AppConstants. A service extra of conversation syncs only
 * conversations, while a missing or empty one syncs everything. The database helper for the DAO
 * factory is taken lazily from OpenHelperManager and released in onDestroy.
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
import de.ixtebex.mitfahr.app.android.main.sync.SyncTask;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import org.apache.http.auth.AuthenticationException;

public class SyncService extends IntentService {

	private static final String TAG = "SyncService";
	public static final String RESULT = "result";
	public static final String ACTION_SYNC = "action_sync_finished";
	public static final String ACTION_TYPE = "ACTION_TYPE";

	DatabaseHelper databaseHelper;
	SyncTask syncTask;

	public SyncService() {
		super("SyncService");
	}

	private SyncTask createSyncTask() {
		DAOFactory daoFactory = DAOFactory.getInstance(getDatabaseHelper());
		return new SyncTask(daoFactory);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!checkIfConnected(this)) {
			Log.v(TAG, "no connection - no synchronisation");
			return;
		}

		// The session is checked only after connectivity, so a missing session is logged only
		// while online.
		if (!isUserSessionActive()) {
			Log.w(TAG, "no active session, should not happen!");
			return;
		}

		Log.v(TAG, "sync started");
		syncTask = createSyncTask();
		// The result stays -1 except after an AuthenticationException, which reports
		// AppConstants.UNAUTHORIZED.
		int result = -1;
		try {
			// A service name that is neither empty nor conversation runs no sync, yet the
			// broadcast is still sent.
			String serviceName = intent.getStringExtra("service");
			if (Strings.isEmpty(serviceName)) {
				syncTask.sync();
			}
			else if ("conversation".equals(serviceName)) {
				syncTask.syncConversations();
			}

			result = -1;
		} catch (NullPointerException e) {
			Log.w(TAG, "Caught NullPointerException " + e);
			result = -1;
		} catch (AuthenticationException e) {
			Log.w(TAG, "Authentication failed");
			result = AppConstants.UNAUTHORIZED;
		} finally {
			// Clears the field so the task and its DAO factory are not kept after this run.
			syncTask = null;
		}

		sendSyncFinishedNotification(result);
	}

	private boolean isUserSessionActive() {
		return AppConstants.currentSessionId != null;
	}

	private void sendSyncFinishedNotification(int result) {
		Log.v(TAG, "sync finished");
		// Receivers filter on ACTION_SYNC and read the RESULT extra to learn whether
		// authentication failed.
		Intent intent = new Intent(ACTION_SYNC);
		intent.putExtra(RESULT, result);
		sendBroadcast(intent);
	}

	private boolean checkIfConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();

	}

	private DatabaseHelper getDatabaseHelper() {
		// Takes the helper only once per service instance, matching the single release in
		// onDestroy.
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
