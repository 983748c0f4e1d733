/*
 * Lets a user request a password reset for an email address, typed in or filled from a Google
 * account chosen in the account picker. The button and the keyboard's send action both call
 * requestNewPassword. It validates the field, stores a PasswordResetRequest in a field, swaps the
 * form for a progress view and starts PasswordResetTask. The task sends that stored request on a
 * background thread; its onPostExecute either shows a toast and closes the activity or restores
 * the form with an error. The request field must be set before the task starts, because
 * doInBackground reads it.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.service.PasswordResetRequest;
import de.ixtebex.hoerimit.common.service.PasswordResetResponse;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.ValidationUtil;

import retrofit2.Response;

public class PasswordResetActivity extends BaseActivity{
	
	private EditText emailText;
	/**
	 * Written by requestNewPassword just before the task starts, and read later on the task's
	 * background thread.
	 */
	private PasswordResetRequest passwordResetRequest;
	private Button requestResetBtn;
	private View mPasswordResetStatus;
	private TextView mPasswordResetStatusMessageView;
	private View mPasswordResetView;
    /**
     * Links the account picker result received in onActivityResult back to the launch in
     * getEmailFromAccountPicker.
     */
    private static final int REQUEST_CODE_EMAIL = 1;

	private static final String TAG = PasswordResetActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
        setTitle(R.string.activity_password_title);

        emailText = (EditText) findViewById(R.id.email_password_reset);
        emailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the layout's custom action id and the standard send action submit;
                // returning false for other actions leaves them to default handling.
                if (id == R.id.reset_password || id == EditorInfo.IME_ACTION_SEND) {
                    requestNewPassword();
                    return true;
                }
                return false;
            }
        });
        
        requestResetBtn = (Button) findViewById (R.id.password_reset_button_send);
        
        mPasswordResetView = findViewById(R.id.password_reset_form);
        mPasswordResetStatus = findViewById(R.id.status);
        mPasswordResetStatusMessageView = (TextView) findViewById(R.id.reset_status_message);
        
        findViewById(R.id.account_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	getEmailFromAccountPicker();
            }
        });

        addOnClickListener();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled because the method returns true; only the home button
        // does anything, closing the activity.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
            	this.finish();
                break;
        }
        return true;
    }
	
	private void addOnClickListener(){
		View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
		emailText.setOnFocusChangeListener(ofcListener);
		requestResetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestNewPassword();
			}
		});
	}
	
    private void requestNewPassword() {

        View focusView = null;
        boolean cancel = false;

        // With a single argument this yields emailText when it is empty and null otherwise.
        focusView = validateNotEmpty(emailText);

        // Clears the previous message first so a corrected input does not keep showing an old
        // error.
        resetErrors();
        if (focusView != null) {
            cancel = true;
            ((EditText)focusView).setError(getString(R.string.error_field_required));
        }else{
            // The format is checked only for non-empty text, so an empty field gets the required
            // message rather than the invalid-email one.
            if(!ValidationUtil.isValidEmail(emailText.getText().toString())){
                emailText.setError(getString(R.string.error_invalid_email));
                focusView = emailText;
                cancel = true;
            }
        }
        
        if (cancel){
        	// On a validation failure the keyboard is hidden and focus moves to the field showing
        	// the error.
        	hideSoftKeyboard();
        	focusView.requestFocus();
		}
        else{
        	// The request captures the text at submission time, so edits made during the request
        	// do not change what is sent.
        	passwordResetRequest = new PasswordResetRequest(emailText.getText().toString());
        	mPasswordResetStatusMessageView.setText(R.string.activity_password_reset_progress_send);
            showProgress(true);
            PasswordResetTask passwordResetTask = new PasswordResetTask();
            passwordResetTask.execute((Void) null);
        }
    }
    
    private void resetErrors(){
        emailText.setError(null);
    }
    
	/**
	 * Checks the fields in argument order and returns the first empty one; returns null when all
	 * have text or none are passed.
	 */
	private EditText validateNotEmpty(EditText ...entryFields ){
		for(EditText entryField : entryFields){
	        if (TextUtils.isEmpty(entryField.getText())) {
	            return entryField;
	        }
		}

        return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // The two views are always toggled in opposite directions, so the progress view and the
        // form are never visible together.
        if (show) {
            ActivityUtil.show(this, mPasswordResetStatus, true);
            ActivityUtil.show(this, mPasswordResetView, false);
        } else {
            ActivityUtil.show(this, mPasswordResetStatus, false);
            ActivityUtil.show(this, mPasswordResetView, true);
        }
    }
	
	
    public class PasswordResetTask extends AsyncTask<Void, Void, PasswordResetResponse> {

        @Override
        protected PasswordResetResponse doInBackground(Void... params) {
        	// Stays null when any exception occurs, and onPostExecute treats null as a service
        	// failure.
        	PasswordResetResponse resp = null;
            try{
            	PasswordResetRequest loginreq;
            	loginreq = passwordResetRequest;
            	Response<PasswordResetResponse> httpResponse = getFactory().getUserAccountService()
            		.resetPassword(loginreq).execute();
            	// A non-successful HTTP status is turned into a RESTException, so it takes the
            	// same catch path as network errors.
            	if (!httpResponse.isSuccessful()) {
            		throw new RESTException(RestErrorUtil.parseError(httpResponse));
            	}
            	resp = httpResponse.body();
            } catch (Exception e) {
            	Log.w(TAG, "Error during password reset request", e);
            	// Besides logcat, the failure is recorded through the logs DAO under
            	// SERVICE_FAILURE.
            	getFactory().getLogsDAO().log(MsgIDs.SERVICE_FAILURE,"error calling password reset", e);
            }
            return resp;
        }

        @Override
        protected void onPostExecute(final PasswordResetResponse response) {
    		
			// No response at all: show the generic service error and bring the form back so the
			// user can retry.
			if(response == null){
				showProgress(false);
				showErrorDialog(getString(R.string.service_error_message), null);
			}
			else{
				// On success the form is not restored because the activity finishes; a reply
				// flagged with an error is shown as an invalid email on the field.
				if(!response.hasError()){
	                Toast.makeText(PasswordResetActivity.this, R.string.activity_password_reset_toast, Toast.LENGTH_LONG)
                    .show();
	                finish();
				}
				else{
					showProgress(false);
	                emailText.setError(getString(R.string.error_invalid_email));
	                emailText.requestFocus();
				}
			}
        }

        @Override
        protected void onCancelled() {
        	// Cancellation closes the activity instead of returning to the form.
        	showProgress(false);
        	PasswordResetActivity.this.finish();
        }
    }
	
	private class MyFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only for the email field, hiding the soft keyboard when that field loses focus.
			if(v.getId() == R.id.email_password_reset){
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager) PasswordResetActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		
	}

    private void getEmailFromAccountPicker() {
    	// The picker offers only accounts of type "com.google"; the chosen account's name is later
    	// used as the email.
    	Intent accountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
    	startActivityForResult(accountIntent, REQUEST_CODE_EMAIL);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for this request code fills the field, replacing any typed text; a
		// cancelled picker leaves the field unchanged.
		if (requestCode == REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
        	String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            emailText.setText(accountName);
        }
	}
}
