/*
 * Lets the user set up a recurring trip offer: a departure time, a start and end date for the
 * validity range, and the weekdays it runs on. Each value is pushed into the activity's
 * regular-trip-offer conversation as soon as it changes. onCreateView binds the views and attaches
 * the listeners, and initFields, run on every onStart, reloads the stored values from the
 * conversation and fills the hints and check boxes. Picker callbacks go through setTime,
 * setValidFromCal and setValidToCal, and each of these updates the field, the conversation and the
 * hint, then re-evaluates whether the activity's button is enabled. The start date fixes
 * minEndDate, one week later at midnight, which is the lower bound of the end date picker.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.RegularTripOfferActivityInterface;
import de.ixtebex.mitfahr.app.android.main.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;

public class RegularOfferFragment extends BaseFragment {

    //UI fields.
    CheckBox moCheckBox, diCheckBox, miCheckBox, doCheckBox, frCheckBox, saCheckBox, soCheckBox;
    /**
     * Chosen values are shown in the hints of these fields, never written into their text.
     */
    EditText txtDepartureTime, txtValidFromDate, txtValidToDate;
    /**
     * Assigned in onCreateView; every setter reaches the conversation through it, so none of them
     * may run before onCreateView.
     */
    RegularTripOfferActivityInterface activity;

    //Active fields.
    Calendar departureTimeCal, validFromCal, validToCal, minEndDate;
    /**
     * Keyed by weekday, true when the offer runs on that day; when built by initWeekdaysMap it
     * holds all seven weekdays.
     */
    HashMap<de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate.Weekday, Boolean> weekdaysMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the calendar fields and weekdaysMap across configuration
        // changes, while onCreateView still rebuilds the views each time.
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_routinely_weekdays_departure_timescale, container, false);
        // The hosting activity must implement RegularTripOfferActivityInterface, otherwise this
        // cast throws ClassCastException.
        activity = (RegularTripOfferActivityInterface) getActivity();

        moCheckBox = (CheckBox) rootView.findViewById(R.id.moCheckBox);
        diCheckBox = (CheckBox) rootView.findViewById(R.id.diCheckBox);
        miCheckBox = (CheckBox) rootView.findViewById(R.id.miCheckBox);
        doCheckBox = (CheckBox) rootView.findViewById(R.id.doCheckBox);
        frCheckBox = (CheckBox) rootView.findViewById(R.id.frCheckBox);
        saCheckBox = (CheckBox) rootView.findViewById(R.id.saCheckBox);
        soCheckBox = (CheckBox) rootView.findViewById(R.id.soCheckBox);

        txtDepartureTime = (EditText) rootView.findViewById(R.id.departureTime);
        txtValidFromDate = (EditText) rootView.findViewById(R.id.validFromDate);
        txtValidToDate = (EditText) rootView.findViewById(R.id.validToDate);

        // Listeners are attached before initFields runs, so the setChecked calls in initCheckBoxes
        // pass through setWeekdayIfChecked whenever they change a box's state.
        addListenerOnButtons();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so coming back to the fragment re-reads all
        // values from the conversation.
        initFields();
    }

    public void addListenerOnButtons() {
        addEditTextListeners();
        addCheckBoxListeners();
    }

    private void addEditTextListeners() {

        // Not focusable means no keyboard and no typed input; a tap only triggers the click
        // listener that opens the picker.
        txtDepartureTime.setFocusable(false);
        txtDepartureTime.setClickable(true);
        txtDepartureTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle timePickerFragmentBundle = new Bundle();
                // The picker opens at the current departureTimeCal, which is only assigned when
                // setTime receives a non-null calendar.
                timePickerFragmentBundle.putLong(TimePickerFragment.INITIAL_TIME,
                        departureTimeCal.getTimeInMillis());

                DialogFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setArguments(timePickerFragmentBundle);
                ((TimePickerFragment)timePickerFragment).setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // The chosen hour and minute land on today's date, keeping the seconds
                            // and milliseconds of the current moment.
                            createCalendar(hourOfDay, minute);
                            setTime(createCalendar(hourOfDay, minute));
                    }
                } );
                timePickerFragment.show(getFragmentManager(), "timePicker");
            }
        });

        txtValidFromDate.setFocusable(false);
        txtValidFromDate.setClickable(true);
        txtValidFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle datePickerFragmentBundle = new Bundle();
                // The earliest selectable start is one second before the current moment, so no
                // past day can be picked.
                datePickerFragmentBundle.putLong(DatePickerFragment.MIN_DATE, System.currentTimeMillis() - 1000);
                datePickerFragmentBundle.putLong(DatePickerFragment.INITIAL_DATE,
                        validFromCal.getTimeInMillis());

                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(datePickerFragmentBundle);
                ((DatePickerFragment)datePickerFragment).setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // Carries the picked date with the time of day at which the callback
                            // runs.
                            Calendar cal = createCalendar(year, month, day);
                            // A date the conversation rejects changes nothing; only the toast is
                            // shown.
                            if (activity.getNewRegularTripOfferConversation().isDepartureDateValid(cal)) {
                                setValidFromCal(cal);
                                // Works on a copy so that moving it a week ahead leaves the start
                                // date just stored untouched.
                                Calendar tempCal = (Calendar) cal.clone();
                                //Set minimum end date.
                                tempCal.add(Calendar.WEEK_OF_YEAR, 1);
                                setMinEndDate(tempCal);
                                //The end date must not lie before the minimum end date.
                                int comp = validToCal.getTime().compareTo(minEndDate.getTime());
                                if (comp < 0) {
                                    // The end date becomes a copy of minEndDate, 15 minutes past
                                    // midnight; minEndDate itself stays at midnight.
                                    setValidToCal(minEndDate);
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.activity_new_offer_msg_invalid_daparture_date, Toast.LENGTH_LONG).show();
                            }
                        }
                } );
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });

        txtValidToDate.setFocusable(false);
        txtValidToDate.setClickable(true);
        txtValidToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle datePickerFragmentBundle = new Bundle();
                // minEndDate is first set in initFields during onStart, and later by a start-date
                // pick, so the end picker cannot go below one week after the start.
                datePickerFragmentBundle.putLong(DatePickerFragment.MIN_DATE, minEndDate.getTimeInMillis());
                datePickerFragmentBundle.putLong(DatePickerFragment.INITIAL_DATE,
                        validToCal.getTimeInMillis());

                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(datePickerFragmentBundle);
                ((DatePickerFragment)datePickerFragment).setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar cal = createCalendar(year, month, day);
                        if (activity.getNewRegularTripOfferConversation().isDepartureDateValid(cal)) {
                            // setValidToCal adds 15 minutes to a copy, so a Friday picked at 10:20
                            // is stored as Friday 10:35.
                            setValidToCal(cal);
                        } else {
                            Toast.makeText(getActivity(), R.string.activity_new_offer_msg_invalid_daparture_date, Toast.LENGTH_LONG).show();
                        }
                    }
                } );
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    private void addCheckBoxListeners() {

        // Each box writes exactly one weekday: mo Monday, di Tuesday, mi Wednesday, do Thursday,
        // fr Friday, sa Saturday, so Sunday.
        moCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Monday, isChecked);
            }
        });
        diCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Tuesday, isChecked);
            }
        });
        miCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Wednesday, isChecked);
            }
        });
        doCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Thursday, isChecked);
            }
        });
        frCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Friday, isChecked);
            }
        });
        saCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Saturday, isChecked);
            }
        });
        soCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setWeekdayIfChecked(RegularTripOfferTemplate.Weekday.Sunday, isChecked);
            }
        });
    }

    /**
     * Reads validFromCal, so it may only be called once the start date is set, as initFields does.
     */
    private HashMap<de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate.Weekday, Boolean> initWeekdaysMap() {
        HashMap<RegularTripOfferTemplate.Weekday, Boolean> map = new HashMap<>();
        RegularTripOfferTemplate.Weekday[] weekdays = new RegularTripOfferTemplate.Weekday[]{RegularTripOfferTemplate.Weekday.Monday, RegularTripOfferTemplate.Weekday.Tuesday,
                RegularTripOfferTemplate.Weekday.Wednesday, RegularTripOfferTemplate.Weekday.Thursday,
                RegularTripOfferTemplate.Weekday.Friday, RegularTripOfferTemplate.Weekday.Saturday,
                RegularTripOfferTemplate.Weekday.Sunday};
        //Check on which week day the validFromCal-Calendar tells us we are.
        RegularTripOfferTemplate.Weekday todayWeekday = RegularTripOfferTemplate.Weekday.Monday;
        int dayOfWeek = validFromCal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is always one of the seven Calendar constants, so a case always matches;
        // e.g. a start on Calendar.SUNDAY yields Sunday.
        switch (dayOfWeek) {
            case Calendar.SUNDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Sunday; break;
            case Calendar.MONDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Monday; break;
            case Calendar.TUESDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Tuesday; break;
            case Calendar.WEDNESDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Wednesday; break;
            case Calendar.THURSDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Thursday; break;
            case Calendar.FRIDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Friday; break;
            case Calendar.SATURDAY: todayWeekday = RegularTripOfferTemplate.Weekday.Saturday; break;
        }
        //Only the weekday of validFromCal is preselected, all others are set to false.
        for (int i = 0; i < 7; i++) {
            if (!weekdays[i].equals(todayWeekday)) {
                map.put(weekdays[i], false);
            } else {
                map.put(weekdays[i], true);
            }
        }

        return map;
    }

    /**
     * Stores the box's state, hands the whole map to the conversation and then re-checks validity.
     */
    private void setWeekdayIfChecked(RegularTripOfferTemplate.Weekday weekday, boolean isChecked) {
        //weekdaysMap is null until initFields() has run.
        if (weekdaysMap != null) {
            if (isChecked) {
                weekdaysMap.put(weekday, true);
            } else {
                weekdaysMap.put(weekday, false);
            }
            activity.getNewRegularTripOfferConversation().setWeekdaysMap(weekdaysMap);
            isConversationValid();
        }
    }

    /**
     * month is zero-based as Calendar expects and DatePicker delivers; the hour, minute and second
     * stay those of the current moment.
     */
    private Calendar createCalendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /**
     * The date part is today, whatever day the offer is for.
     */
    private Calendar createCalendar(int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private void setTime(Calendar calendar) {
        // With null only the hint is cleared; departureTimeCal and the conversation keep their
        // previous values.
        if (calendar == null) {
            txtDepartureTime.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_departure_time, "")));
        } else {
            departureTimeCal = calendar;
            activity.getNewRegularTripOfferConversation().setDepartureTimeCal(calendar);
            // Example: with no departure date, choosing 08:00 gives a start today at 08:00 and an
            // end today at 08:15, replacing any end chosen before.
            if (activity.getNewRegularTripOfferConversation().getDepartureDateCal() == null) {
                //Without a departure date, the departure time calendar is used for the validity range.
                setValidFromCal(calendar);
                // setValidToCal adds its 15 minutes to a copy, so validFromCal and departureTimeCal
                // keep the chosen time.
                setValidToCal(calendar);
            }
            // The hint shows the time as HH:mm followed by " Uhr".
            txtDepartureTime.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_departure_time, DateUtil.convertToString(calendar.getTime(),"HH:mm") + " Uhr")));
            isConversationValid();
        }
    }

    private void setValidFromCal(Calendar calendar) {
        if (calendar == null) {
            txtValidFromDate.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_start_date, "")));
        } else {
            // No copy is made: the field and the conversation receive the same calendar object.
            validFromCal = calendar;
            activity.getNewRegularTripOfferConversation().setValidFromCal(calendar);
            txtValidFromDate.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_start_date, DateUtil.convertToString(calendar.getTime(), "dd.MM.yyyy"))));
            isConversationValid();
        }
    }

    /**
     * Example: a fallback end of 09:00 is stored as 09:15; on the next start, if the conversation
     * returns that same object, it stays at 09:15 rather than becoming 09:30.
     */
    private void setValidToCal(Calendar calendar) {
        if (calendar == null) {
            txtValidToDate.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_end_date, "")));
        } else {
            // Adds 15 minutes to a copy of the given calendar, so the caller's calendar stays as it
            // is. The end date already stored here, which initFields hands in again on every
            // start, has them and is kept as it is.
            if (calendar != validToCal) {
                calendar = (Calendar) calendar.clone();
                calendar.add(Calendar.MINUTE, 15);
            }
            validToCal = calendar;
            activity.getNewRegularTripOfferConversation().setValidToCal(calendar);
            txtValidToDate.setHint(Html.fromHtml(getString(R.string.activity_new_offer_lbl_end_date, DateUtil.convertToString(calendar.getTime(), "dd.MM.yyyy"))));
            isConversationValid();
        }
    }

    /**
     * Called at the end of every setter, so the button state follows each change the user makes.
     */
    public void isConversationValid() {
        if (activity.getNewRegularTripOfferConversation().isValid()) {
            activity.setButtonEnabled(true);
        } else {
            activity.setButtonEnabled(false);
        }
    }

    /**
     * Order matters: the end fallback, minEndDate and the default weekday all derive from
     * validFromCal, so the start date goes first, and setTime comes after the dates because it may
     * reset them.
     */
    public void initFields() {
    	//ValidFromcal = validfrom or departure
        setValidFromCal((activity.getNewRegularTripOfferConversation().getValidFromCal() != null) ? activity.getNewRegularTripOfferConversation().getValidFromCal() : activity.getNewRegularTripOfferConversation().getDepartureDateCal());
        // The start date, as just set above, must not be null here; the minimum end date follows it.
        Calendar calendar = (Calendar) validFromCal.clone();
        // This one calendar serves both as the fallback end and as the base of minEndDate;
        // setValidToCal and setMinEndDate each copy it, so neither changes it.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        //Non null validToCal = validToCal or start + 1week
        setValidToCal((activity.getNewRegularTripOfferConversation().getValidToCal() != null) ? activity.getNewRegularTripOfferConversation().getValidToCal() : calendar);
        //Min calendar
        setMinEndDate(calendar);
        // When the conversation has a departure time but no departure date, this call replaces the
        // start and end dates set just above.
        setTime(activity.getNewRegularTripOfferConversation().getDepartureTimeCal());
        // With no stored map, only the start date's weekday is preselected.
        weekdaysMap = (activity.getNewRegularTripOfferConversation().getWeekdaysMap() != null) ? activity.getNewRegularTripOfferConversation().getWeekdaysMap() : initWeekdaysMap();
        initCheckBoxes();
    }

    /**
     * Example: a base of Wednesday 14:30:20 gives minEndDate Wednesday 00:00:00 of the same day;
     * the caller's calendar is left as it is.
     */
    private void setMinEndDate(Calendar calendar) {
        minEndDate = (Calendar) calendar.clone();
        //Resets hours, minutes and seconds so the minimum end date starts at the beginning of the day.
        minEndDate.set(Calendar.HOUR_OF_DAY, 0);
        minEndDate.set(Calendar.MINUTE, 0);
        minEndDate.set(Calendar.SECOND, 0);
    }

    /**
     * Each weekday must be present in weekdaysMap, since get returns null for a missing key and
     * unboxing it throws NullPointerException.
     */
    private void initCheckBoxes() {
        moCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Monday));
        diCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Tuesday));
        miCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Wednesday));
        doCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Thursday));
        frCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Friday));
        saCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Saturday));
        soCheckBox.setChecked(weekdaysMap.get(RegularTripOfferTemplate.Weekday.Sunday));
    }
}
