/*
 * Confirms a user's email address with a code, using the userId, email and passwordChecksum passed
 * in the launching intent. The code comes either from a "code" extra, which is sent automatically
 * on first creation, or from the text field when the button is pressed. Both paths go through
 * checkAndSendVerificationCode, which fills emailVerificationRequest and starts VerifyEmailTask.
 * That task calls the account service off the main thread. Its onPostExecute then starts the user
 * session and opens the main screen, marks the field for a wrong code, or shows a general error
 * dialog.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.hoerimit.common.service.EmailVerificationRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.PrefUtils;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.util.UUID;

import retrofit2.Response;

public class EmailVerificationActivity extends BaseActivity {

    private static final String TAG = EmailVerificationActivity.class.getSimpleName();
    /**
     * Overwritten in onCreate by the userId extra. If that extra is missing, UUID.fromString
     * throws inside the task, and the user ends up at the generic error dialog.
     */
    private String userId = "";
    private String email = "";
    private String passwordChecksum;
    /**
     * Built on the main thread before each task starts and read by doInBackground; every send
     * replaces it.
     */
    private EmailVerificationRequest emailVerificationRequest;


    private EditText verificationCodeTxt;
    private View mEmailVerificationView;
    private View mEmailVerificationStatus;
    /**
     * Last code sent, from either the intent or the field; used to refill the field when the
     * server rejects it.
     */
    private String verificationCode;
    private TextView mEmailVerificationViewMessageView;
    private Button sendVerificationCodeBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.activity_email_verification_title);

        verificationCodeTxt = (EditText) findViewById(R.id.email_verification_code);
        sendVerificationCodeBtn = (Button) findViewById(R.id.email_verification_code_send);

        mEmailVerificationView = findViewById(R.id.email_verification_form);
        mEmailVerificationStatus = findViewById(R.id.email_verification_status);
        mEmailVerificationViewMessageView = (TextView) findViewById(R.id.email_verification_status_message);

        // These keys match the extras LoginActivity.openVerifyEmail puts; passwordChecksum holds
        // the password as it was sent to the login request.
        userId = intent.getStringExtra("userId");
        email = intent.getStringExtra("email");
        passwordChecksum = intent.getStringExtra("passwordChecksum");

        // Sent once; a recreated screen does not send the code again.
        if (savedInstanceState == null && intent.getStringExtra("code") != null) {
            verificationCode = intent.getStringExtra("code");
            checkAndSendVerificationCode();
        }

        addOnClickListener();

        verificationCodeTxt.requestFocus();
    }

    private void addOnClickListener() {
        sendVerificationCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed code replaces any code that came from the intent.
                verificationCode = verificationCodeTxt.getText().toString();
                checkAndSendVerificationCode();

            }
        });
    }

    private void checkAndSendVerificationCode() {

        // Reset errors.
        verificationCodeTxt.setError(null);

        // An empty code only marks the field as required; no request is built and no task starts.
        if (Strings.isEmpty(verificationCode)) {
            verificationCodeTxt.setError(getString(R.string.error_field_required));
        } else {

            hideSoftKeyboard();

            // Show a progress spinner, and kick off a background task to
            // verify the email address.
            mEmailVerificationViewMessageView.setText(R.string.activity_email_verification_progress_sending);
            showProgress(true);

            // A fresh request and a fresh task are made for each send, so the request object
            // always matches the code just sent.
            emailVerificationRequest = new EmailVerificationRequest();
            emailVerificationRequest.email = email;
            emailVerificationRequest.verificationCode = verificationCode;
            emailVerificationRequest.passwordCheckSum = passwordChecksum;

            VerifyEmailTask verifyEmailTask = new VerifyEmailTask();
            verifyEmailTask.execute((Void) null);

        }

    }


    /**
     * Shows the progress UI and hides the verification form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // The status and form views are always toggled to opposite states, so only one is visible.
        ActivityUtil.show(this, mEmailVerificationStatus, show);
        ActivityUtil.show(this, mEmailVerificationView, !show);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this screen, so Back from the main screen does not return to
        // verification.
        finish();
    }

    /**
     * Represents an asynchronous task that verifies the user's email address
     * with the entered code.
     */
    public class VerifyEmailTask extends AsyncTask<Void, Void, AuthenticateResponse> {

        @Override
        protected AuthenticateResponse doInBackground(Void... params) {

            // Stays null on any failure. A non-success HTTP status becomes a RESTException and is
            // caught along with network and parsing errors, so onPostExecute sees null.
            AuthenticateResponse authenticateResponse = null;

            try {
                UUID id = UUID.fromString(userId);

                // execute() is a blocking Retrofit call, which is acceptable here only because
                // doInBackground runs off the main thread.
                Response<AuthenticateResponse> response = getFactory().getUserAccountService().verifyEmail(id, emailVerificationRequest).execute();

                if (!response.isSuccessful()) {
                    throw new RESTException(RestErrorUtil.parseError(response));
                }

                authenticateResponse = response.body();

            } catch (Exception e) {
                Log.w(TAG, "Error during verifying email request", e);
                getFactory().getLogsDAO().log(MsgIDs.SERVICE_FAILURE, "error calling verify email", e);
            }

            return authenticateResponse;
        }

        @Override
        protected void onPostExecute(final AuthenticateResponse result) {

            if (result == null) {
                showProgress(false);
                showErrorDialog(getString(R.string.service_error_message), null);

            } else if (!result.hasError()) {
                Toast.makeText(EmailVerificationActivity.this, R.string.activity_email_verification_toast, Toast.LENGTH_LONG).show();
                // The session is started and the email saved as the login username before the main
                // screen opens.
                AppConstants.getInstance().startUserSession(result.user, result.sessionId);
                PrefUtils.putString(EmailVerificationActivity.this, AppConstants.PREF_LOGIN_USERNAME_KEY, email);

                openMain();

            } else if (result.getFirstError().key.equals("INVALID_EMAIL_VERIFICATION_CODE")) {
                showProgress(false);

                // When the code came from the intent the field is still empty, so the rejected
                // code is copied in for the user to correct.
                if (verificationCodeTxt.getText().toString().isEmpty()) {
                    verificationCodeTxt.setText(verificationCode);
                }
                verificationCodeTxt.setError(getString(R.string.activity_email_verification_error));
                verificationCodeTxt.requestFocus();

            } else {
                showProgress(false);
                showErrorDialog(getString(R.string.service_error_message), null);

                // Other server errors are only written to the debug log after the dialog is shown.
                Log.d(TAG, result.getFirstError().toString());
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled verification closes the screen instead of returning to the form.
            showProgress(false);

            finish();
        }
    }

    private class MyFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Hides the keyboard only when the view with the email_password_reset id loses focus.
            if (v.getId() == R.id.email_password_reset && !hasFocus) {
                hideSoftKeyboard();
            }
        }
    }
}
