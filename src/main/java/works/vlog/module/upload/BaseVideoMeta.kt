/*
 * Reads a video file's mime type, duration and frame size with MediaMetadataRetriever and reports
 * them as an immutable BaseVideoMeta. getBaseMeta does the reading inside an ObservableOnSubscribe
 * given to Rx.createIODisposable. The success consumer forwards the emitted meta, and the error
 * consumer logs the message and passes null, so the observer gets either a meta or null.
 */
package works.vlog.module.upload

import android.media.MediaMetadataRetriever
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import works.vlog.utils.CommonLog
import works.vlog.utils.Rx

open class BaseVideoMeta(
    val path: String,
    val mime: String,
    val width: Int,
    val height: Int,
    val duration: Long
) {

    companion object {

        fun getBaseMeta(path: String, observer: (BaseVideoMeta?) -> Unit) {
            Rx.createIODisposable(
                ObservableOnSubscribe {
                    val mmr = MediaMetadataRetriever()
                    mmr.setDataSource(path)
                    // 以下三个参数可能获取不到
                    val mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                    val durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // Width and height come from the first decoded frame when getFrameAtTime
                    // returns one, and from the metadata strings only when it returns null.
                    val bitmap = mmr.getFrameAtTime(0)
                    val width = bitmap?.width ?: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                    val height = bitmap?.height ?: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()


                    // Release comes after every read; the duration string is already in hand, in
                    // milliseconds as the duration key reports.
                    mmr.release()
                    val duration = durationString.toLong()
                    it.onNext(BaseVideoMeta(path, mime, width, height, duration))
                },
                Consumer { observer(it) },
                Consumer {
                    CommonLog.w(it.message)
                    observer(null)
                }
            )
        }
    }

    override fun toString(): String {
        return "BaseVideoMeta(path='$path', mime='$mime', width=$width, height=$height, duration=$duration)"
    }


}
