/*
 * Calls the app's request managers against the stub server and checks how replies are parsed and
 * passed on. ask wraps the Call-based UserCallback style and rx wraps the Rx CallbackAdapter
 * style. Both fill an Answer and block in waitFor until done is set, and rx also asserts the
 * answer came on the main thread. Some tests then check the user UserManager keeps after a
 * request.
 */
package works.vlog

import android.net.Uri
import android.os.Looper
import android.os.Parcel
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import unnamed.RetrofitManager
import user.ICallback
import works.vlog.db.UserManager
import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.Comment
import works.vlog.db.pojo.FollowingVideos
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.notification.CommentMessage
import works.vlog.db.pojo.notification.FollowMessage
import works.vlog.db.pojo.notification.LikeMessage
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.PlayList
import works.vlog.db.pojo.video.Video
import works.vlog.net.MCRequestManager
import works.vlog.net.RxRequestManager
import works.vlog.net.UserCallback
import works.vlog.net.UserCallbackAdapter
import works.vlog.net.UserRequestManager
import works.vlog.net.VideoRequestManager
import works.vlog.net.callback.CallbackAdapter
import works.vlog.net.request.UserRequest

class RequestTest : AppTest() {

    /** What a UserCallback received: Data parsed into T, or a server failure's Status. */
    private class Answer<T> { var data: T? = null; var code: String? = null; var done = false }

    /** Runs one of the app's Call requests and waits for its UserCallback (T is read back by the callback's generics). */
    private inline fun <reified T> ask(request: (UserCallback<T>) -> Unit): Answer<T> {
        // A success and a server failure both set done and end the wait; other failures leave done
        // false.
        val a = Answer<T>()
        request(object : UserCallbackAdapter<T>() {
            override fun onSuccess(t: T?) { a.data = t; a.done = true }
            override fun onServerFailed(type: String, msg: String) { a.code = type; a.done = true }
        })
        waitFor("answer") { a.done }
        return a
    }

    /** Runs an Rx request; the answer must arrive on the main thread. */
    private fun <T> rx(start: (ICallback<T>) -> Unit): Answer<T> {
        val a = Answer<T>()
        // Set inside the callback and read after the wait, so it records the thread the answer
        // came on.
        var onMain = false
        start(object : CallbackAdapter<T>() {
            override fun onSuccess(t: T?) { a.data = t; answered() }
            override fun onServerFailed(type: String, msg: String) { a.code = type; answered() }
            // Both callbacks call answered, so the thread check covers successes and server
            // failures alike.
            fun answered() { onMain = Looper.getMainLooper().isCurrentThread; a.done = true }
        })
        waitFor("rx answer") { a.done }
        assertTrue("answered on the main thread", onMain)
        return a
    }

    /**
     * The export is read as a raw string, parsed into PlayList and round-tripped through a Parcel,
     * then checked item by item.
     */
    @Test
    fun exportParsesIntoVideoAndAuthorPlaylists() {
        signIn("alice")
        val export = VideoRequestManager.formatExplorerJson(ask<String> { VideoRequestManager.requestExport("alice", it) }.data!!)
        // associateBy keeps insertion order, so its keys are the playlist ids in the export's
        // order.
        val lists = export.Playlists.associateBy { it.id }
        val parcel = Parcel.obtain().apply { export.writeToParcel(this, 0); setDataPosition(0) }
        // The parcelled copy must hold the same playlists in the same order.
        assertEquals(lists.keys.toList(), PlayList.CREATOR.createFromParcel(parcel).Playlists.map { it.id })
        // The main playlist's first item must be seed-video-01, with 3 likes, not liked, three
        // thumbnail qualities and its author alice's counts.
        val top = lists.getValue("PL.MAIN.01").items[0] as Video
        assertEquals("seed-video-01", top.VideoID)
        assertEquals(listOf(3, false), listOf(top.LikeCount, top.IsLike))
        assertEquals(listOf("LOW", "MEDIUM", "HIGH"), top.StaticThumbnails.map { it.Quantity })
        assertEquals(listOf("alice", 3, 2), listOf(top.Author.UserName, top.Author.NumOfFollowers, top.Author.NumOfFollowing))
        // The recommended playlist holds authors; bruno must be followed and chen not.
        val people = lists.getValue("PL.RECOMMEND.02").items.map { it as Author }.associateBy { it.UserName }
        assertEquals(listOf(true, false), listOf("bruno", "chen").map { people.getValue(it).IsFollowed })
    }

    @Test
    fun setUserNamePassesARefusalOnThenKeepsTheNamedUser() {
        // A token the server has not seen pre-logs in without a UserName.
        val pre = ask<PreUserInfo> { UserRequestManager.preLogin("token-newbie", "facebook", it) }.data!!
        assertNull(pre.UserName)
        val token = pre.RefreshToken
        // Naming the user Alice is refused: the Status -4013 arrives as code and no user is
        // stored.
        assertEquals("-4013", ask<UserInfo> { UserRequestManager.setUserName(token, pre.OpenId, "Alice", "", "facebook", it) }.code)
        assertNull(UserManager.userInfo)

        // A second try with the same token succeeds, and UserManager keeps the user with the
        // pre-login's refresh token.
        val named = ask<UserInfo> { UserRequestManager.setUserName(token, pre.OpenId, "newbie", "hi", "facebook", it) }.data!!
        assertEquals(listOf("newbie", "hi", token), listOf(named.userName, named.bio, UserManager.userInfo!!.refreshToken))
    }

    @Test
    fun rxChangeProfileAndPreLoginReachTheServer() {
        val chen = signIn("chen")
        // changeProfile takes no callback, so the test polls getUserInfo until chen's bio reads Rx
        // bio.
        RxRequestManager.changeProfile(chen.refreshToken, "chen", "Rx bio")
        waitFor("bio") { ask<UserInfo> { UserRequestManager.getUserInfo("", "chen", it) }.data!!.bio == "Rx bio" }
        // Reads the Version of chen's export afresh on each call.
        val version = { VideoRequestManager.formatExplorerJson(ask<String> { VideoRequestManager.requestExport("chen", it) }.data!!).Version }
        val before = version()
        RxRequestManager.preLogin("token-rx", "google")
        // The test takes a change of that Version as the sign that the Rx pre-login reached the
        // server.
        waitFor("pre-login") { version() != before }
    }

    @Test
    fun dataOfAnotherTypeAndAnUnresolvedPickAreFailures() {
        var failures = 0
        // The reply's Data is to be parsed into a List of Video, and the callback must end in
        // onFailure instead of success.
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).getUserInfo("", "alice").enqueue(object : UserCallbackAdapter<List<Video>>() {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) { failures++ }
        })
        waitFor("failure") { failures == 1 }
        // A media Uri the test puts no data behind, and uploadAvatar must report onFailure; the
        // counter then reaches 2.
        RxRequestManager.uploadAvatar(Uri.parse("content://media/external/images/media/7"), object : CallbackAdapter<Avatar>() {
            override fun onFailure(t: Throwable) { failures++ }
        })
        waitFor("pick failure") { failures == 2 }
    }

    @Test
    fun followAndUnfollowChangeTheSignedInUsersFollowingCount() {
        signIn("chen")
        // An unknown user gives the Status -3006 as the Rx answer's code.
        assertEquals("-3006", rx<UserInfo> { RxRequestManager.request(RxRequestManager.getUserInfo("", "nobody"), it) }.code)
        rx<String> { RxRequestManager.followAuthor("dana", it) }
        // chen's following count goes from 2 to 3 on follow, and back to 2 through the Call-based
        // unfollow.
        assertEquals(3, UserManager.userInfo!!.numOfFollowing)

        ask<String> { UserRequestManager.unFollowAuthor("dana", it) }
        assertEquals(2, UserManager.userInfo!!.numOfFollowing)
    }

    @Test
    fun responseObserverStampsTheDateHeaderOnTheData() {
        // request2 passes the reply through the response observer, and the list must hold dana's
        // two videos.
        val videos = rx<FollowingVideos> { RxRequestManager.request2(RxRequestManager.getVideos("dana", 0), it) }.data!!
        assertEquals(listOf("seed-video-07", "seed-video-08"), videos.Items!!.map { it.VideoID })
        // The stamped responseTime must lie within a minute of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - videos.responseTime) < 60_000)
    }

    @Test
    fun aSentCommentAndTheOwnersNotificationsParse() {
        val dana = signIn("dana")
        // dana comments on seed-video-01, and the returned Comment must carry her name and text.
        val sent = ask<Comment> {
            UserRequestManager.sendComment(dana.refreshToken, "dana", "seed-video-01", dana.avatarString, "Lovely", "alice", it)
        }.data!!
        assertEquals(listOf("dana", "Lovely"), listOf(sent.userName, sent.content))

        // alice reads her messages; the first item must be dana's comment on that video.
        signIn("alice")
        val notes = MCRequestManager.formatMessagesJson(ask<String> { MCRequestManager.requestMessage("", 20, it) }.data!!)
        val comment = notes.Items[0].JsonBody as CommentMessage
        assertEquals(listOf("dana", "Lovely", "seed-video-01"), listOf(comment.comment.UserName, comment.comment.Content, comment.video.VideoId))
        // A like message on the same video must list dana first, and some follow message must be
        // present.
        val like = notes.Items.map { it.JsonBody }.filterIsInstance<LikeMessage>().first { it.video.VideoId == "seed-video-01" }
        assertEquals("dana", like.users[0].UserName)
        assertTrue(notes.Items.any { it.JsonBody is FollowMessage })
    }
}
