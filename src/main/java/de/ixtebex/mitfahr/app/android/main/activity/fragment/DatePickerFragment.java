/*
 * Builds a DatePickerDialog from two epoch-millisecond longs in the fragment arguments. The
 * initial date is split into year, month and day through a Calendar, and the minimum date limits
 * the picker. The listener must be set through setOnDateSetListener before the dialog is created,
 * because it is handed to the dialog's constructor.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {

	public static final String MIN_DATE = "minDate";
	public static final String INITIAL_DATE = "initialDate";
	DatePickerDialog.OnDateSetListener dateSetListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing key reads as 0, which gives the epoch date as the initial date.
		Date initialDate = new Date(getArguments().getLong(INITIAL_DATE));
		Long minDate = getArguments().getLong(MIN_DATE);
		Calendar cal = Calendar.getInstance();
		cal.setTime(initialDate);
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0 (January is 0), which is the form DatePickerDialog expects.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
		dialog.getDatePicker().setMinDate(minDate);
		return dialog;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
		this.dateSetListener = dateSetListener;
	}

}
