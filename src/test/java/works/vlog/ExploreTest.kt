/*
 * Checks the home screen's explore feed under Robolectric against AppTest's stub server. The tests
 * cover likes and follows from feed cells, where each tap leads, the sign-in prompt for signed-out
 * actions, the feed cache and pull-to-refresh, a feed answer that arrives after its view is gone,
 * and the home tabs. Helpers open HomeActivity and wait for rows, scroll the outer RecyclerView to
 * a playlist's row to reach a cell of its inner list, and read the server's current feed through
 * VideoRequestManager. That way server changes are checked apart from what the screen shows.
 */
package works.vlog

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import works.vlog.activities.HomeActivity
import works.vlog.adapter.ExploreAdapter
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.PlayList
import works.vlog.db.pojo.video.Video
import works.vlog.fragments.ExplorerFragment
import works.vlog.event.MessageEvent
import works.vlog.module.share.ShareManager
import works.vlog.net.UserCallbackAdapter
import works.vlog.net.VideoRequestManager
import works.vlog.utils.GlobalPref
import works.vlog.widget.LoginDialog
import java.time.Duration

class ExploreTest : AppTest() {

    private lateinit var home: HomeActivity
    /**
     * This is looked up afresh on each use, since a test that opens home again replaces the
     * activity.
     */
    private val list get() = home.findViewById<RecyclerView>(R.id.explorer_list)
    /**
     * The feed cache is stored under Explorer_ plus the user name, or anonymous when signed out,
     * with its age kept in cacheTime.
     */
    private val pref get() = GlobalPref.getIns(application)

    private fun openHome() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // setup returns before the feed request answers, so the main looper runs until the adapter
        // has rows.
        waitFor("explore rows") { (list.adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * Moves the main looper's clock 20 ms forward so posted layout passes and delayed work run.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Scrolls the feed to a playlist's row and gives the view at [index] of its inner list. */
    private fun cell(id: String, index: Int): View {
        // indexOfFirst gives -1 for an unknown id, so the id must be in the feed the adapter
        // holds.
        val pos = (list.adapter as ExploreAdapter).playlists.indexOfFirst { it.id == id }
        list.scrollToPosition(pos)
        // A row only gets a holder once it is scrolled into view and laid out, so each poll runs
        // layout first.
        waitFor("row $id") { layout(); list.findViewHolderForAdapterPosition(pos) != null }
        val row = list.findViewHolderForAdapterPosition(pos) as ExploreAdapter.ExploreHolder
        // The cell must already be laid out in the inner list. The !! fails the test when index
        // has no holder.
        return row.mRecyclerView.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Each call pops one started intent, so each tap needs its own call.
     */
    private fun started() = shadowOf(home).nextStartedActivity.component!!.shortClassName

    /**
     * The latest dialog is dismissed and ShadowDialog reset, so the next check only sees a dialog
     * shown after this one.
     */
    private fun loginAsked(): Boolean {
        val dialog = ShadowDialog.getLatestDialog() as? LoginDialog
        val shown = dialog?.isShowing == true
        dialog?.dismiss()
        ShadowDialog.reset()
        return shown
    }

    /** The feed the server now gives [name], through the app's own request. */
    private fun serverFeed(name: String): PlayList {
        var json: String? = null
        VideoRequestManager.requestExport(name, object : UserCallbackAdapter<String?>() {
            override fun onSuccess(t: String?) { json = t }
        })
        waitFor("feed") { json != null }
        // This is the same parser the cache check uses, so the server's feed and the cached feed
        // are compared in one shape.
        return VideoRequestManager.formatExplorerJson(json!!)
    }

    /**
     * A video can sit in several playlists. This returns every copy, so a check can require all
     * copies to agree.
     */
    private fun PlayList.videos(id: String) = Playlists.flatMap { it.items }.filter { it is Video && it.VideoID == id }.map { it as Video }

    /**
     * Every item of PL.RECOMMEND.02 is cast to Author, so any other item type there fails the
     * test.
     */
    private fun PlayList.followed(name: String) = Playlists.first { it.id == "PL.RECOMMEND.02" }.items.any { (it as Author).UserName == name && it.IsFollowed }

    @Test
    fun signedInLikeChangesTheServerTheRowsAndTheCache() {
        signIn("alice")
        openHome()
        // "You may like" for alice starts with chen's skate video, liked by nobody
        val heart = cell("PL.RECOMMEND.01", 0).findViewById<TextView>(R.id.likeView)
        assertEquals("0", heart.text.toString())
        heart.performClick()
        waitFor("like shown") { heart.text.toString() == "1" }
        // distinct folds every server copy of the video into its counts. The list equals listOf(1)
        // only if all copies say 1.
        assertEquals(listOf(1), serverFeed("alice").videos("seed-video-06").map { it.LikeCount }.distinct())
        // the posted video updates the same video in the other rows, and the cache follows
        waitFor("cache") {
            // The cache is polled until every cached copy shows the like with a count of 1. It is
            // not checked right after the tap.
            VideoRequestManager.formatExplorerJson(pref.getStringValue("Explorer_alice", ""))
                .videos("seed-video-06").all { it.IsLike && it.LikeCount == 1 }
        }
        heart.performClick()
        // The unlike must show on the heart and also bring the server's first copy back to 0.
        waitFor("unlike") { heart.text.toString() == "0" && serverFeed("alice").videos("seed-video-06")[0].LikeCount == 0 }
    }

    @Test
    fun followFromAVideoShowsOnTheAuthorStripAndUnfollowAsksFirst() {
        signIn("alice")
        openHome()
        // userActionBg on a video cell follows that video's author.
        cell("PL.RECOMMEND.01", 0).findViewById<View>(R.id.userActionBg).performClick()
        waitFor("follow") { serverFeed("alice").followed("chen") }
        // chen on the strip (bruno, chen, dana) is drawn followed
        val chen = cell("PL.RECOMMEND.02", 1).findViewById<View>(R.id.userAction2)
        // The strip draws a followed author as a selected userActionBg, so selection stands for
        // the follow.
        waitFor("strip") { layout(); chen.findViewById<View>(R.id.userActionBg).isSelected }
        chen.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        waitFor("unfollow") { !serverFeed("alice").followed("chen") }
    }

    @Test
    fun tapsOpenTheirScreensAndSignedOutActionsAskToLogIn() {
        openHome()
        cell("PL.MAIN.01", 0).findViewById<View>(R.id.videoThumbnail).performClick()
        val player = shadowOf(home).nextStartedActivity
        // The player class name is matched as the app spells it.
        assertEquals(".activities.VVPlayerAcitivty", player.component!!.shortClassName)
        // The tapped video travels as the parcelable extra named video.
        assertTrue(player.getParcelableExtra<Video>("video") is Video)

        val video = cell("PL.RECOMMEND.01", 0)
        for (id in intArrayOf(R.id.h_userIcon, R.id.h_userName)) {
            video.findViewById<View>(id).performClick()
            assertEquals(".activities.OtherProfileActivity", started())
        }
        video.findViewById<View>(R.id.videoShare).performClick()
        // The share tap starts a chooser, and its EXTRA_INTENT carries text that starts with the
        // site link.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://vlog.example.com/"))
        // doShare is also called with the application as context and must start a chooser there
        // too.
        ShareManager.getShare().doShare(application, "https://vlog.example.com/alice")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(application).nextStartedActivity.action)
        // Signed out, both the like and the follow open LoginDialog.
        for (id in intArrayOf(R.id.likeView, R.id.userActionBg)) {
            video.findViewById<View>(id).performClick()
            assertTrue(loginAsked())
        }

        val author = cell("PL.RECOMMEND.02", 0)
        author.findViewById<View>(R.id.userIcon2).performClick()
        assertEquals(".activities.OtherProfileActivity", started())
        author.findViewById<View>(R.id.userAction2).performClick()
        assertTrue(loginAsked())

        val menu = home.findViewById<Toolbar>(R.id.toolBar).menu
        menu.performIdentifierAction(R.id.action_message, 0)
        assertTrue(loginAsked())
        // Once signed in, the same menu item opens notifications instead of the dialog.
        signIn("alice")
        menu.performIdentifierAction(R.id.action_message, 0)
        assertEquals(".activities.NotificationActivity", started())
    }

    @Test
    fun freshCacheShowsAtOncePullRefreshesStaleCacheRefreshesByItself() {
        // A one-row cache holding only the author strip with one author, so a row count above 1
        // shows server data arrived.
        val cached = """{"Version":"1","Playlists":[{"ID":"PL.RECOMMEND.02","Title":"C","Items":[{"UserName":"zed","Bio":"","OpenId":"z",
            "Avatar":{"W_H_180_180":"","W_H_1024_1024":""},"NumOfVideos":0,"NumOfFollowers":0,"NumOfFollowing":0,"IsFollowed":false}]}]}"""
        pref.putStringValue("Explorer_anonymous", cached)
        // A cacheTime of now marks the cache fresh, so home shows it without waiting on the
        // server.
        pref.cacheTime = System.currentTimeMillis()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        layout()
        assertEquals(1, list.adapter!!.itemCount)

        // a pull past the header: down, a move the layout takes over, a further move, up
        val refresh = home.findViewById<ViewGroup>(R.id.refreshLayout)
        val t = SystemClock.uptimeMillis()
        // All four events share one down time, as the events of a single gesture do.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
        waitFor("pulled feed") { list.adapter!!.itemCount > 1 }
        // The pulled feed overwrites the cache and resets cacheTime to the fetch time.
        assertTrue(pref.getStringValue("Explorer_anonymous", "").contains("PL.MAIN.01"))
        assertTrue(System.currentTimeMillis() - pref.cacheTime < 60_000)

        pref.putStringValue("Explorer_anonymous", cached)
        // A cache five hours old counts as stale, so opening home must fetch the feed without any
        // pull.
        pref.cacheTime = System.currentTimeMillis() - 5 * 3600_000
        openHome()
        waitFor("refreshed feed") { list.adapter!!.itemCount > 1 }
    }

    @Test
    fun aFeedAnswerAfterTheViewIsGoneIsDroppedAndTheViewMadeAgainLoads() {
        openHome()
        val fragments = home.supportFragmentManager
        val explorer = fragments.fragments.first { it is ExplorerFragment }
        // autoRefresh must return true, which means a refresh and its feed request have started.
        assertTrue(home.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
        // commitNow detaches at once, so the view is gone before the pending answer can arrive.
        fragments.beginTransaction().detach(explorer).commitNow()
        serverFeed("anonymous") // answered after the feed request the fragment has sent
        // Reattaching builds a new view, which must load the feed again and show rows.
        fragments.beginTransaction().attach(explorer).commitNow()
        waitFor("explore rows") { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun homeTabsSwitchScrollToTopAndBackAndNewMessagesLightTheIcon() {
        signIn("alice")
        // With a read time of 0, the toolbar icon turns to new_message once notifications load.
        pref.readNotificationTime = 0
        openHome()
        val icon = { shadowOf(home.findViewById<Toolbar>(R.id.toolBar).menu.getItem(0).icon).createdFromResId }
        waitFor("new message icon") { icon() == R.drawable.new_message }
        // The icon must be back to message right after the post, with no looper idling.
        EventBus.getDefault().post(MessageEvent(1))
        assertEquals(R.drawable.message, icon())

        // Tab order is following, explore, profile, and each tap must leave only its fragment
        // visible.
        val tabs = home.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup
        val shown = { layout(); home.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName } }
        tabs.getChildAt(0).performClick()
        assertEquals(listOf("FollowingFragment"), shown())
        tabs.getChildAt(2).performClick()
        assertEquals(listOf("ProfileFragment"), shown())
        tabs.getChildAt(1).performClick()
        assertEquals(listOf("ExplorerFragment"), shown())
        // Scrolls the feed down to a later row, so the reselect has somewhere to scroll back from.
        cell("PL.TOPIC.CITY", 0)
        // Tapping the current explore tab again must scroll the feed back to the top.
        tabs.getChildAt(1).performClick()
        waitFor("top") { layout(); !list.canScrollVertically(-1) }
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
