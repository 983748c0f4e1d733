/*
 * Handles incoming Google Cloud Messaging pushes on a worker thread. The payload stored under
 * NOTIFICATION_MESSAGE_KEY is parsed into a GCMNotificationMessage, and its type decides the
 * reaction. Update messages only start SyncService. News messages start a full sync and post a
 * notification that opens MainActivity. New conversation messages start SyncService with the
 * conversation extra and post a notification asking MainActivity for the conversation screen. Any
 * other type syncs and notifies without an intent. createTripNotification picks both the
 * PendingIntent and the notification id, so each kind replaces only its own earlier notification.
 */
package de.ixtebex.mitfahr.app.android.main.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.ixtebex.hoerimit.common.service.GCMNotificationMessage;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.MainActivity;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class GcmIntentService extends IntentService {

	private static final String TAG = "GcmIntentService";

	private static final String STRING_RES_PREFIX = "notification_" ;

	private static final int NOTIFICATION_ID = 1;
	private static final int NOTIFICATION_ID_NEWS = 2;
	private static final int NOTIFICATION_ID_NEW_MESSAGE = 3;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	NotificationManager getNotificationManager() {
		return (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras and other GCM message types, such as send errors or deleted-message
		// notices, are ignored.
		if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

			String notificationMessageRaw = extras.getString(GCMNotificationMessage.NOTIFICATION_MESSAGE_KEY);

			if (notificationMessageRaw != null) {
				// A null result drops the message without a sync or a notification.
				GCMNotificationMessage notificationMessage = GCMNotificationMessage.readJSON(notificationMessageRaw);
				if (notificationMessage != null) {
					if (notificationMessage.type == GCMNotificationMessage.NotificationType.update) {
						startSync();
						Log.i(TAG, "Update triggered");
					} else if (notificationMessage.type == GCMNotificationMessage.NotificationType.news) {
						startSync();
						Intent activityIntent = new Intent(this, MainActivity.class);
						createTripNotification(notificationMessage.type, notificationMessage.message, activityIntent);
					} else if (notificationMessage.type == GCMNotificationMessage.NotificationType.newConversationMessage) {
						Intent activityIntent = new Intent(this, MainActivity.class);
						// The activity extra marks this intent for the conversation screen in
						// MainActivity.
						activityIntent.putExtra("activity", "conversation");
						startConversationSync();
						createTripNotification(notificationMessage.type, notificationMessage.message, activityIntent);
					} else {
						startSync();
						createTripNotification(notificationMessage.type, notificationMessage.message, null);
					}
				}
			}
		}
	}

	private void createTripNotification(GCMNotificationMessage.NotificationType notificationType, String notificationMessage, Intent intent) {
		PendingIntent pIntent;
		// Conversation messages reuse the caller's intent, which keeps its activity extra, under
		// request code 3. Its PendingIntent therefore stays separate from the ones built in the
		// other branches.
		if(notificationType == GCMNotificationMessage.NotificationType.newConversationMessage){
			Intent mainIntent = intent;
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_NEW_MESSAGE, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(intent == null){
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (Strings.isNotEmpty(intent.getStringExtra("activity"))) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// Only this branch attaches the message text, as the NotificationMessage extra. It
			// uses request code 2, and FLAG_UPDATE_CURRENT swaps in the newest text on an existing
			// PendingIntent.
			intent.putExtra("NotificationMessage", notificationMessage);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_NEWS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		int icon = R.drawable.ic_launcher;

		// From Lollipop on, the small icon switches to ic_icon_picto.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			icon = R.drawable.ic_icon_picto;
		}

		// The title comes from a string resource named after the type, e.g. notification_news for
		// a news message.
		String message = ActivityUtil.getStringResourceByName(this, STRING_RES_PREFIX + notificationType.name());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)

				.setContentTitle(message)
				.setContentText(notificationMessage)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(notificationMessage))
				.setSmallIcon(icon)
				.setContentIntent(pIntent)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setLights(Color.GREEN, 400, 800)
				.setAutoCancel(true)
				.setColor(getResources().getColor(R.color.notification_color));

		// The id chosen here decides which earlier notification this one replaces. Only an intent
		// without an "activity" extra, the news branch above, gets the ongoing news notification.
		if(notificationType == GCMNotificationMessage.NotificationType.newConversationMessage){
			getNotificationManager().notify(NOTIFICATION_ID_NEW_MESSAGE, builder.build());
		} else if (intent == null || Strings.isNotEmpty(intent.getStringExtra("activity"))) {
			getNotificationManager().notify(NOTIFICATION_ID, builder.build());
		} else {
			// An ongoing notification cannot be swiped away; it is cleared when tapped, through
			// setAutoCancel.
			builder.setOngoing(true);
			getNotificationManager().notify(NOTIFICATION_ID_NEWS, builder.build());
		}
	}

	private void startSync() {
		Intent i = new Intent(this, SyncService.class);
		startService(i);
	}

	/**
	 * SyncService reads the service extra, and conversation limits the run to syncConversations.
	 */
	private void startConversationSync(){
		Intent i = new Intent(this,SyncService.class);
		i.putExtra("service","conversation");
		startService(i);
	}
}
