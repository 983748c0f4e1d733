/*
 * Retrofit interface for the server's account endpoints: registration, sign-in, sign-out, profile,
 * settings, photo upload, password reset and change, and email verification. Each method posts one
 * request object as the body and returns a Retrofit Call, which does nothing until the caller
 * executes or enqueues it. Only verifyEmail puts a value into the URL path; the other methods use
 * fixed paths.
 */
package de.ixtebex.mitfahr.app.android.main.restapi;

import de.ixtebex.hoerimit.common.service.AuthenticateRequest;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.hoerimit.common.service.EmailVerificationRequest;
import de.ixtebex.hoerimit.common.service.PasswordChangeRequest;
import de.ixtebex.hoerimit.common.service.PasswordResetRequest;
import de.ixtebex.hoerimit.common.service.PasswordResetResponse;
import de.ixtebex.hoerimit.common.service.RegistrationRequest;
import de.ixtebex.hoerimit.common.service.RegistrationResult;
import de.ixtebex.hoerimit.common.service.ServiceResponse;
import de.ixtebex.hoerimit.common.service.SignoutRequest;
import de.ixtebex.hoerimit.common.service.UpdateProfileRequest;
import de.ixtebex.hoerimit.common.service.UpdateProfileResult;
import de.ixtebex.hoerimit.common.service.UpdateSettingsRequest;
import de.ixtebex.hoerimit.common.service.UpdateSettingsResult;
import de.ixtebex.hoerimit.common.service.UploadRequest;
import de.ixtebex.hoerimit.common.service.UploadResult;

import java.io.EOFException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserAccountServiceAPI {

    /**
     * Declares the checked EOFException, so every caller must catch or declare it.
     */
    @POST("/api/account/register")
    Call<RegistrationResult> register(@Body RegistrationRequest registerRequest) throws EOFException;

    @POST("/api/account/authenticate")
    Call<AuthenticateResponse> authenticate(@Body AuthenticateRequest authenticateRequest);

    @POST("/api/account/profile/update")
    Call<UpdateProfileResult> updateProfile(@Body UpdateProfileRequest updateProfileRequest);

    @POST("/api/account/signout")
    Call<ServiceResponse> signout(@Body SignoutRequest signoutRequest);

    @POST("/api/account/settings/update")
    Call<UpdateSettingsResult> updateSettings(@Body UpdateSettingsRequest updateSettingsRequest);

    /**
     * The photo travels inside the UploadRequest body object rather than as a separate multipart
     * part.
     */
    @POST("/api/account/uploadPhoto")
    Call<UploadResult> uploadProfilePhoto(@Body UploadRequest uploadRequest);

    @POST("/api/account/password/reset")
    Call<PasswordResetResponse> resetPassword(@Body PasswordResetRequest passwordResetRequest);

    /**
     * {user} is filled from the UUID argument's string form, giving e.g.
     * /api/account/<uuid>/email/verify.
     */
    @POST("/api/account/{user}/email/verify")
    Call<AuthenticateResponse> verifyEmail(@Path("user") UUID user, @Body EmailVerificationRequest emailVerificationRequest);

    /**
     * Replies with an AuthenticateResponse, like authenticate and verifyEmail, not with a plain
     * ServiceResponse.
     */
    @POST("/api/account/password/change")
    Call<AuthenticateResponse> changePassword(@Body PasswordChangeRequest changePasswordRequest);
}
