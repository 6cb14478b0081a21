/*
 * Shows the about screen: once created it fades out the title, subtitle, privacy tip and version
 * label over one second, then auto-scrolls the scroll view down through the moviePart credits
 * block. The fade's end listener is what starts the scroll, so the two always run one after the
 * other. The scroll distance is moviePart's measured height, which MovieAbout enlarges with its
 * own centring margins.
 */
package works.vlog.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import kotlinx.android.synthetic.main.activity_about.*
import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.utils.DimensionUtils
import works.vlog.widget.PrivacyTextView
import works.vlog.widget.VlogTextView

class AboutActivity : CompatStatusBarActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backView.setOnClickListener { onBackPressed() }
        versionView.text = "v0.8 (6)"
        // The credits wait a screen height down, so the scroll by their height brings them into view.
        (moviePart.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimensionUtils.HEIGHT_PIXELS
        Indicator().start()
    }

    /**
     * 获取布局
     */
    override fun getContetView(): Int {
        return R.layout.activity_about
    }

    /**
     * Inner so it can call the activity's findViewById; titleView is looked up once when the
     * Indicator is built, while the other faded views are looked up again on every animation
     * frame.
     */
    inner class Indicator {
        val titleView: View = findViewById(R.id.title)
        fun start() {
            // Alpha goes from 1 to 0, so all four views fade in step and end fully transparent,
            // though they still take their place in the layout.
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.duration = 1000
            animator.addUpdateListener { animation ->
                (findViewById<View>(R.id.subTitle) as VlogTextView).alpha = animation.animatedValue as Float
                (findViewById<View>(R.id.privacyTip) as PrivacyTextView).alpha = animation.animatedValue as Float
                findViewById<View>(R.id.versionView).alpha = animation.animatedValue as Float
                titleView.alpha = animation.animatedValue as Float
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    scroll()
                }
            })
            animator.start()
        }

        fun scroll() {
            // moviePart's height is read only when the fade ends, not in onCreate, and it already
            // includes the extra centring height added in MovieAbout.onMeasure.
            val animator = ValueAnimator.ofInt(0, findViewById<MovieAbout>(R.id.moviePart).measuredHeight)
            // Allows 20 ms per dp of height, so the scroll speed stays the same whatever the
            // height; e.g. 600 dp scrolls over 12,000 ms.
            animator.duration = DimensionUtils.pxToDp(findViewById<MovieAbout>(R.id.moviePart).measuredHeight).toLong() * 20
            animator.addUpdateListener { animation ->
                (findViewById<View>(R.id.scrollView) as ScrollView).scrollTo(0, animation.animatedValue as Int)
            }
            animator.start()
        }
    }
}
