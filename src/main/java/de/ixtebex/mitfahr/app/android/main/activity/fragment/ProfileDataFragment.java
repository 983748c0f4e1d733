/*
 * Shows and edits the signed-in user's profile: city, birthday, mobile number, passenger and
 * driver roles, car registration number and, until one has been saved, a security code. onStart
 * fills the form from the shared AppConstants.currentUser. The save button runs
 * startUpdateProfile, which validates the inputs, builds updateProfileRequest and starts an
 * UpdateProfileTask. That task sends the request through the user account service on a background
 * thread. Back on the UI thread it stores the returned user in AppConstants and closes the
 * activity with RESULT_OK, or shows an error toast.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.service.UpdateProfileRequest;
import de.ixtebex.hoerimit.common.service.UpdateProfileResult;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.RegistrationActivity;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.restapi.UserAccountServiceAPI;
import de.ixtebex.mitfahr.app.android.main.sync.RestErrorUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.DateUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileDataFragment extends BaseFragment {
    private static final String TAG = "ProfileDataFragment";

    /**
     * Non-null only from the start of a save until onPostExecute or onCancelled runs;
     * startUpdateProfile ignores save clicks while it is set, so only one request runs at a time.
     */
    UpdateProfileTask updateProfileTask;
    /**
     * Built by startUpdateProfile on the UI thread and read by the task's doInBackground, so it
     * must be assigned before the task is executed.
     */
    UpdateProfileRequest updateProfileRequest;

    private EditText securityCodeView;
    private ImageView securityCodeInfoView;
    private EditText cityView;
    private EditText birthdayView;
    private EditText mobilNumberView;
    private EditText carRegistrationNumberView;
    private CheckBox checkBoxPassengerView;
    private CheckBox checkBoxDriverView;

    /**
     * Row holding the security code input; updateForm hides it once the user has saved a code.
     */
    private LinearLayout securityCode;

    private View profileFormView;
    private View statusView;
    private TextView statusMessageView;
    private TextView carRegistrationNumberText;
    private ImageView datePickerImage;

    /**
     * Created anew by updateForm on each onStart with the stored birthday as initial date; it
     * stays null without an active session, and the date picker icon then gets no click listener.
     */
    DialogFragment datePickerFragment;

    public ProfileDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_data, container, false);

        securityCode = (LinearLayout) rootView.findViewById(R.id.securityCodeView);
        securityCodeView = (EditText) rootView.findViewById(R.id.securityCode);
        securityCodeInfoView = (ImageView) rootView.findViewById(R.id.securityCodeInfo);
        cityView = (EditText) rootView.findViewById(R.id.city);
        birthdayView = (EditText) rootView.findViewById(R.id.birthday);
        mobilNumberView = (EditText) rootView.findViewById(R.id.mobilNumber);
        carRegistrationNumberView = (EditText) rootView.findViewById(R.id.carRegistrationNumber);
        checkBoxPassengerView = (CheckBox) rootView.findViewById(R.id.chkPassenger);
        checkBoxDriverView = (CheckBox) rootView.findViewById(R.id.chkDriver);

        profileFormView = rootView.findViewById(R.id.profile_update_form);
        statusView = rootView.findViewById(R.id.status);
        statusMessageView = (TextView) rootView.findViewById(R.id.status_message);
        carRegistrationNumberText = (TextView) rootView.findViewById(R.id.carRegistrationNumberText);
        datePickerImage = (ImageView) rootView.findViewById(R.id.date_picker_image);

        checkBoxDriverView.setFocusable(false);
        checkBoxPassengerView.setFocusable(false);

        // Must run after the views above are looked up, since the listeners use those fields.
        setListener(rootView);

        return rootView;
    }

    private void setListener(View rootView) {
        checkBoxDriverView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking the driver box only hides the registration field and its label; any
                // text in the field stays, and startUpdateProfile drops it from the request for
                // non-drivers.
                carRegistrationNumberView.setVisibility(checked ? View.VISIBLE : View.GONE);
                carRegistrationNumberText.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });
        rootView.findViewById(R.id.save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpdateProfile();
            }
        });
        securityCodeInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseActivity(), R.string.profile_security_code_info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the form is refilled on every onStart, returning to this screen replaces unsaved
        // edits with the stored user's values.
        updateForm();
    }

    /**
     * Reads the user data from AppConstants and shows this data in the form view.
     */
    private void updateForm() {
        // Without an active session or a loaded user the form stays empty and the date picker icon
        // does nothing.
        if(AppConstants.getInstance().activeSession() && null != AppConstants.currentUser) {
            Person currentUser = AppConstants.currentUser;

            // The Joda LocalDate drops the time of day, so the value passed to the picker is the
            // birthday at midnight.
            LocalDate localDate = new LocalDate(currentUser.birthday);
            Bundle datePickerFragmentBundle = new Bundle();
            datePickerFragmentBundle.putLong(DatePickerFragment.INITIAL_DATE, localDate.toDate().getTime());

            datePickerFragment = new DatePickerFragment();
            datePickerFragment.setArguments(datePickerFragmentBundle);
            ((DatePickerFragment) datePickerFragment).setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // If createCalendar returns null the birthday field keeps its current text.
                    Calendar calendar = DateUtil.createCalendar(year, monthOfYear, dayOfMonth);
                    if (null != calendar) {
                        // Same "dd.MM.yyyy" pattern as the initial fill, e.g. 3 March 1990 shows
                        // as 03.03.1990; startUpdateProfile parses this text with
                        // DateUtil.convertToDate on save.
                        birthdayView.setText(DateUtil.convertToString(calendar.getTime(), "dd.MM.yyyy"));
                    }
                }
            });
            datePickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePickerFragment.show(getFragmentManager(), "datePicker");
                }
            });
            // set the values
            cityView.setText(currentUser.city);
            birthdayView.setText(DateUtil.convertToString(currentUser.birthday, "dd.MM.yyyy"));
            mobilNumberView.setText(currentUser.mobileNumber);
            // For non-drivers the registration views start hidden; checking the driver box later
            // shows them through the listener from setListener.
            if (currentUser.driver) {
                carRegistrationNumberView.setText(currentUser.carRegistrationNumber);
            } else {
                carRegistrationNumberText.setVisibility(View.GONE);
                carRegistrationNumberView.setVisibility(View.GONE);
            }
            checkBoxPassengerView.setChecked(currentUser.passenger);
            // setChecked fires the driver listener when the state changes, which keeps the
            // registration views in step with the stored role.
            checkBoxDriverView.setChecked(currentUser.driver);
            // The request carries a security code only while this row is shown, i.e. while the
            // user has not saved one.
            if (currentUser.securityCodeSavedByUser) {
                securityCode.setVisibility(View.GONE);
            } else {
                securityCode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Validates the inputs and starts update profile service
     */
    private void startUpdateProfile() {
        Person currentUser = AppConstants.currentUser;
        // A click while a request runs, or with no loaded user, does nothing.
        if ((updateProfileTask == null) && (currentUser != null)) {
            // Reset errors.
            resetErrors();

            boolean cancel = false;
            View focusView;
            // Check for not empty or invalid values
            focusView = validateNotEmpty(cityView, birthdayView);
            if (focusView != null) {
                // There was an error; don't attempt update and mark the first
                // empty form field.
                ((EditText) focusView).setError(getString(R.string.error_field_required));
            } else {
                updateProfileRequest = new UpdateProfileRequest(currentUser.id);
                updateProfileRequest.city = cityView.getText().toString();
                updateProfileRequest.birthday = DateUtil.convertToDate(birthdayView.getText().toString());
                updateProfileRequest.passenger = checkBoxPassengerView.isChecked();
                updateProfileRequest.driver = checkBoxDriverView.isChecked();
                updateProfileRequest.mobilNumber = mobilNumberView.getText().toString();
                // Upper-cased with the German locale, e.g. "b-ab 123" becomes "B-AB 123".
                updateProfileRequest.carRegistrationNumber = carRegistrationNumberView.getText().toString().toUpperCase(Locale.GERMANY);
                if (!currentUser.securityCodeSavedByUser) {
                    updateProfileRequest.securityCode = securityCodeView.getText().toString();
                }
                // Fewer than four characters fails, e.g. "Ulm" with three.
                if (updateProfileRequest.city.length() < 4) {
                    cityView.setError(getString(R.string.error_invalid_city));
                    // Each failing check overwrites focusView, so after several failures the last
                    // one in the order city, roles, age, registration number gets focus.
                    focusView = cityView;
                    cancel = true;
                }
                if (!updateProfileRequest.passenger && !updateProfileRequest.driver) {
                    checkBoxPassengerView.setError(getString(R.string.error_invalid_persontype));
                    checkBoxDriverView.setError(getString(R.string.error_invalid_persontype));
                    focusView = checkBoxPassengerView;
                    cancel = true;
                }
                // Whole years between the entered birthday and now, as computed by DateUtil; both
                // age checks below use it.
                Integer ageInt = DateUtil.calculateYearsBetween(updateProfileRequest.birthday, new Date());
                // The passenger age applies only to passengers who are not also drivers. Anyone
                // marked as a driver is held to the driver age check below instead.
                if (!updateProfileRequest.driver && updateProfileRequest.passenger && ageInt < RegistrationActivity.MIN_AGE_PASSENGER) {
                    birthdayView.setError(getString(R.string.error_invalid_age_passenger));
                    focusView = birthdayView;
                    cancel = true;
                }
                // A driver is held to the driver minimum age whether or not the passenger box is
                // also checked.
                if (updateProfileRequest.driver && ageInt < RegistrationActivity.MIN_AGE_DRIVER) {
                    birthdayView.setError(getString(R.string.error_invalid_age_driver));
                    focusView = birthdayView;
                    cancel = true;
                }
                if (updateProfileRequest.driver && TextUtils.isEmpty(carRegistrationNumberView.getText())) {
                    carRegistrationNumberView.setError(getString(R.string.error_field_required));
                    focusView = carRegistrationNumberView;
                    cancel = true;
                }
                // Drivers send the upper-cased number, the same value as set above; non-drivers
                // send null, so text left in the hidden field is not transmitted.
                if (updateProfileRequest.driver && !TextUtils.isEmpty(carRegistrationNumberView.getText())) {
                    updateProfileRequest.carRegistrationNumber = carRegistrationNumberView.getText().toString().toUpperCase(Locale.GERMANY);
                } else if (!updateProfileRequest.driver) {
                    updateProfileRequest.carRegistrationNumber = null;
                }

                // The keyboard is hidden on both outcomes, so the error markers and the progress
                // view are not covered.
                getBaseActivity().hideSoftKeyboard();
                if (cancel) {
                    // There was an error; don't attempt update and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Show a progress spinner, and kick off a background task to
                    // perform the user update attempt.
                    statusMessageView.setText(R.string.profile_update_progress);
                    // The status view replaces the form until onPostExecute or onCancelled
                    // restores it.
                    showProgress(true);
                    updateProfileTask = new UpdateProfileTask();
                    // An AsyncTask instance can run only once, so each save creates a new task.
                    updateProfileTask.execute((Void) null);
                }
            }
        }
    }

    /**
     * Resets all errors on the input fields.
     */
    private void resetErrors() {
        cityView.setError(null);
        checkBoxDriverView.setError(null);
        checkBoxPassengerView.setError(null);
        carRegistrationNumberView.setError(null);
        mobilNumberView.setError(null);
    }

    /**
     * Returns the first argument whose text is null or of length zero, or null when every field
     * has text or no argument is given; a field holding only spaces counts as filled.
     */
    private EditText validateNotEmpty(EditText... params) {
        EditText valueView = null;
        for (EditText param : params) {
            if (TextUtils.isEmpty(param.getText())) {
                valueView = param;
                break;
            }
        }
        return valueView;
    }

    /**
     * Shows the progress UI and hides the profile form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Shows the status view and hides the form when show is true, and the reverse when false.
        ActivityUtil.show(getActivity(), statusView, show);
        ActivityUtil.show(getActivity(), profileFormView, !show);
    }

    /**
     * Represents an asynchronous task used to update the profile of the
     * current user.
     */
    public class UpdateProfileTask extends AsyncTask<Void, Void, UpdateProfileResult> {
        /**
         * Returns a failed result carrying the server message for REST errors other than
         * AppConstants.UNAUTHORIZED. For that status it finishes the activity and returns null; it
         * also returns null when getUpdateResult hit an IOException.
         */
        @Override
        protected UpdateProfileResult doInBackground(Void... params) {
            UpdateProfileResult result = null;
            try {
                UserAccountServiceAPI updateWS = getFactory().getUserAccountService();
                result = getUpdateResult(updateWS, updateProfileRequest);
            } catch (RESTException e) {
                if (e.getRestError().getStatus() == AppConstants.UNAUTHORIZED) {
                    Log.e(TAG, "unauthorized", e);
                    getActivity().finish();
                } else {
                    result = new UpdateProfileResult(false, AppConstants.currentUser, e.getRestError().getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final UpdateProfileResult result) {
            // Cleared first so that a new save can start whatever the outcome.
            ProfileDataFragment.this.updateProfileTask = null;
            // Left or rotated while the request ran: the stored user still follows the server, and
            // there is no screen left to show the outcome on.
            if (getActivity() == null) {
                if ((null != result) && result.ok) {
                    AppConstants.getInstance().updateUser(result.user);
                }
                return;
            }
            showProgress(false);

            // On success the shared user is replaced, so other screens read the new values, and
            // the caller receives RESULT_OK as the activity closes.
            if ((null != result) && result.ok) {
                Toast.makeText(getActivity(), R.string.profile_update_success, Toast.LENGTH_LONG).show();
                AppConstants.getInstance().updateUser(result.user);

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                // A server message is shown when present; a null result, as after an IOException,
                // gets the generic error text.
                if ((null != result) && (null != result.message)) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.profile_update_error, Toast.LENGTH_LONG).show();
                }
                cityView.requestFocus();
            }
        }

        /**
         * Runs the Retrofit call synchronously on the task's worker thread. A non-successful reply
         * becomes a RESTException, with its error parsed by RestErrorUtil and caught in
         * doInBackground. An IOException is logged and yields null. A successful reply returns its
         * body, which may itself be null.
         */
        private UpdateProfileResult getUpdateResult(UserAccountServiceAPI updateWS, UpdateProfileRequest request) {
            UpdateProfileResult result = null;
            try {
                Call<UpdateProfileResult> response = updateWS.updateProfile(request);

                Response<UpdateProfileResult> rs = response.execute();
                if (!rs.isSuccessful()) {
                    throw new RESTException(RestErrorUtil.parseError(rs));
                }
                result = rs.body();
            } catch (IOException e) {
                Log.e(TAG, "Exception on updating profile: " + e);
            }

            return result;
        }

        /**
         * Restores the form and clears the running-task field like onPostExecute, but leaves the
         * stored user unchanged.
         */
        @Override
        protected void onCancelled() {
            ProfileDataFragment.this.updateProfileTask = null;
            showProgress(false);
        }
    }

}
