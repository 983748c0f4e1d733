/*
 * Exercises the app's DAOs and the passenger and driver facades under Robolectric, on a DAO
 * factory from TestSupport. Server state is fed in through overrideFromServer as one-entity
 * SyncResults built by result(). The tests then check what the code under test left in
 * findLocalChanges and in the facades' lists. Each test first sets AppConstants.currentUser, a
 * static it shares with the code under test, and sets it again whenever it switches between driver
 * and passenger. The helpers request() and offer() build trips one day ahead between the same two
 * demo stops.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripRequestDoc;
import de.ixtebex.sync.server.SyncResult;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The DAO layer and the facades' rules on the app's real tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * JUnit 4 makes a new instance for each test method, so both people get fresh random ids in
     * every test.
     */
    private final Person driver = new Person(UUID.randomUUID(), "Dora", "dora@example.org", "Moos", "KN-AB 1", "0170", true);
    private final Person passenger = new Person(UUID.randomUUID(), "Paul", "paul@example.org", "Iznang");
    private DAOFactory factory;
    private BaseActivity activity;

    @Before
    public void setUp() {
        // A new factory is taken before each test.
        factory = TestSupport.factory();
        // The activity is created through its lifecycle, because the facades'
        // processActivityResult and deleteTripRequest/deleteTripOffer take it, and the tests read
        // its string resources and the toasts it shows.
        activity = Robolectric.buildActivity(BaseActivity.class).create().get();
    }

    @Test
    public void localChangesAreFoundAndServerStateReplacesThem() {
        AppConstants.currentUser = passenger;
        MyTripRequestDAO dao = factory.getMyTripRequestDAO();
        // request() leaves the id null, so the assertNotNull below shows that create assigned one.
        TripRequest request = request(null);
        dao.create(request, MyTripRequestDoc.class);
        assertNotNull(request.id);
        assertEquals(request.id, dao.findLocalChanges().get(0).id);

        // A fresh id makes the server entity distinct from the local one. The list size of 1
        // further down then shows that the local entry was replaced, not kept alongside.
        TripRequest fromServer = request(null);
        fromServer.id = UUID.randomUUID();
        dao.overrideFromServer(result(fromServer));
        assertTrue(dao.findLocalChanges().isEmpty());
        List<TripRequest> mine = dao.listMyTripRequests(null);
        assertEquals(1, mine.size());
        assertEquals(fromServer.id, mine.get(0).id);

        // The sync time is read back under the same table name it was saved with.
        factory.getSyncInfoDAO().saveSync("MyTripRequestDoc", 4711L);
        assertEquals(4711L, factory.getSyncInfoDAO().findLastSync("MyTripRequestDoc").servertime);
    }

    @Test
    public void passengerAcceptsAnOfferForHisRequest() throws Exception {
        AppConstants.currentUser = passenger;
        TripRequest request = request(null);
        // Server entities are handed in with their ids already set, while request() leaves the id
        // null, so one is set here.
        request.id = UUID.randomUUID();
        factory.getMyTripRequestDAO().overrideFromServer(result(request));
        // The offer refers to the request, which is how listOffersForTripRequest finds it below.
        TripOffer offer = offer(request);
        factory.getTripOfferDAO().overrideFromServer(result(offer));

        TripRequestConversation conversation = TripRequestConversation.getInstance();
        conversation.setTripRequest(request);
        conversation.setAcceptedOffer(factory.getPassengerFacade().listOffersForTripRequest(request).get(0));
        conversation.setMessage("Gerne");
        // Accepting is expected to record Paul and his reply on the offer as a local change and to
        // mark his request realised. The request then leaves his open list and shows up as one
        // trip.
        factory.getPassengerFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_MY_TRIP_REQUEST, conversation, RegularTripRequestConversation.getInstance());

        TripOffer accepted = factory.getTripOfferDAO().findLocalChanges().get(0);
        assertTrue(accepted.isPassenger(passenger));
        assertEquals("Gerne", accepted.reply);
        assertTrue(factory.getMyTripRequestDAO().findLocalChanges().get(0).realised);
        assertTrue(factory.getPassengerFacade().listMyTripRequests().isEmpty());
        assertEquals(1, factory.getPassengerFacade().listMyTrips().size());
    }

    @Test
    public void driverOffersARideToAnOpenRequestAndAcceptsAPassenger() throws Exception {
        AppConstants.currentUser = driver;
        TripRequest open = request(null);
        open.id = UUID.randomUUID();
        factory.getOpenTripRequestDAO().overrideFromServer(result(open));

        TripOfferConversation offerConversation = TripOfferConversation.getInstance();
        // The conversation comes from getInstance, and it is reset before the test fills it.
        offerConversation.reset();
        offerConversation.setTripRequest(factory.getDriverFacade().listTripRequests().get(0));
        offerConversation.setMessage("Ich nehme dich mit.");
        // Offering a ride should take the request off the driver's open list. It should also
        // create an open offer tied to it, with a conversation of two messages.
        factory.getDriverFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_OPEN_TRIP_REQUEST, offerConversation, null);

        assertTrue(factory.getDriverFacade().listTripRequests().isEmpty());
        TripOffer offer = factory.getDriverFacade().listMyOpenOffers().get(0);
        assertEquals(open.id, offer.relatedRequest.id);
        Conversation conversation = factory.getDriverFacade().findConversation(offer, open);
        assertEquals(2, conversation.messages.size());

        // A passenger request pointing at the driver's offer, delivered as if from the server.
        TripRequest asking = request(offer);
        asking.id = UUID.randomUUID();
        factory.getTripRequestDAO().overrideFromServer(result(asking));
        offerConversation.setTripOffer(offer);
        // The offer has no passengers yet, so the asking request appears in the list of requests
        // without passengers.
        offerConversation.setAcceptedRequest(factory.getDriverFacade().listRequestsForTripOfferWithoutPassengers(offer).get(0));
        offerConversation.setMessage("Abgemacht");
        // Accepting the passenger moves the offer from open to accepted and marks the request
        // realised as a local change.
        factory.getDriverFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_MY_TRIP_OFFER, offerConversation, null);

        assertTrue(factory.getDriverFacade().listMyOpenOffers().isEmpty());
        assertEquals(1, factory.getDriverFacade().listMyAcceptedOffers().size());
        assertTrue(factory.getTripRequestDAO().findLocalChanges().get(0).realised);
    }

    @Test
    public void deletedOfferAndRequestLeaveTheLists() throws Exception {
        AppConstants.currentUser = driver;
        // offer() always sets an id, so unlike requests no id is assigned here.
        TripOffer offer = offer(null);
        factory.getMyTripOfferDAO().overrideFromServer(result(offer));
        // Deleting keeps the offer as a local change flagged deleted, so it stays visible to
        // findLocalChanges while leaving the open list.
        factory.getDriverFacade().deleteTripOffer(activity, offer);
        assertTrue(factory.getDriverFacade().listMyOpenOffers().isEmpty());
        assertTrue(factory.getMyTripOfferDAO().findLocalChanges().get(0).deleted);

        AppConstants.currentUser = passenger;
        TripRequest request = request(null);
        request.id = UUID.randomUUID();
        factory.getMyTripRequestDAO().overrideFromServer(result(request));
        // The deleted request leaves the passenger's list but stays among the local changes.
        factory.getPassengerFacade().deleteTripRequest(activity, request);
        assertTrue(factory.getPassengerFacade().listMyTripRequests().isEmpty());
        assertFalse(factory.getMyTripRequestDAO().findLocalChanges().isEmpty());
    }

    @Test
    public void requestsForAnOfferWithoutPassengerListAreAllOpen() {
        AppConstants.currentUser = driver;
        TripOffer offer = offer(null);
        // A null passenger list is expected to behave like an empty one: the request counts as
        // open and the passengers-only list stays empty.
        offer.passengers = null;
        TripRequest asking = request(offer);
        asking.id = UUID.randomUUID();
        factory.getTripRequestDAO().overrideFromServer(result(asking));
        assertEquals(asking.id, factory.getDriverFacade().listRequestsForTripOfferWithoutPassengers(offer).get(0).id);
        assertTrue(factory.getDriverFacade().listRequestsForTripOfferPassengersOnly(offer).isEmpty());
    }

    @Test
    public void newRequestOrOfferFromAnEmptiedFormIsRefusedWithAMessage() {
        AppConstants.currentUser = passenger;
        // The reset leaves the new-trip form empty, which makes both requests below fail with a
        // toast; ShadowToast reads the latest one shown.
        NewTripConversation.getInstance().reset();
        factory.getPassengerFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_NEW_TRIP_REQUEST, TripRequestConversation.getInstance(), RegularTripRequestConversation.getInstance());
        assertEquals(activity.getString(R.string.activity_main_new_trip_request_failure_msg), ShadowToast.getTextOfLatestToast());

        AppConstants.currentUser = driver;
        factory.getDriverFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_NEW_OFFER, TripOfferConversation.getInstance(), null);
        assertEquals(activity.getString(R.string.activity_main_new_trip_offer_failure_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Departure is the first demo stop and destination the third. The departure time is 86400000
     * ms, i.e. 24 hours, after now. id stays null and creationDate is now.
     */
    private TripRequest request(TripOffer relatedOffer) {
        TripRequest request = new TripRequest();
        request.passenger = passenger;
        request.departure = DemoDataBuilder.getStops().get(0);
        request.destination = DemoDataBuilder.getStops().get(2);
        request.departureTime = new Date(System.currentTimeMillis() + 86400000L);
        request.creationDate = new Date();
        request.message = "Bitte mitnehmen";
        request.relatedOffer = relatedOffer;
        return request;
    }

    /**
     * Same route and time as request(), but with a random id and no passengers set.
     */
    private TripOffer offer(TripRequest relatedRequest) {
        TripOffer offer = new TripOffer();
        offer.id = UUID.randomUUID();
        offer.driver = driver;
        offer.departure = DemoDataBuilder.getStops().get(0);
        offer.destination = DemoDataBuilder.getStops().get(2);
        offer.departureTime = new Date(System.currentTimeMillis() + 86400000L);
        offer.relatedRequest = relatedRequest;
        return offer;
    }

    /**
     * Collections.singletonList gives an immutable one-element list, and the SyncResult's other
     * fields keep their defaults.
     */
    private static <T> SyncResult<T> result(T entity) {
        SyncResult<T> result = new SyncResult<>();
        result.serverEntities = Collections.singletonList(entity);
        return result;
    }
}
