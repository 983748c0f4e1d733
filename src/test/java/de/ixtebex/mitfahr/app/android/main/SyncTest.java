/*
 * Runs a full sync against the replacement server that each test starts. A freshly registered,
 * signed-in user gets the stop table and a sync timestamp and no update demand, while a session id
 * the server does not know yields the unauthorized result.
 */
package de.ixtebex.mitfahr.app.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTest {


    @Test
    public void syncFillsTheTablesOfASignedInUser() throws Exception {
        TestSupport.signIn(support.registered("anna@example.org", "Anna", false));
        // TestSupport.sync returns 0 when no sync broadcast was sent, so -1 means a broadcast
        // arrived carrying this value.
        assertEquals(-1, TestSupport.sync());
        DAOFactory factory = TestSupport.factory();
        assertEquals(9, factory.getStopDAO().getCount());
        assertTrue(factory.getSyncInfoDAO().findLastSync("StopDoc").servertime > 0);
        assertFalse(AppConstants.getInstance().isUpdatePackageNeeded());
    }

    @Test
    public void wrongSessionEndsInUnauthorizedResult() throws Exception {
        AuthenticateResponse session = support.registered("anna@example.org", "Anna", false);
        // Only the app's copy gets the unknown id; the server still holds the real session.
        session.sessionId = "no-such-session";
        TestSupport.signIn(session);
        assertEquals(AppConstants.UNAUTHORIZED, TestSupport.sync());
    }
}
