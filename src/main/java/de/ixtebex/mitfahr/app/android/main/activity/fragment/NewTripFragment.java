/*
 * A form for a new trip: departure and destination stops are chosen through autocomplete or
 * SearchStopActivity, and the departure date and time through picker dialogs. Every input is
 * written into the singleton NewTripConversation. That conversation is reset in onCreate and by
 * the reset button, and initFields redraws the fields from it on each onStart. isConversationValid
 * keeps the send button enabled only while the conversation reports itself valid. Send asks for a
 * message in a dialog, stores it (the default text when left blank) and finishes the hosting
 * activity with RESULT_OK; nothing is submitted from here.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.SearchStopActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.adapter.GenericArrayAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.widget.ClearableEditText;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.dao.StopDAO;
import de.ixtebex.mitfahr.app.android.main.util.DateUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewTripFragment extends BaseFragment {

    ClearableEditText txtDestinationStop;
    ClearableEditText txtDepartureStop;
    EditText txtDepartureDate;
    EditText txtDepartureTime;
    ImageButton btnDepartureStop;
    ImageButton btnDestinationStop;
    Button btnSend;
    Button btnReset;

    NewTripConversation newTripConversation;

    /**
     * Request code that onActivityResult matches against the SearchStopActivity result.
     */
    static final int SELECT_STOP_REQUEST = 0;
    private StopDAO stopDAO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate and its reset run once
        // and not on every rotation.
        setRetainInstance(true);
        this.newTripConversation = NewTripConversation.getInstance();
        // Clears values a previous form left in the shared conversation.
        this.newTripConversation.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_trip, container,
                false);
        this.stopDAO = getFactory().getStopDAO();
        txtDepartureDate = (EditText) rootView.findViewById(R.id.departureDate);
        txtDepartureTime = (EditText) rootView.findViewById(R.id.departureTime);
        txtDepartureStop = (ClearableEditText) rootView.findViewById(R.id.txtDeparture);
        txtDestinationStop = (ClearableEditText) rootView.findViewById(R.id.txtDestination);
        btnDepartureStop = (ImageButton) rootView.findViewById(R.id.btnDeparture);
        btnDestinationStop = (ImageButton) rootView.findViewById(R.id.btnDestination);
        btnSend = (Button) rootView.findViewById(R.id.btnSend);
        btnReset = (Button) rootView.findViewById(R.id.btnReset);

        // All stops are loaded once per view creation, and both stop fields share this one
        // adapter.
        final List<Stop> all = stopDAO.getAllStops();
        final StopArrayAdapter adapter = new StopArrayAdapter(getBaseActivity(), all);
        txtDepartureStop.setAdapter(adapter);
        txtDepartureStop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stop departureStop = adapter.getItem(position);
                newTripConversation.setDeparture(departureStop);
                txtDepartureStop.setText(departureStop.getName());
                // Drops focus from the field so the suggestion list and cursor go away after a
                // pick.
                clearFocus(txtDepartureStop);
                isConversationValid();
                getBaseActivity().hideSoftKeyboard();
            }
        });
        // Clearing the field removes the stored departure, so validity and the send button are
        // checked again.
        txtDepartureStop.setListener(new ClearableEditText.Listener() {
            @Override
            public void didClearText() {
                newTripConversation.setDeparture(null);
                isConversationValid();
                getBaseActivity().hideSoftKeyboard();
            }
        });

        txtDestinationStop.setAdapter(adapter);
        txtDestinationStop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stop destinationStop = adapter.getItem(position);
                newTripConversation.setDestination(destinationStop);
                txtDestinationStop.setText(destinationStop.getName());
                clearFocus(txtDestinationStop);
                isConversationValid();
                getBaseActivity().hideSoftKeyboard();
                // Also drops focus directly after the toggle done by clearFocus.
                txtDestinationStop.clearFocus();
            }
        });
        txtDestinationStop.setListener(new ClearableEditText.Listener() {
            @Override
            public void didClearText() {
                newTripConversation.setDestination(null);
                isConversationValid();
                getBaseActivity().hideSoftKeyboard();
            }
        });

        addListenerOnButton();

        return rootView;
    }

    /**
     * Turning focusability off removes the current focus from the field, and turning it back on
     * keeps the field usable for the next touch.
     */
    private void clearFocus(EditText editText) {
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start so the fields show the conversation's state after returning from
        // SearchStopActivity or after recreation.
        initFields();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.searchstop, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initFields() {
        setDate(this.newTripConversation.getDepartureDateCal());
        setTime(this.newTripConversation.getDepartureTimeCal());
        // A missing stop gives null text, leaving the field empty.
        txtDepartureStop.setText(this.newTripConversation.getDeparture() != null ? this.newTripConversation.getDeparture().getName() : null);
        txtDestinationStop.setText(this.newTripConversation.getDestination() != null ? this.newTripConversation.getDestination().getName() : null);
        // Setting text on an autocomplete field can open its suggestion list, so both lists are
        // closed after filling.
        txtDestinationStop.closeDropDown();
        txtDepartureStop.closeDropDown();
        isConversationValid();
    }

    void addListenerOnButton() {
        // Not focusable but clickable, so a tap opens the date picker instead of the keyboard.
        txtDepartureDate.setFocusable(false);
        txtDepartureDate.setClickable(true);
        txtDepartureDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle datePickerFragmentBundle = new Bundle();
                // The picker's lower bound is the current time minus 1000 ms.
                datePickerFragmentBundle.putLong(DatePickerFragment.MIN_DATE, (System.currentTimeMillis() - 1000));

                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(datePickerFragmentBundle);
                datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Only year, month and day are replaced; the time of day stays the current
                        // one.
                        Calendar cal = createCalendar(year, month, day);
                        if(newTripConversation.isDepartureDateValid(cal)) {
                            setDate(cal);
                        } else {
                            Toast.makeText(getActivity(), R.string.activity_new_trip_msg_invalid_daparture_date, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });

        txtDepartureTime.setFocusable(false);
        txtDepartureTime.setClickable(true);
        txtDepartureTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getInitialTime must not be null here, because its getTime is read straight away.
                Date initialTime = newTripConversation.getInitialTime();
                Bundle timePickerFragmentBundle = new Bundle();
                timePickerFragmentBundle.putLong(TimePickerFragment.INITIAL_TIME, initialTime.getTime());

                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setArguments(timePickerFragmentBundle);
                timePickerFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Only hour and minute are replaced, so the calendar keeps today's date.
                        Calendar cal = createCalendar(hourOfDay, minute);
                        if (newTripConversation.isDepartureTimeValid(cal)) {
                            setTime(createCalendar(hourOfDay, minute));
                        } else {
                            // An invalid time is reported with the same message string as an
                            // invalid date.
                            Toast.makeText(getActivity(), R.string.activity_new_trip_msg_invalid_daparture_date, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                timePickerFragment.show(getFragmentManager(), "timePicker");
            }
        });

        btnDepartureStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The stop type tells SearchStopActivity which field it serves and comes back in
                // the result intent.
                searchStop(NewTripConversation.DEPARTURE_STOP);
            }
        });

        btnDestinationStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchStop(NewTripConversation.DESTINATION_STOP);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alert(R.string.activity_new_trip_alert_title, R.string.activity_new_trip_alert_msg,
                        new EditTextDialogListener(getBaseActivity(), getString(R.string.activity_new_trip_request_default_message)) {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The base listener's onClick runs before getMessage is read.
                                super.onClick(dialog, which);
                                // A blank message is replaced with the same default text the
                                // dialog was given.
                                if(Strings.isEmpty(getMessage())) {
                                    newTripConversation.setMessage(getString(R.string.activity_new_trip_request_default_message));
                                } else {
                                    newTripConversation.setMessage(getMessage());
                                }
                                // RESULT_OK tells the starting activity that the conversation now
                                // holds a complete trip.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                );
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Emptying the conversation and then calling initFields shows empty hints and
                // disables send.
                newTripConversation.reset();
                initFields();
                getBaseActivity().hideSoftKeyboard();
            }
        });
    }

    public void searchStop(int stopType) {
        Intent intent = new Intent(getActivity(), SearchStopActivity.class);
        intent.putExtra(SearchStopActivity.STOP_TYPE, stopType);
        startActivityForResult(intent, SELECT_STOP_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the request went well (OK) and the request was SELECT_STOP_REQUEST
        if (requestCode == SELECT_STOP_REQUEST && resultCode == Activity.RESULT_OK) {
            // The stop name is read from the conversation, not the intent, so SearchStopActivity
            // must already have stored a non-null stop there. A missing type extra counts as
            // departure.
            int stopType = data.getIntExtra(SearchStopActivity.STOP_TYPE, NewTripConversation.DEPARTURE_STOP);
            if(NewTripConversation.DEPARTURE_STOP == stopType) {
                txtDepartureStop.setText(this.newTripConversation.getDeparture().getName());
            } else {
                txtDestinationStop.setText(this.newTripConversation.getDestination().getName());
            }
            isConversationValid();
        }
    }

    /**
     * Returns nothing; it only enables btnSend while the conversation is valid and disables it
     * otherwise.
     */
    private void isConversationValid() {
        if(this.newTripConversation.isValid()) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }
    }

    /**
     * The date is shown in the field's hint, not its text. A null calendar shows the label with an
     * empty value and leaves the conversation unchanged; otherwise the calendar is stored and
     * shown as dd.MM.yyyy.
     */
    private void setDate(Calendar calendar) {
        if(calendar == null) {
            txtDepartureDate.setHint(Html.fromHtml(getString(R.string.activity_new_trip_lbl_departure_date, "")));
        } else {
            this.newTripConversation.setDepartureDateCal(calendar);
            txtDepartureDate.setHint(Html.fromHtml(getString(R.string.activity_new_trip_lbl_departure_date, DateUtil.convertToString(calendar.getTime(), "dd.MM.yyyy"))));
            isConversationValid();
        }
    }

    /**
     * A null calendar shows an empty time label. Otherwise the time is stored and shown with "
     * Uhr" appended, for example 14:05 becomes "14:05 Uhr".
     */
    private void setTime(Calendar calendar) {
        if(calendar == null) {
            txtDepartureTime.setHint(Html.fromHtml(getString(R.string.activity_new_trip_lbl_departure_time, "")));
        } else {
            this.newTripConversation.setDepartureTimeCal(calendar);
            // When no date has been chosen yet, the time calendar also becomes the date; since it
            // carries today's date, picking a time first sets the date to today.
            if(this.newTripConversation.getDepartureDateCal() == null) {
                setDate(calendar);
            }
            txtDepartureTime.setHint(Html.fromHtml(getString(R.string.activity_new_trip_lbl_departure_time, DateUtil.convertToString(calendar.getTime(),"HH:mm") + " Uhr")));
            isConversationValid();
        }
    }

    /**
     * The month is zero-based, as both Calendar and DatePicker use it, so 0 is January.
     */
    private Calendar createCalendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /**
     * The date fields keep today's values, and seconds and milliseconds keep those of the current
     * moment.
     */
    private Calendar createCalendar(int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /**
     * Shows each stop by its name in the autocomplete suggestion list.
     */
    public class StopArrayAdapter extends GenericArrayAdapter<Stop> {

        public StopArrayAdapter(Context context, List<Stop> objects) {
            super(context, objects);
        }

        @Override
        public void drawText(TextView textView, Stop aStop) {
            textView.setText(aStop.getName());
        }
    }

}
