/*
 * Same sync-receiver lifecycle as BaseFragment, but for list fragments. The receiver, created only
 * on request, is registered for SyncService.ACTION_SYNC on resume and unregistered on pause
 * through the host BaseActivity. The class is abstract and declares
 * AdapterView.OnItemClickListener, leaving onItemClick to subclasses.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AdapterView;

import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.service.ISynServiceReceiverCallback;
import de.ixtebex.mitfahr.app.android.main.service.SyncService;
import de.ixtebex.mitfahr.app.android.main.service.SyncServiceReceiver;

public abstract class BaseListFragment extends ListFragment implements ISynServiceReceiverCallback, AdapterView.OnItemClickListener {

	private BroadcastReceiver syncServiceReceiver;

	public BaseListFragment() {
		super();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing is registered unless registerSyncServiceReceiver ran before this resume.
		if (syncServiceReceiver != null) {
			getBaseActivity().registerReceiver(syncServiceReceiver, new IntentFilter(SyncService.ACTION_SYNC));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (syncServiceReceiver != null) {
			// Each unregister matches the register done in onResume for the same non-null
			// receiver.
			getBaseActivity().unregisterReceiver(syncServiceReceiver);
		}
	}

	protected void registerSyncServiceReceiver() {
		syncServiceReceiver = new SyncServiceReceiver(this);
	};

	/**
	 * No-op by default; subclasses override to react to a finished sync.
	 */
	@Override
	public void onSyncFinished(Intent intent) {
	}

	public BaseActivity getBaseActivity() {
		// The cast requires the host activity to be a BaseActivity.
		return (BaseActivity) getActivity();
	}

}
