/*
 * Sets a new password after a password reset. onCreate reads userId, resetCode and email from the
 * launching intent. Both the send button and the editor action of the repeat field call
 * checkAndSendNewPassword, which validates the two fields and, only when they pass, builds a
 * PasswordChangeRequest and starts PasswordChangeTask. The task posts the request in the
 * background while a progress view replaces the form. On success it starts the user session,
 * stores the email as the login name and opens MainActivity; any failure restores the form and
 * shows an error dialog.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.hoerimit.common.service.PasswordChangeRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.PrefUtils;
import de.ixtebex.mitfahr.app.android.main.util.ValidationUtil;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class PasswordChangeActivity extends BaseActivity {

    private static final String TAG = PasswordChangeActivity.class.getSimpleName();

    /**
     * These defaults are overwritten in onCreate with getStringExtra, which yields null when the
     * intent lacks the extra.
     */
    private String userId = "";
    private String resetCode = "";
    private String email = "";

    // UI references.
    private EditText newPasswordTxt;
    private EditText newPasswordRepeatTxt;
    private Button newPasswordSendBtn;

    private View mPasswordChangeStatus;
    private TextView mPasswordChangeStatusMessageView;
    private View mPasswordChangeView;

    /**
     * Built on the UI thread just before the task starts and read by doInBackground, so it must be
     * assigned before execute.
     */
    private PasswordChangeRequest passwordChangeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        ActionBar actionBar = getActionBar();
        // Up navigation is turned off, so the action bar offers no way back from this screen.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.activity_password_change_title);

        // Set up the password change form.
        newPasswordTxt = (EditText) findViewById(R.id.new_password);
        newPasswordRepeatTxt = (EditText) findViewById(R.id.new_password_repeat);
        newPasswordSendBtn = (Button) findViewById(R.id.password_change_send);

        mPasswordChangeView = findViewById(R.id.password_change_form);
        mPasswordChangeStatus = findViewById(R.id.password_change_status);
        mPasswordChangeStatusMessageView = (TextView) findViewById(R.id.password_change_status_message);

        userId = intent.getStringExtra("userId");
        resetCode = intent.getStringExtra("resetCode");
        email = intent.getStringExtra("email");

        addOnClickListener();

        newPasswordTxt.requestFocus();

        newPasswordRepeatTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Accepts both the layout's custom action id and the keyboard's send action, so
                // pressing send in the repeat field submits the form.
                if (id == R.id.change_password || id == EditorInfo.IME_ACTION_SEND) {
                    checkAndSendNewPassword();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * adds listeners to send button and {@link EditText} for hide keyboard when losing focus
     */
    private void addOnClickListener() {
        // Hides the keyboard when the repeat field loses focus.
        View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
        newPasswordRepeatTxt.setOnFocusChangeListener(ofcListener);

        newPasswordSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSendNewPassword();
            }
        });
    }

    /**
     * Validates the new password and sends it together with the reset code to the webservice. If there are form errors
     * the errors are presented and no request is made.
     */
    private void checkAndSendNewPassword() {

        // Returns only the first empty field in argument order; e.g. with both fields empty only
        // newPasswordTxt gets the required-field error.
        View focusView = validateNotEmpty(newPasswordTxt, newPasswordRepeatTxt);

        // Reset errors.
        resetErrors();
        boolean cancel = false;

        if (focusView != null) {
            cancel = true;
            ((EditText) focusView).setError(getString(R.string.error_field_required));
        } else {
            // check passwords
            if (!newPasswordTxt.getText().toString().equals(newPasswordRepeatTxt.getText().toString())) {
                // When the passwords match but are empty, this branch is not reached because the
                // empty check above already cancelled.
                newPasswordRepeatTxt.setError(getString(R.string.error_invalid_password_repeat));
                focusView = newPasswordRepeatTxt;
                cancel = true;
            }
            // Checked even after a mismatch; since it runs second, a field failing both checks
            // leaves focus on newPasswordTxt while both fields show errors.
            if (!ValidationUtil.isValidPassword(newPasswordTxt.getText().toString())) {
                newPasswordTxt.setError(getString(R.string.error_invalid_password));
                focusView = newPasswordTxt;
                cancel = true;
            }
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            hideSoftKeyboard();
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to perform
            // the password change.
            hideSoftKeyboard();
            mPasswordChangeStatusMessageView.setText(R.string.activity_password_change_progess_sending);
            showProgress(true);
            passwordChangeRequest = new PasswordChangeRequest();
            passwordChangeRequest.newPassword = newPasswordTxt.getText().toString();
            // userId must be UUID text; otherwise fromString throws here on the UI thread before
            // any request is sent.
            passwordChangeRequest.userId = UUID.fromString(userId);
            passwordChangeRequest.resetCode = resetCode;

            PasswordChangeTask passwordChangeTask = new PasswordChangeTask();
            // Only one argument is passed and it is ignored by doInBackground.
            passwordChangeTask.execute((Void) null);
        }
    }

    /** reset {@link EditText} errors */
    private void resetErrors() {
        newPasswordRepeatTxt.setError(null);
        newPasswordTxt.setError(null);
    }

    /**
     * checks whether any of the given {@link EditText} are empty
     * 
     * @param views
     *            {@link EditText} to be checked
     * @return the first empty {@link EditText} or null if none is empty
     */
    private EditText validateNotEmpty(EditText... views) {
        // The loop stops at the first empty field, so argument order decides which field is
        // reported.
        for (EditText v : views) {
            if (TextUtils.isEmpty(v.getText())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Shows the progress UI and hides the password change form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {

        // Exactly one of the status view and the form is visible at a time.
        if (show) {
            ActivityUtil.show(PasswordChangeActivity.this, mPasswordChangeStatus, true);
            ActivityUtil.show(PasswordChangeActivity.this, mPasswordChangeView, false);
        } else {
            ActivityUtil.show(PasswordChangeActivity.this, mPasswordChangeStatus, false);
            ActivityUtil.show(PasswordChangeActivity.this, mPasswordChangeView, true);
        }

    }

    /**
     * Represents an asynchronous task that sends the new password to the webservice and starts the user session on
     * success
     */
    public class PasswordChangeTask extends AsyncTask<Void, Void, AuthenticateResponse> {

        @Override
        protected AuthenticateResponse doInBackground(Void... params) {

            AuthenticateResponse response = null;
            try {
                Call<AuthenticateResponse> call = getFactory().getUserAccountService()
                        .changePassword(passwordChangeRequest);
                Response<AuthenticateResponse> httpResponse;

                httpResponse = call.execute();
                // A non-success HTTP status becomes a RESTException with the parsed error and is
                // caught below, so it ends the same way as a network failure, with a null result.
                if (httpResponse.isSuccessful())
                    response = httpResponse.body();
                else
                    throw new RESTException(RestErrorUtil.parseError(httpResponse));

            } catch (Exception e) {
                Log.w(TAG, "Error during password reset request", e);
                // Failures are both logged locally and recorded through the logs DAO with the
                // SERVICE_FAILURE id.
                getFactory().getLogsDAO().log(MsgIDs.SERVICE_FAILURE, "error calling password change", e);
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(final AuthenticateResponse response) {
            // A null result means the call failed or returned a non-success status; the form comes
            // back so the user can retry.
            if (response == null) {
                showProgress(false);
                showErrorDialog(getString(R.string.service_error_message), null);
            } else if (!response.hasError()) {
                Toast.makeText(PasswordChangeActivity.this, R.string.activity_password_change_toast, Toast.LENGTH_LONG)
                        .show();

                // The session is started before MainActivity is opened. The email is stored under
                // the PREF_LOGIN_USERNAME_KEY preference key.
                AppConstants.getInstance().startUserSession(response.user, response.sessionId);

                // Saves the email from the intent under the login username key for later logins.
                PrefUtils.putString(PasswordChangeActivity.this, AppConstants.PREF_LOGIN_USERNAME_KEY, email);

                openMain();
            } else {
                // The service answered but reported an error; only the first error is written to
                // the debug log.
                showProgress(false);
                showErrorDialog(getString(R.string.service_error_message), null);
                Log.d(TAG, response.getFirstError().toString());
            }
        }

        /**
         * Cancellation restores the form and then closes the screen without sending a result.
         */
        @Override
        protected void onCancelled() {
            showProgress(false);
            finish();
        }
    }

    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reacts only to the repeat field losing focus, although any view with this listener
            // would reach this check.
            if (v.getId() == R.id.new_password_repeat && !hasFocus) {

                hideSoftKeyboard();
            }
        }
    }

    /**
     * open {@link MainActivity} as next activity in stack
     */
    private void openMain() {
        // finish removes this screen after MainActivity starts, so back navigation from
        // MainActivity does not return to the password form.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
