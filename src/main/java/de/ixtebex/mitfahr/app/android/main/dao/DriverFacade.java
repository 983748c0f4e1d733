/*
 * Gives a driver's screens one entry point over several local stores. It creates one-off and
 * regular trip offers, answers passengers' open trip requests with new offers and conversations,
 * and accepts requests onto an offer. It also lists, soft-deletes and updates the driver's own
 * records. Each write goes through the DAO for its record kind, with the person in the me field as
 * driver and message author. Most flows start in processActivityResult, which picks the step by
 * request code and turns DBObjectNotFoundException and IllegalArgumentException into a toast
 * chosen by that step, logging only the former.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.internal.util.Predicate;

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
import de.ixtebex.mitfahr.app.android.main.activity.NewOfferActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.NewRegularTripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.dao.tables.ConversationDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DriverFacade {

	/**
	 * Matches offers not yet tied to a trip request, that is, with a null relatedRequest.
	 */
	private static class OpenTripOffersPredicate implements Predicate<TripOffer>{
		public OpenTripOffersPredicate() {

		}

		@Override
		public boolean apply(TripOffer tripOffer) {
			return tripOffer.relatedRequest == null;
		}
	}
	
	/**
	 * Matches offers with no passengers, treating a null passengers list like an empty one.
	 */
	private static class OpenOffersPredicate implements Predicate<TripOffer> {
		public OpenOffersPredicate() {
			
		}

		@Override
		public boolean apply(TripOffer tripOffer) {
			return tripOffer.passengers == null || tripOffer.passengers.isEmpty();
		}
	}
	
	/**
	 * Negates its parent, so it matches offers with at least one passenger; sharing the null check
	 * keeps the two predicates exact complements.
	 */
	private static class AcceptedOffersPredicate extends OpenOffersPredicate {
		@Override
		public boolean apply(TripOffer tripOffer) {
			return !super.apply(tripOffer);
		}
	}
	
	OpenTripRequestDAO openTripRequestDAO;
	MyTripOfferDAO myTripOfferDAO;
	MyRegularTripOfferDAO myRegularTripOfferDAO;
	/**
	 * The current driver: set as driver on new offers, added to each new conversation and used as
	 * author of the driver's messages.
	 */
	Person me;
	private TripRequestDAO tripRequestDAO;
	private ConversationDAO conversationDAO;
	
	
	/**
	 * Stores the collaborators as given; none is checked here.
	 */
	public DriverFacade(OpenTripRequestDAO openTripRequestDAO, MyTripOfferDAO myTripOfferDAO, MyRegularTripOfferDAO myRegularTripOfferDAO, Person me, TripRequestDAO tripRequestDAO, ConversationDAO conversationDAO) {
		this.openTripRequestDAO = openTripRequestDAO;
		this.myTripOfferDAO = myTripOfferDAO;
		this.myRegularTripOfferDAO = myRegularTripOfferDAO;
		this.me = me;
		this.tripRequestDAO = tripRequestDAO;
		this.conversationDAO = conversationDAO;
	}

    /**
     * Builds a new list of the elements the predicate accepts, in input order, leaving the input
     * unchanged; the input must not be null. For example, offers with 0, 2 and 0 passengers passed
     * through OpenOffersPredicate give the first and third.
     */
    private static <T> List<T> filter(List<T> col, Predicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        for (T element: col) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }
	
	
	/**
	 * @param tripOffer trip offer. Must be valid.
	 */
	public void createNewOffer(TripOffer tripOffer) {
		// A null offer is rejected too, with the same IllegalArgumentException that
		// processActivityResult turns into a failure toast.
		if(tripOffer == null || !tripOffer.isValid()) {
			throw new IllegalArgumentException("trip offer not valid! " + tripOffer);
		}
		
		this.myTripOfferDAO.create(tripOffer, MyTripOfferDoc.class);
	}

    private void createNewRegularOffer(RegularTripOfferTemplate regularTripOffer) {
        // Same contract as createNewOffer, for templates of regular offers.
        if(regularTripOffer == null || !regularTripOffer.isValid()) {
            throw new IllegalArgumentException("regular trip offer not valid! " + regularTripOffer);
        }

        this.myRegularTripOfferDAO.create(regularTripOffer, MyRegularTripOfferDoc.class);
    }
	
	/**
	 * Stores a new offer answering the request, then opens its conversation; if marking the
	 * request throws, no conversation is made.
	 */
	private void addOffer(TripRequest tripRequest, String message) throws DBObjectNotFoundException {
		TripOffer offer = createTripOfferForTripRequest(tripRequest, message);
		
		createConversationForTripOffer(tripRequest, message, offer);
	}

	private void createConversationForTripOffer(TripRequest tripRequest, String message, TripOffer offer) {
		// The conversation links the offer and request ids, starts now and expires at the
		// request's departure time.
		Conversation conversation = new Conversation(new Date(), offer.id, tripRequest.id);
		conversation.expires = tripRequest.departureTime;
		
		// Driver and passenger are its two users.
		conversation.addUserToConversation(me);
		conversation.addUserToConversation(tripRequest.passenger);
		
		// Order matters: the passenger's request text goes in first, then the driver's reply, so
		// the thread reads as request and answer. With a request message and an empty driver
		// message, the conversation holds just one message.
		conversation = addTripRequestInitialMessage(tripRequest, conversation);
		
		conversation = addTripOfferMessage(message, conversation);
		
		this.conversationDAO.create(conversation, ConversationDoc.class);
	}

	/**
	 * Adds the driver's offer message to the conversation, if there is one.
	 */
	private Conversation addTripOfferMessage(String message, Conversation conversation) {
		if(Strings.isNotEmpty(message)) {
			ConversationMessage conversationMessage = new ConversationMessage(message, me, new Date());
			conversationMessage.id = UUID.randomUUID();
			// Messages put in when the conversation is created are flagged not to send a GCM
			// notification.
			conversationMessage.sendGCMNotification = false;
			conversation.addMessage(conversationMessage);
		}
		return conversation;
	}

	private Conversation addTripRequestInitialMessage(TripRequest tripRequest, Conversation conversation) {
		if(Strings.isNotEmpty(tripRequest.message)) {
			// The message keeps the passenger as author and the request's creation date rather
			// than the current time, so it is dated when the passenger wrote it.
			ConversationMessage conversationMessage = new ConversationMessage(tripRequest.message, tripRequest.passenger, tripRequest.creationDate);
			conversationMessage.id = UUID.randomUUID();
			conversationMessage.sendGCMNotification = false;
			conversation.addMessage(conversationMessage);
		}
		return conversation;
	}

	private TripOffer createTripOfferForTripRequest(TripRequest tripRequest, String message)
			throws DBObjectNotFoundException {
		// The offer copies departure, departure time and destination from the request, so it
		// matches the request exactly.
		TripOffer offer = new TripOffer();
		offer.relatedRequest = tripRequest;
		offer.driver = me;
		offer.departure = tripRequest.departure;
		offer.departureTime = tripRequest.departureTime;
		offer.destination = tripRequest.destination;
		offer.message = message;
	
		
		// The request is flagged deleted in the open-request store before the offer is saved; if
		// that update throws DBObjectNotFoundException, no offer is created.
		tripRequest.deleted = true;
		openTripRequestDAO.update(tripRequest);
		

		
		this.myTripOfferDAO.create(offer, MyTripOfferDoc.class);
		return offer;
	}

    private void acceptRequest(TripRequest acceptedTripRequest, TripOffer tripOffer, String message) throws DBObjectNotFoundException {
        // Adding the request's passenger moves the offer from listMyOpenOffers to
        // listMyAcceptedOffers.
        tripOffer.addPassenger(acceptedTripRequest.passenger);

        // reply to hint, that it was accepted
        tripOffer.reply = message;
        // If this update throws DBObjectNotFoundException, the request and the conversation are
        // left unchanged.
        this.myTripOfferDAO.update(tripOffer);
        // The request is kept, with its deleted flag cleared, and marked realised.
        acceptedTripRequest.deleted = false;
        acceptedTripRequest.realised = true;
        this.tripRequestDAO.update(acceptedTripRequest);

        // update the conversation
        Conversation conversation = this.conversationDAO.findConversation(tripOffer, acceptedTripRequest);
        // Only an existing conversation gets the acceptance message; without one, the offer and
        // request are still updated.
        if(conversation != null) {
            ConversationMessage conversationMessage = new ConversationMessage(message, me, new Date());
            conversationMessage.sendGCMNotification = false;

            conversation.addMessage(conversationMessage);
            this.conversationDAO.update(conversation);
        }
    }

    public List<TripRequest> listTripRequests() {
        // Passes null as the row limit.
        return this.openTripRequestDAO.listTripRequests(null);
    }

    public List<TripRequest> listTripRequests(long maxRows) {
        return this.openTripRequestDAO.listTripRequests(maxRows);
    }

    public long getOpenTripRequestsCount() {
        return this.openTripRequestDAO.getCount();
    }

    public List<TripOffer> listMyOpenOffers() {
        // The DAO already leaves out deleted offers and sorts them by departure time; the filter
        // keeps those with no passengers in that order.
        return filter(this.myTripOfferDAO.listMyTripOffers(null), new OpenOffersPredicate());
    }

    public List<TripOffer> listMyAcceptedOffers() {
        // Same list, keeping only offers with at least one passenger.
        return filter(this.myTripOfferDAO.listMyTripOffers(null), new AcceptedOffersPredicate());
    }

    public List<RegularTripOfferTemplate> listMyRegularTripOffers() {
        return this.myRegularTripOfferDAO.listMyRegularTripOffers(null);
    }

    public List<TripRequest> listRequestsForTripOffer(TripOffer offer) {
        // Returns the requests the request store finds for this offer's id; offer must not be
        // null.
        return this.tripRequestDAO.findByTripRequest(offer.id);
    }

    public List<TripRequest> listRequestsForTripOfferWithoutPassengers(TripOffer offer) {
        List<TripRequest> tripRequests = this.tripRequestDAO.findByTripRequest(offer.id);
        List<TripRequest> filtered = new LinkedList<>();
        for(TripRequest tripRequest : tripRequests) {
            // A null passenger list means no passengers yet. Matching relies on Person equality.
            if(offer.passengers == null || !offer.passengers.contains(tripRequest.passenger)) {
                filtered.add(tripRequest);
            }
        }
        return filtered;
    }

    public List<TripRequest> listRequestsForTripOfferPassengersOnly(TripOffer offer) {
        // Complement of the method above over the same lookup, so a null passengers list gives an
        // empty result.
        List<TripRequest> tripRequests = this.tripRequestDAO.findByTripRequest(offer.id);
        List<TripRequest> filtered = new LinkedList<>();
        for(TripRequest tripRequest : tripRequests) {
            if(offer.passengers != null && offer.passengers.contains(tripRequest.passenger)) {
                filtered.add(tripRequest);
            }
        }
        return filtered;
    }


	public void deleteTripOffer(BaseActivity baseActivity, TripOffer tripOffer) {
		try {
			// A soft delete: the flag is set on the passed object first, so it stays set even if
			// the update fails. listMyTripOffers then skips the offer, since it queries only rows
			// with deleted false.
			tripOffer.deleted = true;
			this.myTripOfferDAO.update(tripOffer);
            Toast.makeText(baseActivity, R.string.activity_my_trip_offer_delete_trip_offer_toast_text, Toast.LENGTH_LONG).show();
        }
        catch (DBObjectNotFoundException e) {
            // A failure shows the shared accept-failure text and logs the exception through the
            // activity's logs DAO.
            Toast.makeText(baseActivity, R.string.activity_my_trip_offer_accept_failure_msg, Toast.LENGTH_LONG).show();
            baseActivity.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, "An offer which was deleted could not be found", e);
        }
	}


    public void deleteRegularTripOffer(BaseActivity baseActivity, RegularTripOfferTemplate regularTripOffer) {
        try {
            // Same soft delete for a template; listMyRegularTripOffers then skips it.
            regularTripOffer.deleted = true;
            this.myRegularTripOfferDAO.update(regularTripOffer);
            Toast.makeText(baseActivity, R.string.activity_my_regular_trip_offer_delete_trip_offer_toast_text, Toast.LENGTH_LONG).show();
        }
        catch (DBObjectNotFoundException e) {
            Toast.makeText(baseActivity, R.string.activity_my_trip_offer_accept_failure_msg, Toast.LENGTH_LONG).show();
            baseActivity.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, "An regular offer which was deleted could not be found", e);
        }
    }

    public void updateRegularTripOffer(BaseActivity baseActivity, RegularTripOfferTemplate regularTripOffer) {
        try {
            // Writes the template as passed, with no validity check, unlike createNewRegularOffer.
            this.myRegularTripOfferDAO.update(regularTripOffer);
            Toast.makeText(baseActivity, R.string.activity_my_regular_trip_offer_update_trip_offer_toast_text, Toast.LENGTH_LONG).show();
        }
        catch (DBObjectNotFoundException e) {
            Toast.makeText(baseActivity, R.string.activity_my_trip_offer_accept_failure_msg, Toast.LENGTH_LONG).show();
            baseActivity.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, "An regular offer which was updated could not be found", e);
        }
    }

    public TripOffer findTripOfferById(UUID uuid) {
        return this.myTripOfferDAO.findTripOfferById(uuid);
    }


    public Conversation findConversation(TripOffer tripOffer, TripRequest tripRequest) {
        // If either argument is null, returns null without querying.
        if(tripOffer == null || tripRequest == null) {
            return null;
        }
        else {
            return this.conversationDAO.findConversation(tripOffer, tripRequest);
        }
    }

    /**
     * Only RESULT_OK with request codes SELECT_OPEN_TRIP_REQUEST, SELECT_MY_TRIP_OFFER or
     * SELECT_NEW_OFFER does anything. A failure shows the failure text of the step that failed.
     */
    public void processActivityResult(BaseActivity baseActivity, int resultCode, int requestCode, TripOfferConversation tripOfferConversation, Intent data) {
        // Each case sets the toast text and the log text before its first call that can throw, so
        // the catch blocks report the step that failed; the new-offer case leaves the log text
        // empty.
        int toastMessage = 0;
        String logOutput = "";
        try {
            // Other result codes, and request codes not listed below, do nothing.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case AppConstants.SELECT_OPEN_TRIP_REQUEST: // an offer was made for a trip request
                        logOutput = "A request which was given an offer could not be found";
                        toastMessage = R.string.activity_open_trip_request_send_offer_failure_msg;
                        // Answers an open request with a new offer and conversation.
                        this.addOffer(tripOfferConversation.getTripRequest(), tripOfferConversation.getMessage());
                        Toast.makeText(baseActivity, R.string.activity_open_trip_request_send_offer_success_msg, Toast.LENGTH_LONG).show();
                        break;
                    case AppConstants.SELECT_MY_TRIP_OFFER: // a trip request was accepted
                        logOutput = "A request which was accepted could not be found";
                        toastMessage = R.string.activity_my_trip_offer_accept_failure_msg;
                        // Puts the accepted request's passenger on the chosen offer and appends
                        // the message to their conversation.
                        this.acceptRequest(tripOfferConversation.getAcceptedRequest(), tripOfferConversation.getTripOffer(), tripOfferConversation.getMessage());
                        Toast.makeText(baseActivity, R.string.activity_my_trip_offer_accept_success_msg, Toast.LENGTH_LONG).show();
                        break;
                    case AppConstants.SELECT_NEW_OFFER: // a new (regular) trip offer was created
                        // An EXTRA_TEXT of "regular" selects the regular template. A missing
                        // extra, or any other value, creates a one-off offer. An invalid offer ends
                        // in the catch below with the failure text.
                        toastMessage = R.string.activity_main_new_trip_offer_failure_msg;
                        if(data != null && data.getStringExtra(Intent.EXTRA_TEXT) != null && data.getStringExtra(Intent.EXTRA_TEXT).equals(NewOfferActivity.REGULAR_TAB)){
                            createNewRegularOffer(NewRegularTripOfferConversation.getInstance().createRegularOffer());
                            Toast.makeText(baseActivity, R.string.activity_main_new_trip_offer_created, Toast.LENGTH_LONG).show();
                        }else{
                            createNewOffer(NewTripConversation.getInstance().createOffer());
                            Toast.makeText(baseActivity, R.string.activity_main_new_trip_offer_created, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
        catch (DBObjectNotFoundException e) {
            Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
            baseActivity.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, logOutput, e);
        }
        catch (IllegalArgumentException e) {
            Toast.makeText(baseActivity, toastMessage, Toast.LENGTH_LONG).show();
        }
    }
}
