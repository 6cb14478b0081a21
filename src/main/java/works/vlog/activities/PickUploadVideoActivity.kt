/*
 * Validates a video path passed in at launch and, when it passes, lets the user add a description
 * and hand the video off for upload. checkVideo reads basic metadata and either opens a dialog
 * offering another pick or calls setVideoInfo, which records the path and loads a thumbnail and
 * duration in the background. Picks made from the dialogs come back through onActivityResult, then
 * VideoPicker, then handleVideo, and run the same checks again. The confirm button posts an
 * UploadVideoEvent on EventBus. Exits that must skip the discard prompt call super.finish()
 * directly instead of the overridden finish().
 */
package works.vlog.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_video_operate.*
import org.greenrobot.eventbus.EventBus
import works.vlog.R
import works.vlog.showShortToast
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.db.UserManager
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.event.UploadVideoEvent
import works.vlog.module.upload.BaseVideoMeta
import works.vlog.module.upload.VideoUploadManager
import works.vlog.utils.Rx
import works.vlog.utils.VideoHandler
import works.vlog.utils.VideoPicker

class PickUploadVideoActivity : CompatStatusBarActivity(), VideoHandler {
    private val compositeDisposable by lazy { CompositeDisposable() }
    private val videoPicker by lazy { VideoPicker(this, this) }
    /**
     * Set only when background parsing completes, so it can still be null when confirm is pressed,
     * and the event then carries no thumbnail.
     */
    private var videoInfo: VideoInfo? = null
    /**
     * Stays null until a video is accepted. While it is null, confirm does nothing and finish()
     * closes the screen without asking.
     */
    private var mSelectVideoPath: String? = null

    override fun getContetView() = R.layout.activity_video_operate

    companion object {
        const val MAX_MINUTES = 15L
        const val MIN_MINUTES = 1L
        const val KEY_VIDEO_PATH = "video_path"
        fun start(context: Context, path: String) {
            val intent = Intent(context, PickUploadVideoActivity::class.java)
            intent.putExtra(KEY_VIDEO_PATH, path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userIcon.setImageURI(UserManager.userInfo?.getAvatarString())
        userNameView.text = UserManager.userInfo?.userName
        val videoPath = intent.getStringExtra(KEY_VIDEO_PATH)
        checkVideo(videoPath)

        findViewById<View>(R.id.confirmBtn).setOnClickListener {
            mSelectVideoPath?.let { path ->
                if (checkUpload(path)) {
                    // The event carries the current description text, the accepted path, the
                    // author built from the signed-in user, and whatever thumbnail has loaded so
                    // far.
                    EventBus.getDefault().post(UploadVideoEvent(UploadVideoInfo(descEdit.text.toString(), path, UserManager.userInfo!!.toAuthor(), videoInfo?.thumbnail)))
                    // The video has been handed off, so this exit bypasses the discard prompt in
                    // the overridden finish().
                    super@PickUploadVideoActivity.finish()
                }
            }
        }

        findViewById<View>(R.id.backView).setOnClickListener {
            // Goes through the overridden finish(), so the user is asked to confirm once a video
            // has been accepted.
            this@PickUploadVideoActivity.finish()
        }
    }

    override fun finish() {
        if (mSelectVideoPath != null) {
            showCancelConfirm()
        } else {
            super.finish()
        }
    }

    private fun checkUpload(path: String): Boolean {
        // Rejects a path that VideoUploadManager still reports as loading, so the same file is not
        // queued twice.
        if (VideoUploadManager.isLoading(path)) {
            showShortToast("video is loading")
            return false
        }

        if (TextUtils.isEmpty(descEdit.text.toString())) {
            val tip = getString(R.string.empty_title_tip)
            showShortToast(tip)
            return false
        }

        return true
    }

    private fun showCancelConfirm() {
        AlertDialog.Builder(this)
                .setMessage(R.string.upload_leave_tip)
                .setNegativeButton(R.string.Maybe_Later, { dialog, _ -> dialog.cancel() })
                .setPositiveButton(R.string.Discard, { _, _ -> super@PickUploadVideoActivity.finish() })
                .show()
    }

    private fun checkVideo(path: String) {
        // A null meta means the file could not be read as a video.
        BaseVideoMeta.getBaseMeta(path) { meta ->
            if (meta == null) {

                notSupport()

            } else {

                // Checks run in order: shape first, then the upper and lower duration bounds. A
                // 1080×1920 clip is rejected as portrait before its length is looked at. The
                // limits are 900000 ms and 60000 ms; both bounds are exclusive, so exactly 15
                // minutes passes.
                if (meta.width < meta.height) {

                    orientationError()

                } else if (meta.duration > TimeUnit.MINUTES.toMillis(MAX_MINUTES)) {

                    durationExceedError()

                } else if (meta.duration < TimeUnit.MINUTES.toMillis(MIN_MINUTES)) {

                    tipDurationShort(path)

                } else {

                    setVideoInfo(path)

                }
            }
        }
    }

    /**
     * Cancelling the dialog, by back or by tapping outside, leaves the screen without the discard
     * prompt. The positive button opens the picker instead.
     */
    private fun orientationError() {
        AlertDialog.Builder(this)
                .setTitle(R.string.size_no_support_title)
                .setMessage(R.string.size_no_support_desc)
                .setOnCancelListener { super@PickUploadVideoActivity.finish() }
                .setPositiveButton(R.string.Choose_Another_One, { _, _ -> chooseOther() })
                .show()
    }

    private fun notSupport() {
        AlertDialog.Builder(this)
                .setTitle(R.string.no_support_title)
                .setMessage(R.string.unknown_video)
                .setOnCancelListener { super@PickUploadVideoActivity.finish() }
                .setPositiveButton(R.string.Choose_Another_One, { _, _ ->
                    chooseOther()
                }).show()
    }

    private fun durationExceedError() {
        AlertDialog.Builder(this)
                .setTitle(R.string.duration_exceed_title)
                .setMessage(R.string.duration_exceed_desc)
                .setOnCancelListener { super@PickUploadVideoActivity.finish() }
                .setPositiveButton(R.string.Choose_Another_One, { _, _ ->
                    chooseOther()
                }).show()
    }

    /**
     * Any cancel accepts the short clip, and Still Continue works by cancelling the dialog. For
     * example, a 30000 ms clip still reaches setVideoInfo.
     */
    private fun tipDurationShort(path: String) {
        AlertDialog.Builder(this)
                .setTitle(R.string.duration_short_title)
                .setMessage(R.string.duration_short_desc)
                .setOnCancelListener { setVideoInfo(path) }
                .setNegativeButton(R.string.Still_Continue, { dialogInterface, _ -> dialogInterface.cancel() })
                .setPositiveButton(R.string.Reselect, { _, _ -> chooseOther() }).show()
    }

    private fun chooseOther() {
        videoPicker.pickVideo()
    }

    override fun handleVideo(path: String?) {
        // A null pick is ignored, which keeps any earlier selection.
        path?.let { checkVideo(it) }
    }

    private fun setVideoInfo(path: String) {
        // The path is stored before parsing starts, so confirm works even before the thumbnail
        // appears.
        mSelectVideoPath = path
        // The subscription is kept in compositeDisposable so onDestroy can stop it. The consumer
        // writes to views, which is why it must not outlive the activity.
        compositeDisposable.add(
                Rx.createIODisposable(ObservableOnSubscribe<VideoInfo> { emitter ->
                    emitter.onNext(parseVideoInfo(path))
                }
                        , Consumer<VideoInfo> { info ->
                    videoInfo = info
                    info.thumbnail?.let { videoThumbnail.setImageBitmap(it) }

                    durationView.text = formatDuration(info.duration)
                })
        )
    }

    private fun formatDuration(duration: Long): String {
        // Minutes are not capped at 59. For example, 754000 ms gives 12 minutes and
        // (754000−720000)/1000 = 34 seconds, shown as "12:34". 65000 ms gives "01:05", and 100
        // minutes gives "100:00".
        val minutes = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS)
        val seconds = (duration - TimeUnit.MINUTES.toMillis(minutes)) / 1000
        return (if (minutes >= 10) "$minutes" else "0${minutes}") + ":" + (if (seconds >= 10) "$seconds" else "0${seconds}")
    }

    @Throws(IOException::class)
    private fun parseVideoInfo(path: String): VideoInfo {
        var bitmap: Bitmap? = null
        var duration = 0L
        val mediaMetaRetriever = MediaMetadataRetriever()
        try {
            mediaMetaRetriever.setDataSource(path)
            // A negative time lets the retriever choose a representative frame instead of one at a
            // fixed position.
            bitmap = mediaMetaRetriever.getFrameAtTime(-1)
            // A missing or non-numeric duration throws a RuntimeException, which the catch below
            // swallows. The result then keeps duration 0, shown as "00:00", and bitmap stays null
            // if it failed earlier.
            duration = mediaMetaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
        } catch (ignore: RuntimeException) {
        } finally {
            // A failure in release is swallowed so it cannot replace the result being returned.
            try {
                mediaMetaRetriever.release()
            } catch (ignore: RuntimeException) {
            }
        }
        return VideoInfo(bitmap, duration)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards picker results, which end up in handleVideo.
        videoPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any parse still pending so its consumer never touches destroyed views.
        compositeDisposable.dispose()
    }

    /**
     * Either field may be a fallback: thumbnail null or duration 0 when extraction failed.
     */
    private data class VideoInfo(val thumbnail: Bitmap?, val duration: Long)
}
