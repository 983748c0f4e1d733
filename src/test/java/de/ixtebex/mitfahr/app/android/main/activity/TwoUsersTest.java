package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.ServerTest;

import org.junit.Before;

/**
 * Screen tests with the replacement server running and two registered users: Dora drives, Paul
 * rides along.
 */
public abstract class TwoUsersTest extends ServerTest {

    protected AuthenticateResponse dora;
    protected AuthenticateResponse paul;

    @Before
    public void registerUsers() throws Exception {
        dora = support.registered("dora@example.org", "Dora", true);
        paul = support.registered("paul@example.org", "Paul", false);
    }
}
