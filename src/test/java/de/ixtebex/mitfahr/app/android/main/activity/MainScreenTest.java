/*
 * Checks the main screen and the screens it leads to for the two users of TwoUsersTest: dashboard
 * rows, the open-offers footer, the navigation drawer, the profile screen, logout, an expired
 * session and a server that demands a newer app. Data is seeded with TestSupport, and screens are
 * built with Robolectric and the Screens helpers. Effects are read back from the replacement
 * server's maps and from AppConstants. Background tasks run on the calling thread but deliver
 * their results through the main looper, so most steps idle that looper before asserting.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.TestSupport;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.FeedbackFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.HomeFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.WebViewFragment;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.service.AsyncTaskIntentService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TwoUsersTest {

    /**
     * Reads the adapter's item types row by row, so a test can ask which kinds of rows are present
     * without depending on their positions.
     */
    private static List<ListItem.ItemType> dashboard(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        List<ListItem.ItemType> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((ListItem) list.getAdapter().getItem(i)).getType());
        }
        return types;
    }

    @Test
    public void dashboardListsOwnAndOpenTrips() throws Exception {
        TestSupport.signIn(paul);
        // Both trips are on the server before either dashboard is built, so each user sees the
        // other's trip as open.
        TestSupport.createRequest(0, 3);
        TestSupport.signIn(dora);
        TestSupport.createOffer(1, 4);

        MainActivity main = Screens.main(dora);
        List<ListItem.ItemType> types = dashboard(main);
        assertTrue(types.contains(ListItem.ItemType.openTripOfferOffer));
        assertTrue(types.contains(ListItem.ItemType.openTripRequest));

        ShadowLooper.idleMainLooper();
        // Idling first lets the options menu be created, so the share item and its provider can be
        // looked up.
        assertTrue(Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.action_share).getActionProvider() instanceof android.widget.ShareActionProvider);

        main = Screens.main(paul);
        types = dashboard(main);
        assertTrue(types.contains(ListItem.ItemType.tripRequest));
        assertTrue(types.contains(ListItem.ItemType.openTripOffer));
    }

    @Test
    public void footerOpensAllOpenOffers() throws Exception {
        TestSupport.signIn(dora);
        // Four offers, from stops 0 to 3 each to stop 5; the footer's screen must list all four.
        for (int i = 0; i < 4; i++) {
            TestSupport.createOffer(i, 5);
        }
        MainActivity main = Screens.main(paul);
        Screens.row(Screens.dashboard(main), ListItem.ItemType.listFooter).findViewById(R.id.button).performClick();
        ShowOpenTripOffersActivity all = Screens.opened(main, ShowOpenTripOffersActivity.class);
        assertEquals(4, ((ListView) all.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = Screens.main(paul);
        assertTrue(current(main) instanceof HomeFragment);
        // Drawer entries 1 and 2 start other activities, while entries 3 to 5 swap the fragment
        // shown in the container.
        main.onNavigationDrawerItemSelected(1);
        assertEquals(ProfileActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationDrawerItemSelected(2);
        assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationDrawerItemSelected(3);
        assertTrue(current(main) instanceof FeedbackFragment);
        main.onNavigationDrawerItemSelected(4);
        assertTrue(shownPage(main).contains("<h1>Hilfe</h1>"));
        main.onNavigationDrawerItemSelected(5);
        assertTrue(shownPage(main).contains("<h1>Allgemeine Geschäftsbedingungen</h1>"));
        // The terms page also sets its own title in the action bar.
        assertEquals(main.getString(R.string.terms_and_conditions_title), main.getActionBar().getTitle());
    }

    /** Fetches the page that the web view of the drawer entry loaded. */
    private static String shownPage(MainActivity main) throws Exception {
        WebView webView = (WebView) ((WebViewFragment) current(main)).getView();
        // The web view's last URL is fetched over a real HTTP connection, so the page must be
        // served with status 200 and a UTF-8 HTML content type.
        HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html; charset=UTF-8", page.getContentType());
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Fragment current(MainActivity main) {
        // Idling and running the pending transactions puts a fragment swap requested by the drawer
        // in place before the container is read.
        ShadowLooper.idleMainLooper();
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void profileUpdateReachesServerAndStoredUser() throws Exception {
        TestSupport.signIn(paul);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.city)).setText("Iznang");
        ((EditText) profile.findViewById(R.id.mobilNumber)).setText("0171 999");
        profile.findViewById(R.id.save_profile).performClick();
        ShadowLooper.idleMainLooper();
        // The new city must reach both the server's copy of the user and the app's signed-in user.
        assertEquals("Iznang", support.server.users.get(paul.user.id).city);
        assertEquals("Iznang", AppConstants.currentUser.city);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileUpdateAnsweredAfterTheScreenClosedStillUpdatesTheStoredUser() throws Exception {
        TestSupport.signIn(paul);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        ((EditText) profile.get().findViewById(R.id.city)).setText("Iznang");
        profile.get().findViewById(R.id.save_profile).performClick();
        // The screen is destroyed before the looper delivers the posted result, so the stored user
        // must be updated even with no screen left.
        profile.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("Iznang", AppConstants.currentUser.city);
    }

    @Test
    public void newProfilePhotoIsUploadedOnASecondTryAfterAFailedOne() throws Exception {
        TestSupport.signIn(paul);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        SignInScreensTest.pickPhoto(profile);
        // With the server stopped the upload fails and the error toast must show; the second tap,
        // after the restart, must succeed with the same picked photo.
        support.server.stop();
        profile.findViewById(R.id.save_picture_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(profile.getString(R.string.profile_toast_text_error), ShadowToast.getTextOfLatestToast());
        support.server.start(8080);
        profile.findViewById(R.id.save_picture_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(support.server.photos.containsKey(paul.user.id));
    }

    @Test
    public void pictureWithoutCropAppOrAfterTheScreenWasRecreatedLeavesTheProfileAsItIs() throws Exception {
        TestSupport.signIn(paul);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        profile.findViewById(R.id.from_gallery_button).performClick();
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        // With activity checking on, starting an intent that no activity handles fails, so the
        // crop step is unavailable and the toast appears.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals("Sorry - your device doesn't support the crop action!", ShadowToast.getTextOfLatestToast());

        // Checking is turned off again so the crop intent is recorded and can be answered later.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        profile.findViewById(R.id.from_gallery_button).performClick();
        pick = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop result arrives at a recreated screen that never saw the pick, and the save
        // button must stay disabled.
        profile = controller.recreate().get();
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertFalse(profile.findViewById(R.id.save_picture_button).isEnabled());
    }

    @Test
    public void logoutSignsOutAndReturnsToLogin() throws Exception {
        MainActivity main = Screens.main(paul);
        // Drawer entry 6 logs out; the server must drop Paul's session and the app must end its
        // own.
        main.onNavigationDrawerItemSelected(6);
        ShadowLooper.idleMainLooper();
        assertFalse(support.server.sessions.containsKey(paul.sessionId));
        assertFalse(AppConstants.getInstance().activeSession());
        Intent next;
        String opened = null;
        // Drains every started activity and keeps the last, since others may start before the
        // login screen.
        while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            opened = next.getComponent().getClassName();
        }
        assertEquals(LoginActivity.class.getName(), opened);
    }

    @Test
    public void unauthorizedSyncReturnsToLoginWithMessage() throws Exception {
        MainActivity main = Screens.main(paul);
        // Clearing all server sessions makes the next sync come back unauthorized; the main screen
        // must then open login with the expiry message and end the local session.
        support.server.sessions.clear();
        assertEquals(AppConstants.UNAUTHORIZED, TestSupport.sync());
        ShadowLooper.idleMainLooper();
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(main.getString(R.string.error_session_expired), login.getStringExtra("message"));
        assertFalse(AppConstants.getInstance().activeSession());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // A minimum version one above the app's own version code must make the main screen show
        // the update dialog on start.
        support.server.minCompatibleVersion = AppConstants.packageVersionCode + 1;
        Screens.main(paul);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppConstants.getInstance().isUpdatePackageNeeded());
    }
}
