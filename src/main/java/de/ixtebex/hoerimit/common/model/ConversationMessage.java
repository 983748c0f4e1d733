package de.ixtebex.hoerimit.common.model;

import java.util.Date;

/**
 * A single message within a conversation between users.
 */
public class ConversationMessage extends BaseEntity {

    public String message;

    /**
     * The person that created this message
     */
    public Person fromPerson;

    public Date created;
    /**
     * Defaults to true. Clear it for messages that should not raise a GCM notification.
     */
    public boolean sendGCMNotification = true;

    public ConversationMessage() {
    }

    public ConversationMessage(String message, Person from, Date created) {
        this.message = message;
        this.fromPerson = from;
        this.created = created;
    }


}
