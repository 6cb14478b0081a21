/*
 * Checks whether a video exceeds 1080 by 720 and, if so, transcodes it with
 * PLShortVideoTranscoder, scaled down with its aspect ratio kept, into a cache file named by the
 * meta's sha1. An optional OnCompressCallback hears onCompressStart, progress updates, then
 * onCompressEnd with a new VideoMeta or onCompressError. Videos within bounds are not transcoded;
 * they get onCompressEnd with the original meta at once and no start event.
 */
package works.vlog.module.upload

import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import works.vlog.application
import works.vlog.db.pojo.Size
import works.vlog.getSHA1
import works.vlog.utils.CommonLog
import java.io.File
import java.io.IOException
import kotlin.math.max

class VideoCompressor(private val videoMeta: VideoMeta) {
    companion object {
        /**
         * Of this table only index 6, 2_500_000, is passed to the transcoder below.
         */
        val BITRATE = arrayOf(500_000, 800_000, 1_000_000, 1_200_000, 1_600_000, 2_000_000, 2_500_000, 4_000_000, 8_000_000)
        /**
         * Bounds ignore orientation: a 720x1280 portrait video is over the 720 height bound and
         * gets scaled.
         */
        const val MAX_WIDTH = 1080
        const val MAX_HEIGHT = 720
        const val FRAME_RATE = 24
    }


    // 压缩后视频尺寸:原始视频大于最大尺寸则按比例缩小
    private fun getCompressSize(originWidth: Int, originHeight: Int): Size {
        // A ratio above 1 means that side is over its bound; the larger ratio wins so both sides
        // fit. For example, 3240x1080 gives ratios 3 and 1.5, so scale 3 and 1080x360; 720x1440
        // gives 0.67 and 2, so 360x720. toInt truncates fractions.
        val ratioWidth = (originWidth.toFloat() / MAX_WIDTH)
        val ratioHeight = (originHeight.toFloat() / MAX_HEIGHT)
        return if (ratioWidth > 1 || ratioHeight > 1) {
            val scale = max(ratioWidth, ratioHeight)
            Size((originWidth / scale).toInt(), (originHeight / scale).toInt())
        } else {
            Size(originWidth, originHeight)
        }
    }

    // 比较原始文件与压缩文件差异是否需要更新
    private fun needCompress(videoMeta: VideoMeta, compressVideoMeta: VideoMeta) =
        videoMeta.width != compressVideoMeta.width || videoMeta.height != compressVideoMeta.height || videoMeta.frameRate != compressVideoMeta.frameRate

    // 检查视频是否需要转码
    private fun needCompress(videoMeta: VideoMeta) = videoMeta.width > MAX_WIDTH || videoMeta.height > MAX_HEIGHT

    /**
     * The same sha1 always maps to the same file in the external cache directory.
     */
    private fun getCacheFile(sha1: String) : File {
        return application.externalCacheDir.resolve(sha1)
    }

    /**
     * While true, needCompress alone decides; if false, every video takes the pass-through branch.
     */
    private var skipCompressFlag : Boolean = true

    @Throws(IOException::class)
    fun compressVideo(listener: OnCompressCallback? = null) {
        // Size in megabytes is bytes divided by 1024 twice, so 5_242_880 bytes logs 5.0 M.
        CommonLog.w("vlogdev", "origin: $videoMeta ---> ${File(videoMeta.path).length() / 1024.0f / 1024.0f} M")
        val compressSize = getCompressSize(videoMeta.width, videoMeta.height)
        val compressFile = getCacheFile(videoMeta.sha1)
        // needCompress tests the same bounds getCompressSize uses, so a video sent to the
        // pass-through branch is one getCompressSize would leave at its original size.
        if (needCompress(videoMeta) and skipCompressFlag) {
            CommonLog.d("vlogdev", "start compress")
            listener?.onCompressStart()
            // createNewFile can throw IOException, which compressVideo declares; an existing file
            // at this path is kept as it is.
            if (!compressFile.exists()) {
                compressFile.createNewFile()
            }
            // Taken before transcode starts, so the cost logged on success covers the whole
            // transcoding.
            val startTime = System.currentTimeMillis()
            PLShortVideoTranscoder(application, videoMeta.path, compressFile.path).transcode(
                compressSize.width,
                compressSize.height,
                BITRATE[6],
                object : PLVideoSaveListener {
                    // The result takes compressSize plus the source's mime, duration and frame
                    // rate, with a sha1 computed from the output file; savedPath is ignored and
                    // the meta points at compressFile.
                    override fun onSaveVideoSuccess(savedPath: String?) {
                        // The transcoder keeps the frame rate.
                        val meta =
                            VideoMeta(
                                compressFile.path,
                                videoMeta.mime,
                                compressSize.width,
                                compressSize.height,
                                videoMeta.duration,
                                videoMeta.frameRate,
                                compressFile.getSHA1()
                            )
                        listener?.onCompressEnd(meta)
                        CommonLog.w("vlogdev", "compressed: $meta --> ${compressFile.length() / 1024.0f / 1024.0f} M")
                        CommonLog.d("vlogdev", "compress finished  , cost : ${System.currentTimeMillis() - startTime}")
                    }

                    // The error code is not passed on; listeners get a Throwable with no message,
                    // while cancellation below passes null, which lets onCompressError tell the
                    // two cases apart.
                    override fun onSaveVideoFailed(errorCode: Int) {
                        listener?.onCompressError(Throwable());
                    }

                    override fun onSaveVideoCanceled() {
                        listener?.onCompressError(null);
                    }

                    override fun onProgressUpdate(progress: Float) {
                        listener?.onCompressProgress(progress)
                    }
                }
            )
        } else {
            // No onCompressStart comes before this, and the original meta, its path and sha1
            // included, is handed on unchanged.
            listener?.onCompressEnd(videoMeta)
            CommonLog.d("vlogdev", "no need compress")
        }
    }
}
