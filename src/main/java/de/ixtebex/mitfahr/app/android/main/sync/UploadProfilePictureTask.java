/*
 * Uploads one profile picture as a Base64 JPEG on a background thread and reports the outcome on
 * the UI thread. doInBackground wraps either the server's UploadResult or a parsed RestError in
 * PhotoUploadResult, or returns null after an IO failure. onPostExecute calls the optional success
 * or error listener, falling back to a toast when none is set. Listeners are read only in
 * onPostExecute, so they are set before execute.
 */
package de.ixtebex.mitfahr.app.android.main.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.service.UploadRequest;
import de.ixtebex.hoerimit.common.service.UploadResult;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.restapi.RestError;
import de.ixtebex.mitfahr.app.android.main.restapi.UserAccountServiceAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import retrofit2.Response;

/**
 * Upload profile picture to server
 *
 * 
 */
public class UploadProfilePictureTask extends AsyncTask<Bitmap, Void, UploadProfilePictureTask.PhotoUploadResult> {

	private static final String TAG = UploadProfilePictureTask.class.getName();

	private final Context context;
	private OnUploadSuccessListener onUploadSuccessListener;
	private OnUploadErrorListener onUploadErrorListener;
	private UserAccountServiceAPI userAccountServiceAPI;
	private final UUID userId;

	public UploadProfilePictureTask(Context context, UserAccountServiceAPI userAccountServiceAPI,
			UUID userId) {
		this.context = context;
		this.userAccountServiceAPI = userAccountServiceAPI;
		this.userId = userId;
	}

	/**
	 * Quality 100 is the highest JPEG setting, and NO_WRAP keeps the Base64 text on one line with
	 * no line breaks.
	 */
	private static String encodeToBase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	@Override
	protected PhotoUploadResult doInBackground(Bitmap... pictures) {
		PhotoUploadResult result = null;
		try {
			// Only the first bitmap passed to execute is uploaded; further arguments are ignored.
			String encodedImage = encodeToBase64(pictures[0]);
			UploadRequest uploadRequest = new UploadRequest(userId, encodedImage);
			Response<UploadResult> response = userAccountServiceAPI.uploadProfilePhoto(uploadRequest).execute();
			if (response.isSuccessful()) {
				result = new PhotoUploadResult(response.body());
			} else {
				RestError error = RestErrorUtil.parseError(response);
				result = new PhotoUploadResult(error);
			}
		} catch (IOException e) {
			// An IO failure leaves result null, which onPostExecute treats as an error with no
			// RestError.
			Log.e(TAG, "exception uploading image file failed:", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(PhotoUploadResult result) {
		// Null means the request itself failed, so the error listener receives null.
		if (result == null) {
			if (onUploadErrorListener == null) {
				Toast.makeText(context, R.string.profile_toast_text_error, Toast.LENGTH_LONG).show();
			} else {
				onUploadErrorListener.onUploadError(null);
			}
		} else {
			// Success needs both a body and ok set. An HTTP success with ok false goes to the
			// error branch, where restError is null because only the uploadResult constructor ran.
			if (result.uploadResult != null && result.uploadResult.ok) {
				Log.i(TAG, "image successfully uploaded: " + result.uploadResult);
				if (onUploadSuccessListener == null) {
					Toast.makeText(context, R.string.profile_toast_text_success, Toast.LENGTH_LONG).show();
				} else {
					onUploadSuccessListener.onUploadSuccess();
				}
			} else {
				if (onUploadErrorListener == null) {
					Toast.makeText(context, R.string.profile_toast_text_error, Toast.LENGTH_LONG).show();
				} else {
					onUploadErrorListener.onUploadError(result.restError);
				}
			}
		}
	}

	/**
	 * @param onUploadErrorListener listener used to handle error messages
	 */
	public void setOnUploadErrorListener(OnUploadErrorListener onUploadErrorListener) {
		this.onUploadErrorListener = onUploadErrorListener;
	}

	/**
	 * @param onUploadSuccessListener listener used to handle success messages
	 */
	public void setOnUploadSuccessListener(OnUploadSuccessListener onUploadSuccessListener) {
		this.onUploadSuccessListener = onUploadSuccessListener;
	}

	/**
	 * interface definition to handle the upload result
	 */
	public interface OnUploadSuccessListener {

		public void onUploadSuccess();
	}
	
	/**
	 * interface definition to handle the upload error result
	 */
	public interface OnUploadErrorListener {

		public void onUploadError(RestError error);
	}
	
	/**
	 * Holds either the server's upload result or its parsed error; each constructor sets exactly
	 * one field and leaves the other null.
	 */
	public static class PhotoUploadResult {
		public UploadResult uploadResult;
		public RestError restError;
		
		public PhotoUploadResult(UploadResult uploadResult) {
			this.uploadResult = uploadResult;
		}

		public PhotoUploadResult(RestError restError) {
			this.restError = restError;
		}
		
	}
}
