/*
 * Collects what a video upload needs from a local file path: MIME type, duration, frame width and
 * height, frame rate and a SHA-1 of the file contents. The blocking getVideoMeta(path) reads the
 * first four with MediaMetadataRetriever and releases it. It then opens the file again with
 * MediaExtractor through getFrameRate, and finally hashes the whole file. The callback overload
 * wraps that same blocking call in an Rx observable and hands the caller either the result or
 * null.
 */
package works.vlog.module.upload

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.io.File
import works.vlog.getSHA1
import works.vlog.utils.CommonLog
import works.vlog.utils.Rx

// 视频Metadata
class VideoMeta(
        path: String,
        mime: String,
        width: Int,
        height: Int,
        duration: Long,
        val frameRate: Int,
        val sha1: String)
    : BaseVideoMeta(path, mime, width, height, duration) {

    companion object {
        // 在IO线程读取，出错时回调null
        fun getVideoMeta(path: String, observer: (videoMeta: VideoMeta?) -> Unit) {
            // An exception thrown by the blocking read goes to the error consumer below instead of
            // the caller, so a failed read reaches the observer as null.
            Rx.createIODisposable(
                    ObservableOnSubscribe<VideoMeta> {
                        it.onNext(getVideoMeta(path))
                    },
                    Consumer {
                        observer(it)
                    },
                    Consumer {
                        CommonLog.w(it.message)
                        observer(null)
                    }
            )
        }

        fun getVideoMeta(path: String): VideoMeta {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(path)
            val mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)   // video/mp4
            val strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) // 14999

            // Frame size comes from the decoded frame at time 0 when one exists. Otherwise the
            // width and height metadata keys are parsed, and a missing key yields 0.
            val frameAtTime = retriever.getFrameAtTime(0)
            val width: Int
            val height: Int
            if(frameAtTime==null) {
                // may crash
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()?:0
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()?:0
            } else {
                width = frameAtTime.width // 480
                height = frameAtTime.height // 480
            }

            retriever.release()
            // METADATA_KEY_DURATION is in milliseconds, so the text 14999 becomes 14999L, about 15
            // seconds.
            val duration = strDuration.toLong()
            val frameRate = getFrameRate(path)
            val sha1 = File(path).getSHA1()
            return VideoMeta(path, mime, width, height, duration, frameRate, sha1)
        }

        /**
         * Scans every track and keeps the frame rate of the last video track that declares
         * KEY_FRAME_RATE. If none does, or a read throws, the default 24 is returned after
         * logging. Example: an audio track plus a video track at 30 gives 30, while a video track
         * without the key gives 24.
         */
        fun getFrameRate(path: String): Int {
            val extractor = MediaExtractor()
            var result = 24
            try{
                extractor.setDataSource(path)
                val numTracks = extractor.trackCount
                // find all the tracks in the extractor
                for (i in 0 until numTracks) {
                    // Read the media format of the track
                    val format = extractor.getTrackFormat(i)
                    val trackType= format.getString(MediaFormat.KEY_MIME)
                    // Check if this track is a video track
                    if (trackType.startsWith("video/")) {
                        // Check if this track has a valid frame rate field
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            result = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                        }
                    }
                }
            }catch (e : Exception){
                CommonLog.w(e.message)
            } finally {
                // Runs on both the success and the exception path, so the extractor is always
                // released before the result is returned.
                extractor.release()
            }
            return result
        }

    }

    override fun toString(): String {
        return "VideoMeta(path='$path', mime='$mime', width=$width, height=$height, duration=$duration " +
                "，frameRate=$frameRate, sha1='$sha1')"
    }
}
