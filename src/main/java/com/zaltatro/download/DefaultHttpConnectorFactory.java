/*
 * Creates the default HTTP connector, passing the cmwap flag straight through.
 */
package com.zaltatro.download;

class DefaultHttpConnectorFactory {
    DefaultHttpConnectorFactory() {
    }

    public static IHttpConnector create(boolean isCmwap) {
        return new DefaultHttpConnector(isCmwap);
    }
}
