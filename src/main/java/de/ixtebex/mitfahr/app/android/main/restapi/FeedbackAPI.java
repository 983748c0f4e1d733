/*
 * Retrofit interface whose single call posts a FeedbackRequest body to /api/feedback/new and
 * returns the server's ServiceResponse.
 */
package de.ixtebex.mitfahr.app.android.main.restapi;

import de.ixtebex.hoerimit.common.service.FeedbackRequest;
import de.ixtebex.hoerimit.common.service.ServiceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackAPI {
    @POST("/api/feedback/new") Call<ServiceResponse> uploadFeedback(@Body FeedbackRequest feedbackRequest);
}
