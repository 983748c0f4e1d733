package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.mitfahr.app.android.main.activity.fragment.MyTripOfferFragment;

/**
 * The driver's offer with its requests and passengers, held by TripOfferConversation.
 */
public class MyTripOfferActivity extends FragmentHostActivity {

    public MyTripOfferActivity() {
        super(MyTripOfferFragment.class);
    }
}
