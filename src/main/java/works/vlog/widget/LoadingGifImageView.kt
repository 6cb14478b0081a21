/*
 * Shows a spinning loading image and, once loading is reported finished, can swap to a frame
 * animation. startLoading installs both images and starts an ObjectAnimator (the caller's or a
 * default rotation), attaching LoadingListener to it. finishLoading only sets flags; the
 * animator's next repeat ends it, and LoadingListener then reports the finish and, if asked,
 * starts the frame animation. finishFlag and doGif are the state passed from these calls to the
 * animator callbacks.
 */
package works.vlog.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.widget.ImageView

import works.vlog.getDrawable

class LoadingGifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {
    private var mLoadingAnimator: ObjectAnimator? = null
    /**
     * One full turn per second, repeating until ended; built on first use and reused by every
     * later startLoading call that passes no animator.
     */
    private val defaultAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this@LoadingGifImageView, "rotation", 0f, 360f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
        }
    }
    private var animationDrawable: AnimationDrawable? = null
    private var finishFlag: Boolean = false
    private var listener: LoadingStatusListener? = null
    private var doGif: Boolean = false
    private val loadingListener by lazy { LoadingListener() }

    inner class LoadingListener : AnimatorListenerAdapter() {
        override fun onAnimationRepeat(animation: Animator?) {
            // Once loading is finished, stop at the end of the current turn
            if (finishFlag) {
                animation?.end()
            }
        }

        override fun onAnimationEnd(animation: Animator?) {
            listener?.onLoadingFinish()
            // doGif holds the value from the most recent finishLoading call.
            if (doGif) {
                listener?.onGifStart()
                setImageDrawable(animationDrawable)
                animationDrawable?.start()
            }
        }
    }

    fun finishLoading(doGif: Boolean) {
        this.doGif = doGif
        finishFlag = true
    }

    fun startLoading(animateDrawable: Drawable, gifDrawable: AnimationDrawable, reverse: Boolean,
                     listener: LoadingStatusListener? = null, loadingAnimator: ObjectAnimator? = null) {
        // Runs before the new listener is stored, so the previous run's cancellation reaches the
        // previous listener.
        clearAnimate()
        setImageDrawable(animateDrawable)
        this@LoadingGifImageView.listener = listener
        animationDrawable = gifDrawable
        mLoadingAnimator = loadingAnimator ?: defaultAnimator
        // The default animator is shared across calls, so this check keeps LoadingListener from
        // being attached twice and firing each callback twice.
        if (mLoadingAnimator?.listeners?.contains(loadingListener) != true) {
            mLoadingAnimator?.addListener(loadingListener)
        }
        // reverse plays the animator from its end value back to its start value.
        if (reverse)
            mLoadingAnimator?.reverse()
        else
            mLoadingAnimator?.start()
    }

    fun startLoading(@DrawableRes drawableId: Int, @DrawableRes gifDrawableId: Int, reverse: Boolean,
                     listener: LoadingStatusListener? = null, loadingAnimator: ObjectAnimator? = null) {
        // Throws ClassCastException if gifDrawableId is not an animation-list drawable.
        startLoading(getDrawable(drawableId), getDrawable(gifDrawableId) as AnimationDrawable, reverse, listener, loadingAnimator)
    }

    private fun clearAnimate() {
        finishFlag = false
        mLoadingAnimator?.cancel()
        animationDrawable?.stop()
    }
}
