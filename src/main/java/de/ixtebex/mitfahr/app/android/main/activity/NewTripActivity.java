package de.ixtebex.mitfahr.app.android.main.activity;

import android.os.Bundle;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.NewTripFragment;

/**
 * A new trip request; the request is taken from NewTripConversation when this screen ends with
 * RESULT_OK.
 */
public class NewTripActivity extends FragmentHostActivity {

    public NewTripActivity() {
        super(NewTripFragment.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_new_trip_title);
    }
}
