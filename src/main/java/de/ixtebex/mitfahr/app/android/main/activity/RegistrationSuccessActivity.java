/*
 * Shows the confirmation after a successful sign-up, with the server message from
 * RegistrationActivity inserted into a formatted text, and closes when the login button is tapped.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

public class RegistrationSuccessActivity extends BaseActivity {

    /**
     * Extra key under which RegistrationActivity passes the server's success message.
     */
    public static final String PARAM_SUCCESS_MSG = "PARAM_SUCCESS_MSG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_success);

        ActionBar actionBar = getActionBar();
        // Up navigation is turned off, so the login button is the on-screen way out.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extra is escaped, placed into a string resource and rendered as HTML.
        String userDisplayName = TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra(PARAM_SUCCESS_MSG)));
        String successMessage = getString(R.string.activity_registration_success, userDisplayName);

        ((TextView) findViewById(R.id.text_registration_success)).setText(Html.fromHtml(successMessage));
    }

}
