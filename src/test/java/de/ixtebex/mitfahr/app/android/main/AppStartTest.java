/*
 * A Robolectric test checking that the app starts with its own Application class, and that startup
 * fills AppConstants with the server URL and version code expected in the test build.
 */
package de.ixtebex.mitfahr.app.android.main;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import de.ixtebex.fahrmit.android.main.FahrmitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsServerUrlFromResource() {
        assertEquals(FahrmitApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("http://localhost:8080", AppConstants.syncServerUrl);
        assertEquals(18, AppConstants.packageVersionCode);
    }
}
