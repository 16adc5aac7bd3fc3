/*
 * Describes one HTTP request for SmargateHttpClient. It gives the base URL, a GET or POST type,
 * the query string or POST entity, and extra headers. It also gives a settings table that is read
 * for the conn-timeout and socket-timeout keys.
 */
package com.brinovo.smartgate.imagedownload.utils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public interface SmargateRequestPackage {
    
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;
    
    public String getTime();
    
    public String getNonce();
    
    public String getUrl(String url);
    
    public int getRequestType();
    
    
    /**
     * get方式的传递的参数 如：nickname=中文&password=abcd
     */
    public String getGetRequestParams();
    
    /**
     * post方式的传递的参数 如：nickname=中文&password=abcd
     */
    public HttpEntity getPostRequestEntity();
    
    public Hashtable<String, String> getRequestHeaders();
    
    public Hashtable<String, Object> getSettings();
}
