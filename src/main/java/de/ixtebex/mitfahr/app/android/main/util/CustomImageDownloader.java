/*
 * Gives Universal Image Loader a downloader that puts an Authorization header on every connection
 * it opens, built from the user email and session id in the static AppConstants fields.
 */
package de.ixtebex.mitfahr.app.android.main.util;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Custom implementation of UIL ImageDownloader, which adds the an Authorization header with current session id and
 * user email to allow loading of profile photos.
 */
public class CustomImageDownloader extends BaseImageDownloader {
	public CustomImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		// The base class builds the connection and the header is added afterwards, so every image
		// request carries it whatever its URL.
		HttpURLConnection conn = super.createConnection(url, extra);

		String loginString = encodeCredentialsForBasicAuthorization();
		conn.setRequestProperty("Authorization", loginString);

		return conn;
	}

	private static String encodeCredentialsForBasicAuthorization() {
		String loginString = "";

		if (AppConstants.currentUser != null && AppConstants.currentSessionId != null) {
			final String emailAndSessionId = AppConstants.currentUser.email + ":" + AppConstants.currentSessionId;
			// Example: email a@b and session s give "Basic " plus the Base64 of "a@b:s"; NO_WRAP
			// keeps line breaks out of the header value.
			loginString = "Basic " + Base64.encodeToString(emailAndSessionId.getBytes(), Base64.NO_WRAP);
		}

		return loginString;
	}
}
