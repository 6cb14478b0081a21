/*
 * Shows a list of Authors, each item about a third of the screen wide, with avatar, name, follower
 * count and a follow button. Tapping the avatar opens that author's profile. Tapping the follow
 * button passes the author and the holder to one FollowBtnPresenter shared by the adapter. The
 * holder acts as FollowListener: startFollow disables the button and plays an animation, and when
 * that animation ends it refreshes the count and selection. endFollow finishes the animation and
 * enables the button again.
 */
package works.vlog.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.user_info_verticality_item_layout.view.*

import works.vlog.R
import works.vlog.activities.OtherProfileActivity
import works.vlog.db.pojo.video.Author
import works.vlog.func.follow.FollowBtnPresenter
import works.vlog.func.follow.FollowListener
import works.vlog.utils.SystemUtil
import works.vlog.widget.LoadingDialog
import works.vlog.widget.LoadingStatusListenerAdapter

/**
* 获赞点赞
 * @param data Author列表
 *
 */
class LikeAdapter(data: MutableList<Author>? = null) : BaseAdapter<Author>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<Author> {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.user_info_verticality_item_layout, parent, false)
        // The width is 34% of the screen width, e.g. 1080 px gives 367 px after truncation; the
        // height wraps the content.
        itemView.layoutParams = ConstraintLayout.LayoutParams((SystemUtil.getScreenWidth(parent.context) * 0.34f).toInt(), ConstraintLayout.LayoutParams.WRAP_CONTENT)
        return LikeHolder(itemView)
    }

    /**
     * Created on the first showLoading call with that call's context and reused after that;
     * dismissLoading does nothing if no dialog has been created.
     */
    private var loadingDialog: LoadingDialog? = null

    private fun showLoading(context: Context) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog!!.show()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Lazy, so one presenter is created on first use and shared by all holders of this adapter.
     */
    internal val followPresenter by lazy { FollowBtnPresenter() }
    inner class LikeHolder(mView: View) : BaseHolder<Author>(mView),FollowListener {
        override fun startFollow(author: Author) {
            itemView.followBtnPart.isEnabled=false
            // The icon and animation depend on the state before the change: a followed author
            // starts from ic_button_mune with follow_animate, and an unfollowed one starts from
            // ic_button_add with unfollow_animate.
            itemView.gifImageView.startLoading(if(author.IsFollowed) R.drawable.ic_button_mune else R.drawable.ic_button_add,
                    if(author.IsFollowed) R.drawable.follow_animate else R.drawable.unfollow_animate,!author.IsFollowed,object :LoadingStatusListenerAdapter(){
                override fun onLoadingFinish() {
                    // This runs only when the animation ends, and it reads the author's IsFollowed
                    // and NumOfFollowers at that moment.
                    updateFollowInfo(author)
                }
            })
        }

        override fun endFollow(author: Author?, success: Boolean) {
            itemView.gifImageView.finishLoading(success)
            // The button is enabled again whether or not the follow succeeded.
            itemView.followBtnPart.isEnabled = true
        }

        override fun bindData(data: Author) {
            itemView.apply {
                userIcon.setImageURI(data.getAvatarString())
                userName.text = data.UserName
                userIcon.setOnClickListener {
                    OtherProfileActivity.simpleStart(this@LikeHolder.context,data)
                }
                followBtnPart.setOnClickListener {
                            // The adapter's class name is passed as the last argument.
                            followPresenter.doFollow(this@LikeHolder.context,data,this@LikeHolder,LikeAdapter::class.java.name)
                        }
                // The static icon and the count and selection are all set from the bound author,
                // so a recycled item shows only that author's state.
                gifImageView.setImageResource(if(data.IsFollowed) R.drawable.ic_button_mune else R.drawable.ic_button_add)
                updateFollowInfo(data)
            }
        }

        internal fun updateFollowInfo(data: Author) {
            with (itemView) {
                // Setting isSelected on both the button part and the text switches them to their
                // selected-state look for followed authors.
                followTextView.text = "${data.NumOfFollowers}"
                followBtnPart.isSelected = data.IsFollowed
                followTextView.isSelected = data.IsFollowed
            }
        }
    }
}
