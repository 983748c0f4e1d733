/*
 * Builds REST service proxies from one lazily created Retrofit instance whose HTTP client passes
 * every request through an interceptor. The interceptor sets the app's User-Agent header. When a
 * user and session are known in AppConstants, it also adds a Basic Authorization header. These
 * values are read per request, so signing in or out takes effect without rebuilding Retrofit.
 */
package de.ixtebex.mitfahr.app.android.main.sync;

import android.util.Base64;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceGenerator {

	private static Retrofit retrofit;

	private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
			.addInterceptor(new HeaderInterceptor());

	private ServiceGenerator() {
	}

	public static <S> S createService(Class<S> serviceClass) {
		Retrofit retrofit1 = getRetrofit();
		return retrofit1.create(serviceClass);
	}

	static Retrofit getRetrofit() {
		// The base URL and client are fixed when the first service is created, and a later change
		// to syncServerUrl does not affect the cached instance.
		if (retrofit == null) {
			retrofit = new Retrofit.Builder()
					.baseUrl(AppConstants.syncServerUrl)
					.client(httpClient.build())
					.addConverterFactory(JacksonConverterFactory.create())
					.build();
		}
		return retrofit;
	}

	private static class HeaderInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) throws IOException {
			String authorizationValue = encodeCredentialsForBasicAuthorization();

			Request original = chain.request();
			// removeHeader runs first so addHeader leaves exactly one User-Agent value.
			Request.Builder requestBuilder = original.newBuilder()
					.removeHeader("User-Agent")
					.addHeader("User-Agent", "Hoeri-Mit-App:" + AppConstants.packageVersionCode);

			// An empty string means there is no user or session, so the request goes out without
			// Authorization.
			if (Strings.isNotEmpty(authorizationValue)) {
				requestBuilder.addHeader("Authorization", authorizationValue);
			}

			Request request = requestBuilder.build();
			return chain.proceed(request);
		}

		/**
		 * Builds the value as "Basic " plus the Base64 of email, colon and session id on one line;
		 * both must be non-null, otherwise the empty string is returned.
		 */
		private String encodeCredentialsForBasicAuthorization() {
			String authorizationString = "";
			if (AppConstants.currentUser != null && AppConstants.currentSessionId != null) {
				String emailAndSessionId = AppConstants.currentUser.email
						+ ":" + AppConstants.currentSessionId;
				authorizationString = "Basic " + Base64.encodeToString(emailAndSessionId.getBytes(), Base64.NO_WRAP);
			}
			return authorizationString;
		}
	}
}
