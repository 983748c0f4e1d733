/*
 * Exercises the driver's side for Dora, with Paul as the passenger, both taken from TwoUsersTest,
 * and checks each outcome on the replacement server and in Paul's synced view. Screen tests open
 * MainActivity, tap dashboard rows and buttons, confirm dialogs and hand results back through the
 * Screens helpers. Other tests set up state directly with TestSupport.createOffer,
 * createRegularOffer and the conversation singletons. passengerView signs Paul in and syncs, so
 * any check through it must come after Dora's work has been synced.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.CheckBox;
import android.widget.EditText;

import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.conversation.NewRegularTripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DriverScreensTest extends TwoUsersTest {

    /** Opens the new-offer screen from the dashboard and picks the route. */
    private NewOfferActivity newOffer(MainActivity main) throws Exception {
        // The offer button is taken from the row right after the first action row, so the
        // dashboard's order of action rows decides which screen opens.
        int offerAction = Screens.position(Screens.dashboard(main), ListItem.ItemType.action) + 1;
        Screens.dashboard(main).getAdapter().getView(offerAction, null, Screens.dashboard(main)).findViewById(R.id.button).performClick();
        NewOfferActivity newOffer = Screens.opened(main, NewOfferActivity.class);
        // Stops 1 and 4, the same pair that TestSupport.createOffer is given in the tests below.
        PassengerScreensTest.chooseStop(newOffer, R.id.txtDeparture, 1);
        PassengerScreensTest.chooseStop(newOffer, R.id.txtDestination, 4);
        return newOffer;
    }

    /**
     * Sending, confirming and handing the result back to the dashboard are all needed before the
     * server holds the offer.
     */
    private void send(MainActivity main, NewOfferActivity newOffer) throws Exception {
        newOffer.findViewById(R.id.btnSend).performClick();
        Screens.confirm();
        Screens.handBack(main, newOffer);
    }

    private static void selectRegularTab(NewOfferActivity newOffer) {
        ActionBar actionBar = newOffer.getActionBar();
        // The regular form is reached through the action bar's tab; idling the looper lets the
        // switch take effect before its fields are read.
        actionBar.selectTab(actionBar.getTabAt(NewOfferActivity.REGULAR_TAB_POSITION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Leaves Paul signed in; a caller that needs Dora again must sign her back in.
     */
    private static PassengerFacade passengerView(AuthenticateResponse passenger) throws Exception {
        TestSupport.signIn(passenger);
        TestSupport.sync();
        return TestSupport.factory().getPassengerFacade();
    }

    @Test
    public void onceOfferShowsAsOpenOfferToPassengers() throws Exception {
        MainActivity main = Screens.main(dora);
        NewOfferActivity newOffer = newOffer(main);
        send(main, newOffer);
        // Each test starts a new server, so exactly one stored offer means this send produced it.
        assertEquals(1, support.server.trips.offers.size());
        assertEquals(1, passengerView(paul).listOpenTripOffers().size());
    }

    @Test
    public void regularOfferShowsAsOpenRegularOfferToPassengers() throws Exception {
        MainActivity main = Screens.main(dora);
        NewOfferActivity newOffer = newOffer(main);
        selectRegularTab(newOffer);
        ((CheckBox) newOffer.findViewById(R.id.frCheckBox)).setChecked(true);
        send(main, newOffer);
        // The server holds just this one template, so the first value is the offer sent above.
        RegularTripOfferTemplate stored = support.server.trips.templates.values().iterator().next();
        assertTrue(stored.weekdays.contains(RegularTripOfferTemplate.Weekday.Friday));
        assertEquals(1, passengerView(paul).listOpenRegularTripOffers().size());
    }

    @Test
    public void regularOfferWithoutWeekdayIsRefused() throws Exception {
        MainActivity main = Screens.main(dora);
        NewOfferActivity newOffer = newOffer(main);
        selectRegularTab(newOffer);
        // All seven weekday boxes are cleared; with none left the send button must stay disabled.
        for (int id : new int[]{R.id.moCheckBox, R.id.diCheckBox, R.id.miCheckBox, R.id.doCheckBox, R.id.frCheckBox, R.id.saCheckBox, R.id.soCheckBox}) {
            ((CheckBox) newOffer.findViewById(id)).setChecked(false);
        }
        assertFalse(newOffer.findViewById(R.id.btnSend).isEnabled());
    }

    @Test
    public void regularOfferKeepsItsEndDateWhenTheScreenComesBack() throws Exception {
        TestSupport.signIn(dora);
        // Built directly rather than from the dashboard, so Dora has to be signed in first.
        ActivityController<NewOfferActivity> newOffer = Robolectric.buildActivity(NewOfferActivity.class).setup();
        selectRegularTab(newOffer.get());
        // The end date the regular tab sets when first shown; the lifecycle round trip below must
        // not replace it.
        long end = NewRegularTripOfferConversation.getInstance().getValidToCal().getTimeInMillis();
        // Pauses, stops and brings the screen back without recreating it, the path taken when the
        // user returns to it.
        newOffer.pause().stop().restart().start().resume();
        assertEquals(end, NewRegularTripOfferConversation.getInstance().getValidToCal().getTimeInMillis());
    }

    @Test
    public void regularOfferOnlyOnTheLastDayOfAShortRangeIsValid() {
        NewRegularTripOfferConversation regular = NewRegularTripOfferConversation.getInstance();
        regular.reset();
        regular.setDeparture(DemoDataBuilder.getStops().get(1));
        regular.setDestination(DemoDataBuilder.getStops().get(4));
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 1);
        from.set(Calendar.HOUR_OF_DAY, 15);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 2);
        // The end's hour lies below the start's, so the last day is shorter than a full day from
        // the start time; the range still has to count that day.
        to.set(Calendar.HOUR_OF_DAY, 9);
        regular.setValidFromCal(from);
        regular.setValidToCal(to);
        HashMap<RegularTripOfferTemplate.Weekday, Boolean> weekdays = new HashMap<>();
        for (RegularTripOfferTemplate.Weekday day : RegularTripOfferTemplate.Weekday.values()) {
            weekdays.put(day, false);
        }
        // Calendar counts from Sunday (1), the weekdays from Monday.
        weekdays.put(RegularTripOfferTemplate.Weekday.values()[(to.get(Calendar.DAY_OF_WEEK) + 5) % 7], true);
        regular.setWeekdaysMap(weekdays);
        // Only the end's weekday is ticked, so validity depends on that last day lying inside the
        // range.
        assertTrue(regular.isValid());
    }

    @Test
    public void acceptingARequestConfirmsThePassengerOnBothSides() throws Exception {
        TestSupport.signIn(dora);
        TestSupport.createOffer(1, 4);
        TestSupport.signIn(paul);
        TestSupport.sync();
        // Paul's seat request has to be on the server before Dora's dashboard is built, so her
        // offer screen lists it.
        requestSeatAsPaul();

        MainActivity main = Screens.main(dora);
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.openTripOfferOffer);
        MyTripOfferActivity myOffer = Screens.opened(main, MyTripOfferActivity.class);
        // A tap collapses the request and a second one expands it again.
        Screens.tap(Screens.list(myOffer), ListItem.ItemType.openTripOfferTripRequest);
        // After the first tap the request row is collapsed and shows no yes button.
        assertNull(Screens.row(Screens.list(myOffer), ListItem.ItemType.openTripOfferTripRequest).findViewById(R.id.btnYes));
        Screens.tap(Screens.list(myOffer), ListItem.ItemType.openTripOfferTripRequest);
        Screens.row(Screens.list(myOffer), ListItem.ItemType.openTripOfferTripRequest).findViewById(R.id.btnYes).performClick();
        // Idling lets the confirmation dialog appear before its message field is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).setText("Steig ein!");
        Screens.confirm();
        Screens.handBack(main, myOffer);
        assertEquals(1, TestSupport.factory().getDriverFacade().listMyAcceptedOffers().size());
        // The server's only offer must now list Paul as its first passenger.
        assertEquals(paul.user.id, support.server.trips.offers.values().iterator().next().passengers.get(0).id);

        List<TripOffer> trips = passengerView(paul).listMyTrips();
        // Paul's own trip list, pulled by a fresh sync, names Dora as the driver.
        assertEquals(dora.user.id, trips.get(0).driver.id);
    }

    @Test
    public void deletedOffersDisappearForPassengers() throws Exception {
        TestSupport.signIn(dora);
        TestSupport.createOffer(1, 4);
        // Dora now has one single and one regular offer, each deleted through its own screen
        // below.
        TestSupport.createRegularOffer(2, 5, RegularTripOfferTemplate.Weekday.Monday);

        MainActivity main = Screens.main(dora);
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.openTripOfferOffer);
        MyTripOfferActivity myOffer = Screens.opened(main, MyTripOfferActivity.class);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(myOffer).clickMenuItem(R.id.action_delete_trip_offer);
        Screens.confirm();
        // Consumes the activity started after the deletion, so the next started activity checked
        // is the one the following tap opens.
        Shadows.shadowOf(main).getNextStartedActivity();
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.regularOffer);
        MyRegularTripOfferActivity myRegular = Screens.opened(main, MyRegularTripOfferActivity.class);
        Shadows.shadowOf(myRegular).clickMenuItem(R.id.action_delete_regular_trip_offer);
        Screens.confirm();
        assertTrue(myRegular.isFinishing());
        // The deletions reach the server through this sync; Paul's view is pulled only after it.
        TestSupport.sync();

        PassengerFacade passenger = passengerView(paul);
        assertTrue(passenger.listOpenTripOffers().isEmpty());
        assertTrue(passenger.listOpenRegularTripOffers().isEmpty());
    }

    @Test
    public void rideOfferedToAnOpenRequestReachesThePassenger() throws Exception {
        TestSupport.signIn(paul);
        // Paul's request from stop 0 to stop 3 is synced to the server before Dora's dashboard is
        // built.
        TestSupport.createRequest(0, 3);

        MainActivity main = Screens.main(dora);
        Screens.tap(Screens.dashboard(main), ListItem.ItemType.openTripRequest);
        OpenTripRequestActivity openRequest = Screens.opened(main, OpenTripRequestActivity.class);
        // Dora offers a ride straight from the open request's row.
        Screens.row(Screens.list(openRequest), ListItem.ItemType.openTripRequest).findViewById(R.id.btnYes).performClick();
        Screens.confirm();
        Screens.handBack(main, openRequest);

        PassengerFacade passenger = passengerView(paul);
        TripRequest request = passenger.listMyTripRequests().get(0);
        // Paul sees an offer on his request whose driver is Dora.
        assertEquals(dora.user.id, passenger.listOffersForTripRequest(request).get(0).driver.id);
    }

    /**
     * Paul asks for a seat in his first open offer through the facade with the
     * SELECT_OPEN_TRIP_OFFER code, then syncs so Dora's side can download the request.
     */
    private void requestSeatAsPaul() throws Exception {
        de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation conversation =
                de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation.getInstance();
        conversation.reset();
        conversation.setAcceptedOffer(TestSupport.factory().getPassengerFacade().listOpenTripOffers().get(0));
        conversation.setMessage("Hast du Platz?");
        TestSupport.factory().getPassengerFacade().processActivityResult(TestSupport.host(), android.app.Activity.RESULT_OK, AppConstants.SELECT_OPEN_TRIP_OFFER, conversation,
                de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation.getInstance());
        TestSupport.sync();
    }
}
