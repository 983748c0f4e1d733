package de.ixtebex.mitfahr.app.android.main;

import org.junit.After;
import org.junit.Before;

/**
 * A test with the replacement server running on the app's port.
 */
public abstract class ServerTest {

    protected TestSupport support;

    @Before
    public void startServer() throws Exception {
        support = new TestSupport();
    }

    @After
    public void stopServer() {
        support.stop();
    }
}
