package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import org.greenrobot.eventbus.EventBus
import works.vlog.R
import works.vlog.db.UserManager
import works.vlog.db.pojo.video.Video
import works.vlog.net.ErrorUserCallbackAdapter
import works.vlog.net.UserRequestManager

/**
 * Heart with the like count of a video. like and unlike send the change for the signed-in user;
 * the caller makes sure one is signed in.
 */
class LikeHeartView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = android.R.attr.textViewStyle
) : VlogTextView(context, attrs, defStyle) {

    private var data: Video? = null

    var isLike = false
        set(value) {
            field = value
            setCompoundDrawablesWithIntrinsicBounds(if (value) R.drawable.ic_big_likeclick else R.drawable.ic_big_like, 0, 0, 0)
        }

    init {
        isClickable = true
        isLike = false
    }

    fun initData(video: Video?) {
        data = video
        if (video != null) {
            isLike = video.IsLike
            text = video.LikeCount.toString()
        }
    }

    fun like() = sendLike(true)

    fun unlike() = sendLike(false)

    /**
     * On success the video's IsLike and LikeCount change in place, the view follows, and the video
     * is posted so other screens showing it refresh; a failure shows a toast and changes nothing.
     */
    private fun sendLike(like: Boolean) {
        val video = data ?: return
        val user = UserManager.userInfo ?: return
        UserRequestManager.videoLike(user.refreshToken, user.userName, video.VideoID, like, object : ErrorUserCallbackAdapter<String>() {
            override fun onSuccess(t: String?) {
                if (video.IsLike != like) {
                    video.IsLike = like
                    video.LikeCount += if (like) 1 else -1
                }
                if (data === video) initData(video)
                EventBus.getDefault().post(video)
            }
        })
    }
}
