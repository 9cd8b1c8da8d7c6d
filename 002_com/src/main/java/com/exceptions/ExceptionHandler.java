package com.exceptions;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;

/**
 * Decides whether a failed Google call is worth a new sign-in and a retry.
 */
public class ExceptionHandler {

	private final Exception exception;

	public ExceptionHandler(Exception exception) {
		this.exception = exception;
	}

	/**
	 * True for an expired or refused token (HTTP 401), a rate limit (429) or a server error (5xx),
	 * and for a broken connection; false for anything else, such as 403 or 404, which a retry
	 * would not change.
	 */
	public boolean GsuiteExceptionHandler() {
		if (exception instanceof HttpResponseException h) {
			int code = h.getStatusCode();
			return code == 401 || code == 429 || code >= 500;
		}
		return exception instanceof IOException;
	}
}
