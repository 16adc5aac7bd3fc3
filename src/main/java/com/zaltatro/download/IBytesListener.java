/*
 * Declares a single callback that receives a byte count as a long.
 */
package com.zaltatro.download;

public interface IBytesListener {
    void onBytesReceived(long bytes);
}
