package de.ixtebex.mitfahr.app.android.main;

import static org.junit.Assert.assertTrue;

import android.app.IntentService;
import android.content.Intent;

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

import java.lang.reflect.Method;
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
        // Background tasks run at once on the calling thread; their results are posted to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
