/*
 * Queues a user's export request and turns explorer JSON text into a PlayList. formatExplorerJson
 * walks the Playlists array and reads each playlist's ID and Title. Each entry of a playlist's
 * Items array becomes an Author when the playlist ID is PL.RECOMMEND.02, and a Video with
 * thumbnails, addresses and a nested author otherwise. Any missing key or wrong type makes the
 * org.json getters throw JSONException, so one bad entry stops the whole parse and no PlayList is
 * returned.
 */
package works.vlog.net

import java.util.ArrayList

import org.json.JSONObject

import unnamed.RetrofitManager

import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.video.Addresses
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Items
import works.vlog.db.pojo.video.PlayList
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.db.pojo.video.StaticThumbnails
import works.vlog.db.pojo.video.Video
import works.vlog.net.request.VideoRequest

object VideoRequestManager {
    /**
     * The callback receives the reply as a String, and this method does not parse it.
     */
    fun requestExport(username: String, callback: UserCallback<in String>) {
        RetrofitManager.getVideoRetrofit().create(VideoRequest::class.java).getExport(username).enqueue(callback)
    }

    fun formatExplorerJson(text: String): PlayList {
        var jsonObject = JSONObject(text)
        val playlists = jsonObject.getJSONArray("Playlists")
        // The top-level Version string is passed unchanged into the returned PlayList.
        val version = jsonObject.getString("Version")
        val items = ArrayList<PlayListItem>()
        for (i in 0 until playlists.length()) {
            val playListItem = PlayListItem()
            val playListObject = playlists.getJSONObject(i)
            val playListId = playListObject.getString("ID")
            playListItem.id = playListId
            playListItem.title = playListObject.getString("Title")
            val playListItems = playListObject.getJSONArray("Items")
            val itemList = ArrayList<Items>()
            for (k in 0 until playListItems.length()) {
                // The check is repeated for each entry but depends only on the playlist ID. For
                // example, a PL.RECOMMEND.02 playlist with three entries yields three Author
                // objects, while any other ID yields Video objects. Both kinds go into the same
                // ArrayList<Items>.
                if (playListId=="PL.RECOMMEND.02"){
                    var authorObject = playListItems.getJSONObject(k)
                    val avatar = authorObject.getJSONObject("Avatar")
                    val userName=authorObject.getString("UserName")
                    val bio=authorObject.getString("Bio")
                    val openId=authorObject.getString("OpenId")
                    val w180=avatar.getString("W_H_180_180")
                    val w1024=avatar.getString("W_H_1024_1024")
                    // The 180 and 1024 avatar URLs are passed to Avatar in that order.
                    val avatarBean=Avatar(w180,w1024)
                    val numOfVideos=authorObject.getInt("NumOfVideos")
                    val numOfFollowers=authorObject.getInt("NumOfFollowers")
                    val numOfFollowing=authorObject.getInt("NumOfFollowing")
                    val isFollowed=authorObject.getBoolean("IsFollowed")
                    var authBean=Author(userName, bio,openId,avatarBean,numOfVideos, numOfFollowers,
                            numOfFollowing, isFollowed)
                    itemList.add(authBean)
                }else{
                    val videoObject = playListItems.getJSONObject(k)
            // Thumbnails and Addresses are parsed in the same way: each element supplies Quantity,
            // Width, Height and URL, and array order is kept.
            val StaticThumbnails = videoObject.getJSONArray("StaticThumbnails")
            val stList = ArrayList<StaticThumbnails>()
            // This i shadows the playlist index i. Each for loop has its own variable, so the
            // outer loop's position is not affected.
            for (i in 0 until StaticThumbnails.length()) {
                val stObject = StaticThumbnails.getJSONObject(i)
                val Quantity = stObject.getString("Quantity")
                val Width = stObject.getInt("Width")
                val Height = stObject.getInt("Height")
                val URL = stObject.getString("URL")
                stList.add(StaticThumbnails(Quantity, Width, Height, URL))
            }
            val Addresses = videoObject.getJSONArray("Addresses")
            val adList = ArrayList<Addresses>()
            for (i in 0 until Addresses.length()) {
                val stObject = Addresses.getJSONObject(i)
                val Quantity = stObject.getString("Quantity")
                val Width = stObject.getInt("Width")
                val Height = stObject.getInt("Height")
                val URL = stObject.getString("URL")
                adList.add(Addresses(Quantity, Width, Height, URL))
            }
            val Author = videoObject.getJSONObject("Author")
            val VideoID = videoObject.getString("VideoID")
            val Title = videoObject.getString("Title")
            val IsLike = videoObject.getBoolean("IsLike")
            val LikeCount = videoObject.getInt("LikeCount")
            val CommentCount = videoObject.getInt("CommentCount")
            val ViewCount = videoObject.getInt("ViewCount")
            // Duration is read as a Long, while the counts above are read as Int.
            val Duration = videoObject.getLong("Duration")
            val ShortID = videoObject.getString("ShortID")
            val UploadTime = videoObject.getString("UploadTime")

                    val UserName = Author.getString("UserName")
                    val Bio = Author.getString("Bio")
                    val OpenId = Author.getString("OpenId")
                    val WH180 = Author.getJSONObject("Avatar").getString("W_H_180_180")
                    val WH1024 = Author.getJSONObject("Avatar").getString("W_H_1024_1024")
                    val avatarBean = Avatar(WH180, WH1024)
                    val NumOfVideos = Author.getInt("NumOfVideos")
                    val NumOfFollowers = Author.getInt("NumOfFollowers")
                    val NumOfFollowing = Author.getInt("NumOfFollowing")
                    val IsFollowed = Author.getBoolean("IsFollowed")

                    val authorBean = Author(UserName, Bio, OpenId, avatarBean, NumOfVideos, NumOfFollowers, NumOfFollowing, IsFollowed)

                    // Arguments are passed by position, so their order must match the Video
                    // constructor: ids and counts first, then the thumbnail list, address list and
                    // author.
                    val videoBean = Video(VideoID, Title, IsLike, LikeCount
                            , CommentCount, ViewCount, Duration, ShortID, UploadTime
                            , stList, adList, authorBean)
                    itemList.add(videoBean)
                }
                // The assignment runs inside the entry loop and stores the same list each time.
                // For a playlist with an empty Items array it never runs, and items keeps its
                // default value.
                playListItem.items = itemList
            }
            items.add(playListItem)
        }
        // Playlists appear in the order they have in the JSON array.
        return PlayList(version, items)
    }


}
