/*
 * Adds the like, comment and share views to VideoHolder's views. VideoLikeHolder extends it, and
 * VideoLikeAdapter fills these views and sets their clicks.
 */
package works.vlog.adapter

import android.view.View

import works.vlog.R
import works.vlog.widget.CommentIconView
import works.vlog.widget.LikeHeartView
import works.vlog.widget.ShareImageView

open class VideoWithShareHolder(mView: View) : VideoHolder(mView){

    val mLikeCount = mView.findViewById<LikeHeartView>(R.id.likeView)
    val mCommentCount = mView.findViewById<CommentIconView>(R.id.commentView)
    val mShare = mView.findViewById<ShareImageView>(R.id.videoShare)

}
