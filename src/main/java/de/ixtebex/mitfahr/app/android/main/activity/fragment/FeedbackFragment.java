/*
 * Feedback form whose send button is enabled only while the feedback text is non-empty. Sending
 * copies the entered email and text into a Feedback object. It adds the user id when
 * AppConstants.currentUser is set, otherwise sends with a null id, and hands the object to a new
 * FeedbackTask with the DAO factory. After that it notifies an optional OnFinishListener. Both
 * fields are emptied on every onStart.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import de.ixtebex.hoerimit.common.model.Feedback;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.sync.FeedbackTask;

public class FeedbackFragment extends BaseFragment {

	Button btnSend;

	EditText txtFeedback;
	EditText txtFeedbackMail;

	Feedback feedback;

	private OnFinishListener onFinishListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the host activity to have an action bar.
		this.setTitle(getString(R.string.feedback_title));

		View rootView = inflater.inflate(R.layout.fragment_send_feedback, container, false);

		// One Feedback object per created view; each send overwrites its email and text.
		feedback = new Feedback();

		btnSend = (Button) rootView.findViewById(R.id.btnSend);
		// Starts disabled; the text watcher below is the only place that enables it.
		btnSend.setEnabled(false);
		txtFeedback = (EditText) rootView.findViewById(R.id.txtFeedback);
		txtFeedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The length counts any character, so text made only of spaces still enables
				// sending.
				if (txtFeedback.length() == 0) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
				}
			}
		});
		txtFeedbackMail = (EditText) rootView.findViewById(R.id.txtFeedback_mail);

		addOnClickListener();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing the text fires the watcher, so the send button is disabled again on each start.
		txtFeedback.setText(null);
		txtFeedbackMail.setText(null);
	}

	private void addOnClickListener() {
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendFeedback(txtFeedback.getText().toString());
			}
		});

		View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
		txtFeedback.setOnFocusChangeListener(ofcListener);
	}

	private void sendFeedback(String text) {

		Person currentUser = AppConstants.currentUser;

		// The field is set in onCreateView, and an empty field stores an empty email string.
		if (txtFeedbackMail != null) {
			String mail = txtFeedbackMail.getText().toString();
			feedback.setEmail(mail);
		}

		// if person is logged in, add more information
		if (currentUser != null) {
			feedback.setUserId(currentUser.id);
			feedback.setFeedbackText(text);
			FeedbackTask feedbackTask = new FeedbackTask();
			feedbackTask.uploadFeedback(feedback, getFactory(), currentUser.id);

		} else {
			// no current user -> send anonymous feedback
			feedback.setFeedbackText(text);
			FeedbackTask feedbackTask = new FeedbackTask();
			// A null user id marks the feedback as anonymous for the task.
			feedbackTask.uploadFeedback(feedback, getFactory(),null);

		}

		// Called as soon as uploadFeedback returns, whether or not any upload has finished.
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}

	private class MyFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the feedback text field hides the soft keyboard, and only when it loses focus.
			if (v.getId() == R.id.txtFeedback) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) FeedbackFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
	}

	public interface OnFinishListener {
		void onFinish();
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

}
