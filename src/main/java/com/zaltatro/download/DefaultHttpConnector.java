/*
 * Opens one HttpURLConnection per request and keeps only the latest, closing the previous one
 * first. A returned response's stream therefore belongs to a connection that the next call or
 * close disconnects. Lengths come from a HEAD request, and responses from GET with an optional
 * Range header. The cmwap flag is used only in the debug log line.
 */
package com.zaltatro.download;

import java.net.HttpURLConnection;
import java.net.URL;

class DefaultHttpConnector implements IHttpConnector {
    private final boolean isCmwap;
    private HttpURLConnection connection;

    DefaultHttpConnector(boolean isCmwap) {
        this.isCmwap = isCmwap;
    }

    private HttpURLConnection open(String url, String method, String range) throws Exception {
        close();
        Logger.debug("DefaultHttpConnector", method + " " + url + (range == null ? "" : " " + range) + (this.isCmwap ? " (cmwap)" : ""));
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        this.connection.setRequestMethod(method);
        if (range != null) {
            this.connection.setRequestProperty("Range", range);
        }
        return this.connection;
    }

    @Override // com.zaltatro.download.IHttpConnector
    public void close() throws Exception {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    @Override // com.zaltatro.download.IHttpConnector
    public long getContentLength(String url) throws Exception {
        return open(url, "HEAD", null).getContentLengthLong();
    }

    @Override // com.zaltatro.download.IHttpConnector
    public KGHttpResponse getHttpResponse(String url) throws Exception {
        return response(open(url, "GET", null));
    }

    @Override // com.zaltatro.download.IHttpConnector
    public KGHttpResponse getHttpResponse(String url, long start) throws Exception {
        // An open-ended range: start 100 sends "bytes=100-", asking for everything from byte 100
        // on.
        return response(open(url, "GET", "bytes=" + start + "-"));
    }

    @Override // com.zaltatro.download.IHttpConnector
    public KGHttpResponse getHttpResponse(String url, long start, long end) throws Exception {
        // Both ends are inclusive: start 0 and end 99 send "bytes=0-99", which is 100 bytes.
        return response(open(url, "GET", "bytes=" + start + "-" + end));
    }

    private KGHttpResponse response(HttpURLConnection c) throws Exception {
        // The length is -1 when the server gives none. For status 400 and above getInputStream
        // throws, so error responses reach the caller as exceptions rather than as a response
        // object.
        return new KGHttpResponse(c.getResponseCode(), c.getContentLengthLong(), c.getInputStream());
    }
}
