/*
 * Lets the user pick the departure date and time of a one-time trip offer through picker dialogs,
 * and stores each accepted value in the conversation object held by the host NewOfferActivity.
 * onCreateView wires click listeners on the two fields. Each picker callback asks the conversation
 * whether the value is valid, then hands it to setDate or setTime. Those store the value, show it
 * in the field's hint and call isConversationValid, which switches the activity's send button.
 * onStart calls initFields to restore both fields from the conversation, so the views and activity
 * must already be set by onCreateView.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.NewOfferActivity;
import de.ixtebex.mitfahr.app.android.main.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class OnceOfferFragment extends BaseFragment {

	/**
	 * Host activity, set in onCreateView; it owns the conversation and the send button, so every
	 * method below depends on it being set first.
	 */
	NewOfferActivity activity;

	/**
	 * Chosen values are shown through the hint text, not the field's editable text.
	 */
	EditText txtDepartureDate;
	EditText txtDepartureTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, but onCreateView still runs
		// again, which reassigns the activity and the views.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_onceoffer_date_and_time, container, false);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		activity = (NewOfferActivity)getActivity();
		
		txtDepartureDate = (EditText)rootView.findViewById(R.id.departureDate);
		txtDepartureTime = (EditText)rootView.findViewById(R.id.departureTime);
		
		addListenerOnButtons();
		
		return rootView;
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		// Runs on every start, so values already in the conversation reappear; null values show
		// the labels with an empty value.
		initFields();
	}
	
	private void addListenerOnButtons () {

		// Not focusable, so a tap opens the picker instead of the keyboard.
		txtDepartureDate.setFocusable(false);
		txtDepartureDate.setClickable(true);
		txtDepartureDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show a date picker that starts at the current time
				Bundle datePickerFragmentBundle = new Bundle();
				// The lower bound is one second before the click, which keeps today inside the
				// selectable range.
				datePickerFragmentBundle.putLong(DatePickerFragment.MIN_DATE, System.currentTimeMillis()-1000);

				DialogFragment newFragment = new DatePickerFragment();
				newFragment.setArguments(datePickerFragmentBundle);
				((DatePickerFragment) newFragment).setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker delivers a 0-based month, which matches Calendar.MONTH
						// directly; March arrives as 2.
						Calendar cal = createCalendar(year, month, day);
						
						// A rejected date leaves the stored value and hint unchanged and only
						// shows a toast.
						if(activity.getNewOnceTripOfferConversation().isDepartureDateValid(cal)) {
							setDate(cal);
						} else {
							Toast.makeText(getActivity(), R.string.activity_new_offer_msg_invalid_daparture_date, Toast.LENGTH_LONG).show();
						}
					}
				});
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		txtDepartureTime.setFocusable(false);
		txtDepartureTime.setClickable(true);
		txtDepartureTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show a time picker preset to the conversation's initial time
				Date initialTime = activity.getNewOnceTripOfferConversation().getInitialTime();
				
				Bundle timePickerFragmentBundle = new Bundle();
				// getInitialTime must not return null, since getTime is called on it directly.
				timePickerFragmentBundle.putLong(TimePickerFragment.INITIAL_TIME, initialTime.getTime());

				DialogFragment newFragment = new TimePickerFragment();
				newFragment.setArguments(timePickerFragmentBundle);
				((TimePickerFragment) newFragment).setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						// Today's date with the chosen hour and minute; the seconds and
						// milliseconds are those of the current moment.
						Calendar cal = createCalendar(hourOfDay, minute);
						
						if(activity.getNewOnceTripOfferConversation().isDepartureTimeValid(cal)) {
							setTime(createCalendar(hourOfDay, minute));
						} else {
							Toast.makeText(getActivity(), R.string.activity_new_offer_msg_invalid_daparture_date, Toast.LENGTH_LONG).show();
						}
					}
				});
				newFragment.show(getFragmentManager(), "timePicker");
				
			}
		});
	}
	
	/**
	 * Keeps the current time of day and replaces only the year, month and day.
	 */
	private Calendar createCalendar(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		return c;
	}

	/**
	 * Keeps today's date; picking 14:30 gives today at 14:30 with the current seconds.
	 */
	private Calendar createCalendar(int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		return c;
	}
	
	/**
	 * With null it only resets the hint and leaves the conversation alone; otherwise it stores the
	 * date, shows it as dd.MM.yyyy inside the label string, and re-checks the send button.
	 */
	private void setDate(Calendar calendar) {
		if(calendar==null) {
			txtDepartureDate.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_departure_date, "")));
		} else {
			activity.getNewOnceTripOfferConversation().setDepartureDateCal(calendar);
	
			txtDepartureDate.setHint(
					Html.fromHtml(
							getString(R.string.activity_new_offer_lbl_departure_date, DateUtil.convertToString(calendar.getTime(), "dd.MM.yyyy")
					)));
			
			isConversationValid();
		}
	}

	private void setTime(Calendar calendar) {
		if (calendar == null) {
			txtDepartureTime.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_departure_time, "")));
		} else {
			activity.getNewOnceTripOfferConversation().setDepartureTimeCal(calendar);

			// Without a stored date, the time calendar, which carries today's date, is also stored
			// as the departure date.
			if (activity.getNewOnceTripOfferConversation().getDepartureDateCal() == null) {
				setDate(calendar);
			}
			// HH:mm is 24-hour format, so 9:05 in the evening shows as 21:05 Uhr.
			txtDepartureTime.setHint(
					Html.fromHtml(
							getString(R.string.activity_new_offer_lbl_departure_time, DateUtil.convertToString(
									calendar.getTime(), "HH:mm") + " Uhr")
							));

			isConversationValid();
		}
	}
	
	public void initFields() {
		setDate(activity.getNewOnceTripOfferConversation().getDepartureDateCal());
		setTime(activity.getNewOnceTripOfferConversation().getDepartureTimeCal());
	}
	
	/**
	 * Returns nothing; it enables the send button only while the conversation reports itself
	 * valid.
	 */
	public void isConversationValid() {
		if (activity.getNewOnceTripOfferConversation().isValid()) {
			activity.getBtnSend().setEnabled(true);
		} else {
			activity.getBtnSend().setEnabled(false);
		}
	}
}
