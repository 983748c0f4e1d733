package de.ixtebex.mitfahr.app.android.main.sync;

import de.ixtebex.mitfahr.app.android.main.restapi.RestError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class RestErrorUtil {

	private RestErrorUtil() {
	}

	/**
	 * Reads the error body of a failed response. Never returns null: a body that can't be read
	 * gives an error with the response's status and message.
	 */
	public static RestError parseError(Response<?> response) {
		RestError error = null;
		ResponseBody body = response.errorBody();
		if (body != null) {
			Converter<ResponseBody, RestError> converter =
					ServiceGenerator.getRetrofit().responseBodyConverter(RestError.class, new Annotation[0]);
			try {
				error = converter.convert(body);
			} catch (IOException | RuntimeException e) {
				error = null;
			}
		}
		if (error == null || error.getStatus() == 0) {
			String message = error != null && error.getMessage() != null ? error.getMessage() : response.message();
			String text = error != null && error.getError() != null ? error.getError() : response.message();
			error = new RestError(response.code(), text, message);
		}
		return error;
	}
}
