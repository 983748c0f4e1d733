/*
 * Shared base for the app's plain fragments: a subclass that calls registerSyncServiceReceiver
 * gets a SyncServiceReceiver. That receiver, built with the fragment as its callback, is
 * registered with the host activity for SyncService.ACTION_SYNC broadcasts while the fragment is
 * resumed and unregistered on pause. The class also forwards the DAO factory, title and alert
 * calls to the host, which must be a BaseActivity.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.service.ISynServiceReceiverCallback;
import de.ixtebex.mitfahr.app.android.main.service.SyncService;
import de.ixtebex.mitfahr.app.android.main.service.SyncServiceReceiver;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;

public class BaseFragment extends Fragment implements ISynServiceReceiverCallback {

	/**
	 * Stays null unless a subclass opts in; both lifecycle methods skip registration work while it
	 * is null.
	 */
	private BroadcastReceiver syncServiceReceiver;

	@Override
	public void onResume() {
		super.onResume();
		if (syncServiceReceiver != null) {
			// Registration happens only in a resume that follows registerSyncServiceReceiver, so
			// subclasses should call it earlier, for example in onCreate.
			getBaseActivity().registerReceiver(syncServiceReceiver, new IntentFilter(SyncService.ACTION_SYNC));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (syncServiceReceiver != null) {
			// Unregisters whenever the field is set, pairing with the registration done in
			// onResume.
			getBaseActivity().unregisterReceiver(syncServiceReceiver);
		}
	}

	protected void registerSyncServiceReceiver() {
		syncServiceReceiver = new SyncServiceReceiver(this);
	}

	public BaseActivity getBaseActivity() {
		// Requires the host to be a BaseActivity.
		return (BaseActivity) getActivity();
	}

	public DAOFactory getFactory() {
		return getBaseActivity().getFactory();
	}

	/**
	 * Empty default so only subclasses that care about sync results need to override it.
	 */
	@Override
	public void onSyncFinished(Intent intent) {
	}

	void setTitle(String title) {
		// Requires the host activity to have an action bar.
		ActionBar actionBar = getBaseActivity().getActionBar();
		actionBar.setTitle(title);
	}

	public void alert(int titleId, int messageId, EditTextDialogListener listener) {
		getBaseActivity().alert(titleId, messageId, listener);
	}

}
