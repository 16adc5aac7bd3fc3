/*
 * Serializable base result for the HTTP tasks. ok stays false until a parser sets it. time holds
 * the request's timestamp, which parsers compare with the server's echoed timeStamp. errorMsg
 * carries the server's error text.
 */
package com.brinovo.smartgate.network;

import java.io.Serializable;

public class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok;
	// 请求的timeStamp
	private String time;
	private String errorMsg;

	public HttpResponse() {
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
