package de.ixtebex.hoerimit.common.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Payload of a push message; its JSON travels under NOTIFICATION_MESSAGE_KEY.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMNotificationMessage {

    public static final String NOTIFICATION_MESSAGE_KEY = "notificationMessage";

    public enum NotificationType {
        update,
        news,
        newConversationMessage,
        newTripRequest,
        newTripOffer,
        tripAccepted
    }

    public NotificationType type;
    public String message;

    /**
     * @return the message, or null when the text is no valid message
     */
    public static GCMNotificationMessage readJSON(String raw) {
        try {
            GCMNotificationMessage message = new ObjectMapper().readValue(raw, GCMNotificationMessage.class);
            return message.type == null ? null : message;
        } catch (IOException e) {
            return null;
        }
    }
}
