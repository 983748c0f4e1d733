package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Arguments must hold INITIAL_TIME as epoch milliseconds. The dialog uses the 24-hour clock.
 */
public class TimePickerFragment extends DialogFragment {

	public static final String INITIAL_TIME = "initialTime";
	/**
	 * Set this before the dialog is created. A later set does not reach an existing dialog.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getArguments().getLong(INITIAL_TIME));
		return new TimePickerDialog(getActivity(), timeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
	}

	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener) {
		this.timeSetListener = timeSetListener;
	}
}
