/*
 * Retrofit interface for registering and unregistering this device for push messages with the
 * server. The user's UUID is placed into the URL path, and the request object is sent as the body.
 */
package de.ixtebex.mitfahr.app.android.main.restapi;

import de.ixtebex.hoerimit.common.service.GCMDeregistrationRequest;
import de.ixtebex.hoerimit.common.service.GCMRegistrationRequest;
import de.ixtebex.hoerimit.common.service.GCMRegistrationResponse;
import de.ixtebex.hoerimit.common.service.ServiceResponse;

import java.io.IOException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface GCMRegistrationServiceAPI {
    @POST("/api/gcm/{user}/register")
    Call<GCMRegistrationResponse> registerDevice(@Path("user") UUID userId, @Body GCMRegistrationRequest gcmRegistrationRequest);

    /**
     * Replies with a plain ServiceResponse, while registering returns a GCMRegistrationResponse.
     */
    @POST("/api/gcm/{user}/unregister")
    Call<ServiceResponse> deregisterDevice(@Path("user") UUID user, @Body GCMDeregistrationRequest gcmDeregistrationRequest) throws IOException;

}
