// Stand-in for the Qiniu short-video SDK (not served): a device transcoder can't be rebuilt, so the output
// is a copy of the source, written on a background thread; the listener is called on that thread.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {
    // Qiniu's PLErrorCode.ERROR_IO_EXCEPTION
    private static final int ERROR_IO_EXCEPTION = 0;

    private final String src;
    private final String dst;

    public PLShortVideoTranscoder(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    /** Size and bitrate are not applied; progress is reported in quarter steps. */
    public boolean transcode(int width, int height, int bitrate, PLVideoSaveListener listener) {
        new Thread(() -> {
            long total = new File(src).length();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                float reported = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    float progress = (float) done / total;
                    if (progress >= reported + 0.25f || done == total) {
                        reported = progress;
                        listener.onProgressUpdate(progress);
                    }
                }
            } catch (IOException e) {
                listener.onSaveVideoFailed(ERROR_IO_EXCEPTION);
                return;
            }
            listener.onSaveVideoSuccess(dst);
        }, "transcode").start();
        return true;
    }
}
