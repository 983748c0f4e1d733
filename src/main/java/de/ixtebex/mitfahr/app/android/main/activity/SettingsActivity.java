package de.ixtebex.mitfahr.app.android.main.activity;

/**
 * The settings reached from the drawer; they are the same as before the login.
 */
public class SettingsActivity extends UserSettingActivity {
}
