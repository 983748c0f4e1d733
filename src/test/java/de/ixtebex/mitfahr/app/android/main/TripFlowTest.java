/*
 * Drives one ride from request to agreement across two accounts sharing the app's database,
 * switching the signed-in user with TestSupport.signIn and syncing after every change. The
 * passenger's request is built in the singleton NewTripConversation and handed to the passenger
 * facade as the new-trip screen's result. The driver then downloads the request and offers a ride
 * for it, and the passenger accepts that offer. Each step needs its sync before the next sign-in,
 * because the other side only sees a change after it reached the server and was pulled back.
 */
package de.ixtebex.mitfahr.app.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.dao.DriverFacade;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A passenger's request, a driver's offer for it and its acceptance, each side through its facade
 * and a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class TripFlowTest extends ServerTest {

    /**
     * Host activity passed to every processActivityResult call, built anew before each test.
     */
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(BaseActivity.class).create().get();
    }

    @Test
    public void requestOfferAndAcceptanceReachTheOtherSide() throws Exception {
        AuthenticateResponse driver = support.registered("dora@example.org", "Dora", true);
        AuthenticateResponse passenger = support.registered("paul@example.org", "Paul", false);

        TestSupport.signIn(passenger);
        NewTripConversation newTrip = NewTripConversation.getInstance();
        newTrip.setDeparture(DemoDataBuilder.getStops().get(0));
        newTrip.setDestination(DemoDataBuilder.getStops().get(3));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        newTrip.setDepartureDateCal(tomorrow);
        newTrip.setDepartureTimeCal(tomorrow);
        newTrip.setMessage("Wer nimmt mich mit?");
        passengerFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_NEW_TRIP_REQUEST, TripRequestConversation.getInstance(), RegularTripRequestConversation.getInstance());
        // Uploads the request; without it the driver's sync below would find nothing to download.
        TestSupport.sync();

        TestSupport.signIn(driver);
        TestSupport.sync();
        // The driver's open requests are read from the local tables that the preceding sync
        // filled.
        List<TripRequest> openRequests = driverFacade().listTripRequests();
        assertEquals(1, openRequests.size());
        TripOfferConversation offerConversation = TripOfferConversation.getInstance();
        // The conversation is a shared singleton, so reset clears whatever an earlier step left in
        // it.
        offerConversation.reset();
        offerConversation.setTripRequest(openRequests.get(0));
        offerConversation.setMessage("Ich nehme dich mit.");
        driverFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_OPEN_TRIP_REQUEST, offerConversation, null);
        TestSupport.sync();
        // Once the driver has offered a ride for it, the request no longer counts as open on the
        // driver's side.
        assertTrue(driverFacade().listTripRequests().isEmpty());

        TestSupport.signIn(passenger);
        TestSupport.sync();
        TripRequest myRequest = passengerFacade().listMyTripRequests().get(0);
        // The passenger sees the driver's offer only after the driver's sync uploaded it and this
        // sync pulled it down.
        List<TripOffer> offers = passengerFacade().listOffersForTripRequest(myRequest);
        assertEquals(1, offers.size());
        TripRequestConversation requestConversation = TripRequestConversation.getInstance();
        requestConversation.reset();
        requestConversation.setTripRequest(myRequest);
        requestConversation.setAcceptedOffer(offers.get(0));
        requestConversation.setMessage("Danke!");
        // Acceptance goes through the same facade entry point as creating a request, told apart by
        // the SELECT_MY_TRIP_REQUEST code.
        passengerFacade().processActivityResult(activity, Activity.RESULT_OK, AppConstants.SELECT_MY_TRIP_REQUEST, requestConversation, RegularTripRequestConversation.getInstance());
        TestSupport.sync();
        assertEquals(1, passengerFacade().listMyTrips().size());

        TestSupport.signIn(driver);
        TestSupport.sync();
        List<TripOffer> accepted = driverFacade().listMyAcceptedOffers();
        assertEquals(1, accepted.size());
        // The accepted offer's first passenger must be Paul, so the acceptance travelled through
        // the server into the driver's copy.
        assertEquals(passenger.user.id, accepted.get(0).passengers.get(0).id);
    }

    /**
     * Looked up through TestSupport.factory on each call instead of being kept in a field.
     */
    private static PassengerFacade passengerFacade() {
        return TestSupport.factory().getPassengerFacade();
    }

    private static DriverFacade driverFacade() {
        return TestSupport.factory().getDriverFacade();
    }
}
