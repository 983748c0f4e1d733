package de.ixtebex.mitfahr.app.android.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import de.ixtebex.mitfahr.app.android.main.R;

/**
 * The user's profile: the photo and the profile data, each saved by its own fragment.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
