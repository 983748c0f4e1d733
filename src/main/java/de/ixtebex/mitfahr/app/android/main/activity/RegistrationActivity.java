/*
 * Runs the sign-up screen: onCreate wires the form, the date picker and the account picker, and
 * fetches cities in the background to feed the city field's suggestions. A tap on the register
 * button or the keyboard action leads to startRegistration, which checks the input and fills the
 * shared registrationRequest. It then asks the user to confirm the email address. Only after that
 * confirmation does UserRegistrationTask send the request and then upload the profile photo. The
 * registrationTask field is non-null while a request runs and blocks a second submission until
 * onPostExecute or onCancelled clears it.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import de.ixtebex.hoerimit.common.model.City;
import de.ixtebex.hoerimit.common.model.RegisteredUser;
import de.ixtebex.hoerimit.common.service.RegistrationRequest;
import de.ixtebex.hoerimit.common.service.RegistrationResult;
import de.ixtebex.hoerimit.common.service.UploadRequest;
import de.ixtebex.hoerimit.common.service.UploadResult;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.fragment.DatePickerFragment;
import de.ixtebex.mitfahr.app.android.main.activity.list.adapter.GenericArrayAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.view.ProfileView;
import de.ixtebex.mitfahr.app.android.main.activity.widget.ClearableEditText;
import de.ixtebex.mitfahr.app.android.main.restapi.RestError;
import de.ixtebex.mitfahr.app.android.main.restapi.UserAccountServiceAPI;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.DateUtil;
import de.ixtebex.mitfahr.app.android.main.util.Strings;
import de.ixtebex.mitfahr.app.android.main.util.ValidationUtil;
import de.ixtebex.sync.server.SyncResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Response;

public class RegistrationActivity extends BaseActivity {

    /**
     * Minimum ages in whole years, compared with the result of DateUtil.calculateYearsBetween in
     * startRegistration; the passenger value also sets how far back the date picker starts.
     */
    public static final int MIN_AGE_DRIVER = 18;
    public static final int MIN_AGE_PASSENGER = 14;

    // AsyncTask
    private UserRegistrationTask registrationTask = null;

    // UI references.
    private EditText firstNameView;
    private EditText lastNameView;
    private ClearableEditText cityView;
    private EditText birthdayView;
    private EditText carRegistrationNumberView;
    private EditText emailView;
    private EditText passwordView;
    private EditText passwordRepeatView;
    private EditText mobilNumberView;

    private CheckBox checkBoxDriverView;
    private CheckBox checkBoxPassengerView;

    private View registrationFormView;
    private View statusView;
    private TextView statusMessageView;
    private DialogFragment datePickerFragment;
    private ProfileView profileView;

    /**
     * Filled on the background thread by fetchCitiesFromServer and read in its onPostExecute to
     * build the suggestion adapter; stays null if the fetch fails.
     */
    private List<City> cities;
    /**
     * Created once in onCreate and reused; each registration attempt replaces its user and
     * overwrites both password fields before the task sends it.
     */
    private RegistrationRequest registrationRequest;

    private static final String TAG = RegistrationActivity.class.getSimpleName();
    /**
     * Tells the account picker's result apart in onActivityResult; every other request code is
     * handed on to profileView.
     */
    private static final int REQUEST_CODE_EMAIL = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setTitle(R.string.activity_registration_title);

        // ProfileView starts its intents through this activity, so their results come back to
        // onActivityResult and get forwarded to it.
        profileView = new ProfileView(this, findViewById(android.R.id.content)) {
            @Override
            public void startIntent(Intent intent, int requestCode) {
                RegistrationActivity.this.startActivityForResult(intent, requestCode);
            }
        };

        registrationRequest = new RegistrationRequest();

        TextView agbView = (TextView) findViewById(R.id.agb);
        // The terms text is HTML from a string resource; LinkMovementMethod makes its links open
        // on tap instead of being plain text.
        agbView.setText(Html.fromHtml(getString(R.string.activity_registration_agb_link)));
        agbView.setMovementMethod(LinkMovementMethod.getInstance());

        // Field views must be looked up before the register button listener can run
        // startRegistration, which reads all of them.
        initPersonFields();
        initRideRelatedFields();
        initLoginFields();

        registrationFormView = findViewById(R.id.registration_form);
        statusView = findViewById(R.id.status);
        statusMessageView = (TextView) findViewById(R.id.status_message);

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRegistration();
            }
        });

        // Runs last and does not block the form; until it succeeds the city field has no
        // suggestions.
        fetchCitiesFromServer();
    }

    private void initRideRelatedFields() {
        carRegistrationNumberView = (EditText) findViewById(R.id.carRegistrationNumber);
        checkBoxPassengerView = (CheckBox) findViewById(R.id.chkPassenger);
        checkBoxDriverView = (CheckBox) findViewById(R.id.chkDriver);

        // The checkboxes cannot take focus, yet startRegistration may still call requestFocus on
        // the passenger box when no person type is ticked.
        checkBoxDriverView.setFocusable(false);
        checkBoxPassengerView.setFocusable(false);

        checkBoxDriverView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedDriver) {
                // Only drivers see the car registration field; ticking and unticking the driver
                // box shows and hides it, and startRegistration requires it only for drivers.
                carRegistrationNumberView.setVisibility(isCheckedDriver ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initLoginFields() {
        emailView = (EditText) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        passwordRepeatView = (EditText) findViewById(R.id.passwordRepeat);
        passwordRepeatView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Starts registration from the last field when the keyboard sends the register
                // action or a plain Enter key (IME_NULL); any other action is left to the default
                // handling.
                if (id == R.id.register || id == EditorInfo.IME_NULL) {
                    startRegistration();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.account_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user pick an existing account instead of typing the email; the chosen
                // name arrives in onActivityResult.
                getEmailFromAccountPicker();
            }
        });
    }

    private void initPersonFields() {
        firstNameView = (EditText) findViewById(R.id.firstname);
        lastNameView = (EditText) findViewById(R.id.lastname);
        mobilNumberView = (EditText) findViewById(R.id.mobilNumber);

        cityView = (ClearableEditText) findViewById(R.id.city);
        birthdayView = (EditText) findViewById(R.id.birthday);

        findViewById(R.id.date_picker_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default starting date is MIN_AGE_PASSENGER years back.
                LocalDate initialLocalDate = new LocalDate().minusYears(MIN_AGE_PASSENGER);

                String dateToParse = birthdayView.getText().toString();
                if (Strings.isNotEmpty(dateToParse)) {
                    // Strict parsing plus the round trip below accepts only text that formats back
                    // exactly, so "31.02.2000" fails the strict parse and "1.2.2000" parses but
                    // reformats to "01.02.2000" and is rejected too.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                    formatter.setLenient(false);

                    try {
                        Date date = formatter.parse(dateToParse);
                        if (!dateToParse.equals(formatter.format(date)))
                            throw new ParseException("Invalid Date", 0);
                        initialLocalDate = new LocalDate(date);

                    } catch (ParseException e) {
                        Log.d(TAG, "Invalid date format entered.");
                        // Invalid text falls back to the same 14-years-back start instead of
                        // leaving the picker on a bad date.
                        initialLocalDate = new LocalDate().minusYears(MIN_AGE_PASSENGER);
                    }
                }

                Bundle datePickerFragmentBundle = new Bundle();
                // The fragment receives its start and lowest selectable dates as epoch
                // milliseconds in the argument bundle.
                datePickerFragmentBundle.putLong(DatePickerFragment.INITIAL_DATE, initialLocalDate.toDate().getTime());

                LocalDate minusTwoDays = LocalDate.parse("1900-01-01");
                datePickerFragmentBundle.putLong(DatePickerFragment.MIN_DATE, minusTwoDays.toDate().getTime());

                datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(datePickerFragmentBundle);
                ((DatePickerFragment) datePickerFragment).setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yearFlag, int monthFlag, int dayOfMonthFlag) {
                        // The picked year, month and day are turned into a Calendar and written
                        // back to the birthday field as dd.MM.yyyy by setDate.
                        setDate(DateUtil.createCalendar(yearFlag, monthFlag, dayOfMonthFlag));
                    }
                });
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    private void fetchCitiesFromServer() {
        final RegistrationActivity activity = this;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean fetchedSuccessfully = false;
                try {
                    // Requests city changes from the server with 0L as the argument and, on
                    // success, keeps the returned serverEntities as the city list.
                    Call<SyncResult<City>> fetchResultCall = getFactory().getCitySAO().fetchServerChanges(0L);
                    Response<SyncResult<City>> syncResponse = fetchResultCall.execute();
                    if (syncResponse.isSuccessful()) {
                        cities = syncResponse.body().serverEntities;
                        fetchedSuccessfully = true;
                    }
                } catch (IOException e) {
                    // Network errors only log; the task then reports false and the city field
                    // stays free text.
                    Log.w(TAG, "Could not fetch cities : " + e);
                }
                return fetchedSuccessfully;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // Runs on the main thread, where it is allowed to touch cityView; the adapter
                    // shows each city by name.
                    CityArrayAdapter adapter = new CityArrayAdapter(activity, cities);
                    cityView.setAdapter(adapter);
                } else {
                    Log.w(TAG, "Could not load cities! Fallback to manual.");
                }
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the keyboard each time the screen becomes visible, including on return from the
        // picker screens.
        hideSoftKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button simply closes the screen without saving the form.
                finish();
                break;
            case R.id.action_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    void startRegistration() {
        // Ignores taps while a registration request is still running.
        if (registrationTask != null) {
            return;
        }

        resetErrors();

        boolean cancel = false;
        View focusView = null;

        // Required text fields are checked in this order and only the first empty one gets the
        // error; mobile number and car registration are not in the list.
        focusView = validateNotEmpty(firstNameView, lastNameView, cityView, birthdayView,
                emailView, passwordView, passwordRepeatView);

        if (focusView != null) {
            cancel = true;
            ((EditText) focusView).setError(getString(R.string.error_field_required));

        } else {
            // A fresh user object each attempt, so values from a rejected attempt do not stay
            // behind.
            registrationRequest.user = new RegisteredUser();
            RegisteredUser user = getRegisteredUser(registrationRequest);

            registrationRequest.password = passwordView.getText().toString();
            registrationRequest.passwordRepeat = passwordRepeatView.getText().toString();

            // The remaining checks all run, each overwriting focusView, so the last failing check
            // in this order gets focus while every failing field keeps its error text; a missing
            // photo therefore wins over a bad password.
            if (!registrationRequest.password.equals(registrationRequest.passwordRepeat)) {
                passwordView.setError(getString(R.string.error_invalid_password_repeat));
                focusView = passwordView;
                cancel = true;
            }
            if (!ValidationUtil.isValidPassword(registrationRequest.password)) {
                passwordView.setError(getString(R.string.error_invalid_password));
                focusView = passwordView;
                cancel = true;
            }
            if (!ValidationUtil.isValidEmail(user.email)) {
                emailView.setError(getString(R.string.error_invalid_email));
                focusView = emailView;
                cancel = true;
            }
            // A city shorter than four characters, e.g. a three-letter entry, is rejected even if
            // it came from the suggestions.
            if (user.city.length() < 4) {
                cityView.setError(getString(R.string.error_invalid_city));
                focusView = cityView;
                cancel = true;
            }
            if (!user.passenger && !user.driver) {
                checkBoxPassengerView.setError(getString(R.string.error_invalid_persontype));
                checkBoxDriverView.setError(getString(R.string.error_invalid_persontype));
                focusView = checkBoxPassengerView;
                cancel = true;
            }

            Integer ageInt = DateUtil.calculateYearsBetween(user.birthday, new Date());
            // Example: a passenger-only user aged 15 passes; ticking driver as well at age 16
            // fails the driver check, because the driver rule applies whenever driver is ticked.
            if (!user.driver && user.passenger && ageInt < MIN_AGE_PASSENGER) {
                birthdayView.setError(getString(R.string.error_invalid_age_passenger));
                focusView = birthdayView;
                cancel = true;

            }
            if (user.driver && ageInt < MIN_AGE_DRIVER) {
                birthdayView.setError(getString(R.string.error_invalid_age_driver));
                focusView = birthdayView;
                cancel = true;
            }
            // The car registration number is required only for drivers, matching the field being
            // shown only when driver is ticked.
            if (user.driver && TextUtils.isEmpty(carRegistrationNumberView.getText())) {
                carRegistrationNumberView.setError(getString(R.string.error_field_required));
                focusView = carRegistrationNumberView;
                cancel = true;
            }

            final Bitmap myBitmap = profileView.getProfilePictureBitmap();
            // A profile photo is required; the missing-photo message is a toast because the image
            // view cannot show an inline error.
            if (myBitmap == null) {
                Toast.makeText(this, getString(R.string.error_required_profile_photo), Toast.LENGTH_LONG).show();
                focusView = profileView.getImgView();
                cancel = true;
            }
        }

        if (cancel) {
            hideSoftKeyboard();
            // focusView is non-null whenever cancel is true, since every path that sets cancel
            // also sets focusView.
            focusView.requestFocus();

        } else {
            // Valid input does not register yet; the user must confirm the email in a dialog
            // first.
            showMailCorrectAlert();
        }
    }

    private RegisteredUser getRegisteredUser(RegistrationRequest registrationRequest) {
        // Fills the user already placed in the request, so the returned object and
        // registrationRequest.user are the same instance.
        RegisteredUser user = registrationRequest.user;
        user.firstName = firstNameView.getText().toString();
        user.lastName = lastNameView.getText().toString();
        user.city = cityView.getText().toString();
        user.birthday = DateUtil.convertToDate(birthdayView.getText().toString());
        user.passenger = checkBoxPassengerView.isChecked();
        user.driver = checkBoxDriverView.isChecked();
        user.email = emailView.getText().toString();
        user.mobilNumber = mobilNumberView.getText() != null ? mobilNumberView.getText().toString() : null;

        // The car registration number is stored upper-cased using German locale rules.
        user.carRegistrationNumber = carRegistrationNumberView.getText() != null ? carRegistrationNumberView.getText().toString().toUpperCase(Locale.GERMANY) : null;

        return user;
    }

    private void showMailCorrectAlert() {
        // Shows the entered email for confirmation; the positive button starts the request, the
        // other button has no listener and just returns to the form.
        alert(getString(R.string.activity_registration_mail_alert_title),
                getString(R.string.activity_registration_mail_alert_body, emailView.getText().toString()),
                R.string.dialog_positive_button, R.string.dialog_no_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftKeyboard();
                        statusMessageView.setText(R.string.activity_registration_progress_register);
                        showProgress(true);
                        // registrationTask is set here, on confirmation, which is what lets
                        // startRegistration reject further submissions until the task ends.
                        registrationTask = new UserRegistrationTask();
                        registrationTask.execute((Void) null);
                    }
                }, null);
    }

    private void resetErrors() {
        // Clears inline errors from the previous attempt before validation sets new ones.
        firstNameView.setError(null);
        lastNameView.setError(null);
        cityView.setError(null);
        birthdayView.setError(null);
        checkBoxDriverView.setError(null);
        checkBoxPassengerView.setError(null);
        carRegistrationNumberView.setError(null);
        emailView.setError(null);
        passwordView.setError(null);
        passwordRepeatView.setError(null);
    }

    /**
     * Returns the first view in argument order whose text is empty, or null when all have text.
     */
    private EditText validateNotEmpty(EditText... viewArray) {
        for (EditText view : viewArray) {
            if (TextUtils.isEmpty(view.getText())) {
                return view;
            }
        }
        return null;
    }

    private void getEmailFromAccountPicker() {
        Intent googleAccountPicker = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(googleAccountPicker, REQUEST_CODE_EMAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked account fills the email field; any other request, and an account pick that did
        // not return RESULT_OK, goes to profileView.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            emailView.setText(accountName);

        } else {
            profileView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows the progress UI and hides the registration form. */
    private void showProgress(final boolean show) {
        ActivityUtil.show(this, statusView, show);
        // Form and status view are always toggled opposite to each other, so exactly one is shown.
        ActivityUtil.show(this, registrationFormView, !show);
    }

    private void setDate(Calendar calendar) {
        // A null calendar leaves the birthday field unchanged.
        if (calendar != null) {
            birthdayView.setText(DateUtil.convertToString(calendar.getTime(), "dd.MM.yyyy"));
        }
    }

    /** Represents an asynchronous registration task used to register the user. */
    public class UserRegistrationTask extends AsyncTask<Void, Void, RegistrationResult> {

        @Override
        protected RegistrationResult doInBackground(Void... params) {

            final UserAccountServiceAPI userAccountService = getFactory().getUserAccountService();
            RegistrationResult registrationResult = getRegistrationResult(userAccountService);

            // null means the call failed or returned an error status, as produced by
            // getRegistrationResult; onPostExecute then shows the generic error toast.
            if (registrationResult == null) {
                Log.w(TAG, "registrationResult is null?!");
                return null;

            } else if (registrationResult.ok) {
                // Image uploading, if one picture was chosen
                final Bitmap myBitmap = profileView.getProfilePictureBitmap();
                if (myBitmap != null) {
                    try {
                        String base64EncodedImage = encodeToBase64(profileView.getProfilePictureBitmap());
                        UploadRequest uploadRequest = new UploadRequest(registrationResult.userId, base64EncodedImage);

                        Call<UploadResult> uploadResultCall = userAccountService.uploadProfilePhoto(uploadRequest);
                        Response<UploadResult> uploadResponse = uploadResultCall.execute();

                        // A failed upload is only logged; the registration result is still
                        // returned, so the user sees success without a stored photo.
                        if (!uploadResponse.isSuccessful()) {
                            Log.e(TAG, "uploading image file failed");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "uploading image file failed:", e);
                    }
                }
            }
            return registrationResult;
        }

        @Override
        protected void onPostExecute(final RegistrationResult result) {
            // Clearing the field re-enables submission for the next attempt.
            registrationTask = null;
            showProgress(false);

            if (result != null && result.ok) {
                // The server's message is passed to the success screen, after which this screen
                // closes.
                showSuccess(result.message);
                finish();

            } else {
                // Shows the server's message when one came back, otherwise the generic error
                // string, then moves focus to the top of the form.
                if (result != null && result.message != null) {
                    Toast.makeText(RegistrationActivity.this, result.message, Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(RegistrationActivity.this, R.string.activity_registration_error, Toast.LENGTH_LONG).show();
                }

                firstNameView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the busy marker and restores the form if the task is cancelled.
            registrationTask = null;
            showProgress(false);
        }

        private RegistrationResult getRegistrationResult(UserAccountServiceAPI userAccountService) {
            RegistrationResult registrationResult = null;
            try {
                Call<RegistrationResult> call = userAccountService.register(registrationRequest);
                Response<RegistrationResult> response = call.execute();
                // Only a successful HTTP status yields a body; error responses are parsed and
                // logged, leaving the result null.
                if (response.isSuccessful()) {
                    registrationResult = response.body();
                } else {
                    RestError restError = RestErrorUtil.parseError(response);
                    Log.w(TAG, "Caught Exception while registering.\n" + restError);
                }

            } catch (IOException e) {
                Log.w(TAG, "Caught Exception while registering.\n", e);
            }
            return registrationResult;
        }

        private void showSuccess(String userName) {
            Intent i = new Intent(RegistrationActivity.this, RegistrationSuccessActivity.class);
            // Despite the parameter name, this receives the server's result message, which the
            // success screen shows.
            i.putExtra(RegistrationSuccessActivity.PARAM_SUCCESS_MSG, userName);
            startActivity(i);
        }
    }

    private static String encodeToBase64(Bitmap image) {
        Log.i(TAG, "encodeToBase64: " + image);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to JPEG at the highest quality setting and encodes it with NO_WRAP, giving
        // one Base64 string without line breaks for the upload request.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    private class CityArrayAdapter extends GenericArrayAdapter<City> {

        CityArrayAdapter(Context context, List<City> objects) {
            super(context, objects);
        }

        @Override
        public void drawText(TextView textView, City aCity) {
            // Each suggestion row shows the city's name.
            textView.setText(aCity.getName());
        }
    }

}
