/*
 * A Fresco image view that spins as a loading indicator and can then play a one-shot animated
 * transition. doLoading starts the spin and stores the listener and transition URI. finishLoading
 * only raises a flag and records the end drawable; the spin stops at the next repeat boundary. On
 * end, LoadingListener reports finish and, if a transition was given, plays it once through doGif,
 * then shows the end drawable. Listener events come in the order onLoadingStart, onLoadingFinish,
 * onGifStart, onGifEnd.
 */
package works.vlog.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.animated.base.AnimatedDrawable
import com.facebook.imagepipeline.image.ImageInfo

class GifImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttr) {

    /**
     * One full turn per second, repeated until LoadingListener ends it, so the view always stops
     * upright at 0 or 360 degrees.
     */
    private val loadingAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this, "rotation", 0F, 360F).also {
            it.repeatCount = ValueAnimator.INFINITE
            it.duration = 1000
            it.addListener(LoadingListener())
        }
    }


    private var finishFlag = false
    internal var listener: LoadingStatusListener? = null
    private var transition: Uri? = null
    internal var end = 0


    override fun onFinishInflate() {
        super.onFinishInflate()
        // Without Fresco's fade, the end drawable and the transition frames replace each other at
        // once.
        hierarchy.setFadeDuration(0)
    }

    /**
     * A second call before the spin ends replaces the stored listener and transition, so only the
     * newest caller gets the finish events.
     */
    fun doLoading(transition: Uri, reverse: Boolean, listener: LoadingStatusListener?) {
        this.finishFlag = false
        this.listener = listener
        this.transition = transition
        listener?.onLoadingStart()
        if (reverse) {
            loadingAnimator.reverse()
        } else {
            loadingAnimator.start()
        }
    }

    /**
     * The flag is checked only in onAnimationRepeat, so the spin can run up to one more second
     * after this call.
     */
    fun finishLoading(@DrawableRes end: Int) {
        this.end = end
        finishFlag = true
    }

    /**
     * Auto-play is off so that the animation starts only once the final image is set, with
     * repeatCount 0 so it plays a single time.
     */
    fun doGif(uri: Uri?, listener: Animator.AnimatorListener? = null) {
        controller = Fresco.newDraweeControllerBuilder()
            .setAutoPlayAnimations(false)
            .setUri(uri)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    if (animatable != null) {
                        val animatedDrawable = animatable as AnimatedDrawable
                        val animatedDrawableValueAnimator = animatedDrawable.createValueAnimator()
                        animatedDrawableValueAnimator.repeatCount = 0
                        if (listener != null)
                            animatedDrawableValueAnimator.addListener(listener)
                        animatedDrawableValueAnimator.start()
                    }
                }
            }).build()
    }


    /**
     * Shares finishFlag, listener, transition and end with the outer view.
     */
    inner class LoadingListener : AnimatorListenerAdapter() {
        override fun onAnimationRepeat(animation: Animator?) {
            if (finishFlag && animation != null)
                // end() jumps to the final value and fires onAnimationEnd below.
                animation.end()
        }

        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            listener?.onLoadingFinish()
            // With no transition URI the sequence stops after onLoadingFinish, and end is never
            // applied.
            transition?.also { trans ->
                listener?.onGifStart()
                doGif(trans, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator?) {
                        setImageResource(end)
                        listener?.onGifEnd()
                    }
                })
            }
        }
    }
}
