/*
 * Tests GCM push handling and push-token registration against the replacement server that
 * ServerTest provides through support.server. deliver() sends a RECEIVE broadcast into the app and
 * idles the main looper so a receiver can start a service. It then takes the started
 * GcmIntentService intent and runs it with TestSupport.runService. started() drains the host's
 * queue of started services, so each call consumes every service started so far and a later call
 * sees only newer ones. notifications() reads what the app posted through the shadowed
 * NotificationManager.
 */
package de.ixtebex.mitfahr.app.android.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.hoerimit.common.service.GCMNotificationMessage;
import de.ixtebex.mitfahr.app.android.main.ServerTest;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.MainActivity;
import de.ixtebex.mitfahr.app.android.main.activity.PassengerScreensTest;
import de.ixtebex.mitfahr.app.android.main.activity.Screens;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    private AuthenticateResponse paul;

    @Before
    public void setUp() throws Exception {
        paul = support.registered("paul@example.org", "Paul", false);
    }

    /**
     * The application's shadow records the services the app starts instead of running them.
     */
    private static ShadowApplication host() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Runs the services the app started, as the host does, and returns those of the given class. */
    private static Intent started(Class<?> serviceClass) {
        // The loop empties the whole queue and keeps the last matching intent. It returns null
        // when none matched, which otherMessageTypeIsIgnored relies on.
        Intent intent;
        Intent found = null;
        while ((intent = host().getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(serviceClass.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** A push as GCM delivers it: the payload's JSON under the app's key, handed through the receiver. */
    private static void deliver(String messageType, String payload) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra(GCMNotificationMessage.NOTIFICATION_MESSAGE_KEY, payload);
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        // setPackage restricts the broadcast to receivers in the app itself.
        RuntimeEnvironment.getApplication().sendBroadcast(push.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Idling the main looper delivers the broadcast and lets the receiver start its service.
        ShadowLooper.idleMainLooper();
        Intent service = started(GcmIntentService.class);
        TestSupport.runService(GcmIntentService.class, service);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    @Test
    public void registrationStoresTheTokenAndLogoutRemovesIt() throws Exception {
        MainActivity main = Screens.main(paul);
        // Registration runs in AsyncTaskIntentService, which the host only records, so it is run
        // here before the server's tokens are checked.
        TestSupport.runService(AsyncTaskIntentService.class, started(AsyncTaskIntentService.class));
        assertEquals(1, support.server.gcmTokens.get(paul.user.id).size());

        // The test expects drawer item 6 to log out; idling lets that finish before Paul's token
        // list is checked.
        main.onNavigationDrawerItemSelected(6);
        ShadowLooper.idleMainLooper();
        assertTrue(support.server.gcmTokens.get(paul.user.id).isEmpty());
    }

    @Test
    public void newConversationMessageNotifiesAndSyncsConversations() throws Exception {
        TestSupport.signIn(paul);
        deliver(null, "{\"type\":\"newConversationMessage\",\"message\":\"Dora: Bin gleich da\"}");
        Notification notification = notifications().get(0);
        assertEquals("Neue Nachricht", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dora: Bin gleich da", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("conversation", Shadows.shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("activity"));
        // A conversation message should also start a sync limited to conversations through the
        // "service" extra.
        assertEquals("conversation", started(SyncService.class).getStringExtra("service"));
    }

    @Test
    public void seatRequestNotifiesTheDriverAndSyncs() throws Exception {
        AuthenticateResponse dora = support.registered("dora@example.org", "Dora", true);
        TestSupport.signIn(dora);
        TestSupport.createOffer(1, 4);
        PassengerScreensTest.askForSeat(Screens.main(paul));
        // The server records each push as the recipient's id, a space, then the payload, so
        // everything after the first space is what is delivered.
        String push = support.server.trips.notifications.get(0);
        assertTrue(push.startsWith(dora.user.id + " "));

        // The push is meant for Dora, so she is signed in again after Paul's screen was used.
        TestSupport.signIn(dora);
        deliver(null, push.substring(push.indexOf(' ') + 1));
        Notification notification = notifications().get(0);
        assertEquals("Neue Mitfahranfrage", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(paul.user.name + " fragt nach einem Platz in deiner Fahrt.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Here the sync service starts with no "service" extra.
        assertNull(started(SyncService.class).getStringExtra("service"));
    }

    @Test
    public void newsSyncsAndOpensMain() throws Exception {
        TestSupport.signIn(paul);
        deliver(null, "{\"type\":\"news\",\"message\":\"Neue Haltestellen\"}");
        // A news push gives an ongoing notification whose intent opens MainActivity with the
        // message text.
        assertTrue((notifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent opens = Shadows.shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Neue Haltestellen", opens.getStringExtra("NotificationMessage"));
        assertNull(started(SyncService.class).getStringExtra("service"));
    }

    @Test
    public void otherMessageTypeIsIgnored() throws Exception {
        TestSupport.signIn(paul);
        // "deleted_messages" is not the plain message type, so neither a notification nor a sync
        // service is expected.
        deliver("deleted_messages", "{\"type\":\"news\",\"message\":\"x\"}");
        assertTrue(notifications().isEmpty());
        assertNull(started(SyncService.class));
    }
}
