/*
 * Checked exception that carries an integer error code alongside its message; getErrorCode reads
 * the code back.
 */
package com.brinovo.smartgate.network;

public class VException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public VException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
