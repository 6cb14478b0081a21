/*
 * Binds each Video to one author-layout row, showing the author's avatar, name and relative upload
 * time with the video's title and cover, and passes the Video to the like, comment and share
 * views. Tapping the description starts the player for that video, and tapping the author part
 * opens that author's profile.
 */
package works.vlog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.video_list_item_author_layout.view.*

import works.vlog.R
import works.vlog.activities.OtherProfileActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.db.pojo.video.Video
import works.vlog.utils.TimeUtils

class FollowingAdapter(data:MutableList<Video>?=null):BaseAdapter<Video>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowingHolder {
        return FollowingHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_list_item_author_layout,parent,false))
    }

    /**
     *关注者动态
     */
    inner class FollowingHolder(mView:View):BaseHolder<Video>(mView){
        /**
         * Each bind sets every field and replaces both click listeners, so a recycled holder keeps
         * no text, image or click target from the Video it showed before; the listeners capture
         * the Video of this bind.
         */
        override fun bindData(data: Video) {
           itemView.userIcon.setImageURI(data.Author.getAvatarString())
            itemView.userName.text =data.Author.UserName
            itemView.userDes.text =TimeUtils.formatVideoUploadTime(context,data.UploadTime)
            itemView.videoDes.text =data.Title
            itemView.videoThumbnail.setCoverImage(data.StaticThumbnails)
            itemView.likeView.data = data
            itemView.commentView.data = data
            itemView.videoShare.data = data

            itemView.desc_part.setOnClickListener {
                VVPlayerAcitivty.startActivity(context, data)
            }
            itemView.authorPart.setOnClickListener {
                context.startActivity(OtherProfileActivity.getIntent(context, data.Author))
            }
        }

    }
}
