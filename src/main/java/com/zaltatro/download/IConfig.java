/*
 * Supplies download settings: block and buffer sizing, network type and availability, refresh
 * interval, request headers, task count, and range and block switches.
 */
package com.zaltatro.download;

import java.util.Hashtable;

public interface IConfig {
    int getBlockSize();

    int getBufferBlockNum();

    NetType getNetType();

    long getRefreshInterval();

    Hashtable<String, String> getRequestHeaders();

    int getTaskNum();

    boolean is2GNeedToForceBlock();

    boolean isBlock();

    boolean isCmwap();

    boolean isNetworkAvalid();

    boolean isRange();
}
