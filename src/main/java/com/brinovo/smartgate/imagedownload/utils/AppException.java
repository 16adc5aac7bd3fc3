/*
 * Checked exception built only through three factories: http gives a status-code message with no
 * cause, while network and run wrap a cause under a fixed message.
 */
package com.brinovo.smartgate.imagedownload.utils;

public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public static AppException http(int statusCode) {
		// For example, http(404) produces the message "http status 404" with a null cause.
		return new AppException("http status " + statusCode, null);
	}

	public static AppException network(Exception e) {
		return new AppException("network error", e);
	}

	public static AppException run(Exception e) {
		return new AppException("run error", e);
	}
}
