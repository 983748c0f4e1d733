/*
 * Carries out the passenger's actions on top of several DAOs: listing open offers and own
 * requests, creating and soft-deleting requests, and handling the results of the selection
 * screens. processActivityResult is the entry point for those results. It reads the chosen offer
 * or request from the conversation objects, runs acceptOffer, addRequest,
 * addRequestToRegularTripOffer or createTripRequest, and shows a success or failure toast.
 * Requests made against an offer also create a Conversation between the current user and the
 * driver. All writes use the Person held in "me" as the passenger or message author.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.app.Activity;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.ConversationMessage;
import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.tables.ConversationDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PassengerFacade {
    TripOfferDAO  tripOfferDAO;
    OpenTripOfferDAO openTripOfferDAO;
    MyTripRequestDAO myTripRequestDAO;
    OpenRegularTripOfferDAO openRegularTripOfferDAO;
    TripRequestDAO tripRequestDAO;
    ConversationDAO conversationDAO;
    /**
     * The current user. Requests, passenger entries and messages created here are attributed to
     * this person.
     */
    Person me;

    public PassengerFacade(TripOfferDAO tripOfferDAO, OpenTripOfferDAO openTripOfferDAO, OpenRegularTripOfferDAO openRegularTripOfferDAO, MyTripRequestDAO myTripRequestDAO, Person me, TripRequestDAO tripRequestDAO, ConversationDAO conversationDAO) {
        this.myTripRequestDAO = myTripRequestDAO;
        this.tripOfferDAO = tripOfferDAO;
        this.openTripOfferDAO = openTripOfferDAO;
        this.openRegularTripOfferDAO = openRegularTripOfferDAO;
        this.me = me;
        this.tripRequestDAO = tripRequestDAO;
        this.conversationDAO = conversationDAO;
    }

    /**
     * Adds the current user as passenger, stores the message as the offer's reply and saves the
     * offer. The request is changed only when the offer answers one. The message is then added to
     * an existing conversation without a push notification; if no conversation is found, that step
     * is skipped.
     */
    private void acceptOffer(TripRequest tripRequest, TripOffer acceptedOffer, String message) throws DBObjectNotFoundException {
        acceptedOffer.addPassenger(me);
        acceptedOffer.reply = message;
        // Throws DBObjectNotFoundException if the offer row is missing. In that case neither the
        // request nor the conversation is touched.
        tripOfferDAO.update(acceptedOffer);

        if (acceptedOffer.relatedRequest != null){
            // NOT a standalone offer
            tripRequest.deleted = false; // renew the visibility
            tripRequest.realised = true;
            myTripRequestDAO.update(tripRequest);
        }
        Conversation conversation = conversationDAO.findConversation(acceptedOffer, tripRequest);
        if (conversation != null) {
            ConversationMessage conversationMessage = new ConversationMessage(message, me, new Date());
            conversationMessage.sendGCMNotification = false;
            conversation.addMessage(conversationMessage);
            conversationDAO.update(conversation);
        }
    }

    /**
     * Creates the passenger's request first, because the conversation needs the new request's id.
     */
    private void addRequest(TripOffer tripOffer, String message) throws DBObjectNotFoundException {
        TripRequest tripRequest = createTripRequestForTripOffer(tripOffer, message);
        createConversationForTripOffer(tripOffer, message, tripRequest);
    }

    private void addRequestToRegularTripOffer(RegularTripOfferTemplate regularTripOffer) throws DBObjectNotFoundException {
        createTripRequestForRegularTripOffer(regularTripOffer);
    }

    /**
     * The conversation expires at the offer's departure time and has two members, the current user
     * and the driver.
     */
    private Conversation createConversationForTripOffer(TripOffer tripOffer, String message, TripRequest tripRequest) {
        Conversation conversation = new Conversation(new Date(), tripOffer.id, tripRequest.id);
        conversation.expires = tripOffer.departureTime;
        conversation.addUserToConversation(me);
        conversation.addUserToConversation(tripOffer.driver);

        // The driver's offer text is added before the passenger's message, so the conversation
        // reads in the order the messages were written.
        conversation = addTripOfferInitialMessage(tripOffer, conversation);
        conversation = addTripRequestMessage(message, conversation);

        conversationDAO.create(conversation, ConversationDoc.class);
        return conversation;
    }

    /**
     * An empty message adds nothing. Otherwise the message gets a fresh random id and push
     * notification is switched off.
     */
    private Conversation addTripRequestMessage(String message, Conversation conversation) {
        if (Strings.isNotEmpty(message)){
            ConversationMessage conversationMessage = new ConversationMessage(message, me, new Date());
            conversationMessage.id = UUID.randomUUID();
            conversationMessage.sendGCMNotification = false;
            conversation.addMessage(conversationMessage);
        }
        return conversation;
    }

    /**
     * The driver's own offer text becomes the first message, dated at the offer's creation date.
     * If the offer has no text, nothing is added.
     */
    private Conversation addTripOfferInitialMessage(TripOffer tripOffer, Conversation conversation) {
        if (Strings.isNotEmpty(tripOffer.message)){
            ConversationMessage conversationMessage = new ConversationMessage(tripOffer.message, tripOffer.driver, tripOffer.creationDate);
            conversationMessage.id = UUID.randomUUID();
            conversationMessage.sendGCMNotification = false;
            conversation.addMessage(conversationMessage);
        }
        return conversation;
    }

    /**
     * Copies departure, destination and time from the offer and sets the current user as
     * passenger.
     */
    private TripRequest createTripRequestForTripOffer(TripOffer tripOffer, String message) throws DBObjectNotFoundException {
        TripRequest tripRequest = new TripRequest();
        tripRequest.relatedOffer = tripOffer;
        tripRequest.passenger = me;
        tripRequest.departure = tripOffer.departure;
        tripRequest.departureTime = tripOffer.departureTime;
        tripRequest.destination = tripOffer.destination;
        tripRequest.message = message;
        tripRequest.deleted = false;
        // Marking the open offer deleted drops it from listTripOffers, which returns only
        // undeleted rows. The update runs before the create, so a missing offer row stops the
        // request from being stored.
        tripOffer.deleted = true;
        openTripOfferDAO.update(tripOffer);
        myTripRequestDAO.create(tripRequest, MyTripRequestDoc.class);
        return tripRequest;
    }

    /**
     * Only saves the regular offer template through its DAO; no request row is written here.
     */
    private void createTripRequestForRegularTripOffer(RegularTripOfferTemplate regularTripOffer) throws DBObjectNotFoundException {
        TripRequest tripRequest = regularTripOffer.relatedRequest;
        openRegularTripOfferDAO.update(regularTripOffer);
    }

    /**
     * The overloads without maxRows pass null, which the DAOs read as no row limit.
     */
    public List<TripOffer> listOpenTripOffers(){
        return openTripOfferDAO.listTripOffers(null);
    }

    public List<RegularTripOfferTemplate> listOpenRegularTripOffers() {
        return openRegularTripOfferDAO.listRegularTripOffers(null);
    }

    public List<TripOffer> listOpenTripOffers(long maxRows){
        return openTripOfferDAO.listTripOffers(maxRows);
    }

    public List<RegularTripOfferTemplate> listOpenRegularTripOffers(long maxRows) {
        return openRegularTripOfferDAO.listRegularTripOffers(maxRows);
    }

    public long getOpenTripOffersCount(){
        return openTripOfferDAO.getCount();
    }

    public long getOpenRegularTripOffersCount(){
        return openRegularTripOfferDAO.getCount();
    }

    public List<TripRequest> listMyTripRequests(){
        return myTripRequestDAO.listMyTripRequests(null);
    }

    public List<TripRequest> listMyTripRequests(long maxRows){
        return myTripRequestDAO.listMyTripRequests(maxRows);
    }

    public List<TripOffer> listMyTrips() {
        return tripOfferDAO.listWhereIAmPassenger(null);
    }

    public List<TripOffer> listOffersForTripRequest(TripRequest request) {
        return tripOfferDAO.findByTripRequest(request.id);
    }

    /**
     * The passenger is set before validation. A null or invalid request throws
     * IllegalArgumentException, which processActivityResult turns into the failure toast.
     */
    private void createTripRequest(TripRequest request){
        if (request == null){
            throw new IllegalArgumentException("trip request must not be null");
        }
        request.passenger = me;
        if (!request.isValid()){
            throw new IllegalArgumentException("trip request not valid! " + request);
        }
        myTripRequestDAO.create(request, MyTripRequestDoc.class);
    }

    /**
     * Soft delete: the row stays and only its deleted flag is set. If the row is missing, a
     * failure toast is shown and the exception is logged.
     */
    public void deleteTripRequest(BaseActivity baseActivity, TripRequest tripRequest) {
        try {
            tripRequest.deleted = true;
            myTripRequestDAO.update(tripRequest);
            Toast.makeText(baseActivity, R.string.activity_my_trip_request_delete_trip_request_toast_text, Toast.LENGTH_LONG).show();
        } catch (DBObjectNotFoundException e) {
            Toast.makeText(baseActivity, R.string.activity_open_trip_request_send_offer_failure_msg, Toast.LENGTH_LONG).show();
            baseActivity.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, "A request which was deleted could not be found", e);
        }
    }

    /**
     * Returns null when either side is null, without querying.
     */
    public Conversation findConversation(TripOffer tripOffer, TripRequest tripRequest) {
        if (tripOffer == null || tripRequest == null){
            return null;
        }
        return conversationDAO.findConversation(tripOffer, tripRequest);
    }

    public Conversation findConversationForTrip(TripOffer trip) {
        if (trip != null){
            return conversationDAO.findConversationForTripOffer(trip);
        }
        return null;
    }

    /**
     * Results other than RESULT_OK are ignored. toastMessage is set to the failure text before
     * each risky call and to the success text only after the call, so a catch shows the matching
     * failure text. A requestCode that matches no case does nothing.
     */
    public void processActivityResult(BaseActivity baseActivity, int resultCode, int requestCode, TripRequestConversation tripRequestConversation, RegularTripRequestConversation regularTripRequestConversation) {
        if (resultCode == Activity.RESULT_OK){
            String logOutput = "";
            int toastMessage = 0;
            try {
                switch (requestCode) {
                    case AppConstants.SELECT_MY_TRIP_REQUEST:
                        logOutput = "An offer which was accepted could not be found";
                        toastMessage = R.string.activity_my_trip_request_accept_failure_msg;
                        acceptOffer(tripRequestConversation.getTripRequest(), tripRequestConversation.getAcceptedOffer(), tripRequestConversation.getMessage());
                        Toast.makeText(baseActivity, R.string.activity_my_trip_request_accept_success_msg, Toast.LENGTH_LONG).show();
                        break;
                    case AppConstants.SELECT_OPEN_TRIP_OFFER:
                        logOutput = "An offer which was given a request could not be found";
                        toastMessage = R.string.activity_open_trip_offer_send_request_failure_msg;
                        // A DBObjectNotFoundException here can come from updating the open offer.
                        // In that case no request or conversation is created.
                        addRequest(tripRequestConversation.getAcceptedOffer(), tripRequestConversation.getMessage());
                        toastMessage = R.string.activity_open_trip_offer_send_request_success_msg;
                        Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
                        break;
                    case AppConstants.SELECT_OPEN_REGULAR_OFFER:
                        logOutput = "An regular offer which was given a request could not be found";
                        toastMessage = R.string.activity_open_trip_offer_send_request_failure_msg;
                        addRequestToRegularTripOffer(regularTripRequestConversation.getAcceptedRegularTripOffer());
                        // Clears the regular offer conversation state after the request.
                        regularTripRequestConversation.reset();
                        toastMessage = R.string.activity_open_trip_offer_send_request_success_msg;
                        Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
                        break;
                    case AppConstants.SELECT_NEW_TRIP_REQUEST:
                        // The success toast is shown once the request is created. An invalid
                        // request ends in the catch below with the failure text.
                        toastMessage = R.string.activity_main_new_trip_request_failure_msg;
                        TripRequest newRequest = NewTripConversation.getInstance().createRequest();
                        createTripRequest(newRequest);
                        toastMessage = R.string.activity_main_new_trip_request_created;
                        Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (DBObjectNotFoundException e) {
                // Only the not-found case is written to the logs DAO with its context text.
                // Invalid arguments below just show the toast.
                Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
                baseActivity.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, logOutput, e);
            } catch (IllegalArgumentException e) {
                Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
