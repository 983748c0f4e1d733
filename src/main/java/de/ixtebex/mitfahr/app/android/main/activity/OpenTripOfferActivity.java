package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.mitfahr.app.android.main.activity.fragment.OpenTripOfferFragment;

/**
 * An open offer a passenger can ask a seat on, held by TripRequestConversation.
 */
public class OpenTripOfferActivity extends FragmentHostActivity {

    public OpenTripOfferActivity() {
        super(OpenTripOfferFragment.class);
    }
}
