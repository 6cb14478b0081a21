/*
 * A like button showing a video's like state and count that opens the player screen on click. The
 * data setter refreshes the icon and count each time it is assigned. Clicks are ignored while data
 * is null.
 */
package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import works.vlog.R
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.db.pojo.video.Video

class VideoLikeView @JvmOverloads constructor(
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
        LayoutInflater.from(context).inflate(R.layout.video_like_btn, this, true)
        setOnClickListener {
            data?.apply {
                VVPlayerAcitivty.startActivity(context, this)
            }
        }
    }

    private fun updateInfo(data: Video?) {
        data?.apply {
            // IsLike chooses between the clicked and unclicked like icons. The state is only shown
            // here and is not changed on click.
            findViewById<ImageView>(R.id.likeIconView).setImageResource(if (this.IsLike) R.drawable.ic_big_likeclick else R.drawable.ic_big_like)
            findViewById<VlogTextView>(R.id.likeCountTextView).text = this.LikeCount.toString()
        }
    }

}
