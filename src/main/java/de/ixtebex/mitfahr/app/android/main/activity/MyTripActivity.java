package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.mitfahr.app.android.main.activity.fragment.MyTripFragment;

/**
 * The passenger's confirmed trip, held by MyTripConversation.
 */
public class MyTripActivity extends FragmentHostActivity {

    public MyTripActivity() {
        super(MyTripFragment.class);
    }
}
