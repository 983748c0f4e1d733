/*
 * Login screen that first checks the email and password locally, then authenticates in a
 * background UserLoginTask and acts on the server's answer. On success it starts the user session
 * and opens the main screen. The error keys PASSWORD_CHANGE_REQUIRED and
 * EMAIL_VERIFICATION_REQUIRED forward the entered data as extras to the password change or email
 * verification screen, and any other error marks the email field. onStart clears the form and
 * handles view deep links: a resetPassword link logs in with its code as the password, and an
 * activateAccount link prefills the email and keeps the code for verification. mAuthTask guards
 * against parallel requests. It is set when a task starts and cleared when the task ends.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.service.AuthenticateRequest;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.restapi.RestError;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.PrefUtils;
import de.ixtebex.mitfahr.app.android.main.util.Strings;
import de.ixtebex.mitfahr.app.android.main.util.ValidationUtil;

import retrofit2.Response;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * EMAIL_ID, USERID_ID and CODE_ID are both deep-link query names and extra keys;
     * EmailVerificationActivity reads the extras under the same strings, so they must stay in
     * step.
     */
    private static final String EMAIL_ID = "email";
    private static final String USERID_ID = "userId";
    private static final String CODE_ID = "code";
    /**
     * Tags the account picker request so onActivityResult can recognise its answer.
     */
    private static final int REQUEST_CODE_EMAIL = 1;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    /**
     * Non-null while a login request runs; attemptLogin returns at once in that case, so at most
     * one request is in flight.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Filled in attemptLogin and read later by the task and by the follow-up screens for the email
     * and password they forward.
     */
    private AuthenticateRequest authenticateRequest;
    /**
     * Set only from an activateAccount link and null otherwise. It is passed on as the code extra,
     * and the verification screen sends a non-null code automatically.
     */
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.activity_login_title);

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);

        // Tapping the account image opens the Google account picker; the chosen account name fills
        // the email field.
        ImageView accountImageView = (ImageView) findViewById(R.id.account_image);
        accountImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEmailFromAccountPicker();
            }
        });

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the login IME action or IME_NULL, which is sent for a hardware Enter key,
                // submits the form; other actions are left to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin(mEmailView.getText().toString(), mPasswordView.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.status_message);
        TextView mRegisterButtonView = (TextView) findViewById(R.id.register_button);
        // The link texts are parsed as HTML, so markup in the string resources is shown formatted.
        mRegisterButtonView.setText(Html.fromHtml(getString(R.string.activity_login_action_register)));

        TextView mPasswordResetButtonView = (TextView) findViewById(R.id.password_reset_button);
        mPasswordResetButtonView.setText(Html.fromHtml(getString(R.string.activity_login_action_password_reset)));

        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin(mEmailView.getText().toString(), mPasswordView.getText().toString());
                    }
                });

        mRegisterButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        });

        mPasswordResetButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PasswordResetActivity.class);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        // An optional message extra from whoever started this screen is logged and shown as a long
        // toast.
        if (Strings.isNotEmpty(message)) {
            Log.w(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean retVal = true;
        // Settings and feedback open their own screens; any other item is handled by the
        // superclass, and its answer is returned.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, UserSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_feedback) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fields are cleared on every start, including a return from another screen, so old input
        // and errors do not linger; a deep link below may refill them.
        mEmailView.setText(null);
        mEmailView.setError(null);
        mPasswordView.setText(null);
        mPasswordView.setError(null);

        // getIntent() returns the launching intent, so a deep link is handled again on every
        // start, not only the first; a reset link is dropped once it is used.
        Intent intent = getIntent();

        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The last path segment chooses the link type; any other segment is ignored.
            if ("resetPassword".equals(data.getLastPathSegment())) {
                String email = data.getQueryParameter(EMAIL_ID);
                String code = data.getQueryParameter("code");
                // The link is used once, so a later start does not log in with it again.
                intent.setData(null);

                // The reset code is passed as the password, so it goes through the same checks. A
                // code that fails isValidPassword shows a password error instead of logging in.
                attemptLogin(email, code);
            } else if ("activateAccount".equals(data.getLastPathSegment())) {

                // An activation link only prefills the email and stores the code; login happens
                // when the user enters the password and submits.
                mEmailView.setText(data.getQueryParameter(EMAIL_ID));
                verificationCode = data.getQueryParameter(CODE_ID);
                mPasswordView.requestFocus();

            }

        }

        hideSoftKeyboard();
    }

    /**
     * Attempts to sign in with the given email and password.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    void attemptLogin(String email, String password) {
        // A second submit while a request runs is dropped without any feedback.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // The request is filled before validation, so the checks below read the same values that
        // would be sent.
        authenticateRequest = new AuthenticateRequest();
        authenticateRequest.email = email;
        authenticateRequest.password = password;

        // validate password
        boolean cancel = false;
        View focusView = null;

        // The password is checked before the email, and both branches assign focusView. For
        // example, with both fields empty, both errors show and focus lands on the email field.
        if (TextUtils.isEmpty(authenticateRequest.password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!ValidationUtil.isValidPassword(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }


        // Check for a valid email address.
        if (TextUtils.isEmpty(authenticateRequest.email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!ValidationUtil.isValidEmail(authenticateRequest.email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // cancel is true if either check failed; then only the errored field gets focus and no
        // request is made.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText(R.string.activity_login_progress_signing_in);
            showProgress(true);
            // mAuthTask is assigned before execute, so the guard covers the whole request.
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }


    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        ActivityUtil.show(this, mLoginStatusView, show);
        ActivityUtil.show(this, mLoginFormView, !show);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void openChangePassword(AuthenticateResponse result) {
        Intent intent = new Intent(this, PasswordChangeActivity.class);
        // Reads result.user, so the PASSWORD_CHANGE_REQUIRED response must carry the user with its
        // id and reset code.
        intent.putExtra(USERID_ID, result.user.id.toString());
        intent.putExtra("resetCode", result.user.resetCode);
        intent.putExtra(EMAIL_ID, authenticateRequest.email);
        startActivity(intent);
        finish();
    }

    private void getEmailFromAccountPicker() {
        // Only accounts of type com.google are offered; the chosen name comes back through
        // onActivityResult.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_EMAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or any other request code leaves the email field untouched.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            mEmailView.setText(accountName);
        }
    }


    private void openVerifyEmail(AuthenticateResponse result) {
        Intent intent = new Intent(this, EmailVerificationActivity.class);
        intent.putExtra(USERID_ID, result.user.id.toString());
        intent.putExtra(EMAIL_ID, authenticateRequest.email);
        // The password exactly as sent to authenticate is passed on; the verification screen sends
        // it back as passwordCheckSum.
        intent.putExtra("passwordChecksum", authenticateRequest.password);
        // May be null when no activation link was opened; the verification screen then waits for
        // the code to be typed.
        intent.putExtra(CODE_ID, verificationCode);
        startActivity(intent);

        finish();
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, AuthenticateResponse> {

        @Override
        protected AuthenticateResponse doInBackground(Void... params) {
            // Stays null on any failure; an unsuccessful status is turned into a RESTException and
            // caught with every other exception.
            AuthenticateResponse authenticateResponse = null;

            try {
                Response<AuthenticateResponse> response = getFactory().getUserAccountService().authenticate(authenticateRequest).execute();

                if (!response.isSuccessful()) {
                    RestError restError = RestErrorUtil.parseError(response);
                    // Logs the HTTP status message and body, then the parsed error, before the
                    // exception is thrown and caught below.
                    Log.w(TAG, "Message: " + response.message() + ", " + response.body());
                    Log.w(TAG, "RestError: " + restError.getMessage());
                    throw new RESTException(restError);
                }

                authenticateResponse = response.body();

            } catch (Exception e) {
                Log.w(TAG, "Error during login", e);
                getFactory().getLogsDAO().log(MsgIDs.SERVICE_FAILURE, "error calling authenticate", e);
            }

            return authenticateResponse;
        }

        @Override
        protected void onPostExecute(final AuthenticateResponse result) {
            // Cleared first, so a new attempt is allowed after every outcome.
            mAuthTask = null;

            if (result == null) {
                showProgress(false);
                showErrorDialog(getString(R.string.service_error_message), null);

            } else if (!result.hasError()) {
                AppConstants.getInstance().startUserSession(result.user, result.sessionId);
                PrefUtils.putString(LoginActivity.this, AppConstants.PREF_LOGIN_USERNAME_KEY, authenticateRequest.email);

                openMain();

            } else if (result.getFirstError().key.equals("PASSWORD_CHANGE_REQUIRED")) {
                openChangePassword(result);
            } else if (result.getFirstError().key.equals("EMAIL_VERIFICATION_REQUIRED")) {
                openVerifyEmail(result);
            } else {

                // Any other error is shown as a failed sign-in on the email field, with the form
                // visible again.
                showProgress(false);

                mEmailView.setError(getString(R.string.error_authentication));
                mEmailView.requestFocus();

            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard on cancel lets the user try to log in again.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
