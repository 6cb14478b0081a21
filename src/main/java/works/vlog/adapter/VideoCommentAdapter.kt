/*
 * Shows the entries of a PlayListItem as cards with a cover, a title, a like count and a comment
 * count, and passes cover taps to an OnItemClickListener. onCreateViewHolder sets each card to 43%
 * of the screen width and gives its thumbnail a height close to 16:9. onBindViewHolder casts each
 * entry to Video and fills the card. The click handler reports the bind position shifted by
 * positionOffset. mListener is lateinit, so setOnItemClickListener has to run before the first
 * tap.
 */
package works.vlog.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import works.vlog.R
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.db.pojo.video.Video
import works.vlog.utils.DimensionUtils
import works.vlog.utils.SystemUtil
import works.vlog.utils.VideoCoverUtils
import works.vlog.widget.VlogTextView

class VideoCommentAdapter(var datas: PlayListItem)
    : RecyclerView.Adapter<VideoCommentAdapter.CommentViewHolder>() {

    /**
     * Shifts the index given to the listener; an offset of 5 turns position 2 into 7.
     */
    private var positionOffset = 0

    fun setPositionOffset(offset :Int){
        positionOffset = offset
    }

    class CommentViewHolder(mView: View) : VideoHolder(mView) {
        var mLikeCount: TextView
        var mcommentCount: TextView

        init {
            mLikeCount = mView.findViewById(R.id.videoLikeCount)
            mcommentCount = mView.findViewById(R.id.videoCommentCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.video_item_comment_layout, parent, false)
        // Truncated to an int: a 720-pixel-wide screen gives 309.
        var videoItemWidth  = ((SystemUtil.getScreenWidth(parent.context) * 0.43f)).toInt()
        view.layoutParams = ConstraintLayout.LayoutParams(videoItemWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val videoThumbnail: SimpleDraweeView = view.findViewById(R.id.videoThumbnail)
        val layoutParams = videoThumbnail.layoutParams
        layoutParams.width = videoItemWidth
        // Integer division happens first, so a width of 309 gives 309 / 16 = 19, then a height of
        // 171.
        layoutParams.height = videoItemWidth / 16 * 9
        return CommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.items.size
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // A non-Video entry in datas.items makes this cast throw.
        val videoItem = datas.items[position] as Video
        holder.mVideoIcon.setImageURI(VideoCoverUtils.getCoverUrl(videoItem.StaticThumbnails, DimensionUtils.WIDTH_PIXELS / 2))
        holder.mVideoDes.setText(videoItem.Title)
        // The counts are turned into strings through templates, so setText gets text and not an
        // Int resource id.
        holder.mLikeCount.setText("${videoItem.LikeCount}")
        holder.mcommentCount.setText("${videoItem.CommentCount}")
        holder.mVideoIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // position is fixed when the row is bound; the handler is replaced on each rebind.
                mListener.onItemClick(holder.mVideoIcon, datas,position+ positionOffset)
            }
        })
    }

    lateinit var mListener: OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

}
