/*
 * Robolectric tests that drive the passenger's screens the way a user would, through the `Screens`
 * helper, and then check the outcome from the other side. For that check they sign in as `dora`,
 * sync, and read through the driver facade, or they read the test server's maps directly. The
 * signed-in session set by `TestSupport.signIn` is shared state, so each step that acts as a user
 * signs that user in first. Conversation singletons carry choices between screens, and
 * `Screens.handBack` returns a finished screen's result to `main` before syncing.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.ChooseRequestDateDialogFragment;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.service.SyncService;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PassengerScreensTest extends TwoUsersTest {

    @Test
    public void newRequestReachesServerAndDashboard() throws Exception {
        // `Screens.main` signs in as `paul` and runs the initial sync, so the dashboard rows are
        // already filled when they are read.
        MainActivity main = Screens.main(paul);
        // The action row's button starts the new-trip screen, and `Screens.opened` fails unless
        // that is the last activity `main` started.
        Screens.row(Screens.dashboard(main), ListItem.ItemType.action).findViewById(R.id.button).performClick();
        NewTripActivity newTrip = Screens.opened(main, NewTripActivity.class);
        chooseStop(newTrip, R.id.txtDeparture, 0);
        chooseStop(newTrip, R.id.txtDestination, 3);
        // The date picker is only posted here; idling the looper shows it, so that
        // `getLatestDialog` returns it rather than an older dialog.
        newTrip.findViewById(R.id.departureDate).performClick();
        ShadowLooper.idleMainLooper();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `Calendar.MONTH` is zero-based, as `updateDate` expects, so the fields pass straight
        // through without conversion.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        Screens.confirm();
        newTrip.findViewById(R.id.departureTime).performClick();
        ShadowLooper.idleMainLooper();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        // The time set as 9:30 is what the `HOUR_OF_DAY` check below reads back as 9.
        Screens.confirm();
        newTrip.findViewById(R.id.btnSend).performClick();
        // Sending opens a confirmation dialog, and the request is only sent once its positive
        // button is tapped.
        Screens.confirm();
        assertTrue(newTrip.isFinishing());
        // This must follow `finish`: it feeds the result to `main` and runs the sync that the
        // return to the front triggers.
        Screens.handBack(main, newTrip);

        // Takes the first request in the server's map, and the passenger check on the next line
        // ties it to this test.
        TripRequest stored = support.server.trips.requests.values().iterator().next();
        assertEquals(paul.user.id, stored.passenger.id);
        assertEquals(9, calendar(stored).get(Calendar.HOUR_OF_DAY));
        ShadowLooper.idleMainLooper();
        // `position` throws an `AssertionError` when no row of that type exists, so this line is
        // the dashboard assertion.
        Screens.position(Screens.dashboard(main), ListItem.ItemType.tripRequest);
    }

    @Test
    public void requestWithoutStopCannotBeSent() throws Exception {
        MainActivity main = Screens.main(paul);
        Screens.row(Screens.dashboard(main), ListItem.ItemType.action).findViewById(R.id.button).performClick();
        NewTripActivity newTrip = Screens.opened(main, NewTripActivity.class);
        chooseStop(newTrip, R.id.txtDeparture, 0);
        // With only the departure set, the send button stays disabled, so nothing can be sent.
        assertFalse(newTrip.findViewById(R.id.btnSend).isEnabled());
    }

    @Test
    public void acceptedOfferBecomesMyTripAndConfirmsThePassenger() throws Exception {
        MainActivity main = mainWithDorasOffer();
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.tripRequest);
        MyTripRequestActivity myRequest = Screens.opened(main, MyTripRequestActivity.class);
        // A tap collapses the offer and a second one expands it again.
        Screens.tap(Screens.list(myRequest), ListItem.ItemType.tripOffer);
        // A collapsed offer row has no yes button, so `findViewById` returns null.
        assertNull(Screens.row(Screens.list(myRequest), ListItem.ItemType.tripOffer).findViewById(R.id.btnYes));
        Screens.tap(Screens.list(myRequest), ListItem.ItemType.tripOffer);
        // After the second tap the row is expanded again and its yes button exists; confirming
        // accepts the offer.
        Screens.row(Screens.list(myRequest), ListItem.ItemType.tripOffer).findViewById(R.id.btnYes).performClick();
        Screens.confirm();
        Screens.handBack(main, myRequest);
        ShadowLooper.idleMainLooper();

        Screens.tap(Screens.dashboard(main), ListItem.ItemType.trip);
        MyTripActivity myTrip = Screens.opened(main, MyTripActivity.class);
        ListView trip = Screens.list(myTrip);
        // Fails with an `AssertionError` unless the trip screen lists a driver row.
        Screens.position(trip, ListItem.ItemType.driver);
        Screens.tap(trip, ListItem.ItemType.trip);
        ShowTripActivity route = Screens.opened(myTrip, ShowTripActivity.class);
        ShadowLooper.idleMainLooper();
        // The map is read only after the looper is idle, because the markers are added in posted
        // work. The test expects exactly two of them.
        assertEquals(2, ((MapFragment) route.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());

        // Switches the session to the driver, syncs, and checks that the accepted offer lists
        // `paul` as its first passenger.
        TestSupport.signIn(dora);
        TestSupport.sync();
        TripOffer accepted = TestSupport.factory().getDriverFacade().listMyAcceptedOffers().get(0);
        assertEquals(paul.user.id, accepted.passengers.get(0).id);
    }

    /** The passenger asks for a seat in the first open offer on his dashboard. */
    public static void askForSeat(MainActivity main) throws Exception {
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.openTripOffer);
        OpenTripOfferActivity openOffer = Screens.opened(main, OpenTripOfferActivity.class);
        // The yes button in the open-offer row asks for the seat, and `confirm` sends it. Other
        // tests can reuse this because the method is public and static.
        Screens.row(Screens.list(openOffer), ListItem.ItemType.openTripOffer).findViewById(R.id.btnYes).performClick();
        Screens.confirm();
        Screens.handBack(main, openOffer);
    }

    @Test
    public void seatInAnOpenOfferReachesTheDriver() throws Exception {
        TestSupport.signIn(dora);
        // The offer is created under `dora`'s session, before `paul` opens his dashboard.
        TestSupport.createOffer(1, 4);

        askForSeat(Screens.main(paul));

        TestSupport.signIn(dora);
        TestSupport.sync();
        TripOffer offer = TestSupport.factory().getDriverFacade().listMyOpenOffers().get(0);
        // The request is not accepted yet, so it appears among the requests without passengers.
        List<TripRequest> requests = TestSupport.factory().getDriverFacade().listRequestsForTripOfferWithoutPassengers(offer);
        assertEquals(paul.user.id, requests.get(0).passenger.id);
    }

    @Test
    public void dateOfARegularOfferReachesTheDriver() throws Exception {
        TestSupport.signIn(dora);
        TestSupport.createRegularOffer(1, 4, RegularTripOfferTemplate.Weekday.Wednesday);

        MainActivity main = Screens.main(paul);
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.openRegularOffer);
        OpenRegularTripOfferActivity regular = Screens.opened(main, OpenRegularTripOfferActivity.class);
        ListView list = Screens.list(regular);
        // The action row opens an `AlertDialog` listing dates, and the click picks the entry at
        // position 1.
        Screens.tap(list, ListItem.ItemType.action);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        dates.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Screens.row(list, ListItem.ItemType.openRegularOffer).findViewById(R.id.btnYes).performClick();
        Screens.confirm();
        Screens.handBack(main, regular);

        TestSupport.signIn(dora);
        TestSupport.sync();
        TripOffer dated = TestSupport.factory().getDriverFacade().listMyOpenOffers().get(0);
        Calendar date = Calendar.getInstance();
        date.setTime(dated.departureTime);
        // Any date derived from a Wednesday template must fall on a Wednesday, whichever entry was
        // picked.
        assertEquals(Calendar.WEDNESDAY, date.get(Calendar.DAY_OF_WEEK));
        assertEquals(paul.user.id, TestSupport.factory().getDriverFacade().listRequestsForTripOffer(dated).get(0).passenger.id);
    }

    @Test
    public void regularOfferScreenWithoutOfferOrDatesStaysUp() throws Exception {
        TestSupport.signIn(paul);
        // Resetting the conversation leaves the screen with no offer and no dates to show.
        RegularTripRequestConversation.getInstance().reset();
        OpenRegularTripOfferActivity regular = Robolectric.buildActivity(OpenRegularTripOfferActivity.class).setup().get();
        new ChooseRequestDateDialogFragment().show(regular.getFragmentManager(), "dates");
        ShadowLooper.idleMainLooper();
        // The date fragment removes itself when it has nothing to offer, while the activity stays
        // open.
        assertNull(regular.getFragmentManager().findFragmentByTag("dates"));
        assertFalse(regular.isFinishing());
    }

    @Test
    public void messageInATripReachesTheOtherUser() throws Exception {
        MainActivity main = mainWithDorasOffer();
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.tripRequest);
        MyTripRequestActivity myRequest = Screens.opened(main, MyTripRequestActivity.class);
        View offerRow = Screens.row(Screens.list(myRequest), ListItem.ItemType.tripOffer);
        ((EditText) offerRow.findViewById(R.id.conversation_message)).setText("Wo treffen wir uns?");
        offerRow.findViewById(R.id.btnSendConversationMessage).performClick();
        // Sending a message starts a service intent, which Robolectric only records; the test runs
        // `SyncService` with it to deliver the message.
        Intent conversationSync = Shadows.shadowOf(myRequest).getNextStartedService();
        TestSupport.runService(SyncService.class, conversationSync);

        TestSupport.signIn(dora);
        TestSupport.sync();
        TripOffer offer = TestSupport.factory().getDriverFacade().listMyOpenOffers().get(0);
        Conversation conversation = TestSupport.factory().getDriverFacade().findConversation(offer, offer.relatedRequest);
        // The last message in the conversation between the offer and its related request must be
        // the text just sent.
        assertEquals("Wo treffen wir uns?", conversation.messages.get(conversation.messages.size() - 1).message);
    }

    @Test
    public void stopSearchFindsStopsByNameAndByMarker() throws Exception {
        TestSupport.signIn(paul);
        TestSupport.sync();
        Stop horn = DemoDataBuilder.getStops().get(7);
        // The `DEPARTURE_STOP` extra makes the chosen stop land in `NewTripConversation` as the
        // departure, which the last assertion reads.
        SearchStopActivity search = Robolectric.buildActivity(SearchStopActivity.class,
                new Intent().putExtra(SearchStopActivity.STOP_TYPE, NewTripConversation.DEPARTURE_STOP)).setup().get();
        ShadowLooper.idleMainLooper();
        GoogleMap map = ((MapFragment) search.getFragmentManager().findFragmentById(R.id.map)).getMap();

        SearchView searchView = (SearchView) Shadows.shadowOf(search).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Searching by city moves the camera, and the latitude must match within 0.0001 degrees.
        searchView.setQuery(horn.getCity(), false);
        assertEquals(horn.getLat(), map.getCameraPosition().target.latitude, 0.0001);

        Marker marker = null;
        // Keeps the last marker whose title equals the stop name; if none matches, `marker` stays
        // null.
        for (Marker candidate : map.getMarkers()) {
            if (horn.getName().equals(candidate.getTitle())) {
                marker = candidate;
            }
        }
        map.clickMarker(marker);
        search.findViewById(R.id.btnSelectStop).performClick();
        // Selecting the stop finishes the search with `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());
        assertEquals(horn.getName(), NewTripConversation.getInstance().getDeparture().getName());
    }

    /** Paul's request and Dora's offer for it, then Paul's main screen. */
    private MainActivity mainWithDorasOffer() throws Exception {
        // The order matters: the request must exist before `dora` syncs and offers, and `main`
        // then signs `paul` back in.
        TestSupport.signIn(paul);
        TestSupport.createRequest(0, 3);
        offerRideAsDora();
        return Screens.main(paul);
    }

    private void offerRideAsDora() throws Exception {
        TestSupport.signIn(dora);
        // Syncing first lets the driver facade see `paul`'s request, which is why `get(0)` finds
        // it.
        TestSupport.sync();
        TripOfferConversation conversation = TripOfferConversation.getInstance();
        // The singleton keeps earlier choices, so it is reset before the request and message are
        // set.
        conversation.reset();
        conversation.setTripRequest(TestSupport.factory().getDriverFacade().listTripRequests().get(0));
        conversation.setMessage("Ich nehme dich mit.");
        // Hands the filled conversation to the facade as if the request-selection screen had
        // returned `RESULT_OK`. The second sync then pushes the offer to the server.
        TestSupport.factory().getDriverFacade().processActivityResult(TestSupport.host(), Activity.RESULT_OK, AppConstants.SELECT_OPEN_TRIP_REQUEST, conversation, null);
        TestSupport.sync();
    }

    /** Types the stop's name and picks the first suggestion. */
    static void chooseStop(Activity screen, int field, int stop) throws InterruptedException {
        // `stop` is an index into the demo stops, the same list the assertions draw on.
        String name = DemoDataBuilder.getStops().get(stop).getName();
        AutoCompleteTextView view = (AutoCompleteTextView) screen.findViewById(field);
        view.setText(name);
        // Suggestions arrive asynchronously. The loop polls up to 100 times, with a 20 ms sleep
        // and a looper drain each time, which is about 2 s. It stops once the first suggestion
        // equals the name.
        for (int i = 0; i < 100 && (view.getAdapter().getCount() == 0 || !view.getAdapter().getItem(0).toString().equals(name)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Position 0 is picked even if the loop timed out. The listener is called with null views,
        // so it must work from the position alone.
        view.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * Turns the request's departure time into a `Calendar` in the default zone, so hour fields can
     * be compared.
     */
    private static Calendar calendar(TripRequest request) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(request.departureTime);
        return calendar;
    }
}
