/*
 * Fetches the signed-in user's notification history and parses its JSON into Notifications.
 * requestMessage sends the user's refresh token and name with a paging cursor and length, and its
 * callback receives the raw Data string. formatMessagesJson turns such a string into a count, next
 * cursor, server time and list of items. Each item's JsonBody is itself a JSON string that is
 * parsed a second time, and its shape depends on Type. Any missing or mistyped key throws
 * JSONException, so one bad item aborts the whole parse and no partial result is returned.
 */
package works.vlog.net

import org.json.JSONException
import org.json.JSONObject
import unnamed.RetrofitManager
import works.vlog.db.UserManager
import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.notification.BaseJsonBody
import works.vlog.db.pojo.notification.CommentMessage
import works.vlog.db.pojo.notification.FollowMessage
import works.vlog.db.pojo.notification.LikeMessage
import works.vlog.db.pojo.notification.MessageComment
import works.vlog.db.pojo.notification.MessageUser
import works.vlog.db.pojo.notification.MessageVideo
import works.vlog.db.pojo.notification.NotificationItems
import works.vlog.db.pojo.notification.Notifications
import works.vlog.db.pojo.video.StaticThumbnails
import works.vlog.net.request.NotificationRequest

object MCRequestManager {

    //获取消息
    fun requestMessage(cursor:String,length:Int,callback:UserCallback<in String>){
        // Fails with a NullPointerException before any request is made if no user info is stored.
        // With a UserCallback<String>, onSuccess receives the unparsed Data text, ready for
        // formatMessagesJson.
        RetrofitManager.getUserRetrofit().create(NotificationRequest::class.java)
                .getNotificationHistory(UserManager.userInfo!!.refreshToken,UserManager.userInfo!!.userName,cursor,length)
                .enqueue(callback)
    }




    /**
     * Lets Java callers see the JSONException that any absent or mistyped key raises below.
     */
    @Throws(JSONException::class)
    fun formatMessagesJson(s: String): Notifications {
        //JsonObject
        val jsonObject = JSONObject(s)
        // Count, NextCursor and ServerTime are required even when there are no items; a missing
        // one throws.
        val count = jsonObject.getInt("Count")
        val nextCursor = jsonObject.getString("NextCursor")
        val serverTime = jsonObject.getString("ServerTime")
        //   ---JsonArray
        val items = arrayListOf<NotificationItems>()
        // With Count 0 the Items array is never read, so the result is Notifications(0,
        // nextCursor, serverTime, empty list) even if Items is absent.
        if (count != 0) {
            val jsonArray = jsonObject.getJSONArray("Items")
            for (i in 0 until jsonArray.length()) {
                val jsonObjection = jsonArray.getJSONObject(i)
                val type = jsonObjection.getString("Type")
                // JsonBody holds JSON encoded as a string, so it is read with getString and parsed
                // again into its own object.
                val body = jsonObjection.getString("JsonBody")
                val jsonObjectBody = JSONObject(body)
                // itemsBody stays null only for skipped types, and those never reach items.
                var itemsBody: BaseJsonBody? = null
                // Only like, follow and comment types are kept; any other type is skipped, so the
                // items size can be smaller than Count.
                if (type == "like") {
                    // Like bodies carry a like count, the liked video with its thumbnails, and the
                    // users who liked it.
                    val likeNumOfDate = jsonObjectBody.getInt("LikeNumOfDate")
                    val video = jsonObjectBody.getJSONObject("Video")
                    //           ------JsonArray
                    val jsonArrayVideo = video.getJSONArray("StaticThumbnails")
                    val results = arrayListOf<StaticThumbnails>()
                    // Each thumbnail keeps its Quantity, pixel Width and Height, and URL, in that
                    // order.
                    for (j in 0 until jsonArrayVideo.length()) {
                        val jsonObjectStaticThumbnails = jsonArrayVideo.getJSONObject(j)
                        val quantity = jsonObjectStaticThumbnails.getString("Quantity")
                        val width = jsonObjectStaticThumbnails.getInt("Width")
                        val height = jsonObjectStaticThumbnails.getInt("Height")
                        val url = jsonObjectStaticThumbnails.getString("URL")
                        results.add(StaticThumbnails(quantity, width, height, url))
                    }
                    val videoId = video.getString("VideoId")
                    val videoTitle = video.getString("VideoTitle")
                    val messageVideo = MessageVideo(videoId, videoTitle, results)
                    //           ------JsonArray
                    val jsonArrayUsers = jsonObjectBody.getJSONArray("Users")
                    val messageUsers = arrayListOf<MessageUser>()
                    // Each user needs an Avatar object with both W_H_180_180 and W_H_1024_1024
                    // keys, or the whole parse throws.
                    for (j in 0 until jsonArrayUsers.length()) {
                        val jsonObjectUsers = jsonArrayUsers.getJSONObject(j)
                        val userName = jsonObjectUsers.getString("UserName")
                        val avatart180 = jsonObjectUsers.getJSONObject("Avatar").getString("W_H_180_180")
                        val avatart1024 = jsonObjectUsers.getJSONObject("Avatar").getString("W_H_1024_1024")
                        val avatar = Avatar(avatart180, avatart1024)
                        messageUsers.add(MessageUser(userName, avatar))
                    }
                    itemsBody = LikeMessage(likeNumOfDate, messageVideo, messageUsers)
                    // Common fields come from the outer item, not JsonBody. Type is read again and
                    // equals the matched type, and the last field is left as an empty string.
                    items.add(NotificationItems(
                            jsonObjection.getString("MsgId"),
                            jsonObjection.getString("UserName"),
                            jsonObjection.getString("Type"),
                            jsonObjection.getInt("Version"),
                            itemsBody,
                            jsonObjection.getString("UpdateTime"),
                            ""
                    ))
                } else if (type == "follow") {
                    // Follow bodies hold only a follow count and the following users, with no
                    // video.
                    val followNumOFDate = jsonObjectBody.getInt("FollowNumOfDate")
                    //           ------JsonArray
                    val follwerJsonArray = jsonObjectBody.getJSONArray("Users")
                    val follwers = arrayListOf<MessageUser>()
                    for (j in 0 until follwerJsonArray.length()) {
                        val jsonObjectUsers = follwerJsonArray.getJSONObject(j)
                        val userName = jsonObjectUsers.getString("UserName")
                        val avatar180 = jsonObjectUsers.getJSONObject("Avatar").getString("W_H_180_180")
                        val avatar1024 = jsonObjectUsers.getJSONObject("Avatar").getString("W_H_1024_1024")
                        val avatar = Avatar(avatar180, avatar1024)
                        follwers.add(MessageUser(userName, avatar))
                    }
                    itemsBody = FollowMessage(followNumOFDate, follwers)
                    // Same common fields as the like item; only the body type differs.
                    items.add(NotificationItems(
                            jsonObjection.getString("MsgId"),
                            jsonObjection.getString("UserName"),
                            jsonObjection.getString("Type"),
                            jsonObjection.getInt("Version"),
                            itemsBody,
                            jsonObjection.getString("UpdateTime"),
                            ""
                    ))
                } else if (type == "comment") {
                    // Comment bodies repeat the like body's video parsing but replace the user
                    // list with one Comment object.
                    val video = jsonObjectBody.getJSONObject("Video")
                    //           ------JsonArray
                    val StaticThumbnailsJsonArray = video.getJSONArray("StaticThumbnails")
                    val StaticThumbnailss = arrayListOf<StaticThumbnails>()
                    for (j in 0 until StaticThumbnailsJsonArray.length()) {
                        val jsonObjectStaticThumbnails = StaticThumbnailsJsonArray.getJSONObject(j)
                        val quantity = jsonObjectStaticThumbnails.getString("Quantity")
                        val width = jsonObjectStaticThumbnails.getInt("Width")
                        val height = jsonObjectStaticThumbnails.getInt("Height")
                        val url = jsonObjectStaticThumbnails.getString("URL")
                        StaticThumbnailss.add(StaticThumbnails(quantity, width, height, url))
                    }
                    val videoId = video.getString("VideoId")
                    val videoTitle = video.getString("VideoTitle")
                    val messageVideo = MessageVideo(videoId, videoTitle, StaticThumbnailss)
                    // The single Comment object supplies author name, ReplyTo, avatar pair and
                    // Content, all required.
                    val replyJsonObject = jsonObjectBody.getJSONObject("Comment")
                    //                JsonObject
                    val userName = replyJsonObject.getString("UserName")
                    val replyTo = replyJsonObject.getString("ReplyTo")
                    val avatar180 = replyJsonObject.getJSONObject("Avatar").getString("W_H_180_180")
                    val avatar1024 = replyJsonObject.getJSONObject("Avatar").getString("W_H_1024_1024")
                    val commentAvatar = Avatar(avatar180, avatar1024)
                    val content = replyJsonObject.getString("Content")
                    val messageComment = MessageComment(userName, replyTo, commentAvatar, content)
                    itemsBody = CommentMessage(messageVideo, messageComment)
                    items.add(NotificationItems(
                            jsonObjection.getString("MsgId"),
                            jsonObjection.getString("UserName"),
                            jsonObjection.getString("Type"),
                            jsonObjection.getInt("Version"),
                            itemsBody,
                            jsonObjection.getString("UpdateTime"),
                            ""
                    ))
                }
            }
        }
        // Returns the cursor and server time exactly as received; nothing here validates or
        // converts them.
        return Notifications(count, nextCursor, serverTime, items)
    }
}
