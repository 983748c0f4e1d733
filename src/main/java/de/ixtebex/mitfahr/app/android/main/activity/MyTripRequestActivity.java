package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.mitfahr.app.android.main.activity.fragment.MyTripRequestFragment;

/**
 * The passenger's request with the offers made to it, held by TripRequestConversation.
 */
public class MyTripRequestActivity extends FragmentHostActivity {

    public MyTripRequestActivity() {
        super(MyTripRequestFragment.class);
    }
}
