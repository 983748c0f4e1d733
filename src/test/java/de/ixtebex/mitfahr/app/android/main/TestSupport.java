package de.ixtebex.mitfahr.app.android.main;

import static org.junit.Assert.assertTrue;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.ixtebex.fahrmit.server.ReplacementServer;
import de.ixtebex.hoerimit.common.model.RegisteredUser;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.hoerimit.common.service.EmailVerificationRequest;
import de.ixtebex.hoerimit.common.service.RegistrationRequest;
import de.ixtebex.hoerimit.common.service.RegistrationResult;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.dao.DatabaseHelper;
import de.ixtebex.mitfahr.app.android.main.restapi.UserAccountServiceAPI;
import de.ixtebex.mitfahr.app.android.main.service.SyncService;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;

import android.app.Activity;

import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.conversation.NewRegularTripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the replacement server on the app's port and plays the parts of the users and the host.
 */
public class TestSupport {

    public static final String PASSWORD = "geheim123";

    public final ReplacementServer server = new ReplacementServer();

    public TestSupport() throws Exception {
        AppConstants.currentUser = null;
        AppConstants.currentSessionId = null;
        // The app's task queue is static and outlives a test in the same sandbox.
        AppConstants.getTaskQueue().clear();
        // Background tasks run at once on the calling thread; their results are posted to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots in a static cache, which would still name the folders of
        // an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server.start(ReplacementServer.DEFAULT_PORT);
    }

    public void stop() {
        server.stop();
    }

    public static DAOFactory factory() {
        return DAOFactory.getInstance(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class));
    }

    public static UserAccountServiceAPI accounts() {
        return ServiceGenerator.createService(UserAccountServiceAPI.class);
    }

    /** Registers a user through the app's service and returns the id, not yet verified. */
    public RegisteredUser register(String email, String firstName, boolean driver) throws Exception {
        RegistrationRequest request = new RegistrationRequest();
        request.user = new RegisteredUser();
        request.user.email = email;
        request.user.firstName = firstName;
        request.user.lastName = "Muster";
        request.user.city = "Moos";
        request.user.birthday = new Date(0);
        request.user.mobilNumber = "0170 1234567";
        request.user.passenger = true;
        request.user.driver = driver;
        request.user.carRegistrationNumber = driver ? "KN-AB 123" : null;
        request.password = PASSWORD;
        request.passwordRepeat = PASSWORD;
        RegistrationResult result = accounts().register(request).execute().body();
        assertTrue(result.ok);
        return server.users.get(result.userId);
    }

    /** Registers and verifies a user; the answer carries the user and a session. */
    public AuthenticateResponse registered(String email, String firstName, boolean driver) throws Exception {
        RegisteredUser user = register(email, firstName, driver);
        EmailVerificationRequest request = new EmailVerificationRequest();
        request.email = email;
        request.verificationCode = user.verificationCode;
        request.passwordCheckSum = PASSWORD;
        return accounts().verifyEmail(user.id, request).execute().body();
    }

    /** Makes the user the app's signed-in user, as a login does. */
    public static void signIn(AuthenticateResponse session) {
        AppConstants.getInstance().startUserSession(session.user, session.sessionId);
    }

    /** Fills the new-trip form with two of the server's stops and tomorrow's date. */
    public static void fillNewTrip(int departure, int destination, String message) {
        NewTripConversation newTrip = NewTripConversation.getInstance();
        newTrip.setDeparture(DemoDataBuilder.getStops().get(departure));
        newTrip.setDestination(DemoDataBuilder.getStops().get(destination));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        newTrip.setDepartureDateCal(tomorrow);
        newTrip.setDepartureTimeCal(tomorrow);
        newTrip.setMessage(message);
    }

    /** A new request of the signed-in passenger, as the dashboard makes it from the new-trip screen's result. */
    public static void createRequest(int departure, int destination) throws Exception {
        fillNewTrip(departure, destination, "Wer nimmt mich mit?");
        factory().getPassengerFacade().processActivityResult(host(), Activity.RESULT_OK, AppConstants.SELECT_NEW_TRIP_REQUEST,
                TripRequestConversation.getInstance(), RegularTripRequestConversation.getInstance());
        sync();
    }

    /** A new offer of the signed-in driver, as the dashboard makes it from the new-offer screen's result. */
    public static void createOffer(int departure, int destination) throws Exception {
        fillNewTrip(departure, destination, "Ich fahre.");
        factory().getDriverFacade().processActivityResult(host(), Activity.RESULT_OK, AppConstants.SELECT_NEW_OFFER, TripOfferConversation.getInstance(), null);
        sync();
    }

    /** A new regular offer of the signed-in driver on the given weekday, valid for three weeks. */
    public static void createRegularOffer(int departure, int destination, RegularTripOfferTemplate.Weekday weekday) throws Exception {
        NewRegularTripOfferConversation regular = NewRegularTripOfferConversation.getInstance();
        regular.reset();
        regular.setDeparture(DemoDataBuilder.getStops().get(departure));
        regular.setDestination(DemoDataBuilder.getStops().get(destination));
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 1);
        regular.setValidFromCal(from);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 21);
        regular.setValidToCal(to);
        regular.setDepartureTimeCal((Calendar) from.clone());
        HashMap<RegularTripOfferTemplate.Weekday, Boolean> weekdays = new HashMap<>();
        weekdays.put(weekday, true);
        regular.setWeekdaysMap(weekdays);
        regular.setMessage("Jede Woche");
        factory().getDriverFacade().processActivityResult(host(), Activity.RESULT_OK, AppConstants.SELECT_NEW_OFFER, TripOfferConversation.getInstance(),
                new Intent().putExtra(Intent.EXTRA_TEXT, "regular"));
        sync();
    }

    public static BaseActivity host() {
        return Robolectric.buildActivity(BaseActivity.class).create().get();
    }

    /** Runs a full sync as the host runs SyncService, and returns its broadcast result. */
    public static int sync() throws Exception {
        return runService(SyncService.class, new Intent());
    }

    public static int runService(Class<? extends IntentService> serviceClass, Intent intent) throws Exception {
        IntentService service = Robolectric.buildIntentService(serviceClass, intent).create().get();
        Method onHandleIntent = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        ShadowLooper.idleMainLooper();
        Intent broadcast = null;
        for (Intent sent : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SyncService.ACTION_SYNC.equals(sent.getAction())) {
                broadcast = sent;
            }
        }
        return broadcast == null ? 0 : broadcast.getIntExtra(SyncService.RESULT, 0);
    }
}
