/*
 * Sends one user feedback to the server off the main thread. uploadFeedback stamps the user id
 * onto the feedback, stores the request and DAO factory in fields, and starts an inner AsyncTask.
 * That task reads those fields, runs the call synchronously and records any failure in the local
 * log store.
 */
package de.ixtebex.mitfahr.app.android.main.sync;

import android.os.AsyncTask;
import android.util.Log;

import de.ixtebex.hoerimit.common.model.Feedback;
import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.hoerimit.common.service.FeedbackRequest;
import de.ixtebex.hoerimit.common.service.ServiceResponse;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackTask {
	private static final String TAG = FeedbackTask.class.getSimpleName();

	public DAOFactory daoFactory;

	private FeedbackRequest feedbackRequest;

	/**
	 * upload the current user feedback
	 * 
	 * @param feedback
	 * @param daoFactory
	 * @param userId
	 */
	public void uploadFeedback(Feedback feedback, DAOFactory daoFactory, UUID userId) {
		// The background task reads feedbackRequest and daoFactory from these fields, so both are
		// assigned before execute is called.
		this.feedbackRequest = new FeedbackRequest();
		this.feedbackRequest.feedback = feedback;
		// Sets the user id on the caller's feedback object itself.
		this.feedbackRequest.feedback.setUserId(userId);
		this.daoFactory = daoFactory;

		UploadFeedbackTask uploadFeedbackTask = new UploadFeedbackTask();
		uploadFeedbackTask.execute((Void) null);
	}

	private class UploadFeedbackTask extends AsyncTask<Void, Void, ServiceResponse> {

		@Override
		protected ServiceResponse doInBackground(Void... params) {
			ServiceResponse serviceResponse = null;
			try {
				Log.i(TAG, "Sending feedback " + feedbackRequest.feedback.getFeedbackText());
				Call<ServiceResponse> call = daoFactory.getFeedbackService().uploadFeedback(feedbackRequest);
				Response<ServiceResponse> execute = call.execute();
				// A non-2xx reply is turned into a RESTException so it reaches the same catch as
				// network errors, and in either case null is returned.
				if (!execute.isSuccessful()) {
					throw new RESTException(RestErrorUtil.parseError(execute));
				} else {
					serviceResponse = execute.body();
				}
			} catch (Exception e) {
				Log.w(TAG, "Error during send feedback", e);
				daoFactory.getLogsDAO().log(MsgIDs.SERVICE_FAILURE, "error calling upload feedback", e);
			}
			return serviceResponse;
		}
	}
}
