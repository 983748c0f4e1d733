package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.Fragment;
import android.widget.Toast;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.FeedbackFragment;

/**
 * Feedback without a login; the screen closes once the feedback is sent.
 */
public class FeedbackActivity extends FragmentHostActivity {

    public FeedbackActivity() {
        super(FeedbackFragment.class);
    }

    @Override
    protected void onFragmentCreated(Fragment fragment) {
        ((FeedbackFragment) fragment).setOnFinishListener(new FeedbackFragment.OnFinishListener() {
            @Override
            public void onFinish() {
                Toast.makeText(getApplicationContext(), R.string.feedback_toast_text, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
