package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.mitfahr.app.android.main.activity.fragment.OpenTripRequestFragment;

/**
 * An open request a driver can offer a ride for, held by TripOfferConversation.
 */
public class OpenTripRequestActivity extends FragmentHostActivity {

    public OpenTripRequestActivity() {
        super(OpenTripRequestFragment.class);
    }
}
