/*
 * A follow toggle button whose look follows an Author's IsFollowed flag. initData draws the
 * resting state; follow hands the author and this view, as FollowListener, to a
 * FollowBtnPresenter. startFollow disables the background and plays a loading animation on
 * userActionIcon. It re-enables the background and redraws the selection when that animation
 * finishes; endFollow re-enables it too and passes the request's success on.
 */
package works.vlog.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import kotlinx.android.synthetic.main.view_follower2.view.*
import works.vlog.R
import works.vlog.db.pojo.video.Author
import works.vlog.func.follow.FollowBtnPresenter
import works.vlog.func.follow.FollowListener

class FollowView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), FollowListener {

    private val followPresenter by lazy {
        FollowBtnPresenter()
    }

    init {
        View.inflate(context, R.layout.view_follower2, this)
    }

    /**
     * Choices are read from the state before the change: a followed author gets ic_button_mune
     * with follow_animate and false, and an unfollowed one gets ic_button_add with
     * unfollow_animate and true.
     */
    override fun startFollow(author: Author) {
        userActionBg.isEnabled = false
        userActionIcon.startLoading(
            if (author.IsFollowed) {
                R.drawable.ic_button_mune
            } else {
                R.drawable.ic_button_add
            },
            if (author.IsFollowed)
                R.drawable.follow_animate
            else {
                R.drawable.unfollow_animate
            },
            !author.IsFollowed,
            object : LoadingStatusListenerAdapter() {
                override fun onLoadingFinish() {
                    updateFollowInfo(author)
                    userActionBg.isEnabled = true
                }
            })
    }

    private fun updateFollowInfo(author: Author) {
        userActionBg.isSelected = author.IsFollowed
    }

    override fun endFollow(author: Author?, success: Boolean) {
        userActionBg.isEnabled = true
        userActionIcon.finishLoading(success)
    }

    fun initData(author: Author) {
        updateFollowInfo(author)
        userActionIcon.setImageResource(
            if (author.IsFollowed) R.drawable.ic_button_mune else R.drawable.ic_button_add
        )
    }

    fun follow(author: Author) {
        followPresenter.doFollow(context, author, this)
    }
}
