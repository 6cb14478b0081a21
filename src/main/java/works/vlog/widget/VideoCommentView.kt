/*
 * A button showing a video's comment count that opens the player screen for that video on click.
 * Assigning data refreshes the count immediately. Clicks do nothing while data is null.
 */
package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import works.vlog.R
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.db.pojo.video.Video

class VideoCommentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
)
    : LinearLayout(context, attrs, defStyle) {

    var data: Video? = null
        set(value) {
            field = value
            updateInfo(data)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.video_comment_btn, this, true)
        setOnClickListener {
            data?.apply {
                VVPlayerAcitivty.startActivity(context, this)
            }
        }
    }

    private fun updateInfo(data: Video?) {
        data?.apply {
            findViewById<VlogTextView>(R.id.commentTextViews).text = this.CommentCount.toString()
        }
    }

}
