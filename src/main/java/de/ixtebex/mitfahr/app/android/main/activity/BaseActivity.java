/*
 * Base class for the app's activities. It gives each one an ORMLite database helper, an action bar
 * with home-as-up, and shared dialog helpers. On every start, and after each sync broadcast, it
 * checks whether a forced app update is flagged and, if so, shows a dialog that sends the user to
 * the store. Subclasses can opt into a sync receiver, which is registered in onResume and
 * unregistered in onPause. They can also start full or conversation syncs, register or deregister
 * push messaging, and use the info menu item, which opens an info dialog.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.InfoFragment;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.dao.DatabaseHelper;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.service.ISynServiceReceiverCallback;
import de.ixtebex.mitfahr.app.android.main.service.SyncService;
import de.ixtebex.mitfahr.app.android.main.service.SyncServiceReceiver;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.GcmMessagingSetup;

import java.io.IOException;

public class BaseActivity extends OrmLiteBaseActivity<DatabaseHelper> implements ISynServiceReceiverCallback {

    private final static String TAG = "BaseActivity";
    /**
     * Stays null unless a subclass calls registerSyncServiceReceiver; call it before onResume,
     * since onPause unregisters whenever this field is set.
     */
    private BroadcastReceiver syncServiceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    /**
     * Only builds the receiver with this activity as callback; the actual registration happens in
     * onResume.
     */
    protected void registerSyncServiceReceiver() {
        syncServiceReceiver = new SyncServiceReceiver(this);
    }

    /**
     * Registration is attempted only when ActivityUtil reports that Play Services are usable.
     */
    public void registerGcmMessaging() {
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (ActivityUtil.checkPlayServices(this)) {
            GcmMessagingSetup.getInstance(this).register();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Errors from deregistration, IO or REST, go to the caller.
     */
    protected void deregisterGcmMessaging() throws IOException, RESTException {
        if (ActivityUtil.checkPlayServices(this)) {
            GcmMessagingSetup.getInstance(this).deregister();
        } else {
            Log.i(TAG, "Device was not registered.");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the update dialog returns each time the user comes back while
        // the flag is set.
        checkRequiredAppVersion();
    }

    /**
     * Reads the flag kept by AppConstants. When it is set, a non-cancelable dialog is shown whose
     * OK opens this package's store page and finishes the activity.
     */
    protected void checkRequiredAppVersion() {
        if (AppConstants.getInstance().isUpdatePackageNeeded()) {
            showErrorDialog(getString(R.string.app_update_required_msg_title),
                    getString(R.string.app_update_required_msg), new Runnable() {
                @Override
                public void run() {
                    // goto play store
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (syncServiceReceiver != null) {
            // Listens only for SyncService.ACTION_SYNC broadcasts.
            registerReceiver(syncServiceReceiver, new IntentFilter(SyncService.ACTION_SYNC));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (syncServiceReceiver != null) {
            // Mirrors the registration in onResume so the receiver is not left registered while
            // paused.
            unregisterReceiver(syncServiceReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        // Handles the info item here and passes every other item to the framework.
        if (itemId == R.id.action_show_info) {
            showInfo();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void startSync() {
        // start the service to synchronize data with remote hoerimit server!
        Intent intent = new Intent(this, SyncService.class);
        startService(intent);
    }

    public void startConversationSync() {
        Intent intent = new Intent(this, SyncService.class);
        // Adds the extra "service" = "conversation", which tells this start apart from the plain
        // sync in startSync.
        intent.putExtra("service", "conversation");
        startService(intent);
    }

    @Override
    public void onSyncFinished(Intent intent) {
        checkRequiredAppVersion();
    }

    public DAOFactory getFactory() {
        // Builds the factory from the ORMLite helper that OrmLiteBaseActivity provides.
        return DAOFactory.getInstance(getHelper());
    }

    @Override
    public void setTitle(int resId) {
        // Sets the text on the action bar rather than using the default window title.
        getActionBar().setTitle(getString(resId));
    }

    public void alert(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener) {
        // Uses the default positive and negative labels; a null negative listener means the
        // negative button gets the default hide-keyboard-and-cancel action.
        showAlert(null, titleResId, msgResId, R.string.dialog_positive_button, R.string.dialog_negative_button, positiveListener, null);
    }

    public void alert(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showAlert(null, titleResId, msgResId, R.string.dialog_positive_button, R.string.dialog_negative_button, positiveListener, negativeListener);
    }

    public void alert(int titleResId, int msgResId, int posBtnResId, int negBtnResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showAlert(null, titleResId, msgResId, posBtnResId, negBtnResId, positiveListener, negativeListener);
    }

    public void alert(String title, String msg, int posBtnResId, int negBtnResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showAlert(title, msg, posBtnResId, negBtnResId, positiveListener, negativeListener);
    }

    public void alert(String title, String msg, DialogInterface.OnClickListener positiveListener) {
        showAlert(title, msg, positiveListener, null);
    }

    public void alert(int titleResId, int msgResId, EditTextDialogListener positiveListener) {
        // The listener supplies its own view, which is shown as the dialog's custom content.
        showAlert(positiveListener.getView(), titleResId, msgResId, R.string.dialog_positive_button, R.string.dialog_negative_button, positiveListener, null);
    }

    /**
     * Resource-id variant, with an optional custom view. When no negative listener is given, the
     * negative button hides the keyboard and then cancels the dialog.
     */
    private void showAlert(View customView, int titleResId, int msgResId, int posBtnResId, int negBtnResId,
                           DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
        if (customView != null) {
            alert.setView(customView);
        }
        alert.setIcon(R.drawable.ic_launcher);
        alert.setTitle(titleResId);
        alert.setMessage(msgResId);
        alert.setPositiveButton(posBtnResId, positiveListener);

        if (negativeListener != null) {
            alert.setNegativeButton(negBtnResId, negativeListener);
        } else {
            alert.setNegativeButton(negBtnResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideSoftKeyboard();
                    dialog.cancel();
                }
            });
        }
        alert.show();
    }

    /**
     * String-based variant with no custom view but caller-chosen button labels.
     */
    private void showAlert(String title, String msg, int posBtnResId, int negBtnResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
        alert.setIcon(R.drawable.ic_launcher);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(posBtnResId, positiveListener);

        if (negativeListener != null) {
            alert.setNegativeButton(negBtnResId, negativeListener);
        } else {
            alert.setNegativeButton(negBtnResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    hideSoftKeyboard();
                    dialogInterface.cancel();
                }
            });
        }
        alert.show();
    }

    /**
     * String-based variant that always uses the default button labels.
     */
    private void showAlert(String title, String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
        alert.setIcon(R.drawable.ic_launcher);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(R.string.dialog_positive_button, positiveListener);

        if (negativeListener != null) {
            alert.setNegativeButton(R.string.dialog_negative_button, negativeListener);
        } else {
            alert.setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideSoftKeyboard();
                    dialog.cancel();
                }
            });
        }
        alert.show();
    }

    public void hideSoftKeyboard() {
        // Sets the window to keep the keyboard hidden, then closes any keyboard that is open now
        // through the decor view's token.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    // warn user about critical events
    protected AlertDialog showErrorDialog(String title, String msg, final Runnable callback) {
        // The dialog cannot be cancelled, so OK is the only way out and the callback always gets
        // its chance to run.
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);

        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Closes the dialog first and then runs the callback if there is one; with a
                    // null callback, OK only closes.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // Returned so callers can dismiss the dialog or keep track of it.
        return alertDialog;
    }

    protected AlertDialog showErrorDialog(String msg, final Runnable callback) {
        // Uses the fixed title "Fehler".
        return showErrorDialog("Fehler", msg, callback);
    }

    /**
     * Removes any info dialog already shown under the same tag, in the same transaction, so two
     * never stack up.
     */
    private void showInfo() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("info_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        InfoFragment.newInstance().show(ft, "info_dialog");
    }
}
