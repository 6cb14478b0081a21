// Stand-in for the Qiniu short-video SDK (not served): what a transcode reports.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String destFilePath);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    /** progress is a fraction from 0 to 1. */
    void onProgressUpdate(float progress);
}
