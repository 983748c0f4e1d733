/*
 * Builds the content view for a dialog holding one text field and also serves as that dialog's
 * button listener; callers put getView() into the dialog and read getMessage() after a click. A
 * button click and the keyboard's Done action both hide the soft keyboard; a subclass that
 * overrides onClick or onEditorAction without calling super loses that.
 */
package de.ixtebex.mitfahr.app.android.main.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;

public abstract class EditTextDialogListener implements DialogInterface.OnClickListener {
	private EditText textMessage;
	private View view;
	private BaseActivity context;

	public EditTextDialogListener(BaseActivity context) {
		this.context = context;
		LayoutInflater inflater = context.getLayoutInflater();
		view = inflater.inflate(R.layout.dialog_with_edittext, null);
		textMessage = (EditText) view.findViewById(R.id.txtMessage);
		textMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Only Done is consumed and routed to onEditorAction; returning false for other
				// actions leaves them to the default handling.
				if (id == EditorInfo.IME_ACTION_DONE) {
					EditTextDialogListener.this.onEditorAction();
					return true;
				}
				return false;
			}
		});
	}

	public EditTextDialogListener(BaseActivity context, String hint) {
		this(context);
		// Runs after this(context), because the field only exists once the layout has been
		// inflated.
		textMessage.setHint(hint);
	}

	public View getView() {
		return view;
	}

	public String getMessage() {
		return textMessage.getText().toString();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		hideKeyboard();
	}

	private void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textMessage.getWindowToken(), 0);
	}

	public void onEditorAction() {
		hideKeyboard();
	}
}
