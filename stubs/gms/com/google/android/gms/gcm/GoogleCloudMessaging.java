/*
 * Stand-in for Google Cloud Messaging (play-services-gcm is not served, and GCM needs the Play
 * services app). register hands out a new registration token; the message type is read off the
 * intent's "message_type" extra, a plain data message when there is none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return "token-" + UUID.randomUUID();
    }

    public void unregister() throws IOException {
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
