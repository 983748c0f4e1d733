package de.ixtebex.mitfahr.app.android.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.service.SyncService;

/**
 * The launcher. Without a session it opens the login; with one it shows the drawer screens, syncs
 * on start and registers for push messages.
 */
public class MainActivity extends BaseNavigationDrawerActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!AppConstants.getInstance().activeSession()) {
            super.onCreate(savedInstanceState);
            openLogin(null);
            return;
        }
        super.onCreate(savedInstanceState, R.layout.activity_main);
        registerSyncServiceReceiver();
        registerGcmMessaging();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppConstants.getInstance().activeSession()) {
            startSync();
        }
    }

    @Override
    public void onSyncFinished(Intent intent) {
        super.onSyncFinished(intent);
        if (intent.getIntExtra(SyncService.RESULT, -1) == AppConstants.UNAUTHORIZED) {
            endSessionAndLogin(getString(R.string.error_session_expired));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            updateProfileImage();
        }
    }

    public boolean selectOptionsItem(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void logout() {
        endSessionAndLogin(null);
    }

    /**
     * Deregisters from push messages and ends the session on the server off the main thread, then
     * opens the login.
     */
    private void endSessionAndLogin(final String message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    deregisterGcmMessaging();
                } catch (Exception e) {
                    Log.w(TAG, "GCM deregistration failed", e);
                }
                AppConstants.getInstance().endUserSession(getFactory());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                openLogin(message);
            }
        }.execute();
    }

    private void openLogin(String message) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (message != null) {
            intent.putExtra("message", message);
        }
        startActivity(intent);
        finish();
    }
}
