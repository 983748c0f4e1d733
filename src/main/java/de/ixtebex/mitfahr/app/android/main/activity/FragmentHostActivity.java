package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import de.ixtebex.mitfahr.app.android.main.R;

/**
 * A screen that shows one fragment and closes on home/up. The fragment is added once; after a
 * recreation the fragment manager restores it.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    private final Class<? extends Fragment> fragmentClass;

    protected FragmentHostActivity(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            try {
                Fragment fragment = fragmentClass.newInstance();
                onFragmentCreated(fragment);
                getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Called before the new fragment is added.
     */
    protected void onFragmentCreated(Fragment fragment) {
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
