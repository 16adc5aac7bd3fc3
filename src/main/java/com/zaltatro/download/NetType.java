/*
 * Lists the network types that IConfig.getNetType can report, ending with UNKNOWN.
 */
package com.zaltatro.download;

public enum NetType {
    WIFI,
    G4,
    G3,
    G2,
    UNKNOWN
}
