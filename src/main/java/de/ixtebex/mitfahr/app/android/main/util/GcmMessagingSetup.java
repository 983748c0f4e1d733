/*
 * Registers this device for Google Cloud Messaging and sends the registration id to the server, or
 * undoes both on logout. register and deregister first check the registration id stored in
 * preferences and the app version it was saved under. Registration then runs as a queued
 * background task, while deregistration runs on the caller's thread. The activity passed to
 * getInstance is kept in a static field, so all instances use the activity from the latest
 * getInstance call.
 */
package de.ixtebex.mitfahr.app.android.main.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.service.GCMDeregistrationRequest;
import de.ixtebex.hoerimit.common.service.GCMRegistrationRequest;
import de.ixtebex.hoerimit.common.service.GCMRegistrationResponse;
import de.ixtebex.hoerimit.common.service.ServiceResponse;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.restapi.RestError;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.sync.RunnableSync;

import java.io.IOException;
import java.util.UUID;

import retrofit2.Response;

public class GcmMessagingSetup {
	private static final String TAG = "GcmMessagingSetup";

	private static final String PROPERTY_REGISTRATION_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private GoogleCloudMessaging googleCloudMessaging;

	/**
	 * Static and overwritten by each constructor call; the background task reads it when it runs,
	 * not when it was queued.
	 */
	private static BaseActivity context;

	private GcmMessagingSetup(BaseActivity context) {
		GcmMessagingSetup.context = context;
		this.googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
	}

	public static GcmMessagingSetup getInstance(BaseActivity context) {
		return new GcmMessagingSetup(context);
	}

	public void register() {
		if (!validRegistration(context)) {
			registerInBackground();
		}
	}

	public void deregister() throws IOException {
		if (validRegistration(context)) {
			deregisterInBackground();
		}
	}

	/**
	 * A registration counts as valid only if an id is stored and was saved under the current
	 * version code. Example: an id stored with version 5 while the app is at 6 gives false, so
	 * register fetches a new id and deregister does nothing; a missing version reads as
	 * Integer.MIN_VALUE.
	 */
	private boolean validRegistration(Context context) {
		boolean reg = false;

		final String registrationId = PrefUtils.getString(context, PROPERTY_REGISTRATION_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
		} else {
			final int registeredVersion = PrefUtils.getInt(context, PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			final int currentVersion = ActivityUtil.getAppVersion(context);

			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
			} else {
				reg = true;
			}
		}

		return reg;
	}

	private void storeRegistrationId(Context context, String regId) {
		final int appVersion = ActivityUtil.getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		PrefUtils.putString(context, PROPERTY_REGISTRATION_ID, regId);
		PrefUtils.putInt(context, PROPERTY_APP_VERSION, appVersion);
	}

	private void deleteRegistrationId(Context context) {
		Log.i(TAG, "Deleting regId and app version ");
		PrefUtils.removeFromPrefs(context, PROPERTY_REGISTRATION_ID);
		PrefUtils.removeFromPrefs(context, PROPERTY_APP_VERSION);
	}

	private void registerInBackground() {
		AppConstants.getInstance().addASyncTask(new RunnableSync() {
			@Override
			public void run() {
				try {
					// The new id is stored only after the server accepted it, so a failed server
					// call leaves validRegistration false and the next register tries again.
					String registrationId = googleCloudMessaging.register(AppConstants.GCM_MESSAGING_SENDER_ID);

					Response<GCMRegistrationResponse> response = getDaoFactory().getGCMRegistrationService().
							registerDevice(AppConstants.currentUser.id, new GCMRegistrationRequest(registrationId, AppConstants.currentSessionId)).
							execute();
					if (response.isSuccessful()) {
						// save registration info (for politely deregistration when logging out)
						Log.d(TAG, "Device registered, registration ID = " + registrationId);
						int appVersion = ActivityUtil.getAppVersion(GcmMessagingSetup.context);
						Log.d(TAG, "Saving regId on app version " + appVersion);
						PrefUtils.putString(getContext(), PROPERTY_REGISTRATION_ID, registrationId);
						PrefUtils.putInt(getContext(), PROPERTY_APP_VERSION, appVersion);
						String regId = PrefUtils.getString(GcmMessagingSetup.context, PROPERTY_REGISTRATION_ID, "");
						Log.d(TAG, regId);
					} else {
						// A rejected response becomes a RESTException, caught below together with
						// null pointer errors such as a null currentUser, so these failures are
						// logged rather than thrown out of the task.
						throw new RESTException(RestErrorUtil.parseError(response));
					}
				} catch (IOException ex) {
					Log.e(TAG, "Device not registered, Error: " + ex.getMessage());
					getDaoFactory().getLogsDAO().log(MsgIDs.GCM_REGISTRATION_ERROR, "Device not registered", ex);
				} catch (RESTException | NullPointerException e) {
					Log.e(TAG, "Error: " + e.getMessage());
					getDaoFactory().getLogsDAO().log(MsgIDs.GCM_REGISTRATION_ERROR, "Error", e);
				}
			}
		});
	}

	private void deregisterInBackground() throws IOException {
		Log.d(TAG, "Starting logging out process");

		// get ids needed for deregistering before the stored registration id is deleted
		final UUID userId = AppConstants.currentUser.id;
		final String sessionId = AppConstants.currentSessionId;
		final String gcmId = PrefUtils.getString(context, PROPERTY_REGISTRATION_ID, "");
		DAOFactory daoFactory = context.getFactory();

		// The stored id is removed before the GCM and server calls, so validRegistration is false
		// afterwards even if those calls throw.
		deleteRegistrationId(context);
		googleCloudMessaging.unregister();

		Response<ServiceResponse> response = daoFactory.getGCMRegistrationService().
				deregisterDevice(userId, new GCMDeregistrationRequest(gcmId, sessionId)).
				execute();
		// An unsuccessful server response is only logged as a warning; IOExceptions from
		// unregister or execute pass on to the caller of deregister.
		if (!response.isSuccessful()) {
			RestError restError = RestErrorUtil.parseError(response);
			Log.w(TAG, "problem while deregister gcm", new RESTException(restError));
		}
	}

}
