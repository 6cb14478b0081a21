/*
 * Shows videos under a Stories heading. TitleAdapter is given the heading and the videos, and asks
 * this class for one title holder and for item holders. The title holder is a plain ItemTitleView
 * showing the heading text. Each item holder fills a video row and hands the Video to its like,
 * comment and share widgets.
 */
package works.vlog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import works.vlog.R
import works.vlog.db.pojo.video.Video
import works.vlog.getString
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.utils.TimeUtils
import works.vlog.widget.ItemTitleView
import works.vlog.widget.ShareImageView
import works.vlog.widget.VideoCommentView
import works.vlog.widget.VideoCoverDraweeView
import works.vlog.widget.VideoLikeView
import works.vlog.widget.VlogTextView

/**
 * toMutableList gives TitleAdapter its own copy, so later changes to the caller's list do not
 * reach the adapter; a null list stays null.
 */
class StoryAdapter(data: List<Video>?)
    : TitleAdapter<Video>(getString(R.string.stories), data?.toMutableList()) {

    override fun createTitleHolder(parent: ViewGroup): BaseHolder<String> {
        val itemView = ItemTitleView(parent.context)
        return TitleViewHolder(itemView)
    }

    override fun createItemHolder(parent: ViewGroup): BaseHolder<Video> = StoryItem(parent)

    inner class TitleViewHolder(itemView: TextView) : BaseHolder<String>(itemView) {

        override fun bindData(data: String) {
            // The cast holds because TitleViewHolder only takes a TextView.
            val title = itemView as TextView
            title.text = data
        }
    }

    inner class StoryItem(parent: ViewGroup)
        : BaseHolder<Video>(LayoutInflater.from(parent.context).inflate(R.layout.video_list_item_time_layout, parent, false)) {
        override fun bindData(data: Video) {
            itemView.findViewById<VlogTextView>(R.id.vlogTime).text = TimeUtils.formatVideoUploadTime(context, data.UploadTime)
            itemView.findViewById<VlogTextView>(R.id.videoDes).text = data.Title
            itemView.findViewById<VideoCoverDraweeView>(R.id.videoThumbnail).setCoverImage(data.StaticThumbnails)
            itemView.findViewById<VideoLikeView>(R.id.likeView).data = data
            itemView.findViewById<VideoCommentView>(R.id.commentView).data = data
            itemView.findViewById<ShareImageView>(R.id.videoShare).data = data
            // Only the description area opens the player, and it passes the whole Video rather
            // than just its id.
            itemView.findViewById<View>(R.id.desc_part).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VVPlayerAcitivty.startActivity(context, data)
                }

            })
        }
    }
}
