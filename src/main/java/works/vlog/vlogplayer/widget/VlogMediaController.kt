package works.vlog.vlogplayer.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Controls laid over a VlogPlayerView: a play/pause button in the middle of a dimmed overlay. It
 * shows on a tap on the player and hides itself after 3 seconds or on a tap outside the button.
 * A back view given by setBackView shows and hides along with it.
 */
class VlogMediaController(context: Context) : FrameLayout(context) {

    internal var player: VlogPlayerView? = null
    private var backView: View? = null
    private val pausePlay = ImageView(context)
    private val hideRunnable = Runnable { hide() }

    init {
        setBackgroundColor(0x33000000)
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(pausePlay, LayoutParams(size, size, Gravity.CENTER))
        pausePlay.setOnClickListener {
            player?.apply { if (isPlaying) pause() else start() }
            show()
        }
        setOnClickListener { hide() }
        updatePausePlay()
    }

    internal fun show() {
        visibility = View.VISIBLE
        backView?.visibility = View.VISIBLE
        updatePausePlay()
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 3000)
    }

    fun hide() {
        removeCallbacks(hideRunnable)
        visibility = View.GONE
        backView?.visibility = View.GONE
    }

    /**
     * The button offers pause while playback is wanted and play otherwise.
     */
    fun updatePausePlay() {
        pausePlay.setImageResource(if (player?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    /**
     * Pauses when the activity stops; the activity's onStart starts playback again.
     */
    fun onActivityStop() {
        player?.pause()
        updatePausePlay()
    }

    /**
     * null lets go of the earlier back view, which then keeps whatever visibility it has.
     */
    fun setBackView(view: View?) {
        backView = view
        view?.visibility = visibility
    }
}
