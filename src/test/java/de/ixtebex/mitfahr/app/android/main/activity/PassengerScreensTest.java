package de.ixtebex.mitfahr.app.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PassengerScreensTest {

    private TestSupport support;
    private AuthenticateResponse dora;
    private AuthenticateResponse paul;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        dora = support.registered("dora@example.org", "Dora", true);
        paul = support.registered("paul@example.org", "Paul", false);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void newRequestReachesServerAndDashboard() throws Exception {
        MainActivity main = Screens.main(paul);
        Screens.row(Screens.dashboard(main), ListItem.ItemType.action).findViewById(R.id.button).performClick();
        NewTripActivity newTrip = Screens.opened(main, NewTripActivity.class);
        chooseStop(newTrip, R.id.txtDeparture, 0);
        chooseStop(newTrip, R.id.txtDestination, 3);
        newTrip.findViewById(R.id.departureDate).performClick();
        ShadowLooper.idleMainLooper();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        Screens.confirm();
        newTrip.findViewById(R.id.departureTime).performClick();
        ShadowLooper.idleMainLooper();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        Screens.confirm();
        newTrip.findViewById(R.id.btnSend).performClick();
        Screens.confirm();
        assertTrue(newTrip.isFinishing());
        Screens.handBack(main, newTrip);
        TestSupport.sync();

        TripRequest stored = support.server.trips.requests.values().iterator().next();
        assertEquals(paul.user.id, stored.passenger.id);
        assertEquals(9, calendar(stored).get(Calendar.HOUR_OF_DAY));
        ShadowLooper.idleMainLooper();
        Screens.position(Screens.dashboard(main), ListItem.ItemType.tripRequest);
    }

    @Test
    public void requestWithoutStopCannotBeSent() throws Exception {
        MainActivity main = Screens.main(paul);
        Screens.row(Screens.dashboard(main), ListItem.ItemType.action).findViewById(R.id.button).performClick();
        NewTripActivity newTrip = Screens.opened(main, NewTripActivity.class);
        chooseStop(newTrip, R.id.txtDeparture, 0);
        assertFalse(newTrip.findViewById(R.id.btnSend).isEnabled());
    }

    @Test
    public void acceptedOfferBecomesMyTripAndConfirmsThePassenger() throws Exception {
        TestSupport.signIn(paul);
        TestSupport.createRequest(0, 3);
        offerRideAsDora();

        MainActivity main = Screens.main(paul);
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.tripRequest);
        MyTripRequestActivity myRequest = Screens.opened(main, MyTripRequestActivity.class);
        Screens.row(Screens.list(myRequest), ListItem.ItemType.tripOffer).findViewById(R.id.btnYes).performClick();
        Screens.confirm();
        Screens.handBack(main, myRequest);
        TestSupport.sync();
        ShadowLooper.idleMainLooper();

        Screens.tap(Screens.dashboard(main), ListItem.ItemType.trip);
        MyTripActivity myTrip = Screens.opened(main, MyTripActivity.class);
        ListView trip = Screens.list(myTrip);
        Screens.position(trip, ListItem.ItemType.driver);

        TestSupport.signIn(dora);
        TestSupport.sync();
        TripOffer accepted = TestSupport.factory().getDriverFacade().listMyAcceptedOffers().get(0);
        assertEquals(paul.user.id, accepted.passengers.get(0).id);
    }

    private void offerRideAsDora() throws Exception {
        TestSupport.signIn(dora);
        TestSupport.sync();
        TripOfferConversation conversation = TripOfferConversation.getInstance();
        conversation.reset();
        conversation.setTripRequest(TestSupport.factory().getDriverFacade().listTripRequests().get(0));
        conversation.setMessage("Ich nehme dich mit.");
        TestSupport.factory().getDriverFacade().processActivityResult(TestSupport.host(), Activity.RESULT_OK, 2, conversation, null);
        TestSupport.sync();
    }

    /** Types the stop's name and picks the first suggestion. */
    static void chooseStop(Activity screen, int field, int stop) throws InterruptedException {
        String name = DemoDataBuilder.getStops().get(stop).getName();
        AutoCompleteTextView view = (AutoCompleteTextView) screen.findViewById(field);
        view.setText(name);
        for (int i = 0; i < 100 && (view.getAdapter().getCount() == 0 || !view.getAdapter().getItem(0).toString().equals(name)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        view.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static Calendar calendar(TripRequest request) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(request.departureTime);
        return calendar;
    }
}
