/*
 * Shows like, comment and follow notifications in one list, grouped under recent, this-week and
 * earlier headers. When the adapter is built, and on each notifyDataChanged call, editDate walks
 * the items in list order. It compares each item's UpdateTime with the response's ServerTime and
 * writes a header string into showTitle of the first item in each bucket, using the three flag
 * fields to remember which headers are taken. onBindViewHolder then reads showTitle and Type to
 * fill a shared row layout. getMessageTitle turns the actor names into one sentence whose names
 * link to their profiles.
 */
package works.vlog.adapter

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import java.text.ParseException

import works.vlog.R
import works.vlog.activities.OtherProfileActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.application
import works.vlog.db.pojo.notification.CommentMessage
import works.vlog.db.pojo.notification.FollowMessage
import works.vlog.db.pojo.notification.LikeMessage
import works.vlog.db.pojo.notification.Notifications
import works.vlog.resource
import works.vlog.utils.CommonLog
import works.vlog.utils.DimensionUtils
import works.vlog.utils.TimeUtils
import works.vlog.utils.VideoCoverUtils
import works.vlog.widget.UserIconGroupView

/**
 * Building the adapter already runs editDate, so a date string TimeUtils.getDate cannot parse
 * makes the constructor throw ParseException. mContext must be an Activity for the name links from
 * getMessageTitle to work, since their click handler casts it.
 */
class NotificationAdapter @Throws(ParseException::class) constructor(var mContext: Context, var data: Notifications) :
        RecyclerView.Adapter<NotificationAdapter.MessageHolder>() {
    /**
     * Each flag records that its bucket's header was handed out in the current editDate pass. Only
     * notifyDataChanged clears them, so running editDate alone a second time leaves every item
     * without a header.
     */
    private var recentShow = false
    private var thisWeekShow = false
    private var earlierShow = false

    init {
        editDate()
    }

    /**
     * One row per notification; the bucket headers live inside item rows, not as separate view
     * types.
     */
    override fun getItemCount(): Int {
        return data.Items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        // Every notification type shares this layout; binding shows or hides its parts per type.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_view, parent, false)
        return MessageHolder(view)
    }

    /**
     * Rows are recycled, so the branches set visibility and the row's tap both ways; otherwise a
     * cover, comment or video tap from a previous row type would stay.
     */
    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val item = data.Items[position]
        // showTitle is filled only by editDate, for the first item of each time bucket; such a row
        // shows the header text in place of the divider line.
        if (!TextUtils.isEmpty(item.showTitle)) {
            holder.title.visibility = View.VISIBLE
            holder.title.text = item.showTitle
            holder.lineLayout.visibility = View.GONE
        } else {
            holder.lineLayout.visibility = View.VISIBLE
            holder.title.visibility = View.GONE
        }
        // Each branch casts JsonBody to the class matching Type, so a mismatched pair throws
        // ClassCastException. Any other Type leaves the row's icon, texts, cover and tap as they
        // were last bound.
        when (item.Type) {
            "like" -> {
                holder.messageType.setImageResource(R.drawable.ic_big_like)
                val likeMessage = item.JsonBody as LikeMessage
                val iconUrl = arrayListOf<String>()
                for (user in likeMessage.users) {
                    iconUrl.add(user.Avatar.w_H_180_180)
                }
                // The count passed is the message's own like count, which need not equal the
                // number of avatars collected in iconUrl.
                holder.userIcon.setImageUrl(iconUrl, likeMessage.likeNumOfDate)
                val likeUsers = arrayListOf<String>()
                for (user in likeMessage.users) {
                    likeUsers.add(user.UserName)
                }
                holder.messageTitle.text = getMessageTitle(likeUsers, "like")
                holder.videoCover.visibility = View.VISIBLE
                holder.videoCover.setImageURI(VideoCoverUtils.getCoverUrl(likeMessage.video.StaticThumbnails, "MEDIUM"))
                // Cover size is set on every bind because the comment branch resizes the same view
                // to 88 by 50 dp.
                holder.videoCover.layoutParams.width = DimensionUtils.dpToPx(156f)
                holder.videoCover.layoutParams.height = DimensionUtils.dpToPx(87.5f)
                holder.messageTime.text = TimeUtils.formatVideoUploadTime(application, item.UpdateTime)
                holder.comment.visibility = View.GONE
                holder.rootView.setOnClickListener {
                    VVPlayerAcitivty.startActivity(mContext, likeMessage.video.VideoId)
                }
            }
            "comment" -> {
                holder.messageType.setImageResource(R.drawable.ic_big_comments)
                val commentMessage = item.JsonBody as CommentMessage
                val iconUrl = arrayListOf<String>()
                iconUrl.add(commentMessage.comment.Avatar.w_H_180_180)
                // A comment row carries exactly one avatar and one name, so the count passed is 1.
                holder.userIcon.setImageUrl(iconUrl, iconUrl.size)
                val commentUsers = arrayListOf<String>()
                commentUsers.add(commentMessage.comment.UserName)
                holder.messageTitle.text = getMessageTitle(commentUsers, "comment")
                holder.videoCover.visibility = View.VISIBLE
                holder.videoCover.setImageURI(VideoCoverUtils.getCoverUrl(commentMessage.video.StaticThumbnails, "MEDIUM"))
                holder.rootView.setOnClickListener {
                    VVPlayerAcitivty.startActivity(mContext, commentMessage.video.VideoId)
                }
                holder.videoCover.layoutParams.width = DimensionUtils.dpToPx(88f)
                holder.videoCover.layoutParams.height = DimensionUtils.dpToPx(50f)
                holder.comment.visibility = View.VISIBLE
                holder.comment.text = commentMessage.comment.Content
                holder.messageTime.text = TimeUtils.formatVideoUploadTime(application, item.UpdateTime)
            }
            "follow" -> {
                holder.messageType.setImageResource(R.drawable.ic_big_follow)
                val followMessage = item.JsonBody as FollowMessage
                val iconUrl = arrayListOf<String>()
                for (user in followMessage.avatars) {
                    iconUrl.add(user.Avatar.w_H_180_180)
                }
                // As with likes, the count comes from the message, not from the size of the
                // avatars list.
                holder.userIcon.setImageUrl(iconUrl, followMessage.FollowNumOfDate)
                val followUsers = arrayListOf<String>()
                for (user in followMessage.avatars) {
                    followUsers.add(user.UserName)
                }
                holder.messageTitle.text = getMessageTitle(followUsers, "follow")
                holder.messageTime.text = TimeUtils.formatVideoUploadTime(application, item.UpdateTime)
                // Follow rows point at no video, so nothing opens on tap.
                holder.videoCover.visibility = View.GONE
                holder.comment.visibility = View.GONE
                holder.rootView.setOnClickListener(null)
            }
        }
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans, so
        // the names would not open profiles.
        holder.messageTitle.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Joins the names with commas and appends a phrase for the type after the last one; for names
     * "a" and "b" with "like" the text is "a, b liked your vlog.". An unknown type adds no phrase,
     * and an empty list gives empty text with no spans.
     */
    fun getMessageTitle(messageUsers: ArrayList<String>, type: String): SpannableStringBuilder {
        val builder = StringBuilder()
        for (i in 0..messageUsers.lastIndex) {
            val name = messageUsers[i]
            if (i == messageUsers.size - 1) {
                builder.append(name)
                when (type) {
                    "like" -> {
                        builder.append(" liked your vlog.")
                    }
                    "follow" -> {
                        builder.append(" started to follow you.")
                    }
                    "comment" -> {
                        builder.append(" added a comment to you.")
                    }
                }

            } else {
                builder.append(name)
                builder.append(", ")
            }
        }
        val ssb = SpannableStringBuilder(builder)
        val spans = messageUsers

        // Each user name becomes a link to that user's profile
        for (i in 0..spans.size.minus(1)) {
            // The span starts at the first occurrence of the name in the built text, as found by
            // indexOf, and covers the name's length.
            val index = builder.indexOf(spans[i])
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The profile is opened by user name, not by an id, and starting it needs
                    // mContext to be an Activity.
                    CommonLog.e(spans[i])
                    (mContext as Activity).startActivity(OtherProfileActivity.getIntent(mContext, spans[i]))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Linked names are drawn in the app's blue without the default link underline.
                    ds.color = mContext.getColor(R.color.blue_01)
                    ds.isUnderlineText = false
                }

            }, index, index + spans[i].length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    /**
     * Use this instead of notifyDataSetChanged after changing or replacing data: it clears the
     * header flags so editDate can hand out all three headers again, then redraws every row.
     */
    @Throws(ParseException::class)
    fun notifyDataChanged() {
        recentShow = false
        thisWeekShow = false
        earlierShow = false
        editDate()
        notifyDataSetChanged()
    }

    @Throws(ParseException::class)
    fun editDate() {
        // Items are visited in list order, so the header goes to whichever item of a bucket comes
        // first. For example, with gaps of one and then two days, both fall under recent and only
        // the first gets the header.
        for (i in 0..data.Items.size.minus(1)) {
            val updateTime = TimeUtils.getDate(data.Items[i].UpdateTime)
            // ServerTime is the reference point, so buckets follow the server's clock rather than
            // the device's.
            val serverTime = TimeUtils.getDate(data.ServerTime)
            val threeDate = serverTime.time - updateTime.time
            val weekDate = serverTime.time - updateTime.time
            // A header given at an earlier pass is dropped, so only the first item of each bucket
            // has one.
            data.Items[i].showTitle = ""
            // A gap of exactly three days still counts as recent because the test is inclusive;
            // the week check is reached only for larger gaps.
            if (threeDate <= TimeUtils.DAY * 3) {
                if (!recentShow) {
                    data.Items[i].showTitle = resource.getString(R.string.notification_title_recent)
                    recentShow = true
                }
            } else if (weekDate <= TimeUtils.WEEK) {
                if (!thisWeekShow) {
                    data.Items[i].showTitle = resource.getString(R.string.notification_title_this_week)
                    thisWeekShow = true
                }
            } else {
                if (!earlierShow) {
                    data.Items[i].showTitle = resource.getString(R.string.notification_title_earlier)
                    earlierShow = true
                }
            }
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind reuses them.
     */
    inner class MessageHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var rootView: ConstraintLayout = mView.findViewById(R.id.root_view)
        var lineLayout: LinearLayout = mView.findViewById(R.id.lineLayout)
        var title: TextView = mView.findViewById(R.id.title)
        var messageType: ImageView = mView.findViewById(R.id.message_type_icon)
        var userIcon: UserIconGroupView = mView.findViewById(R.id.userIcon)
        var messageTitle: TextView = mView.findViewById(R.id.message_title)
        var comment: TextView = mView.findViewById(R.id.comment)
        var videoCover: SimpleDraweeView = mView.findViewById(R.id.video_cover)
        var messageTime: TextView = mView.findViewById(R.id.message_time)

    }
}
