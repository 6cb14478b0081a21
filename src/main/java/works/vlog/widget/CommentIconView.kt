package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import works.vlog.R
import works.vlog.db.pojo.video.Video

/**
 * Comment icon with the comment count of a video.
 */
class CommentIconView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = android.R.attr.textViewStyle
) : VlogTextView(context, attrs, defStyle) {

    init {
        isClickable = true
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_big_comments, 0, 0, 0)
    }

    /**
     * Null keeps the count shown before.
     */
    fun initData(video: Video?) {
        if (video != null) text = video.CommentCount.toString()
    }

    /**
     * A short pulse: grows to 1.2 times its size and back within 200 ms.
     */
    fun startAnim() {
        animate().cancel()
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction {
            animate().scaleX(1f).scaleY(1f).setDuration(100)
        }
    }
}
