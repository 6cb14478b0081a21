/*
 * Binds an Explore screen in which each row shows one playlist as a title over a nested horizontal
 * or vertical RecyclerView. onBindViewHolder picks the nested adapter, layout manager and spacing
 * from the playlist id. For the PL.MAIN.02 and PL.TOPIC rows it inflates a ViewStub that features
 * the first video, and the nested list gets the remaining videos. Each holder caches that inflated
 * view so later binds reuse it. The click listener must be set before the first bind, because
 * every branch hands it to the nested adapters.
 */
package works.vlog.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import works.vlog.R
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.db.pojo.video.Video
import works.vlog.utils.DimensionUtils
import works.vlog.utils.VideoCoverUtils
import works.vlog.widget.CustomSnapHelper
import works.vlog.widget.VlogTextView

/**
 * Every row is read from playlists by adapter position, so the list must not change without a
 * matching notify call.
 */
class ExploreAdapter(var mContext: Context, val playlists: ArrayList<PlayListItem>) : RecyclerView.Adapter<ExploreAdapter.ExploreHolder>() {

    /**
     * getItemViewType returns one of these values per row. Every type inflates the same layout,
     * but RecyclerView recycles holders only within the same view type, so a holder that already
     * inflated its stub is rebound only for another stub row.
     */
    val UNKNOW = -1
    var POPULAR = 0
        private set
    val TRENDING = 1
    val RECENTLY = 2
    val YOUMAYLIKE = 3
    val PEOPLE = 4
    val TOPIC = 5

    /**
     * Binding any row before setOnItemClickListener throws UninitializedPropertyAccessException,
     * because every branch reads this field.
     */
    lateinit var mListener: OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.explore_item_layout, parent, false)
        return ExploreHolder(view)
    }

    /**
     * Exact id matches are tried first and the contains("PL.TOPIC") test last. An id that matches
     * none of them leaves the holder unbound.
     */
    override fun onBindViewHolder(holder: ExploreHolder, position: Int) {

        val snapHelper = CustomSnapHelper()
        val data = playlists[position]

        if (data.id == "PL.MAIN.01") {
            holder.mTitle.text = data.title

            val adapter = VideoCommentAdapter(data)
            adapter.setOnItemClickListener(mListener)
            // The cast assumes the nested list still has the default SimpleItemAnimator and throws
            // ClassCastException otherwise. Turning off change animations stops rows from
            // cross-fading when a nested item is updated.
            val itemAnimator = holder.mRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            holder.mRecyclerView.adapter = adapter
            // The horizontal grid with span 2 fills each column with two items before scrolling
            // sideways. Prefetch 3 lets the layout prepare three items ahead when it scrolls into
            // view.
            val gm = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)
            gm.initialPrefetchItemCount = 3
            holder.mRecyclerView.layoutManager = gm
            // Holders are rebound many times, so without this guard each bind would add one more
            // spacing decoration and the gaps would keep growing.
            if (holder.mRecyclerView.itemDecorationCount == 0) {
                holder.mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, DimensionUtils.dpToPx(12f), false))
            }
        } else if (data.id == "PL.MAIN.02") {
            holder.mTitle.text = data.title
            // The playlist needs at least one item, and the first item must be a Video. Otherwise
            // this line throws IndexOutOfBoundsException or ClassCastException.
            val video = data.items[0] as Video
            // A ViewStub can be inflated only once, so the inflated view is kept on the holder and
            // reused on later binds.
            if (holder.mVideoView == null ) {
                holder.mStubView.layoutResource = R.layout.video_item_author_comment_layout
                holder.mVideoView = holder.mStubView.inflate()
            }

            // The cover URL is built from the video's thumbnails for the full screen width in
            // pixels.
            holder.mVideoView?.findViewById<SimpleDraweeView>(R.id.videoThumbnail)?.setImageURI(VideoCoverUtils.getCoverUrl(video.StaticThumbnails, DimensionUtils.WIDTH_PIXELS))
            holder.mVideoView?.findViewById<SimpleDraweeView>(R.id.videoThumbnail)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The click reports the thumbnail view, the whole playlist and index 0, which
                    // is the featured video's place in data.items.
                    mListener.onItemClick(holder.mVideoView?.findViewById<SimpleDraweeView>(R.id.videoThumbnail)!!, data, 0)
                }
            })
            holder.mVideoView?.findViewById<VlogTextView>(R.id.videoDes)?.text = video.Title
            // Adding the number to an empty string turns it into text. Setting an Int directly
            // would be read as a string resource id.
            holder.mVideoView?.findViewById<TextView>(R.id.videoLikeCount)?.text = "" + video.LikeCount
            holder.mVideoView?.findViewById<TextView>(R.id.videoCommentCount)?.text = "" + video.CommentCount

            holder.mVideoView?.findViewById<VlogTextView>(R.id.author)?.text ="" + video.Author.UserName

            // The first video is shown on its own; the list gets the rest, offset by one
            val newData = PlayListItem()
            newData.title = data.title
            newData.id = data.id
            newData.items = ArrayList()
            // The copy holds the same Video references in a new list, so removeAt(0) leaves
            // data.items untouched. Because of this, rebinding does not drop another video each
            // time. With five videos, the nested list receives four.
            newData.items.addAll(data.items)
            newData.items.removeAt(0)

            val adapter = VideoCommentAdapter(newData)

            adapter.setPositionOffset(1)
            adapter.setOnItemClickListener(mListener)
            val itemAnimator = holder.mRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            holder.mRecyclerView.adapter = adapter
            val gm = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)
            gm.initialPrefetchItemCount = 3
            holder.mRecyclerView.layoutManager = gm

            if (holder.mRecyclerView.itemDecorationCount == 0) {
                holder.mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, DimensionUtils.dpToPx(12f), false))
            }
        } else if (data.id == "PL.MAIN.03") {
            holder.mTitle.text = data.title

            // This row uses the same two-row horizontal grid as PL.MAIN.01, but with
            // VideoAuthorAdapter.
            val adapter = VideoAuthorAdapter(data)
            adapter.setOnItemClickListener(mListener)
            holder.mRecyclerView.adapter = adapter

            val gm = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)
            gm.initialPrefetchItemCount = 3
            holder.mRecyclerView.layoutManager = gm
            val itemAnimator = holder.mRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            if (holder.mRecyclerView.itemDecorationCount == 0) {
                holder.mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, DimensionUtils.dpToPx(12f), false))
            }
        } else if (data.id == "PL.RECOMMEND.01") {
            holder.mTitle.text = data.title
            val adapter = VideoLikeAdapter(data)
            adapter.setOnItemClickListener(mListener)
            val itemAnimator = holder.mRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            holder.mRecyclerView.adapter = adapter
            // This row is a vertical linear list with no spacing decoration and no prefetch
            // setting.
            holder.mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        } else if (data.id == "PL.RECOMMEND.02") {
            holder.mTitle.text = data.title
            val itemAnimator = holder.mRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            // This row is a four-row horizontal grid with no spacing decoration.
            holder.mRecyclerView.layoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.HORIZONTAL, false)
            val adapter = UserActionAdapter(data)
            adapter.setOnItemClickListener(mListener)
            holder.mRecyclerView.adapter = adapter
        } else if (data.id.contains("PL.TOPIC")) {
            holder.mTitle.text = data.title
            val video = data.items[0] as Video
            if (holder.mVideoView == null ) {
                holder.mStubView.layoutResource = R.layout.video_item_author_comment_layout
                holder.mVideoView = holder.mStubView.inflate()
            }

            holder.mVideoView?.findViewById<SimpleDraweeView>(R.id.videoThumbnail)?.setImageURI(VideoCoverUtils.getCoverUrl(video.StaticThumbnails, DimensionUtils.WIDTH_PIXELS))
            holder.mVideoView?.findViewById<SimpleDraweeView>(R.id.videoThumbnail)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener.onItemClick(holder.mVideoView?.findViewById<SimpleDraweeView>(R.id.videoThumbnail)!!, data, 0)
                }
            })
            holder.mVideoView?.findViewById<VlogTextView>(R.id.videoDes)?.text = video.Title
            holder.mVideoView?.findViewById<TextView>(R.id.videoLikeCount)?.text = "" + video.LikeCount
            holder.mVideoView?.findViewById<TextView>(R.id.videoCommentCount)?.text = "" + video.CommentCount

            holder.mVideoView?.findViewById<VlogTextView>(R.id.author)?.text ="" + video.Author.UserName

            // The first video is shown on its own; the list gets the rest, offset by one
            val newData = PlayListItem()
            newData.title = data.title
            newData.id = data.id
            newData.items = ArrayList()
            newData.items.addAll(data.items)
            newData.items.removeAt(0)

            val adapter = VideoAuthorAdapter(newData)

            adapter.setPositionOffset(1)
            adapter.setOnItemClickListener(mListener)
            val itemAnimator = holder.mRecyclerView.itemAnimator as SimpleItemAnimator
            itemAnimator.supportsChangeAnimations = false
            holder.mRecyclerView.adapter = adapter
            val gm = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)
            gm.initialPrefetchItemCount = 3
            holder.mRecyclerView.layoutManager = gm

            if (holder.mRecyclerView.itemDecorationCount == 0) {
                holder.mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, DimensionUtils.dpToPx(12f), false))
            }
        }

    }

    /**
     * Tests ids in the same order as onBindViewHolder, so each type lines up with the branch that
     * binds it.
     */
    override fun getItemViewType(position: Int): Int {
        val data = playlists[position]
        return if (data.id == "PL.MAIN.01") {
            POPULAR
        } else if (data.id == "PL.MAIN.02") {
            TRENDING
        } else if (data.id == "PL.MAIN.03") {
            RECENTLY
        } else if (data.id == "PL.RECOMMEND.01") {
            YOUMAYLIKE
        } else if (data.id == "PL.RECOMMEND.02") {
            PEOPLE
        } else if (data.id.contains("PL.TOPIC")) {
            TOPIC
        } else {
            UNKNOW
        }
    }

    /**
     * RecyclerView uses this only when stable ids are enabled. Two playlists with the same id, or
     * ids whose hash codes collide, get the same item id.
     */
    override fun getItemId(position: Int): Long {
        val data = playlists[position]
        return data.id.hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    /**
     * Looks up the row's views once, at creation. mVideoView stays null until a stub row inflates
     * it and then stays set for the holder's lifetime.
     */
    inner class ExploreHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val mTitle: VlogTextView = mView.findViewById(R.id.itemTitle)
        val mRecyclerView: RecyclerView = mView.findViewById(R.id.itemList)
        val mStubView : ViewStub = mView.findViewById(R.id.videoItem)
        var mVideoView: View? = null
    }



}
