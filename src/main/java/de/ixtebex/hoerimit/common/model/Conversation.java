package de.ixtebex.hoerimit.common.model;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Represents a conversation between users concerning a specific trip offer.
 */
public class Conversation extends BaseEntity {

    /**
     * The date this conversation was created
     */
    public Date created;
    public java.util.Date expires;

    /**
     * Both lists start empty, never null, so the add methods work on a new instance. Duplicates
     * are not filtered.
     */
    public List<Person> users = new LinkedList<>();

    public List<ConversationMessage> messages = new LinkedList<>();


    public boolean deleted = false;

    /**
     * The trip offer this conversation is related to
     * conversation can be related to a trip offer OR to a trip request
     */
    public UUID relatedTripOffer;

    public UUID relatedTripRequest;

    public Conversation() {
    }

    public Conversation(Date created) {
        this.created = created;
    }

    /**
     * A conversation belongs to a trip offer or a trip request. Pass null for the relation that
     * does not apply.
     */
    public Conversation(Date created, UUID tripOffer, UUID tripRequest) {
        this.created = created;
        this.relatedTripOffer = tripOffer;
        this.relatedTripRequest = tripRequest;
    }

    public void addUserToConversation(Person person) {
        users.add(person);
    }

    public void addMessage(ConversationMessage message) {
        messages.add(message);
    }

}
