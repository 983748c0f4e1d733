package de.ixtebex.mitfahr.app.android.main.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.ixtebex.mitfahr.app.android.main.R;

/**
 * The settings the app reads at its start: the developer mode and the server URL it then uses.
 */
public class UserSettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
