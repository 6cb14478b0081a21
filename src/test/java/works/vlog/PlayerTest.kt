/*
 * Robolectric tests of VVPlayerAcitivty. They cover a video opened from the Explore feed, one
 * opened by id whose address fails and then plays after a retry, and one the server lacks at
 * first. They also check that the comment box needs a signed-in user. ShadowMediaPlayer supplies
 * the media facts: media registers an address as either 42 s of playable media or an IOException,
 * and records each MediaPlayer created afterwards in players. exploreTap builds HomeActivity, taps
 * the first thumbnail and registers that video's first address. It returns the intent, so open can
 * build the player from it.
 */
package works.vlog

import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import works.vlog.activities.HomeActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.adapter.VideoCommentsAdapter
import works.vlog.db.pojo.Comments
import works.vlog.db.pojo.video.Video
import works.vlog.net.UserCallbackAdapter
import works.vlog.net.UserRequestManager
import works.vlog.widget.LoginDialog
import java.io.IOException

class PlayerTest : AppTest() {

    /**
     * Filled by the create listener that media installs. JUnit makes a new test instance per test,
     * so each test starts with an empty list.
     */
    private val players = ArrayList<MediaPlayer>()

    /** The phone's media facts for [url]: a playable 42 s video, or an address that can't be opened. */
    private fun media(url: String, playable: Boolean = true) {
        // The listener is set again on each call, so calling media after resetStaticState records
        // players once more.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val source = DataSource.toDataSource(url)
        // MediaInfo(42000, 0) is a 42000 ms duration with no preparation delay, so preparing
        // finishes at once.
        if (playable) ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(42000, 0))
        else ShadowMediaPlayer.addException(source, IOException("unreachable"))
    }

    /** Taps the first video of the Explore feed; the intent it starts, with the media facts for its address. */
    private fun exploreTap(): Intent {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.explorer_list)
        waitFor("a video in Explore") { list.findViewById<View>(R.id.videoThumbnail) != null }
        list.findViewById<View>(R.id.videoThumbnail).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(VVPlayerAcitivty::class.java.name, next.component!!.className)
        // Only the first address is registered, because that is the one the test expects the
        // player to open.
        media(next.getParcelableExtra<Video>("video")!!.Addresses[0].URL)
        return next
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(VVPlayerAcitivty::class.java, intent).setup().get()

    /**
     * Shorthand for findViewById on the player activity.
     */
    private fun <T : View> VVPlayerAcitivty.v(id: Int) = findViewById<T>(id)

    /**
     * Both the cover and the spinner must be invisible before playback is checked.
     */
    private fun prepared(player: VVPlayerAcitivty) = waitFor("prepared") {
        player.v<View>(R.id.videoCover).visibility == View.INVISIBLE && player.v<View>(R.id.loding).visibility == View.INVISIBLE
    }

    @Test
    fun exploreVideoPlaysAndTakesACommentAndALike() {
        signIn("alice")
        val intent = exploreTap()
        val video = intent.getParcelableExtra<Video>("video")!!
        val player = open(intent)
        prepared(player)
        assertTrue(players.last().isPlaying)

        val list = player.v<RecyclerView>(R.id.comment_list)
        // The loaded comment count must match the CommentCount carried in the tapped video.
        waitFor("comments") { (list.adapter?.itemCount ?: 0) == video.CommentCount }
        player.v<View>(R.id.commentView).performClick()
        player.v<TextView>(R.id.comment).setText("Lovely light")
        // "Lovely light" is 12 characters, and 300 - 12 = 288, so the counter shows what is left
        // of 300.
        assertEquals("288", player.v<TextView>(R.id.textCount).text.toString())
        player.v<View>(R.id.send).performClick()
        waitFor("sent comment") { list.adapter!!.itemCount == video.CommentCount + 1 }
        // The sent comment is inserted at index 0, and the input field is cleared.
        assertEquals("Lovely light", (list.adapter as VideoCommentsAdapter).datas.items[0].content)
        assertEquals("", player.v<TextView>(R.id.comment).text.toString())
        var stored: Comments? = null
        // Read back through UserRequestManager, apart from the screen, to confirm the server
        // stored alice's comment first.
        UserRequestManager.getComment("", video.VideoID, "", 100, object : UserCallbackAdapter<Comments>() {
            override fun onSuccess(t: Comments?) { stored = t }
        })
        waitFor("stored comments") { stored != null }
        assertEquals("alice", stored!!.items[0].userName)
        assertEquals("Lovely light", stored!!.items[0].content)

        val like = player.v<TextView>(R.id.likeView)
        // The like count is read before the tap, and the wait expects exactly one more.
        val count = like.text.toString().toInt()
        like.performClick()
        waitFor("like") { like.text.toString() == "${count + 1}" }

        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun failingAddressShowsRetryThatRebuildsThePlayer_landscapeIsFullScreen() {
        // Opened by id, as from a notification: the video comes from the server
        signIn("chen")
        // A media URL on the server that media registers as unopenable.
        val url = server.baseUrl() + "/media/seed-video-07.mp4"
        media(url, playable = false)
        val controller = Robolectric.buildActivity(VVPlayerAcitivty::class.java,
                Intent(application, VVPlayerAcitivty::class.java).putExtra("videoId", "seed-video-07")).setup()
        val player = controller.get()
        // The description comes from the server's video, although the address failed; the spinner
        // is already hidden.
        waitFor("retry") { player.v<View>(R.id.retry_layout).visibility == View.VISIBLE }
        assertEquals("Campfire song on the ridge", player.v<TextView>(R.id.videoDes).text.toString())
        assertEquals(View.INVISIBLE, player.v<View>(R.id.loding).visibility)

        // Clears the failing entry and the listener, then registers the same URL as playable, so
        // the player built by retry prepares.
        ShadowMediaPlayer.resetStaticState()
        media(url)
        player.v<View>(R.id.retry).performClick()
        assertEquals(View.INVISIBLE, player.v<View>(R.id.retry_layout).visibility)
        prepared(player)

        // A lambda, so every call reads the window flags again after each configuration change.
        val flags = { player.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN }
        // Landscape must set FLAG_FULLSCREEN, and portrait must clear it back to 0.
        controller.configurationChange(Configuration(player.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags())
        controller.configurationChange(Configuration(player.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(0, flags())
    }

    @Test
    fun aVideoThatFailsToComeEndsTheSpinnerAndTheScreenStillRotatesAndTakesAComment() {
        signIn("chen")
        val controller = Robolectric.buildActivity(VVPlayerAcitivty::class.java,
                Intent(application, VVPlayerAcitivty::class.java).putExtra("videoId", "chen-late")).setup()
        val player = controller.get()
        // The fetch for chen-late fails, which hides the spinner and shows exactly one toast.
        waitFor("failed fetch") { player.v<View>(R.id.loding).visibility == View.INVISIBLE }
        assertEquals(1, ShadowToast.shownToastCount())
        // Rotating after the failed fetch must still work.
        controller.configurationChange(Configuration(player.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })

        // The video reaches the server now; a comment sent after the failed comment list shows
        val file = """[{"Width":640,"Height":360,"URL":"m"}]"""
        // The video is created directly on the server. The comment sent next is then the only one
        // listed.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/playlist/api/v1/video/actions/new").post(RequestBody.create(MediaType.parse("application/json"),
                """{"VideoID":"chen-late","Username":"chen","Title":"t","Duration":5,"Addresses":$file,"StaticThumbnails":$file}""")).build()).execute()
        player.v<View>(R.id.commentView).performClick()
        player.v<TextView>(R.id.comment).setText("First")
        player.v<View>(R.id.send).performClick()
        waitFor("sent comment") { player.v<RecyclerView>(R.id.comment_list).adapter?.itemCount == 1 }
    }

    @Test
    fun commentBoxNeedsASignedInUserAndSendsNothingEmpty() {
        val player = open(exploreTap())
        // Signed out, the tap opens a LoginDialog, and the comment layout stays invisible.
        player.v<View>(R.id.commentView).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LoginDialog && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.INVISIBLE, player.v<View>(R.id.commentLayout).visibility)

        ShadowDialog.getLatestDialog().dismiss()
        signIn("bruno")
        // Signed in, the same tap shows the layout.
        player.v<View>(R.id.commentView).performClick()
        assertEquals(View.VISIBLE, player.v<View>(R.id.commentLayout).visibility)
        // The field is empty, so send never shows its loading view.
        player.v<View>(R.id.send).performClick()
        assertEquals(View.GONE, player.v<View>(R.id.sendloading).visibility)
    }
}
