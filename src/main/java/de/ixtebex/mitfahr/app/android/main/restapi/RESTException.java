/*
 * Unchecked exception for REST failures that either wraps a cause or carries a RestError whose
 * message becomes the exception message.
 */
package de.ixtebex.mitfahr.app.android.main.restapi;

public class RESTException extends RuntimeException {

	private RestError restError;


	public RESTException(Throwable cause) {
		super(cause);
	}

	public RESTException(String message, Throwable cause) {
		super(message, cause);
	}

	public RESTException(RestError restException) {
		super(restException.getMessage());
		restError = restException;
	}

	/**
	 * Null unless built from a RestError.
	 */
	public RestError getRestError() {
		return restError;
	}
}
