package com.zaltatro.download;

/** A file that the download tasks keep; the operators store and look it up. */
public class DownloadFile {
}
