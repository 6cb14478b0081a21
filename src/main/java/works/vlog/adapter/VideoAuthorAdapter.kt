/*
 * Shows the entries of a PlayListItem as fixed-width cards, each with a cover, a title and an
 * author name, and passes cover taps to an OnItemClickListener. onCreateViewHolder sizes each card
 * and its thumbnail from the screen width. onBindViewHolder fills the card from datas.items and
 * sets a click handler that reports the bound position plus positionOffset. setOnItemClickListener
 * must be called before any cover is tapped, because mListener is lateinit.
 */
package works.vlog.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import works.vlog.R
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.db.pojo.video.Video
import works.vlog.utils.DimensionUtils
import works.vlog.utils.SystemUtil
import works.vlog.utils.VideoCoverUtils
import works.vlog.widget.VlogTextView

class VideoAuthorAdapter(var datas: PlayListItem) : RecyclerView.Adapter<VideoAuthorAdapter.AuthorViewHolder>() {
    /**
     * Added to each adapter position before it reaches the listener; with an offset of 3, a tap on
     * row 0 reports 3.
     */
    private var positionOffset = 0
    fun setPositionOffset(offset: Int) {
        positionOffset = offset
    }

    class AuthorViewHolder(mView: View) : VideoHolder(mView) {
        var mUser: VlogTextView
        init {
            mUser = mView.findViewById(R.id.videoUser)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.video_item_user_layout, parent, false)
        // Each card is 43% of the screen width, truncated to an int; a 1080-pixel-wide screen
        // gives 464.
        var itemWidth = (SystemUtil.getScreenWidth(parent.context) * 0.43f).toInt()
        view.layoutParams = ConstraintLayout.LayoutParams(itemWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val videoThumbnail: SimpleDraweeView = view.findViewById(R.id.videoThumbnail)
        val layoutParams = videoThumbnail.layoutParams
        layoutParams.width = itemWidth
        // The integer division truncates before the multiply, so the height is always a multiple
        // of 9: a width of 1000 gives 1000 / 16 = 62, then 558.
        layoutParams.height = itemWidth / 16 * 9
        return AuthorViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.items.size
    }

    override fun onBindViewHolder(holder: AuthorViewHolder, position: Int) {
        // Every entry in datas.items must be a Video, or this cast throws.
        val videoItem = datas.items[position] as Video
        holder.mVideoIcon.setImageURI(VideoCoverUtils.getCoverUrl(videoItem.StaticThumbnails, DimensionUtils.WIDTH_PIXELS / 2))
        holder.mVideoDes.setText(videoItem.Title)
        holder.mUser.setText(videoItem.Author.UserName)
        holder.mVideoIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The lambda captures position when the row is bound, so a tap reports the index
                // from this holder's latest bind.
                mListener.onItemClick(holder.mVideoIcon, datas, position + positionOffset)
            }
        })
    }

    lateinit var mListener: OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }
}
