package de.ixtebex.mitfahr.app.android.main.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.text.MessageFormat;
import java.util.Date;
import java.util.UUID;

public class ActivityUtil {
	private static final String TAG = "ActivityUtil";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Sets an resource into the given imageview.
	 *
	 * @param context
	 * 		Context
	 * @param imageView
	 * 		ImageView
	 * @param imgResId
	 * 		Resource id for the image
	 */
	public static void setImageDrawable(Context context, ImageView imageView, int imgResId) {
		// A null view is ignored, so callers may pass views that are absent from the current
		// layout.
		if (imageView != null) {
			imageView.setImageDrawable(context.getResources().getDrawable(imgResId));
		}
	}

	/**
	 * Sets a date value into a textview (gets format from values/string.xml
	 *
	 * @param context
	 * 		Context
	 * @param dateView
	 * 		TextView
	 * @param dateFormatResId
	 * 		Resource id for the date format
	 * @param value
	 * 		Date value
	 */
	public static void setDate(Context context, TextView dateView, int dateFormatResId, Date value) {
		if (dateView != null) {
			String dateFormat = context.getString(dateFormatResId);
			// The resource is a MessageFormat pattern applied to the date, e.g. "{0,date,short}".
			// Its output is parsed as HTML, so the pattern may carry markup. A null date clears
			// the view.
			dateView.setText(Html.fromHtml(value == null ? "" : MessageFormat.format(dateFormat, value)));
		}
	}

	/**
	 * Sets a time value into a textview (gets format from values/string.xml
	 *
	 * @param context
	 * 		Context
	 * @param timeView
	 * 		TextView
	 * @param dateFormatResId
	 * 		Resource id for the time format
	 * @param value
	 * 		TIme value
	 */
	public static void setTime(Context context, TextView timeView, int dateFormatResId, Date value) {
		if (timeView != null) {
			String dateFormat = context.getString(dateFormatResId);
			timeView.setText(Html.fromHtml(value == null ? "" : MessageFormat.format(dateFormat, value)));
		}
	}

	/**
	 * Shows/hides an view by setting the visibility (uses animation for API 13+).
	 *
	 * @param context
	 * 		Context
	 * @param view
	 * 		View which should be shown/hidden
	 * @param show
	 * 		<code>true</code> to show
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void show(Context context, final View view, final boolean show) {
		// Before API 13 there is no animation; visibility simply switches.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

			// The view must be visible before it fades in, and it stays visible during a fade-out
			// so the animation can be seen.
			view.setVisibility(View.VISIBLE);
			// Setting a listener replaces any listener left on this view's animator by an earlier
			// call.
			view.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// GONE is applied only once the fade has ended; a shown view ends at alpha 1
					// and VISIBLE.
					view.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Get current app version code.
	 *
	 * @param context
	 * 		Context
	 * @return app version code
	 */
	public static int getAppVersion(Context context) {
		// Unlike getPackageVersionCode, this throws instead of returning 0. GcmMessagingSetup
		// compares the value with the stored registration version.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Returns false on every failure. The dialog appears only for user-recoverable errors, and
		// its result reaches the activity under request code 9000.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the value of a string resource by using the name of the string value. This enables us to use strings from
	 * static content and show correct value.
	 *
	 * @param context
	 * 		current context
	 * @param resName
	 * 		name of string resource
	 * @return <code>String</code> with the value of the requested resource
	 */
	public static String getStringResourceByName(Context context, String resName) {
		String value = null;

		int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());

		// getIdentifier returns 0 for an unknown name, so an unknown name yields null rather than
		// an exception.
		if (resId != 0) {
			value = context.getString(resId);
		}

		return value;
	}

	/**
	 * Gets id of a drawable resource by using the name of the image. This enables us to use images from static content
	 * and show correct value.
	 *
	 * @param context
	 * 		current context
	 * @param resName
	 * 		name of drawable resource
	 * @return <code>int</code> with the id of the requested resource
	 */
	public static int getDrawableResourceIdByName(Context context, String resName) {
		// Returns 0 when no drawable of that name exists.
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}

	public static void downloadProfilePhoto(Context context, final ImageView imageView, final UUID userId) {
		downloadProfilePhoto(context, imageView, userId, false);
	}

	public static void downloadProfilePhoto(Context context, final ImageView imageView, final UUID userId, boolean removeFromDiskCache) {
		if (imageView != null) {
			// Instead of the plain cached display, the disk-cached copy for this URL is removed as
			// loading starts, so later disk lookups for it miss.
			if (removeFromDiskCache) {
				ImageLoader.getInstance().displayImage(
						AppConstants.getInstance().getProfilePhotoDownloadUrl(userId),
						imageView, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								super.onLoadingStarted(imageUri, view);

								final DiskCache cache = ImageLoader.getInstance().getDiskCache();
								cache.remove(imageUri);
							}
						});
			} else {
				ImageLoader.getInstance().displayImage(
						AppConstants.getInstance().getProfilePhotoDownloadUrl(userId),
						imageView);
			}
		}
	}

	public static int getPackageVersionCode(Context ctx) {
		// Stays 0 if the package info cannot be read; the failure is only logged.
		int versionCode = 0;
		final PackageManager pm = ctx.getPackageManager();

		try {
			PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pinfo.versionCode;
			Log.i(TAG, "Version:" + versionCode);
		} catch (NameNotFoundException e) {
			Log.w(TAG, "app version info not found");
		}

		return versionCode;
	}

	public static void launchIntent(Context ctx, String action, String url) {
		Intent intent = new Intent(action, Uri.parse(url));
		try {
			// A missing handler is logged and swallowed; the caller gets no signal that nothing
			// was launched.
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) { // raised if no browser such as
												// uri scheme installed.
			Log.e(TAG, "launchIntent failed", e);
		}
	}
}
