/*
 * Shows a profile list in a RecyclerView: one header row at position 0, then one row per entry in
 * itemData. Authors appear as follower or following rows, videos as story rows, and any other
 * entry as an upload row. Positions after the header are shifted by one into itemData. The story
 * header starts a VideoPicker on tap, and that picker only receives activity and permission
 * results that the host passes through handleActivityResult and onRequestPermissionsResult. Follow
 * taps go to one FollowBtnPresenter shared by all rows, which calls back into the row's
 * startFollow and endFollow.
 */
package works.vlog.adapter

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.follower_action_item_layout.view.*
import kotlinx.android.synthetic.main.item_story_head.view.*
import kotlinx.android.synthetic.main.layout_empty_title.view.*
import kotlinx.android.synthetic.main.video_list_item_time_layout.view.*

import works.vlog.R
import works.vlog.getString
import works.vlog.activities.OtherProfileActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Video
import works.vlog.func.follow.FollowBtnPresenter
import works.vlog.func.follow.FollowListener
import works.vlog.utils.TimeUtils
import works.vlog.utils.VideoPicker
import works.vlog.widget.LoadingDialog

class ProfileListAdapter(var type: Int, data: MutableList<Any>?) : RecyclerView.Adapter<BaseHolder<Any>>() {
    companion object {
        /**
         * The list-kind constants are also used as view types for data rows, while TITLE_TYPE and
         * STORY_TITLE_TYPE are only used as view types for the header.
         */
        const val FOLLOWER_TYPE = 101
        const val STORY_TYPE = 100
        const val FOLLOWING_TYPE = 102
        const val UPLOAD_STORY_TYPE = 103
        private const val TITLE_TYPE = 0
        private const val STORY_TITLE_TYPE = 1
    }


    /**
     * Created on the first showLoading call and reused after that, so every call shows the same
     * dialog.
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

    var videoPick: VideoPicker? = null

    var itemData: MutableList<Any>? = data
        set(value) {
            // A null list becomes an empty list, so the header still shows its empty message; the
            // whole list is then redrawn.
            field = value ?: mutableListOf()
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<Any> {
        return when (viewType) {
            // Each typed holder is cast to BaseHolder<Any>, so the item it receives must match the
            // type that getItemViewType chose for that position.
            STORY_TYPE -> StoryItem(parent) as BaseHolder<Any>
            STORY_TITLE_TYPE -> StoryTitleViewHolder(parent)
            FOLLOWER_TYPE, FOLLOWING_TYPE -> FollowerItem(parent) as BaseHolder<Any>
            UPLOAD_STORY_TYPE -> UploadStoryItem(parent) as BaseHolder<Any>
            else -> TitleViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: BaseHolder<Any>, position: Int) {
        // The header is bound with the list kind, an Int. Any other position reads the entry
        // before it, so position 3 gets itemData[2]. A null list gives a count of 1, so the !! is
        // never reached.
        if (position == 0) {
            holder.bindData(type)
        } else {
            holder.bindData(position, itemData!![position - 1])
        }
    }

    /**
     * Types with no message here get an empty string.
     */
    private fun getEmptyMessage(type: Int): String {
        return when (type) {
            FOLLOWER_TYPE -> getString(R.string.Expect_your_first_followers)
            FOLLOWING_TYPE -> getString(R.string.Expect_your_first_following)
            else -> ""
        }
    }

    /**
     * Created on first use and shared by every follower row in this adapter.
     */
    internal val btnPresenter by lazy { FollowBtnPresenter() }

    /**
     * Maps each list kind to its header title resource, looked up by the header holders.
     */
    private val titleMap = SparseIntArray().apply {
        put(FOLLOWER_TYPE, R.string.Followers)
        put(STORY_TYPE, R.string.stories)
        put(FOLLOWING_TYPE, R.string.following)
    }

    override fun getItemCount(): Int {
        // The extra 1 is the header row, so a null or empty list still shows one row.
        return (itemData?.size ?: 0) + 1
    }

    // Position 0 is the header; data items follow it.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (type == STORY_TYPE) {
                STORY_TITLE_TYPE
            } else {
                TITLE_TYPE
            }
        } else {
            getDataType(position - 1)
        }
    }

    /**
     * An Author takes the adapter's list kind, so follower and following lists both build a
     * FollowerItem. A Video becomes a story row, and anything else becomes an upload row.
     */
    private fun getDataType(position: Int): Int {
        val data = itemData!![position]
        return if (data is Author) {
            type
        } else if (data is Video) {
            STORY_TYPE
        } else {
            UPLOAD_STORY_TYPE
        }

    }

    /**
     * This does nothing until the upload button has created the picker.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        videoPick?.onActivityResult(requestCode, resultCode, data)
    }


    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        videoPick?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    inner class FollowerItem(parent: ViewGroup) : BaseHolder<Author>(LayoutInflater.from(parent.context).inflate(R.layout.follower_action_item_layout, parent, false)),
            FollowListener {

        /**
         * Spins the follow button one full turn per second, 30 times, while a follow request runs.
         */
        private val loadingAnimator by lazy { ObjectAnimator.ofFloat(itemView.followBtn, "rotation", 0f, 360f).apply { duration = 1000;repeatCount = 30 } }
        override fun startFollow(author: Author) {
            loadingAnimator.start()
        }

        override fun endFollow(author: Author?, success: Boolean) {
            loadingAnimator.cancel()
            // Resets the angle, because canceling the animator can leave the button partly turned.
            itemView.followBtn.rotation = 0f
            // With a null author the button keeps its current state.
            author?.let { updateFollowStatus(it.IsFollowed) }
        }

        override fun bindData(data: Author) {
            // Every author bound in the following list is marked as followed before its button
            // state is set, so that list always starts with the button selected.
            if (type == FOLLOWING_TYPE) data.IsFollowed = true
            itemView.userIcon2.setImageURI(data.getAvatarString())
            itemView.userIcon2.setOnClickListener {
                toProfileActivity(data)
            }
            itemView.userName.text = data.UserName
            itemView.userName.setOnClickListener {
                toProfileActivity(data)
            }
            itemView.userDes.text = data.Bio
            // Rows are recycled, so visibility is set on both branches. Follower rows hide the
            // button; other rows show it and pass this row to the presenter as its listener.
            if (type == FOLLOWER_TYPE) {
                itemView.followBtn.visibility = View.GONE
            } else {
                updateFollowStatus(data.IsFollowed)
                itemView.followBtn.setOnClickListener {
                    btnPresenter.doFollow(context, data, this)
                }
                itemView.followBtn.visibility = View.VISIBLE
            }

            itemView.userDes.setOnClickListener {
                toProfileActivity(data)
            }
        }

        internal fun toProfileActivity(data: Author) {
            OtherProfileActivity.simpleStart(context, data)
        }

        private fun updateFollowStatus(follow: Boolean) {
            // The selected state means the author is followed.
            itemView.followBtn.isSelected = follow

        }
    }

    inner class StoryItem(parent: ViewGroup) : BaseHolder<Video>(LayoutInflater.from(parent.context).inflate(R.layout.video_list_item_time_layout, parent, false)) {
        override fun bindData(data: Video) {
            itemView.vlogTime.text = TimeUtils.formatVideoUploadTime(this.context, data.UploadTime)
            itemView.videoDes.text = data.Title
            itemView.videoThumbnail.setCoverImage(data.StaticThumbnails)
            // The like, comment and share views each take the whole Video, not single fields.
            itemView.likeView.data = data
            itemView.commentView.data = data
            itemView.videoShare.data = data
            itemView.desc_part.setOnClickListener {
                VVPlayerAcitivty.startActivity(context, data)
            }
        }
    }

    inner class StoryTitleViewHolder(parent: ViewGroup) : BaseHolder<Any>(LayoutInflater.from(parent.context).inflate(R.layout.item_story_head, parent, false)) {
        init {

            // The listener is set once per holder. On the first tap the picker is made from the
            // holder's context, which must be an Activity. It is then kept on the adapter for
            // later taps and for forwarded results.
            itemView.uploadBtn.setOnClickListener {
                if (videoPick == null) {
                    videoPick = VideoPicker(context as Activity)
                }

                videoPick?.pickVideo()
            }
        }

        override fun bindData(data: Any) {
            // The header gets the list kind as a boxed Any, so it is cast through Number back to
            // Int.
            bindData((data as Number).toInt())
        }

        fun bindData(data: Int) {
            itemView.uploadTitle.text = getString(titleMap[data])
        }
    }

    inner class TitleViewHolder(parent: ViewGroup) : BaseHolder<Any>(LayoutInflater.from(parent.context).inflate(R.layout.layout_empty_title, parent, false)) {
        override fun bindData(data: Any) {
            bindData((data as Number).toInt())
        }

        fun bindData(data: Int) {
            itemView.title.text = getString(titleMap[data])
            // This reads as (itemData?.size ?: 0) > 0, so the empty message shows only for a null
            // or empty list.
            if (itemData?.size ?: 0 > 0) {
                itemView.emptyTextView.visibility = View.GONE
            } else {
                itemView.emptyTextView.text = getEmptyMessage(data)
                itemView.emptyTextView.visibility = View.VISIBLE
            }
        }
    }
}
