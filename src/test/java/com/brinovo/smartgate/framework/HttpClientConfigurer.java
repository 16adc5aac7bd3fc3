package com.brinovo.smartgate.framework;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services): Apache HttpClient is loaded whole from the classpath
 * (httpclient 4.5, listed before android-all in the pom), not partly from android-all, whose old
 * org.apache.http.conn.ssl.SSLSocketFactory makes DefaultHttpClient fail on https URLs.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	/**
	 * Robolectric builds the configurer through this constructor.
	 */
	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Keep the default setup first, then leave this package out of Robolectric's instrumenting
		// loader so the classpath classes are used.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
