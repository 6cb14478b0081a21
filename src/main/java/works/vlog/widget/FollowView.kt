/*
 * A follow button for a video's author that shows the follower count and the followed state, and
 * animates while a follow or unfollow runs. follow passes this view to FollowBtnPresenter as the
 * FollowListener, and the presenter then calls startFollow and endFollow. initData sets the
 * starting look from the video's author.
 */
package works.vlog.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import works.vlog.R
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Video
import works.vlog.func.follow.FollowBtnPresenter
import works.vlog.func.follow.FollowListener

/**
 * 视频中的FollowView
 */

class FollowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), FollowListener {
    private val followPresenter: FollowBtnPresenter by lazy{
        // Built on the first call to follow.
        FollowBtnPresenter()
    }

    init {
        View.inflate(context,R.layout.view_follower,this)
    }

    override fun startFollow(author: Author) {
        // Disabling the background blocks repeated taps until the animation finishes or endFollow
        // runs.
        findViewById<RelativeLayout>(R.id.userActionBg).isEnabled = false
        // The still icon and the animation both depend on the current followed state. Followed
        // gives ic_button_mune with follow_animate, and not followed gives ic_button_add with
        // unfollow_animate.
        findViewById<LoadingGifImageView>(R.id.userActionIcon).startLoading(if(author.IsFollowed)R.drawable.ic_button_mune else R.drawable.ic_button_add,
                if(author.IsFollowed)R.drawable.follow_animate else R.drawable.unfollow_animate,
                !author.IsFollowed,
                object: LoadingStatusListenerAdapter(){
                    override fun onLoadingFinish() {
                        updateFollowInfo(author)
                        findViewById<RelativeLayout>(R.id.userActionBg).isEnabled = true
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    private fun updateFollowInfo(author: Author){
        findViewById<RelativeLayout>(R.id.userActionBg).isSelected = author.IsFollowed
        findViewById<VlogTextView>(R.id.userAction).isSelected = author.IsFollowed
        // The label shows only the follower count as a number, so 12 followers shows "12".
        findViewById<VlogTextView>(R.id.userAction).text = "${author.NumOfFollowers}"
    }

    override fun endFollow(author: Author?, success: Boolean) {
        if(success)
            author!!.IsFollowed
        findViewById<RelativeLayout>(R.id.userActionBg).isEnabled = true
        // Re-enables taps and ends the icon animation with the outcome, whether it succeeded or
        // failed.
        findViewById<LoadingGifImageView>(R.id.userActionIcon).finishLoading(success)
    }

    /**
     * 初始化数据
     */
    fun initData(video: Video){
        updateFollowInfo(video.Author)
        findViewById<LoadingGifImageView>(R.id.userActionIcon).setImageResource(if(video.Author.IsFollowed)R.drawable.ic_button_mune else R.drawable.ic_button_add)
    }

    /**
     * 关注视频作者
     */
    fun follow(video: Video){
        followPresenter.doFollow(context,video.Author,this)
    }

}
