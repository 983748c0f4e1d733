/*
 * The sync collections of the replacement server: stops, cities, logs, offers, requests, regular
 * offers and conversations. What a user pushes is applied to the shared trips; every GET returns
 * that user's full current set, with the related trip and the persons embedded afresh.
 */
package de.ixtebex.fahrmit.server;

import com.fasterxml.jackson.databind.JavaType;

import de.ixtebex.hoerimit.common.model.City;
import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.ConversationMessage;
import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.hoerimit.common.model.LogMessage;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.hoerimit.common.service.GCMNotificationMessage;
import de.ixtebex.sync.server.SyncResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TripStore {

    private final ReplacementServer server;
    private final List<Stop> stops = new ArrayList<>(DemoDataBuilder.getStops());
    private final Map<String, City> cities = new LinkedHashMap<>();
    private final Map<UUID, List<LogMessage>> logs = new HashMap<>();
    public final Map<UUID, TripOffer> offers = new LinkedHashMap<>();
    public final Map<UUID, TripRequest> requests = new LinkedHashMap<>();
    public final Map<UUID, RegularTripOfferTemplate> templates = new LinkedHashMap<>();
    public final Map<UUID, Conversation> conversations = new LinkedHashMap<>();
    /** offer id to the id of the request it answers */
    private final Map<UUID, UUID> offerAnswers = new HashMap<>();
    /** request id to the id of the offer it asks a seat on */
    private final Map<UUID, UUID> requestFor = new HashMap<>();
    /** regular offer id and date to the dated offer made from it */
    private final Map<String, UUID> datedOffers = new HashMap<>();
    /** "user/id" of the open offers and requests a user has hidden */
    private final Set<String> hidden = new HashSet<>();
    /** push messages: user id and the message's JSON */
    public final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());

    TripStore(ReplacementServer server) {
        this.server = server;
        for (Stop stop : stops) {
            if (!cities.containsKey(stop.getCity())) {
                City city = new City(stop.getCity(), "Ordnungsamt " + stop.getCity());
                city.id = UUID.nameUUIDFromBytes(stop.getCity().getBytes());
                cities.put(stop.getCity(), city);
            }
        }
    }

    synchronized SyncResult<Stop> stops() {
        return result(new ArrayList<>(stops));
    }

    synchronized SyncResult<City> cities() {
        return result(new ArrayList<>(cities.values()));
    }

    synchronized SyncResult<?> push(UUID user, String collection, byte[] body) throws IOException {
        switch (collection) {
            case "logs":
                List<LogMessage> pushedLogs = read(body, LogMessage.class);
                logs.computeIfAbsent(user, k -> new ArrayList<LogMessage>()).addAll(pushedLogs);
                break;
            case "mytriprequests":
                for (TripRequest request : read(body, TripRequest.class)) {
                    pushMyRequest(user, request);
                }
                break;
            case "tripoffers":
                for (TripOffer offer : read(body, TripOffer.class)) {
                    pushAcceptedOffer(user, offer);
                }
                break;
            case "opentripoffers":
                for (TripOffer offer : read(body, TripOffer.class)) {
                    if (offer.deleted) {
                        hidden.add(user + "/" + offer.id);
                    }
                }
                break;
            case "opentriprequests":
                for (TripRequest request : read(body, TripRequest.class)) {
                    if (request.deleted) {
                        hidden.add(user + "/" + request.id);
                    }
                }
                break;
            case "openregularoffers":
                for (RegularTripOfferTemplate template : read(body, RegularTripOfferTemplate.class)) {
                    pushRegularRequest(user, template);
                }
                break;
            case "mytripoffers":
                for (TripOffer offer : read(body, TripOffer.class)) {
                    pushMyOffer(user, offer);
                }
                break;
            case "myregularoffers":
                for (RegularTripOfferTemplate template : read(body, RegularTripOfferTemplate.class)) {
                    if (template.driver != null && user.equals(template.driver.id) && template.weekdays != null && !template.weekdays.isEmpty()) {
                        RegularTripOfferTemplate stored = templates.get(template.id);
                        template.creationDate = stored != null ? stored.creationDate : template.creationDate != null ? template.creationDate : new Date();
                        template.relatedRequest = null;
                        templates.put(template.id, template);
                    }
                }
                break;
            case "triprequests":
                for (TripRequest request : read(body, TripRequest.class)) {
                    TripRequest stored = requests.get(request.id);
                    TripOffer offer = stored == null ? null : offers.get(requestFor.get(stored.id));
                    if (offer != null && user.equals(offer.driver.id) && request.realised) {
                        accept(offer, stored, user);
                    }
                }
                break;
            case "conversations":
                for (Conversation conversation : read(body, Conversation.class)) {
                    pushConversation(user, conversation);
                }
                break;
            default:
                break;
        }
        return result(new ArrayList<>());
    }

    synchronized SyncResult<?> fetch(UUID user, String collection) {
        List<Object> out = new ArrayList<>();
        switch (collection) {
            case "logs":
                out.addAll(logs.getOrDefault(user, new ArrayList<LogMessage>()));
                break;
            case "mytriprequests":
                for (TripRequest request : requests.values()) {
                    if (live(request) && user.equals(request.passenger.id)) {
                        out.add(requestOut(request));
                    }
                }
                break;
            case "tripoffers":
                for (TripOffer offer : offers.values()) {
                    TripRequest answered = requests.get(offerAnswers.get(offer.id));
                    if (live(offer) && (offer.isPassenger(server.publicView(user))
                            || answered != null && live(answered) && user.equals(answered.passenger.id))) {
                        out.add(offerOut(offer));
                    }
                }
                break;
            case "opentripoffers":
                for (TripOffer offer : offers.values()) {
                    if (live(offer) && !offerAnswers.containsKey(offer.id) && !user.equals(offer.driver.id)
                            && !offer.isPassenger(server.publicView(user)) && !hasRequestFor(user, offer.id)
                            && !hidden.contains(user + "/" + offer.id)) {
                        out.add(offerOut(offer));
                    }
                }
                break;
            case "openregularoffers":
                for (RegularTripOfferTemplate template : templates.values()) {
                    if (!template.deleted && !user.equals(template.driver.id)
                            && (template.validTo == null || !template.validTo.before(new Date()))) {
                        out.add(templateOut(template));
                    }
                }
                break;
            case "opentriprequests":
                for (TripRequest request : requests.values()) {
                    if (live(request) && !request.realised && !requestFor.containsKey(request.id)
                            && !user.equals(request.passenger.id) && !hasOfferFor(user, request.id)
                            && !hidden.contains(user + "/" + request.id)) {
                        out.add(requestOut(request));
                    }
                }
                break;
            case "mytripoffers":
                for (TripOffer offer : offers.values()) {
                    if (live(offer) && user.equals(offer.driver.id)) {
                        out.add(offerOut(offer));
                    }
                }
                break;
            case "myregularoffers":
                for (RegularTripOfferTemplate template : templates.values()) {
                    if (!template.deleted && user.equals(template.driver.id)) {
                        out.add(templateOut(template));
                    }
                }
                break;
            case "triprequests":
                for (TripRequest request : requests.values()) {
                    TripOffer offer = offers.get(requestFor.get(request.id));
                    if (!request.deleted && offer != null && live(offer) && user.equals(offer.driver.id)) {
                        out.add(requestOut(request));
                    }
                }
                break;
            case "conversations":
                for (Conversation conversation : conversations.values()) {
                    if (isUser(conversation, user)) {
                        out.add(conversationOut(conversation));
                    }
                }
                break;
            default:
                break;
        }
        return result(out);
    }

    private void pushMyRequest(UUID user, TripRequest request) {
        if (request.passenger == null || !user.equals(request.passenger.id)) {
            return;
        }
        TripRequest stored = requests.get(request.id);
        if (stored != null) {
            stored.deleted = request.deleted;
            stored.realised = request.realised;
            return;
        }
        if (request.relatedOffer != null) {
            TripOffer offer = offers.get(request.relatedOffer.id);
            if (offer == null || offer.deleted || user.equals(offer.driver.id)) {
                return;
            }
            requestFor.put(request.id, offer.id);
            queuePush(offer.driver.id, GCMNotificationMessage.NotificationType.newTripRequest,
                    server.publicView(user).name + " fragt nach einem Platz in deiner Fahrt.");
        }
        request.relatedOffer = null;
        if (request.creationDate == null) {
            request.creationDate = new Date();
        }
        requests.put(request.id, request);
    }

    /** The passenger accepts an offer made to his request. */
    private void pushAcceptedOffer(UUID user, TripOffer pushed) {
        TripOffer offer = offers.get(pushed.id);
        TripRequest answered = offer == null ? null : requests.get(offerAnswers.get(offer.id));
        if (answered != null && user.equals(answered.passenger.id) && pushed.isPassenger(server.publicView(user))) {
            offer.reply = pushed.reply;
            accept(offer, answered, user);
        }
    }

    private void pushMyOffer(UUID user, TripOffer offer) {
        if (offer.driver == null || !user.equals(offer.driver.id)) {
            return;
        }
        TripOffer stored = offers.get(offer.id);
        if (stored == null) {
            if (offer.relatedRequest != null) {
                TripRequest answered = requests.get(offer.relatedRequest.id);
                if (answered == null || !live(answered) || user.equals(answered.passenger.id)) {
                    return;
                }
                offerAnswers.put(offer.id, answered.id);
                queuePush(answered.passenger.id, GCMNotificationMessage.NotificationType.newTripOffer,
                        server.publicView(user).name + " bietet dir eine Fahrt an.");
            }
            offer.relatedRequest = null;
            List<Person> pushedPassengers = offer.passengers;
            offer.passengers = new ArrayList<>();
            if (offer.creationDate == null) {
                offer.creationDate = new Date();
            }
            offers.put(offer.id, offer);
            addPassengers(offer, pushedPassengers);
            return;
        }
        stored.deleted = offer.deleted;
        if (offer.reply != null) {
            stored.reply = offer.reply;
        }
        addPassengers(stored, offer.passengers);
    }

    /** Adds the passengers that have a live request to the offer, and realises those requests. */
    private void addPassengers(TripOffer offer, List<Person> passengers) {
        if (passengers == null) {
            return;
        }
        for (Person passenger : passengers) {
            for (TripRequest request : requests.values()) {
                boolean toOffer = offer.id.equals(requestFor.get(request.id)) || request.id.equals(offerAnswers.get(offer.id));
                if (toOffer && live(request) && passenger.id != null && passenger.id.equals(request.passenger.id)) {
                    accept(offer, request, offer.driver.id);
                }
            }
        }
    }

    /** Realises the request and takes its passenger on the offer; the side that did not accept is told. */
    private void accept(TripOffer offer, TripRequest request, UUID user) {
        request.realised = true;
        if (!offer.isPassenger(request.passenger)) {
            offer.addPassenger(request.passenger);
            UUID other = user.equals(offer.driver.id) ? request.passenger.id : offer.driver.id;
            queuePush(other, GCMNotificationMessage.NotificationType.tripAccepted,
                    server.publicView(user).name + " hat die Mitfahrt bestätigt.");
        }
    }

    /** A passenger asks for one date of a regular offer: the dated offer, the request and the conversation. */
    private void pushRegularRequest(UUID user, RegularTripOfferTemplate pushed) {
        RegularTripOfferTemplate template = templates.get(pushed.id);
        TripRequest request = pushed.relatedRequest;
        if (template == null || template.deleted || user.equals(template.driver.id) || request == null
                || request.departureTime == null || requests.containsKey(request.id)) {
            return;
        }
        String key = template.id + "/" + request.departureTime.getTime();
        TripOffer offer = offers.get(datedOffers.get(key));
        if (offer == null) {
            offer = new TripOffer();
            offer.id = UUID.randomUUID();
            offer.driver = template.driver;
            offer.departure = template.departure;
            offer.destination = template.destination;
            offer.departureTime = request.departureTime;
            offer.message = template.message;
            offer.creationDate = new Date();
            offers.put(offer.id, offer);
            datedOffers.put(key, offer.id);
        } else if (hasRequestFor(user, offer.id)) {
            return;
        }
        request.passenger = server.publicView(user);
        request.relatedOffer = null;
        request.creationDate = new Date();
        requests.put(request.id, request);
        requestFor.put(request.id, offer.id);
        Conversation conversation = new Conversation(new Date(), offer.id, request.id);
        conversation.id = UUID.randomUUID();
        conversation.expires = offer.departureTime;
        conversation.addUserToConversation(server.publicView(template.driver.id));
        conversation.addUserToConversation(server.publicView(user));
        conversation.addMessage(message(template.message, template.driver, template.creationDate));
        conversation.addMessage(message(request.message, request.passenger, request.creationDate));
        conversations.put(conversation.id, conversation);
        queuePush(template.driver.id, GCMNotificationMessage.NotificationType.newTripRequest,
                request.passenger.name + " fragt nach einem Platz in deiner regelmäßigen Fahrt.");
    }

    private ConversationMessage message(String text, Person from, Date created) {
        ConversationMessage message = new ConversationMessage(text, from, created);
        message.id = UUID.randomUUID();
        message.sendGCMNotification = false;
        return message;
    }

    private void pushConversation(UUID user, Conversation pushed) {
        if (!isUser(pushed, user)) {
            return;
        }
        Conversation stored = conversations.get(pushed.id);
        if (stored == null) {
            for (Conversation candidate : conversations.values()) {
                if (candidate.relatedTripOffer != null && candidate.relatedTripOffer.equals(pushed.relatedTripOffer)
                        && candidate.relatedTripRequest != null && candidate.relatedTripRequest.equals(pushed.relatedTripRequest)) {
                    stored = candidate;
                }
            }
        }
        List<ConversationMessage> pushedMessages = pushed.messages;
        if (stored == null) {
            stored = pushed;
            stored.messages = new ArrayList<>();
            conversations.put(stored.id, stored);
        }
        for (ConversationMessage message : pushedMessages) {
            if (!containsMessage(stored, message)) {
                if (message.id == null) {
                    message.id = UUID.randomUUID();
                }
                stored.messages.add(message);
                if (message.sendGCMNotification && stored != pushed) {
                    notifyOthers(stored, message);
                }
            }
        }
    }

    private boolean containsMessage(Conversation conversation, ConversationMessage message) {
        for (ConversationMessage known : conversation.messages) {
            if (message.id != null ? message.id.equals(known.id)
                    : known.fromPerson != null && message.fromPerson != null && known.fromPerson.id.equals(message.fromPerson.id)
                    && String.valueOf(known.message).equals(message.message) && String.valueOf(known.created).equals(String.valueOf(message.created))) {
                return true;
            }
        }
        return false;
    }

    private void notifyOthers(Conversation conversation, ConversationMessage message) {
        for (Person person : conversation.users) {
            if (message.fromPerson == null || !person.id.equals(message.fromPerson.id)) {
                queuePush(person.id, GCMNotificationMessage.NotificationType.newConversationMessage,
                        (message.fromPerson == null ? "" : message.fromPerson.name + ": ") + message.message);
            }
        }
    }

    /** Queues a push for the user, as "userId json". */
    private void queuePush(UUID user, GCMNotificationMessage.NotificationType type, String text) {
        GCMNotificationMessage notification = new GCMNotificationMessage();
        notification.type = type;
        notification.message = text;
        try {
            // In this stub a push message is only added to the notifications list as "userId json"
            // text. The real server sends it to the user's devices, while here gcmTokens, filled
            // by the gcm endpoint, is never read to address anyone.
            notifications.add(user + " " + server.mapper.writeValueAsString(notification));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isUser(Conversation conversation, UUID user) {
        for (Person person : conversation.users) {
            if (person != null && user.equals(person.id)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasRequestFor(UUID user, UUID offerId) {
        for (TripRequest request : requests.values()) {
            if (live(request) && user.equals(request.passenger.id) && offerId.equals(requestFor.get(request.id))) {
                return true;
            }
        }
        return false;
    }

    private boolean hasOfferFor(UUID user, UUID requestId) {
        for (TripOffer offer : offers.values()) {
            if (live(offer) && user.equals(offer.driver.id) && requestId.equals(offerAnswers.get(offer.id))) {
                return true;
            }
        }
        return false;
    }

    /** Not deleted, and its counterpart not deleted either. */
    private boolean live(TripOffer offer) {
        TripRequest answered = requests.get(offerAnswers.get(offer.id));
        return !offer.deleted && (answered == null || !answered.deleted || !offer.passengers.isEmpty());
    }

    private boolean live(TripRequest request) {
        TripOffer offer = offers.get(requestFor.get(request.id));
        return !request.deleted && (offer == null || !offer.deleted);
    }

    private TripOffer offerOut(TripOffer offer) {
        TripOffer out = bare(offer);
        TripRequest answered = requests.get(offerAnswers.get(offer.id));
        out.relatedRequest = answered == null ? null : bare(answered);
        return out;
    }

    private TripRequest requestOut(TripRequest request) {
        TripRequest out = bare(request);
        TripOffer offer = offers.get(requestFor.get(request.id));
        out.relatedOffer = offer == null ? null : bare(offer);
        return out;
    }

    private TripOffer bare(TripOffer offer) {
        TripOffer out = server.mapper.convertValue(offer, TripOffer.class);
        out.driver = server.publicView(offer.driver.id);
        out.passengers = new ArrayList<>();
        for (Person passenger : offer.passengers) {
            out.passengers.add(server.publicView(passenger.id));
        }
        return out;
    }

    private TripRequest bare(TripRequest request) {
        TripRequest out = server.mapper.convertValue(request, TripRequest.class);
        out.passenger = server.publicView(request.passenger.id);
        return out;
    }

    private RegularTripOfferTemplate templateOut(RegularTripOfferTemplate template) {
        RegularTripOfferTemplate out = server.mapper.convertValue(template, RegularTripOfferTemplate.class);
        out.driver = server.publicView(template.driver.id);
        return out;
    }

    private Conversation conversationOut(Conversation conversation) {
        Conversation out = server.mapper.convertValue(conversation, Conversation.class);
        out.users = new ArrayList<>();
        for (Person person : conversation.users) {
            out.users.add(server.publicView(person.id));
        }
        for (ConversationMessage message : out.messages) {
            if (message.fromPerson != null) {
                message.fromPerson = server.publicView(message.fromPerson.id);
            }
        }
        out.messages.sort(Comparator.comparing((ConversationMessage m) -> m.created, Comparator.nullsFirst(Comparator.naturalOrder())));
        return out;
    }

    private <T> List<T> read(byte[] body, Class<T> type) throws IOException {
        JavaType listType = server.mapper.getTypeFactory().constructCollectionType(List.class, type);
        return server.mapper.readValue(body, listType);
    }

    private static <T> SyncResult<T> result(List<T> entities) {
        SyncResult<T> result = new SyncResult<>();
        result.serverversion = System.currentTimeMillis();
        result.serverEntities = entities;
        return result;
    }
}
