/*
 * Abstracts HTTP access: a URL's content length, and responses for the whole resource, from a
 * start offset, or over a start-end span.
 */
package com.zaltatro.download;

public interface IHttpConnector {
    void close() throws Exception;

    long getContentLength(String url) throws Exception;

    KGHttpResponse getHttpResponse(String url) throws Exception;

    KGHttpResponse getHttpResponse(String url, long start) throws Exception;

    KGHttpResponse getHttpResponse(String url, long start, long end) throws Exception;
}
