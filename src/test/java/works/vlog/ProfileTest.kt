/*
 * Drives the profile tab of HomeActivity in Robolectric against the stub server and checks what it
 * shows against what the server holds. The helpers split into two sides. api, profileOnServer and
 * listed read or seed the server directly over HTTP. profileOf, shown, text and imageOf read the
 * app's views. Each test signs a user in, acts on views, then polls with waitFor until screen and
 * server agree.
 */
package works.vlog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcel
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yalantis.ucrop.UCrop
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import works.vlog.activities.HomeActivity
import works.vlog.activities.OtherProfileActivity
import works.vlog.activities.ProfileEditActivity
import works.vlog.adapter.ProfileListAdapter
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Video
import works.vlog.fragments.ProfileFragment
import works.vlog.widget.BioDescView
import works.vlog.widget.VerticalRecyclerView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProfileTest : AppTest() {

    /** A call of the server's user API (the test's own look at the server, or its set-up): the reply's Data. */
    private fun api(endpoint: String, vararg form: Pair<String, Any>): JsonElement {
        // Every form value is sent in its string form, so numbers and booleans reach the server as
        // text such as "0" or "false".
        val body = FormBody.Builder().apply { form.forEach { add(it.first, "${it.second}") } }.build()
        // The path is built under clip_api/v1.0 on the stub server's base address, so endpoint is
        // only the tail, such as get/profile.
        val request = Request.Builder().url("${server.baseUrl()}/clip_api/v1.0/$endpoint").post(body).build()
        // The call runs synchronously on the test thread, and only the reply's Data member is
        // kept; a reply without a body fails on the !!.
        return JsonParser.parseString(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject["Data"]
    }

    /**
     * The refresh token is built as "rt-" plus the user name, the same form listed sends.
     */
    private fun profileOnServer(name: String) = api("get/profile", "RefreshToken" to "rt-$name", "UserName" to name).asJsonObject

    /** Video ids or user names of one of the server's lists of name. */
    private fun listed(endpoint: String, name: String) =
            api(endpoint, "RefreshToken" to "rt-$name", "UserName" to name, "Start" to 0, "Length" to 100).asJsonObject
                    .let { it["Items"] ?: it["Users"] }.asJsonArray.map { it.asJsonObject.let { o -> (o["VideoID"] ?: o["UserName"]).asString } }

    /**
     * Turns the adapter's itemData into the same id strings listed returns. A Video gives its
     * VideoID, and any other item is cast to Author, so an item of a third type throws.
     */
    private fun shown(list: VerticalRecyclerView) = (list.getItemAdapter() as ProfileListAdapter).itemData!!.map { (it as? Video)?.VideoID ?: (it as Author).UserName }

    /**
     * Signs in as name, opens the third tab of HomeActivity and waits until a ProfileFragment has
     * a view. The controller is returned with the view so a caller can drive home's lifecycle.
     */
    private fun profileOf(name: String): Pair<ActivityController<HomeActivity>, View> {
        signIn(name)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        (home.get().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor("profile tab") { home.get().supportFragmentManager.fragments.any { it is ProfileFragment && it.view != null } }
        return home to home.get().supportFragmentManager.fragments.first { it is ProfileFragment }.view!!
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The image address a SimpleDraweeView was given (its controller names its request). */
    private fun imageOf(view: View, id: Int) = view.findViewById<SimpleDraweeView>(id).controller.toString()

    /**
     * Checks the counters and tab lists of alice's profile, opening a follower, unfollowing
     * through the dialog, then paging a followers list that grows past one page.
     */
    @Test
    fun labelsShowTheServersListsThatRefreshLoadMoreAndUnfollow() {
        val (home, profile) = profileOf("alice")
        val list = profile.findViewById<VerticalRecyclerView>(R.id.listView)
        waitFor("stories") { shown(list) == listed("get/user_video_list", "alice") }
        // alice's header is expected to read 2 stories, 3 followers and 2 following; the unfollow
        // later brings the last to 1.
        assertEquals(listOf("2", "3", "2"), listOf(R.id.videoNum, R.id.followersNum, R.id.followingNum).map { text(profile, it) })
        profile.findViewById<View>(R.id.followers).performClick()
        waitFor("followers") { shown(list) == listed("get/follows_list", "alice") }
        // Once the followers tab is chosen, the dot under the tabs must be constrained to it.
        assertEquals(R.id.followers, (profile.findViewById<View>(R.id.dotView).layoutParams as ConstraintLayout.LayoutParams).leftToLeft)
        // A follower alice does not follow opens as one to follow
        val chen = 2 + shown(list).indexOf("chen")
        // A row may not be bound until scrolled to, so the scroll is repeated inside the wait
        // until a view holder exists.
        waitFor("chen's row") { list.apply { scrollToPosition(chen) }.findViewHolderForAdapterPosition(chen) != null }
        list.findViewHolderForAdapterPosition(chen)!!.itemView.findViewById<View>(R.id.userName).performClick()
        // The activity is built from the exact intent the click recorded, so OtherProfileActivity
        // gets the extras as sent.
        val other = Robolectric.buildActivity(OtherProfileActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        assertEquals("Follow", other.findViewById<View>(R.id.listView).findViewById<TextView>(R.id.followBtn).text.toString())
        profile.findViewById<View>(R.id.following).performClick()
        // Position 3 is bruno: index 1 in [dana, bruno] plus the offset of two.
        waitFor("following") { shown(list) == listOf("dana", "bruno") && list.apply { scrollToPosition(3) }.findViewHolderForAdapterPosition(3) != null }

        // Following back a followed user asks for confirmation, and the positive button of the
        // latest AlertDialog confirms the unfollow.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.followBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both the list and the header counter must update: following drops from 2 to 1.
        waitFor("unfollowed") { shown(list) == listOf("dana") && text(profile, R.id.followingNum) == "1" }
        assertEquals(listOf("dana"), listed("get/following_list", "alice"))

        // Seeds 41 new users on the server. Each signs in with a Google token, takes the name fanN
        // and follows alice.
        for (i in 1..41) {
            // oauth_login returns the new user's RefreshToken and OpenId, which the two later
            // calls need.
            val pre = api("oauth_login", "AccessToken" to "token-fan$i", "DeviceId" to "d", "OAthType" to "google").asJsonObject
            val form = arrayOf("RefreshToken" to pre["RefreshToken"].asString, "UserName" to "fan$i")
            api("set/username", *form, "OpenId" to pre["OpenId"].asString, "Bio" to "", "OAthType" to "google")
            api("set/follow", *form, "FollowName" to "alice", "IsCancel" to false)
        }
        profile.findViewById<View>(R.id.followers).performClick()
        val fans = listed("get/follows_list", "alice")
        // autoRefresh is retried until it returns true, that is until a refresh actually starts.
        waitFor("refresh") { profile.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh() }
        // With 3 earlier followers plus 41 fans the header reads 44, while the first page holds
        // only the first 20 names in the server's order.
        waitFor("first page") { shown(list) == fans.take(20) && text(profile, R.id.followersNum) == "44" }
        // Each attempt scrolls far down to trigger loading more, until the list matches all 44
        // names.
        waitFor("more") { list.scrollBy(0, 10_000); shown(list) == fans }
    }

    /**
     * Detaching and reattaching ProfileFragment destroys and rebuilds its view, and the new header
     * must fill again with alice's 3 followers.
     */
    @Test
    fun aProfileViewMadeAgainShowsTheUserAgain() {
        val fragments = profileOf("alice").first.get().supportFragmentManager
        val profile = fragments.fragments.first { it is ProfileFragment }
        // commitNow runs each transaction at once, so the view is gone before attach builds it
        // again.
        fragments.beginTransaction().detach(profile).commitNow()
        fragments.beginTransaction().attach(profile).commitNow()
        waitFor("header again") { profile.view!!.findViewById<TextView>(R.id.followersNum)?.text.toString() == "3" }
    }

    /**
     * Follows chen through ProfileEditActivity: granting the permission, picking and cropping an
     * image, uploading it, editing the bio, then returning to the home header.
     */
    @Test
    fun editedAvatarAndBioReachTheServerAndTheHeader() {
        val (home, profile) = profileOf("chen")
        profile.findViewById<View>(R.id.profileEdit).performClick()
        // The phone's part: the system hands the activity a parcelled copy of the intent.
        val parcel = Parcel.obtain().apply { shadowOf(home.get()).nextStartedActivity.writeToParcel(this, 0); setDataPosition(0) }
        // Building from the parcelled copy means the edit screen only sees extras that survive
        // writeToParcel.
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java, Intent.CREATOR.createFromParcel(parcel)).setup().get()
        // Home goes to the background as it would when covered; its restart at the end must show
        // the edits.
        home.pause().stop()

        // The avatar click first asks for a permission, which the next steps grant and report as
        // the system would.
        edit.findViewById<View>(R.id.profileEdit).performClick()
        val ask = shadowOf(edit).lastRequestedPermission
        shadowOf(edit.application).grantPermissions(*ask.requestedPermissions)
        // Every requested permission is reported as granted, one result per name.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picked image is a 400 by 300 PNG written to the cache directory and returned to the
        // activity as a file Uri.
        val picked = File(edit.cacheDir, "picked.png")
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked)
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The pick result must start a UCrop crop, limited to 180 pixels wide.
        val crop = shadowOf(edit).nextStartedActivityForResult
        assertEquals(180, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0))
        val cropped = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // Plays the cropper. A 300 by 300 square cut from x = 50, the middle of the 400-wide
        // picture, is written to the output Uri the app asked for.
        ImageIO.write(ImageIO.read(picked).getSubimage(50, 0, 300, 300), "png", File(cropped.path!!))
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        // The upload counts as done when the server's 180 by 180 avatar address contains
        // /avatars/.
        waitFor("uploaded avatar") { profileOnServer("chen")["Avatar"].asJsonObject["W_H_180_180"].asString.contains("/avatars/") }
        val url = profileOnServer("chen")["Avatar"].asJsonObject["W_H_180_180"].asString
        // The edit screen's avatar view must be given that same address.
        waitFor("new avatar shown") { imageOf(edit.window.decorView, R.id.avatar).contains(url) }

        val bio = edit.findViewById<BioDescView>(R.id.descEdit)
        bio.text = "Skating again"
        // "Skating again" is 13 characters, so the length indicator must begin with 13/.
        assertTrue(text(bio, R.id.lengthIndicator).startsWith("13/"))
        edit.findViewById<View>(R.id.saveBtn).performClick()
        // The wait ends once saving has finished the activity, and only then is the server's Bio
        // checked.
        waitFor("saved") { edit.isFinishing }
        assertEquals("Skating again", profileOnServer("chen")["Bio"].asString)

        // Back on home, the header must show the saved bio and the new avatar address.
        home.restart().resume()
        assertEquals("Skating again", text(profile, R.id.desc))
        assertTrue(imageOf(profile, R.id.avatar).contains(url))
    }
}
