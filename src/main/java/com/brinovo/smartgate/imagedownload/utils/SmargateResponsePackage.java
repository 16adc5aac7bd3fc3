/*
 * Receives the raw response body bytes from SmargateHttpClient.request through setContext.
 */
package com.brinovo.smartgate.imagedownload.utils;

public interface SmargateResponsePackage<T> {
    
    public void setContext(byte[] data);
    
    public void getResponseData(T require);
}
