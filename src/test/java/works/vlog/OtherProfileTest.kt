package works.vlog

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import works.vlog.activities.HomeActivity
import works.vlog.activities.OtherProfileActivity
import works.vlog.adapter.ExploreAdapter
import works.vlog.adapter.StoryAdapter
import works.vlog.widget.UnderLineTextView
import works.vlog.widget.VerticalRecyclerView
import java.time.Duration

class OtherProfileTest : AppTest() {

    private lateinit var profile: OtherProfileActivity

    /**
     * Advances the main looper 20 ms of virtual time so layout and posted work run.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Stores the built activity in profile, which text, title and stories read.
     */
    private fun open(intent: Intent) {
        profile = Robolectric.buildActivity(OtherProfileActivity::class.java, intent).setup().get()
    }

    /**
     * Looks the view up inside listView, so the header must be laid out; after scrolling, the
     * tests return to position 0 first.
     */
    private fun text(id: Int) = profile.findViewById<RecyclerView>(R.id.listView).findViewById<TextView>(id).text.toString()

    private val title get() = profile.findViewById<UnderLineTextView>(R.id.title).text.toString()

    /**
     * Counts the StoryAdapter's data, with 0 when it holds none.
     */
    private val stories get() = (profile.findViewById<VerticalRecyclerView>(R.id.listView).getItemAdapter() as StoryAdapter).getItemData()?.size ?: 0

    /** Server set-up and checks, outside the app. */
    private fun api(path: String, body: RequestBody) = JsonParser.parseString(OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl() + path).post(body).build()).execute().body()!!.string()).asJsonObject["Data"]

    /**
     * Each field is split at its first '=', so a value may itself contain '='. A field with no '='
     * becomes both name and value.
     */
    private fun form(vararg fields: String) = FormBody.Builder().apply { fields.forEach { add(it.substringBefore('='), it.substringAfter('=')) } }.build()

    /**
     * Reads NumOfFollowers from the Data object that api returns for the profile call.
     */
    private fun followers(name: String) = api("/clip_api/v1.0/get/profile", form("RefreshToken=", "UserName=$name")).asJsonObject["NumOfFollowers"].asInt

    /**
     * Creates count videos with ids name-0 to name-(count-1). Each uses one 640x360 address, m
     * plus its index, as both addresses and thumbnails.
     */
    private fun upload(name: String, count: Int) = repeat(count) {
        val file = """[{"Width":640,"Height":360,"URL":"m$it"}]"""
        api("/playlist/api/v1/video/actions/new", RequestBody.create(MediaType.parse("application/json"),
                """{"VideoID":"$name-$it","Username":"$name","Title":"$it","Duration":5,"Addresses":$file,"StaticThumbnails":$file}"""))
    }

    @Test
    fun anAuthorFromTheExploreFeedShowsHeaderAndPagedStoriesAndRefreshes() {
        // With bruno's two existing videos this makes 22: a first page of 20, then 2 more.
        upload("bruno", 20)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val feed = home.findViewById<RecyclerView>(R.id.explorer_list)
        waitFor("explore rows") { (feed.adapter?.itemCount ?: 0) > 0 }
        // The authors row is found by its playlist id and scrolled into view. Its holder exists
        // only after layout, hence the layout call inside the wait.
        val pos = (feed.adapter as ExploreAdapter).playlists.indexOfFirst { it.id == "PL.RECOMMEND.02" }
        feed.scrollToPosition(pos)
        waitFor("authors row") { layout(); feed.findViewHolderForAdapterPosition(pos) != null }
        val authors = (feed.findViewHolderForAdapterPosition(pos) as ExploreAdapter.ExploreHolder).mRecyclerView
        // alice, bruno, chen, dana by followers
        authors.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.userIcon2).performClick()
        // In that order bruno sits at position 1. His profile is built from the intent the click
        // recorded.
        open(shadowOf(home).nextStartedActivity)

        assertEquals("bruno", title)
        assertEquals("Home cook filming one dish a week.", text(R.id.desc))
        // No one is signed in here, so the button reads Follow. The videos (22), followers and
        // following counts come from the server.
        assertEquals(listOf("22", "2", "1", "Follow"), listOf(R.id.videoNum, R.id.followersNum, R.id.followingNum, R.id.followBtn).map { text(it) })
        waitFor("first page") { stories == 20 }

        val list = profile.findViewById<VerticalRecyclerView>(R.id.listView)
        // Scrolling to the last adapter position loads the second page: 20 + 2 = 22 stories.
        list.scrollToPosition(list.adapter.itemCount - 1)
        waitFor("second page, from the 21st story") { layout(); stories == 22 }

        // dana follows bruno meanwhile; a refresh shows it and the first page again
        api("/clip_api/v1.0/set/follow", form("RefreshToken=rt-dana", "UserName=dana", "FollowName=bruno", "IsCancel=false"))
        // The refresh reloads only the first page, so stories fall back to 20 while followers rise
        // from 2 to 3. Scrolling to 0 brings the header back for text.
        profile.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        list.scrollToPosition(0)
        waitFor("refresh") { layout(); text(R.id.followersNum) == "3" && stories == 20 }
        assertEquals("Follow", text(R.id.followBtn))

        // The share button starts a chooser. The link inside it is built from the profile's name.
        profile.findViewById<View>(R.id.shareBtn).performClick()
        val chooser = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://vlog.example.com/bruno",
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun openedByNameItFetchesTheUserAndFollowsThenUnfollowsAfterTheConfirm() {
        signIn("bruno")
        // getIntent opens the profile by name; the user is then fetched from the server.
        open(OtherProfileActivity.getIntent(application, "chen"))
        // chen has 2 stories, which fit on one page.
        waitFor("chen") { title == "chen" && stories == 2 }
        assertEquals(listOf("City walks and skate sessions.", "2", "1", "2", "Follow"),
                listOf(R.id.desc, R.id.videoNum, R.id.followersNum, R.id.followingNum, R.id.followBtn).map { text(it) })
        // the loading dialog, not cancelable while the user was fetched, is gone and cancelable again
        assertTrue(shadowOf(profile.loadingDialog).isCancelable && !profile.loadingDialog.isShowing)

        // The same button view is used for both taps.
        val follow = profile.findViewById<RecyclerView>(R.id.listView).findViewById<View>(R.id.followBtn)
        follow.performClick()
        waitFor("follow") { text(R.id.followBtn) == "Following" }
        // After the follow, followers go from 1 to 2 on screen, and followers() confirms the count
        // on the server.
        assertEquals(listOf("2", "2"), listOf(text(R.id.followersNum), "${followers("chen")}"))

        // A second tap on a followed user asks for confirmation first; the positive button then
        // unfollows.
        follow.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // Both the screen and the server drop back to 1 follower.
        waitFor("unfollow") { text(R.id.followBtn) == "Follow" }
        assertEquals(listOf("1", "1"), listOf(text(R.id.followersNum), "${followers("chen")}"))
    }

    @Test
    fun openedByANameTheServerLacksItStillSharesThatName() {
        // erin does not exist on the server, so the wait is for the loading dialog to close rather
        // than for a title.
        open(OtherProfileActivity.getIntent(application, "erin"))
        waitFor("lookup failed") { !profile.loadingDialog.isShowing }
        // Sharing still uses the name taken from the intent.
        profile.findViewById<View>(R.id.shareBtn).performClick()
        assertEquals("https://vlog.example.com/erin", shadowOf(profile).nextStartedActivity
                .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aVlogProfileLinkOpensByNameAndAnIntentWithoutAUserFinishes() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("vlog://profile?name=dana"))
        assertEquals(OtherProfileActivity::class.java.name, application.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        open(link)
        waitFor("dana") { title == "dana" && stories == 2 }
        // The list follows the story adapter's own changes; a null adapter leaves the header alone
        val list = profile.findViewById<VerticalRecyclerView>(R.id.listView)
        layout()
        // With two stories laid out, position 2 has a holder.
        assertNotNull(list.findViewHolderForAdapterPosition(2))
        (list.getItemAdapter() as StoryAdapter).setItemData(null)
        layout()
        assertEquals(2, list.childCount)
        list.setItemAdapter(null)
        layout()
        assertEquals(1, list.childCount)

        // An intent with neither a name nor a link finishes the activity during setup.
        open(Intent(application, OtherProfileActivity::class.java))
        assertTrue(profile.isFinishing)
    }
}
