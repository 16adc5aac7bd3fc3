/*
 * Callbacks reporting a download file's progress value or an integer error code.
 */
package com.zaltatro.download;

public interface IProgressListener {
    void onError(DownloadFile file, int errorCode);

    void onProgressChanged(DownloadFile file, int progress);
}
