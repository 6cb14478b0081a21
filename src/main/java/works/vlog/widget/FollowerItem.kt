/*
 * A profile header that inflates follower_head and fills its bio, video, follower and following
 * counts and avatar from a UserInfo. Its follow button is always hidden.
 */
package works.vlog.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import kotlinx.android.synthetic.main.follower_head.view.*
import works.vlog.R
import works.vlog.db.UserManager
import works.vlog.db.pojo.UserInfo

class FollowerItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.follower_head, this, true)
        // Each construction clears the shared UserManager.userInfo.
        UserManager.userInfo = null
    }


    fun setData(userInfo: UserInfo) {

        desc.text = userInfo.getBio()
        videoNum.text = "${userInfo.getNumOfVideos()}"
        followersNum.text = "${userInfo.getNumOfFollowers()}"
        followingNum.text = "${userInfo.getNumOfFollowing()}"
        avatar.setImageURI(userInfo.getAvatarString())
        followBtn.visibility = View.GONE

    }
}
