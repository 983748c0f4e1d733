/*
 * Robolectric tests for the screens around signing in: launcher, login, registration with photo,
 * e-mail verification, password reset and change, settings, info and feedback. They run against
 * the test server of `ServerTest`, reached as `support.server`. They read and change the static
 * session and server URL in `AppConstants` and the default shared preferences. Tests that need the
 * server silent or failing stop it and start it again on port 8080.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import de.ixtebex.hoerimit.common.model.RegisteredUser;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.ServerTest;
import de.ixtebex.mitfahr.app.android.main.TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest extends ServerTest {

    @Test
    public void launcherWithoutSessionShowsTheLogin() {
        // With no stored session the launcher starts `LoginActivity` and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedUserThatCannotBeReadAsksForALogin() {
        // Stores a `USER` value the app cannot read, alongside a session id. `init` reloads the
        // preferences, and the launcher must still ask for a login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USER", "{kaputt").putString("SESSIONID", "abc").commit();
        AppConstants.getInstance().init(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityListAnsweredWithAnErrorLeavesTheCityToBeTyped() throws Exception {
        // The regular server must release port 8080 before the failing server can bind to it.
        support.server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        failing.createContext("/", exchange -> {
            // Every path gets a 503 with no body (length -1), so the city list request fails.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            // After the failure the city field gets no adapter, so the city has to be typed.
            assertNull(((AutoCompleteTextView) registration.findViewById(R.id.city)).getAdapter());
        } finally {
            // Restores the regular server even when the assertion fails, so later tests find it on
            // 8080.
            failing.stop(0);
            support.server.start(8080);
        }
    }

    @Test
    public void verifiedUserSignsInAndMainOpens() throws Exception {
        support.registered("anna@example.org", "Anna", false);
        LoginActivity login = signIn("anna@example.org", TestSupport.PASSWORD);
        // A verified user goes straight to `MainActivity`, with the user and session stored in
        // `AppConstants`.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("anna@example.org", AppConstants.currentUser.email);
        assertTrue(AppConstants.getInstance().activeSession());
    }

    @Test
    public void wrongPasswordPutsTheErrorOnTheField() throws Exception {
        support.registered("anna@example.org", "Anna", false);
        LoginActivity login = signIn("anna@example.org", "falsch123");
        // The authentication error is put on the email field, not the password field, and no
        // screen is started.
        assertEquals(login.getString(R.string.error_authentication), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() throws Exception {
        // With the server stopped, any call would fail, so the required-field error shows that the
        // empty password is refused before any request.
        support.server.stop();
        LoginActivity login = signIn("anna@example.org", "");
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.password)).getError().toString());
        support.server.start(8080);
    }

    @Test
    public void registrationWithPhotoThenVerificationCodeUnlocksTheAccount() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        text(registration, R.id.email, "neu@example.org");
        text(registration, R.id.password, TestSupport.PASSWORD);
        text(registration, R.id.passwordRepeat, TestSupport.PASSWORD);
        text(registration, R.id.firstname, "Nina");
        text(registration, R.id.lastname, "Neu");
        text(registration, R.id.city, "Moos");
        text(registration, R.id.birthday, "01.02.1990");
        text(registration, R.id.mobilNumber, "0170 1");
        // Ticks the passenger checkbox as part of the registration data.
        registration.findViewById(R.id.chkPassenger).performClick();
        // Registration needs a photo, supplied through the gallery and crop flow below.
        pickPhoto(registration);
        registration.findViewById(R.id.register_button).performClick();
        ShadowLooper.idleMainLooper();
        // the e-mail check dialog
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The server must hold the new user and a photo under that user's id.
        RegisteredUser user = support.server.findByEmail("neu@example.org");
        assertNotNull(user);
        assertTrue(support.server.photos.containsKey(user.id));
        assertEquals(RegistrationSuccessActivity.class.getName(), Shadows.shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = signIn("neu@example.org", TestSupport.PASSWORD);
        // A user who is not yet verified is sent to the verification screen instead of the main
        // screen.
        Intent verify = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(EmailVerificationActivity.class.getName(), verify.getComponent().getClassName());
        EmailVerificationActivity verification = Robolectric.buildActivity(EmailVerificationActivity.class, verify).setup().get();
        // A null code is typed as an empty string, because `setText` takes the value as is.
        text(verification, R.id.email_verification_code, user.verificationCode == null ? "" : user.verificationCode);
        verification.findViewById(R.id.email_verification_code_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.id, AppConstants.currentUser.id);
    }

    @Test
    public void resetThenChangeOfPasswordSignsTheUserIn() throws Exception {
        support.registered("anna@example.org", "Anna", false);
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        text(reset, R.id.email_password_reset, "anna@example.org");
        reset.findViewById(R.id.password_reset_button_send).performClick();
        ShadowLooper.idleMainLooper();
        // Splits the last mail on " | " (the pipe escaped for the regex) and takes the third
        // field. For "a | b | c" that is "c", used as the link.
        String link = support.server.mails.get(support.server.mails.size() - 1).split(" \\| ")[2];

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Opening the login with the link as a view intent makes it forward to the password change
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, deepLink).setup().get();
        ShadowLooper.idleMainLooper();
        Intent change = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordChangeActivity.class.getName(), change.getComponent().getClassName());

        PasswordChangeActivity changeActivity = Robolectric.buildActivity(PasswordChangeActivity.class, change).setup().get();
        text(changeActivity, R.id.new_password, "neuesPasswort1");
        text(changeActivity, R.id.new_password_repeat, "neuesPasswort1");
        changeActivity.findViewById(R.id.password_change_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(changeActivity).getNextStartedActivity().getComponent().getClassName());
        // Clears the static session so that the following sign-in proves the new password rather
        // than reusing the old session.
        AppConstants.currentUser = null;
        AppConstants.currentSessionId = null;
        signIn("anna@example.org", "neuesPasswort1");
        assertTrue(AppConstants.getInstance().activeSession());
    }

    @Test
    public void developerServerUrlIsUsedAtTheNextStart() {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((android.preference.CheckBoxPreference) settings.findPreference("DEVELOPERMODE")).setChecked(true);
        ((android.preference.EditTextPreference) settings.findPreference("SERVERURL")).setText("http://127.0.0.1:9090");
        AppConstants.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:9090", AppConstants.syncServerUrl);
    }

    @Test
    public void infoDialogShowsTheAppVersion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The info dialog is shown through the menu item, and idling the looper displays it.
        Shadows.shadowOf(login).clickMenuItem(R.id.action_show_info);
        ShadowLooper.idleMainLooper();
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("1.8", ((android.widget.TextView) info.findViewById(R.id.text_info_app_version)).getText().toString());
    }

    @Test
    public void feedbackFromTheLoginReachesTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Shadows.shadowOf(login).clickMenuItem(R.id.action_feedback);
        // The feedback screen is built from the intent the login started, so it gets any extras
        // the login passed.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        text(feedback, R.id.txtFeedback, "Sehr praktisch");
        feedback.findViewById(R.id.btnSend).performClick();
        ShadowLooper.idleMainLooper();
        // The server records the feedback text, and sending finishes the screen.
        assertEquals("Sehr praktisch", support.server.feedback.get(0).getFeedbackText());
        assertTrue(feedback.isFinishing());
    }

    /** Picks a photo from the gallery and plays the crop app, which writes the cropped JPEG. */
    static void pickPhoto(Activity activity) throws Exception {
        activity.findViewById(R.id.from_gallery_button).performClick();
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery's answer is a content URI for an image, delivered as the pick result.
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Handling the pick result starts the crop request, which carries the output URI.
        Intent crop = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Another app can write only through a content URI that the app grants.
        assertEquals("content", output.getScheme());
        // A 16 by 16 blue bitmap stands for the cropped image.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.BLUE);
        // The content URI names a file in the app's pictures folder, which the crop app writes.
        java.io.File file = new java.io.File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Writes it as JPEG at quality 90 to the file the URI names.
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries an empty intent, so the app has to read the image from the file
        // it named.
        Shadows.shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * Types both fields, taps sign in and idles the looper, so the caller can check errors or the
     * next started screen.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.email, email);
        text(login, R.id.password, password);
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /**
     * Throws a `ClassCastException` if the view is not an `EditText`.
     */
    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
