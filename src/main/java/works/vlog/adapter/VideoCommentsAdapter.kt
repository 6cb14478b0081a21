/*
 * Shows the comments in a Comments object as rows with an avatar, a user name, a formatted
 * creation time and the comment text. Unlike the video adapters, it uses a plain
 * RecyclerView.ViewHolder and has no click listener. getItemCount reports zero when items is null,
 * so the list stays empty and onBindViewHolder is never called on a null list.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import works.vlog.R
import works.vlog.db.pojo.Comment
import works.vlog.db.pojo.Comments
import works.vlog.utils.TimeUtils
import works.vlog.widget.VlogTextView

class VideoCommentsAdapter(var datas: Comments) : RecyclerView.Adapter<VideoCommentsAdapter.CommentsViewHolder>() {

    class CommentsViewHolder(mView : View):RecyclerView.ViewHolder(mView){

        val mUserIcon: SimpleDraweeView
        var mUserName: VlogTextView
        var mCommentTime: VlogTextView
        var mComment: VlogTextView

        init {
            mUserIcon = mView.findViewById(R.id.commentUserIcon)
            mUserName = mView.findViewById(R.id.commentUsername)
            mCommentTime = mView.findViewById(R.id.commentTime)
            mComment = mView.findViewById(R.id.videoComment)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCommentsAdapter.CommentsViewHolder {
        return CommentsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_comments_layout,parent,false))
    }

    override fun getItemCount(): Int {
        // A null items list counts as empty, not as an error.
        if(datas.items == null)
            return 0
        else
            return datas.items.size
    }

    override fun onBindViewHolder(holder: VideoCommentsAdapter.CommentsViewHolder, position: Int) {
        val commentItem: Comment = datas.items[position]
        holder.mUserIcon.setImageURI(commentItem.avatar)
        holder.mUserName.setText(commentItem.userName)
        // The view's own context is passed to TimeUtils.formatVideoUploadTime, so no context has
        // to be stored in the adapter.
        holder.mCommentTime.setText(TimeUtils.formatVideoUploadTime(holder.mCommentTime.context,commentItem.createTime))
        holder.mComment.setText(commentItem.content)
    }
}
