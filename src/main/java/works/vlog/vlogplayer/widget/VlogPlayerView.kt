package works.vlog.vlogplayer.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import java.io.IOException

/**
 * Video view on android.media.MediaPlayer: a SurfaceView to draw on, with the attached
 * VlogMediaController laid over it. setVideoPath prepares in the background; start may come
 * before preparing ends, and playback then begins once it does. A tap shows the controller.
 */
class VlogPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    fun interface OnPreparedListener {
        fun onPrepared(mp: MediaPlayer)
    }

    fun interface OnErrorListener {
        fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean
    }

    private val surfaceView = SurfaceView(context)
    private var surfaceHolder: SurfaceHolder? = null
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    // Whether the user wants playback; it runs whenever the player is also prepared.
    private var targetPlaying = false
    private var controller: VlogMediaController? = null
    private var preparedListener: OnPreparedListener? = null
    private var errorListener: OnErrorListener? = null

    internal val isPlaying: Boolean
        get() = targetPlaying

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        surfaceView.holder.addCallback(this)
        setOnClickListener { controller?.show() }
    }

    /**
     * Replaces any earlier player with a new one preparing path; the wish to play is kept.
     */
    fun setVideoPath(path: String) {
        release(false)
        val mp = MediaPlayer()
        mediaPlayer = mp
        mp.setOnPreparedListener {
            prepared = true
            preparedListener?.onPrepared(it)
            if (targetPlaying) it.start()
            controller?.updatePausePlay()
        }
        mp.setOnErrorListener { player, what, extra ->
            prepared = false
            errorListener?.onError(player, what, extra) ?: false
        }
        mp.setOnCompletionListener {
            targetPlaying = false
            controller?.updatePausePlay()
        }
        surfaceHolder?.let { mp.setDisplay(it) }
        try {
            mp.setDataSource(path)
            mp.prepareAsync()
        } catch (e: IOException) {
            reportOpenError(mp)
        } catch (e: IllegalArgumentException) {
            reportOpenError(mp)
        }
    }

    // Posted, so a listener set right after setVideoPath hears of it.
    private fun reportOpenError(mp: MediaPlayer) {
        post { errorListener?.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO) }
    }

    fun setMediaController(controller: VlogMediaController) {
        this.controller?.let { removeView(it) }
        this.controller = controller
        controller.player = this
        addView(controller, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        controller.hide()
    }

    fun setOnPreparedListener(l: OnPreparedListener?) {
        preparedListener = l
    }

    fun setOnErrorListener(l: OnErrorListener?) {
        errorListener = l
    }

    fun start() {
        targetPlaying = true
        if (prepared) mediaPlayer?.start()
    }

    internal fun pause() {
        targetPlaying = false
        if (prepared) mediaPlayer?.pause()
    }

    /**
     * Frees the player; clearTargetState also drops the wish to play.
     */
    fun release(clearTargetState: Boolean) {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        if (clearTargetState) targetPlaying = false
    }

    fun stopPlayback() {
        if (prepared) mediaPlayer?.stop()
        release(true)
    }

    /**
     * Playback never moves to the background here, so onDestroy always stops it.
     */
    fun isBackgroundPlayEnabled(): Boolean = false

    fun enterBackground() {
        pause()
    }

    fun stopBackgroundPlay() {
        // Nothing plays in the background (isBackgroundPlayEnabled is false), so nothing to stop.
    }

    /**
     * Sizes the drawing surface to w x h, centered in this view.
     */
    fun updateRenderView(w: Int, h: Int) {
        surfaceView.layoutParams = LayoutParams(w, h, Gravity.CENTER)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        mediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        mediaPlayer?.setDisplay(null)
    }
}
