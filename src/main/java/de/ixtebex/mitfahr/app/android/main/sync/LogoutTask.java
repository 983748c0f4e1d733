package de.ixtebex.mitfahr.app.android.main.sync;

import android.util.Log;

import de.ixtebex.hoerimit.common.service.SignoutRequest;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;

import java.io.IOException;

/**
 * Class to handle the logout process
 * 
 * 
 */
public class LogoutTask {

	private static final String TAG = LogoutTask.class.getSimpleName();

	public DAOFactory daoFactory;

	/**
	 * logout the given user and sessionId
	 * 
	 * @param sessionId
	 * @param daoFactory
	 * @param userId
	 */
	public void logout(String sessionId, DAOFactory daoFactory, String userId) {
		this.daoFactory = daoFactory;

		SignoutRequest signoutRequest = new SignoutRequest();
		signoutRequest.sessionId = sessionId;
		signoutRequest.userId = userId;

		Log.d(TAG, "Starting logging out process");
		try {
			// The call blocks the calling thread. Android rejects network calls on the main
			// thread, so call this from a background thread. The HTTP status is not checked; only
			// an IOException is logged, and it is then swallowed.
			daoFactory.getUserAccountService().signout(signoutRequest).execute();
		} catch (IOException e) {
			Log.w(TAG, "logout failed: ", e);
		}
	}
}
