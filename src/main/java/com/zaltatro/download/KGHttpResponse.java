/*
 * Holds one HTTP result as final fields set once in the constructor: the status code, the declared
 * content length and the body stream.
 */
package com.zaltatro.download;

import java.io.InputStream;

public class KGHttpResponse {
    private final int responseCode;
    private final long contentLength;
    private final InputStream inputStream;

    public KGHttpResponse(int responseCode, long contentLength, InputStream inputStream) {
        this.responseCode = responseCode;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }
}
