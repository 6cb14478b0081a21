/*
 * Robolectric test of NotificationActivity and the notification settings screen, using
 * notifications created by another user's actions sent straight to the server. act posts a form to
 * the server's clip_api endpoint as a given user and asserts a zero Status, so bad seeding fails
 * at once. The test then signs in as dana, the receiver, and opens the screen. Loads counts
 * MessageEvent posts on the default EventBus. Rows are reached by scrolling and idling the main
 * looper 20 ms per frame, because a RecyclerView binds holders only for laid-out positions.
 */
package works.vlog

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import works.vlog.activities.NotificationActivity
import works.vlog.activities.SettingActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.adapter.NotificationAdapter
import works.vlog.db.UserManager
import works.vlog.event.MessageEvent
import works.vlog.utils.GlobalPref
import works.vlog.widget.LikeNotificationSettingItem
import works.vlog.widget.NotificationSettingItem
import java.time.Duration

class NotificationTest : AppTest() {

    /**
     * Counts MessageEvent posts whose status is 1; any other status is ignored.
     */
    class Loads {
        var count = 0
        @Subscribe fun on(event: MessageEvent) { if (event.status == 1) count++ }
    }

    @Test
    fun listsLikeFollowAndCommentPagesRefreshesAndTogglesASetting() {
        // Twenty comments on seed-video-08 come first, then a follow, a like and a comment on
        // seed-video-07. The first titles show the list is newest first: comment, like, follow.
        for (i in 1..20) act("bruno", "set/comment", "VideoId" to "seed-video-08", "Content" to "Comment $i", "NoticeTo" to "")
        act("bruno", "set/follow", "FollowName" to "dana", "IsCancel" to "false")
        act("bruno", "set/video_like", "VideoId" to "seed-video-07", "IsLike" to "true")
        act("bruno", "set/comment", "VideoId" to "seed-video-07", "Content" to "Lovely song", "NoticeTo" to "")
        signIn("dana")
        // Registered before the screen is built, so the loads it triggers are counted.
        val loads = Loads().also { EventBus.getDefault().register(it) }

        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Opening the screen must already have stored a read-notification time.
        assertTrue(GlobalPref.getIns(screen).readNotificationTime > 0)
        val list = screen.findViewById<RecyclerView>(R.id.notificationList)
        // Scrolls the position into view and runs a frame. findViewHolderForAdapterPosition then
        // has a bound holder, and the !! fails if it does not.
        fun row(at: Int): View {
            list.scrollToPosition(at)
            frame()
            return list.findViewHolderForAdapterPosition(at)!!.itemView
        }
        fun title(at: Int) = row(at).findViewById<TextView>(R.id.message_title).text.toString()
        // The adapter is absent until the first page arrives; a refresh later installs a new one.
        waitFor("first page") { list.adapter != null }
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals("bruno added a comment to you.", title(0))
        assertTrue(title(1), title(1).startsWith("bruno") && title(1).endsWith(" liked your vlog."))
        assertEquals("bruno started to follow you.", title(2))
        assertTrue(loads.count > 0)
        assertEquals(screen.getString(R.string.notification_title_recent), row(0).findViewById<TextView>(R.id.title).text.toString())
        // Tapping the like row starts the player, with the liked video's id as the videoId extra.
        row(1).findViewById<View>(R.id.root_view).performClick()
        val player = shadowOf(screen).nextStartedActivity
        assertEquals(VVPlayerAcitivty::class.java.name, player.component!!.className)
        assertEquals("seed-video-07", player.getStringExtra("videoId"))
        // A follow row bound into a view that showed a like row opens nothing
        val adapter = list.adapter as NotificationAdapter
        // A fresh holder of view type 0 is bound to the like row, then to the follow row, as
        // recycling would do. The null check shows that the later binding leaves no video to open.
        val reused = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(reused, 1)
        adapter.onBindViewHolder(reused, 2)
        reused.rootView.performClick()
        assertNull(shadowOf(screen).nextStartedActivity)

        // Load more appends the older rest; past the end the cursor comes back unchanged
        list.scrollBy(0, 100_000)
        // Calling frame inside the condition keeps layout running, so the scroll reaches the end
        // and the next page can load.
        waitFor("second page") { frame(); list.adapter!!.itemCount > 20 }
        list.scrollBy(0, 100_000)
        // Scrolling past the last page yields only the toast.
        waitFor("end") { frame(); ShadowToast.getTextOfLatestToast() == "No more notification" }

        // The refresh is detected by adapter identity (!==), not by count, because the first page
        // again holds 20 rows.
        val before = list.adapter
        screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor("refreshed") { list.adapter !== before }
        assertEquals(20, list.adapter!!.itemCount)
        // A refused refresh ends, so another can start
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // An unknown refresh token makes the request fail. autoRefresh returns true only when a
        // refresh can start, so the wait ends once the refused refresh has finished.
        UserManager.userInfo!!.refreshToken = "rt-unknown"
        assertTrue(refresh.autoRefresh())
        waitFor("refused refresh ended") { refresh.autoRefresh() }
        // Restores dana's token in the rt-<user> form that act also uses.
        UserManager.userInfo!!.refreshToken = "rt-dana"

        screen.findViewById<View>(R.id.action_setting).performClick()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, settings.component!!.className)
        // The settings screen is built from the captured intent, because Robolectric does not
        // start it.
        var setting = Robolectric.buildActivity(SettingActivity::class.java, settings).setup().get()
        var like = setting.findViewById<NotificationSettingItem>(R.id.likeItem)
        // The like item becomes selected only after the config has loaded.
        waitFor("config") { like.isSelected }
        like.findViewById<ImageView>(R.id.checkBtn).performClick()
        waitFor("like off") { !like.isSelected }
        assertFalse(GlobalPref.getIns(setting).likeNotification)

        // A second settings screen from the same intent shows the like item still off after its
        // own load.
        setting = Robolectric.buildActivity(SettingActivity::class.java, settings).setup().get()
        like = setting.findViewById(R.id.likeItem)
        val comment = setting.findViewById<NotificationSettingItem>(R.id.commentItem)
        waitFor("config again") { comment.isSelected }
        assertFalse(like.isSelected)
        // An item shown from the stored setting alone turns off with one tap
        GlobalPref.getIns(setting).likeNotification = true
        // The item is built directly, outside any layout, and starts from the stored true. The
        // wait on isEnabled marks the end of its request.
        val stored = LikeNotificationSettingItem(setting).findViewById<ImageView>(R.id.checkBtn)
        stored.performClick()
        waitFor("stored like off") { stored.isEnabled }
        assertFalse(stored.isSelected || GlobalPref.getIns(setting).likeNotification)

        // A refused change leaves the item as it was, with a toast
        UserManager.userInfo!!.refreshToken = "rt-unknown"
        // The toast count is taken before the tap, so only a new toast ends the wait.
        val toasts = ShadowToast.shownToastCount()
        comment.findViewById<ImageView>(R.id.checkBtn).performClick()
        waitFor("refusal") { ShadowToast.shownToastCount() > toasts }
        assertTrue(comment.isSelected && GlobalPref.getIns(setting).commentNotification)
    }

    /**
     * One frame is 20 ms of virtual main-looper time.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** What [user] does in another app: straight to the server. */
    private fun act(user: String, endpoint: String, vararg fields: Pair<String, String>) {
        // The form always carries the user's rt-<user> token and name, then the endpoint's own
        // fields in order.
        val form = FormBody.Builder().add("RefreshToken", "rt-$user").add("UserName", user)
        fields.forEach { form.add(it.first, it.second) }
        val request = Request.Builder().url("${server.baseUrl()}/clip_api/v1.0/$endpoint").post(form.build()).build()
        // Runs synchronously on the test thread. The response body is asserted to start with a
        // zero Status, and the body text is the failure message.
        val answer = OkHttpClient().newCall(request).execute().body()!!.string()
        assertTrue(answer, answer.startsWith("{\"Status\":0"))
    }
}
