/*
 * Abstract base activity that builds its content fragments once in onCreate and swaps them into
 * the container when the navigation drawer reports a selection. A subclass calls onCreate(Bundle,
 * int) with a layout that holds the drawer fragment and drawer_layout. onStart then re-applies the
 * drawer's current position, so the matching fragment is shown. Positions 1, 2 and 6 launch
 * profile, settings or the subclass's logout instead of a fragment, and profile and settings first
 * move the drawer back to position 0.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.FeedbackFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.HomeFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.NavigationDrawerFragment;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.WebViewFragment;

public abstract class BaseNavigationDrawerActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Title read from the activity at creation; restoreActionBar puts it back on the action bar.
     */
    private CharSequence mTitle;
    private HomeFragment homeFragment;
    private FeedbackFragment feedbackFragment;
    private WebViewFragment helpFragment;
    private WebViewFragment termsAndConditionsFragment;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Subclasses call this overload instead of the standard onCreate. If the layout lacks a
     * navigation_drawer fragment, findFragmentById returns null and the setUp call below throws a
     * NullPointerException.
     */
    protected void onCreate(Bundle savedInstanceState, int rootLayoutResourceId) {
        super.onCreate(savedInstanceState);
        setContentView(rootLayoutResourceId);
        mTitle = getTitle();
        homeFragment = new HomeFragment();

        // Help and terms are two instances of the same fragment class; only their arguments
        // bundles differ, under the keys resTitleId and url.
        helpFragment = new WebViewFragment();
        Bundle helpFragmentBundle = new Bundle();
        helpFragmentBundle.putInt("resTitleId", R.string.help_title);
        helpFragmentBundle.putString("url", getString(R.string.help_url));
        helpFragment.setArguments(helpFragmentBundle);

        termsAndConditionsFragment = new WebViewFragment();
        Bundle termsAndConditionsFragmentBundle = new Bundle();
        termsAndConditionsFragmentBundle.putInt("resTitleId", R.string.terms_and_conditions_title);
        termsAndConditionsFragmentBundle.putString("url", getString(R.string.terms_and_conditions_url));
        termsAndConditionsFragment.setArguments(termsAndConditionsFragmentBundle);

        feedbackFragment = new FeedbackFragment();
        // When feedback finishes, the drawer moves back to position 0 and a long toast confirms
        // it.
        feedbackFragment.setOnFinishListener(new FeedbackFragment.OnFinishListener() {
            @Override
            public void onFinish() {
                selectNavigationItem(0);
                Toast.makeText(getApplicationContext(), R.string.feedback_toast_text, Toast.LENGTH_LONG).show();
            }
        });

        // The drawer fragment is declared in the layout, so it is looked up here rather than
        // created.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-applying the stored position on every start keeps the container in step with the
        // drawer; getCurrentSelectedNavigationItem falls back to 0 when there is no drawer.
        selectNavigationItem(getCurrentSelectedNavigationItem());
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        // Only positions 0, 3, 4 and 5 set a fragment. Positions 1, 2 and 6, and any unknown
        // position, leave it null, so the container keeps its current content.
        switch (position) {
            case 0:
                fragment = homeFragment;
                break;
            case 1:
                openProfile();
                break;
            case 2:
                openSettings();
                break;
            case 3:
                fragment = feedbackFragment;
                break;
            case 4:
                fragment = helpFragment;
                break;
            case 5:
                fragment = termsAndConditionsFragment;
                break;
            case 6:
                logout();
                break;

        }
        if (fragment != null) {
            replaceFragment(fragment);
        }
    }

    /**
     * The drawer is reset to home before the profile screen starts, so it is not left on the
     * profile entry.
     */
    public void openProfile() {
        selectNavigationItem(0);

        Intent intent = new Intent(this, ProfileActivity.class);
        startActivityForResult(intent, 3);

    }

    public void openSettings() {
        selectNavigationItem(0);

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    public boolean isDrawerOpen() {
        return mNavigationDrawerFragment.isDrawerOpen();
    }

    /**
     * Position 1 is always redirected to 0, so the drawer never rests on the profile entry. With
     * no drawer fragment, nothing happens.
     */
    public void selectNavigationItem(int position) {
        if (mNavigationDrawerFragment != null) {
            if (position == 1) {
                mNavigationDrawerFragment.selectItem(0);
            } else {
                mNavigationDrawerFragment.selectItem(position);
            }
        }
    }

    public int getCurrentSelectedNavigationItem() {
        return mNavigationDrawerFragment == null ? 0 : mNavigationDrawerFragment.getCurrentSelectedPosition();
    }

    /**
     * Returns the drawer to home, then has the drawer refresh its profile image.
     */
    public void updateProfileImage() {
        selectNavigationItem(0);
        mNavigationDrawerFragment.updateProfileImage();
    }

    /**
     * replace removes whatever fragment is in the container; commit schedules the transaction
     * rather than running it at once.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected abstract void logout();

}
