/*
 * Shows the videos of one PlayListItem as rows with the author's avatar and name, the cover, the
 * title, like, comment and share controls, and a follow control. Each row is filled by casting its
 * item to Video. Every tap is forwarded to one OnItemClickListener with the tapped view, the whole
 * datas and the position. setOnItemClickListener must be called before any tap can happen.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.view.SimpleDraweeView

import works.vlog.R
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.db.pojo.video.Video
import works.vlog.utils.DimensionUtils
import works.vlog.utils.VideoCoverUtils
import works.vlog.widget.FollowView
import works.vlog.widget.VlogTextView

class VideoLikeAdapter(var datas: PlayListItem) : RecyclerView.Adapter<VideoLikeAdapter.VideoLikeHolder>(){

    class VideoLikeHolder(mView: View) : VideoWithShareHolder(mView){
        val mIcon = mView.findViewById<SimpleDraweeView>(R.id.h_userIcon)
        val mName = mView.findViewById<VlogTextView>(R.id.h_userName)
        var followBg = mView.findViewById<FollowView>(R.id.userActionBg)
    }

    /**
     * lateinit, so a tap before setOnItemClickListener throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoLikeHolder {
        return VideoLikeHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_like_item_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return datas.items.size
    }

    override fun onBindViewHolder(holder: VideoLikeHolder, position: Int) {
        // Every item must be a Video, or this cast throws ClassCastException.
        val video = datas.items[position] as Video

        holder.mIcon.setImageURI(video.Author.getAvatarString())
        holder.mName.text = video.Author.UserName
        val coverUrl = VideoCoverUtils.getCoverUrl(video.StaticThumbnails, DimensionUtils.WIDTH_PIXELS)
        // Only reload the cover when the bound URL has changed
        if(coverUrl != holder.mVideoIcon.tag){
            holder.mVideoIcon.setImageURI(coverUrl)
            // The tag holds the last URL bound to this view, so a recycled holder rebound to the
            // same cover skips the reload.
            holder.mVideoIcon.tag = coverUrl
        }
        holder.mVideoDes.text = video.Title
        holder.mLikeCount.initData(video)
        holder.mCommentCount.initData(video)
        holder.followBg.initData(video)
        // Listeners are set again on each bind, so a recycled holder reports its new position.
        // That position is captured now and goes stale if items move without a rebind.
        holder.mIcon.setOnClickListener { mListener.onItemClick(holder.mIcon, datas, position) }
        // The name opens the author's profile as the avatar does.
        holder.mName.setOnClickListener { mListener.onItemClick(holder.mIcon, datas, position) }
        holder.mVideoIcon.setOnClickListener { mListener.onItemClick(holder.mVideoIcon, datas, position) }
        holder.mLikeCount.setOnClickListener { mListener.onItemClick(holder.mLikeCount, datas, position) }
        holder.mCommentCount.setOnClickListener {
            // The animation starts before the listener is told, so it runs whatever the listener
            // does.
            holder.mCommentCount.startAnim()
            mListener.onItemClick(holder.mCommentCount, datas, position)
        }
        holder.mShare.setOnClickListener { mListener.onItemClick(holder.mShare, datas, position) }
        holder.followBg.setOnClickListener{ mListener.onItemClick(holder.followBg, datas, position) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }
}
