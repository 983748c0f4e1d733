/*
 * Robolectric tests that run the app's feedback, profile-photo and crash-report paths against the
 * server held by the inherited support object, which records what arrives. Each test starts the
 * work and then idles the main looper, so posted results run before the assertions.
 */
package de.ixtebex.mitfahr.app.android.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.ixtebex.hoerimit.common.model.Feedback;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.sync.FeedbackTask;
import de.ixtebex.mitfahr.app.android.main.sync.UploadProfilePictureTask;
import de.ixtebex.mitfahr.app.android.main.util.CustomImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Feedback, the profile photo and crash reports reach the server through the app's own tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest extends ServerTest {


    @Test
    public void feedbackIsStored() {
        Feedback feedback = new Feedback();
        feedback.setEmail("gast@example.org");
        feedback.setFeedbackText("Tolle App");
        // No callback is passed, so the test checks only what the server recorded.
        new FeedbackTask().uploadFeedback(feedback, TestSupport.factory(), null);
        // Running the queued main-thread tasks lets the upload finish before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(1, support.server.feedback.size());
        assertEquals("Tolle App", support.server.feedback.get(0).getFeedbackText());
    }

    @Test
    public void uploadedPhotoIsServedBack() throws Exception {
        AuthenticateResponse session = support.registered("anna@example.org", "Anna", false);
        // Signing in first gives the upload task a session for its request.
        TestSupport.signIn(session);
        // A small solid bitmap keeps the upload tiny. Its exact bytes don't matter, because the
        // test compares what the server stored with what it serves back.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        new UploadProfilePictureTask(RuntimeEnvironment.getApplication(), TestSupport.accounts(), session.user.id).execute(photo);
        ShadowLooper.idleMainLooper();
        assertTrue(support.server.photos.containsKey(session.user.id));

        String url = AppConstants.getInstance().getProfilePhotoDownloadUrl(session.user.id);
        InputStream in = new CustomImageDownloader(RuntimeEnvironment.getApplication()).getStream(url, null);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        in.transferTo(served);
        // A byte-for-byte match shows the download returns the stored photo unchanged.
        assertArrayEquals(support.server.photos.get(session.user.id), served.toByteArray());
    }

    @Test
    public void crashReportReachesTheServer() throws Exception {
        // A silent exception makes ACRA build a report without ending the test.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("Testabsturz"));
        ShadowLooper.idleMainLooper();
        Intent senderIntent = null;
        Intent started;
        // Drains every service start Robolectric recorded and keeps the last one aimed at
        // SenderService.
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(SenderService.class.getName())) {
                senderIntent = started;
            }
        }
        // Robolectric records started services without running them, so the sender service is
        // driven by hand with the captured intent.
        TestSupport.runService(SenderService.class, senderIntent);
        assertEquals(1, support.server.crashReports.size());
        // The stored report must carry the exception's message text.
        assertTrue(support.server.crashReports.values().iterator().next().contains("Testabsturz"));
    }
}
