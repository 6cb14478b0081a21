/*
 * Robolectric tests of the Following tab inside HomeActivity: the signed-out prompt and author
 * strip, signing in through the LoginDialog, following from the strip or from a profile screen,
 * and logout. Each test calls openFollowingTab, which stores the activity in home. The view,
 * strip, videos and row helpers all read through home, so none of them may run before it. Results
 * are checked through adapter counts and data, which waitFor conditions watch before visibilities
 * are asserted. The @After hook clears the Facebook token so one test's sign-in does not reach the
 * next.
 */
package works.vlog

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import works.vlog.activities.HomeActivity
import works.vlog.activities.OtherProfileActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.adapter.FollowingAdapter
import works.vlog.adapter.LikeAdapter
import works.vlog.db.UserManager
import works.vlog.fragments.FollowingFragment
import works.vlog.widget.LoginDialog
import java.time.Duration

class FollowingTest : AppTest() {

    @After
    fun forgetFacebookToken() {
        // The reset is skipped when the Facebook SDK was never initialized, since setting the
        // current token goes through the SDK.
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null)
    }

    /**
     * Set by openFollowingTab; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    private fun openFollowingTab() {
        // Taps the first view inside the first child of tabLayout, which these tests treat as the
        // Following tab.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        (home.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
    }

    /** A view of the Following tab (the Explore tab has its own refreshLayout). */
    private fun <T : View> view(id: Int) = home.supportFragmentManager.fragments.first { it is FollowingFragment }.view!!.findViewById<T>(id)

    /**
     * A getter, so the adapter is looked up again on each read and follows any replacement by the
     * fragment.
     */
    private val strip get() = view<RecyclerView>(R.id.likeList).adapter as LikeAdapter

    private val videos get() = view<RecyclerView>(R.id.followingList).adapter as FollowingAdapter

    /** The laid-out row of [list] that [pick] chooses. */
    private fun row(list: Int, pick: (View) -> Boolean): View {
        // Idling 100 ms of virtual time lets pending layout run first. Only laid-out rows are
        // children, so a row scrolled off screen makes first throw NoSuchElementException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = view<RecyclerView>(list)
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first(pick)
    }

    /**
     * Matches on the exact userName text of a strip row.
     */
    private fun stripRow(name: String) = row(R.id.likeList) { it.findViewById<TextView>(R.id.userName).text == name }

    /** The phone's part: Facebook has made [name]'s token current. */
    private fun facebook(name: String) = AccessToken.setCurrentAccessToken(AccessToken("token-$name",
            home.getString(R.string.facebook_app_id), name, null, null, null, null, null, null))

    /**
     * nextStartedActivity removes the intent it returns, so successive calls report successive
     * starts.
     */
    private fun started() = shadowOf(home).nextStartedActivity.component!!.className

    @Test
    fun signedOutShowsPromptAndAuthorsThenAFollowFromTheStripListsThatAuthorsVideos() {
        openFollowingTab()
        // Signed out, the strip has four entries. The visibilities are asserted only after this
        // wait, so the fragment has finished its load.
        waitFor("authors") { strip.itemCount == 4 }
        assertEquals(View.VISIBLE, view<View>(R.id.followingLogin).visibility)
        assertEquals(View.GONE, view<View>(R.id.followingList).visibility)

        // The token is made current before the button is tapped, so the sign-in that the button
        // starts finds bruno's token.
        facebook("bruno")
        view<View>(R.id.followingLogin).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.facebookLogin).performClick()
        // bruno follows alice only; alice and himself leave the strip
        waitFor("alice's videos") { videos.itemCount == 2 && strip.itemCount == 2 && !home.loadingDialog.isShowing }
        assertEquals(View.GONE, view<View>(R.id.followingLogin).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.followingList).visibility)

        // The wait reads the adapter data rather than the row view, because the row may be rebound
        // after the follow.
        stripRow("chen").findViewById<View>(R.id.followBtnPart).performClick()
        waitFor("follow") { strip.data!!.first { it.UserName == "chen" }.IsFollowed }
        // stripRow is called again after the wait, so the text comes from the rebound view.
        assertEquals("2", stripRow("chen").findViewById<TextView>(R.id.followTextView).text)

        // A refresh started in code grows the list from alice's 2 videos to 4, with alice and chen
        // as authors.
        view<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor("chen's videos") { videos.itemCount == 4 }
        assertEquals(setOf("alice", "chen"), videos.data!!.map { it.Author.UserName }.toSet())
        // A pick that is always true gives the first laid-out row. Its author part and its
        // description part each start a different activity.
        val first = row(R.id.followingList) { true }
        first.findViewById<View>(R.id.authorPart).performClick()
        assertEquals(OtherProfileActivity::class.java.name, started())
        first.findViewById<View>(R.id.desc_part).performClick()
        assertEquals(VVPlayerAcitivty::class.java.name, started())
    }

    @Test
    fun aFollowFromAProfileReachesTheStripAndLogoutClearsTheTab() {
        // chen follows alice and bruno: their four videos, and dana alone on the strip
        signIn("chen")
        openFollowingTab()
        waitFor("lists") { strip.itemCount == 1 && videos.itemCount == 4 }

        // Robolectric only records the start, so the profile is built by hand from the captured
        // intent.
        stripRow("dana").findViewById<View>(R.id.userIcon).performClick()
        val dana = Robolectric.buildActivity(OtherProfileActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The follow button is looked up inside the profile's listView. The change is then
        // expected in the home strip, where dana is the only entry, at index 0.
        dana.findViewById<RecyclerView>(R.id.listView).findViewById<View>(R.id.followBtn).performClick()
        waitFor("dana followed on the strip") { strip.data!![0].IsFollowed }
        assertEquals("2", stripRow("dana").findViewById<TextView>(R.id.followTextView).text)

        // Nothing on the tab is tapped after logout. Idling runs the posted work, and then the
        // prompt is back, the videos are gone and no strip entry is followed.
        UserManager.logout()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view<View>(R.id.followingLogin).visibility)
        assertEquals(0, videos.itemCount)
        assertTrue(strip.data!!.none { it.IsFollowed })
    }

    @Test
    fun aStripFollowSignedOutAsksForSignInFirstThenFollows() {
        openFollowingTab()
        waitFor("authors") { strip.itemCount == 4 }
        facebook("dana")
        // Signed out, a strip follow opens the LoginDialog instead of following.
        stripRow("bruno").findViewById<View>(R.id.followBtnPart).performClick()
        val login = ShadowDialog.getLatestDialog()
        assertTrue(login is LoginDialog && login.isShowing)
        login.findViewById<View>(R.id.facebookLogin).performClick()
        // dana followed chen and alice
        waitFor("follow after sign-in") { UserManager.userInfo?.numOfFollowing == 3 && !home.loadingDialog.isShowing }
        // The video list is refreshed explicitly before bruno's videos are looked for.
        view<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor("bruno's videos") { videos.data!!.any { it.Author.UserName == "bruno" } }
    }
}
