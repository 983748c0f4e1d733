package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.mitfahr.app.android.main.activity.fragment.OpenRegularTripOfferFragment;

/**
 * An open regular offer; the passenger picks one of its dates and asks for it.
 */
public class OpenRegularTripOfferActivity extends FragmentHostActivity {

    public OpenRegularTripOfferActivity() {
        super(OpenRegularTripOfferFragment.class);
    }
}
