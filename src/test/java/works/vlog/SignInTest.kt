/*
 * Tests signing in from the profile tab with Facebook and Google against the stub server. facebook
 * makes a token current, profileTab opens the tab signed out, signInWith picks a provider in the
 * login dialog, and waitForProfileOf waits for the signed-in profile. Results of started
 * activities are fed back by hand through the shadow of HomeActivity, so each test takes each
 * recorded request and answers it in turn.
 */
package works.vlog

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import works.vlog.activities.HomeActivity
import works.vlog.activities.ProfileSetActivity
import works.vlog.db.UserManager
import works.vlog.fragments.ProfileFragment
import works.vlog.widget.BioDescView
import works.vlog.widget.UnderLineTextView

class SignInTest : AppTest() {

    /**
     * Clears the current Facebook token so one test's token does not carry into the next.
     */
    @After
    fun forgetFacebookToken() = AccessToken.setCurrentAccessToken(null)

    /** The Facebook app's part: a token it has made current. */
    private fun facebook(token: String) = AccessToken.setCurrentAccessToken(AccessToken(token,
            getString(R.string.facebook_app_id), "id-$token", null, null, null, null, null, null))

    /**
     * Opens the third tab of a new HomeActivity and returns the activity itself, since results are
     * delivered to it.
     */
    private fun profileTab(): Pair<HomeActivity, View> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        (home.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor("profile tab") { home.supportFragmentManager.fragments.any { it is ProfileFragment && it.view != null } }
        return home to home.supportFragmentManager.fragments.first { it is ProfileFragment }.view!!
    }

    private fun signInWith(profile: View, provider: Int) {
        profile.findViewById<View>(R.id.loginBtn).performClick()
        // The provider button is looked up in the latest dialog, the one the login button just
        // opened.
        ShadowDialog.getLatestDialog().findViewById<View>(provider).performClick()
    }

    private fun waitForProfileOf(name: String, profile: View) {
        // The list being shown marks the signed-in profile; then the title, the hidden login
        // button and the closed dialog are checked.
        waitFor("profile of $name") { profile.findViewById<View>(R.id.listView)?.isShown == true }
        assertEquals(name, profile.findViewById<UnderLineTextView>(R.id.title).text)
        assertFalse(profile.findViewById<View>(R.id.loginBtn).isShown)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * A new Facebook token leads to ProfileSetActivity to choose a name; after logout the same
     * token signs straight in.
     */
    @Test
    fun facebookSignInNamesANewUserThenSignsTheSameTokenStraightIn() {
        facebook("token-newbie")
        val (home, profile) = profileTab()
        signInWith(profile, R.id.facebookLogin)
        // The naming screen is started for a result, so the test waits for the request and builds
        // the activity from its intent.
        waitFor("ProfileSetActivity") { shadowOf(home).peekNextStartedActivityForResult() != null }
        val request = shadowOf(home).nextStartedActivityForResult
        val set = Robolectric.buildActivity(ProfileSetActivity::class.java, request.intent).setup().get()
        val name = set.findViewById<EditText>(R.id.userNameEdit)
        // The name field starts filled with a name beginning vlogger_.
        assertTrue(name.text.startsWith("vlogger_"))
        name.setText("alice")
        set.findViewById<View>(R.id.registerBtn).performClick()
        val tip = set.findViewById<TextView>(R.id.errorTip)
        // alice is already taken, so registering shows the error tip with the username_used text.
        waitFor("taken name") { tip.visibility == View.VISIBLE }
        assertEquals(getString(R.string.username_used), tip.text.toString())
        name.setText("newbie")
        set.findViewById<BioDescView>(R.id.descEdit).text = "Just here"
        set.findViewById<View>(R.id.registerBtn).performClick()
        waitFor("registered") { set.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)
        // The result is passed to home by hand, and null data is enough here.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitForProfileOf("newbie", profile)
        assertEquals("Just here", UserManager.userInfo!!.bio)

        // Logging out through the toolbar menu must clear the stored user and the Facebook token
        // and bring the login button back.
        profile.findViewById<Toolbar>(R.id.toolBar).menu.performIdentifierAction(R.id.action_logout, 0)
        assertNull(UserManager.userInfo)
        assertNull(AccessToken.getCurrentAccessToken())
        assertTrue(profile.findViewById<View>(R.id.loginBtn).isShown)

        facebook("token-newbie")
        signInWith(profile, R.id.facebookLogin)
        waitForProfileOf("newbie", profile)
        // No naming screen is requested the second time, as the user already has a name.
        assertNull(shadowOf(home).nextStartedActivityForResult)
    }

    /**
     * Two failed Google results must each show their toast, then a good account signs bruno in.
     */
    @Test
    fun googleSignInScreenResultsSignInOrShowTheirFailure() {
        val (home, profile) = profileTab()
        signInWith(profile, R.id.googleLogin)
        // Each pair is a Status code and the toast text the test expects for it.
        for ((status, message) in listOf(12500 to R.string.login_no_google_service, 8 to R.string.login_failure)) {
            // Each pass answers the request started by the previous click, and its own last click
            // starts the next.
            val request = shadowOf(home).nextStartedActivityForResult
            // A failure arrives as a cancelled result carrying the Status under
            // googleSignInStatus.
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(status)))
            assertEquals(getString(message), ShadowToast.getTextOfLatestToast())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.googleLogin).performClick()
        }
        // The account's tokenId is token-bruno, and the test expects that token to sign bruno in.
        val account = GoogleSignInAccount.zaa("""{"tokenId":"token-bruno","obfuscatedIdentifier":"b","expirationTime":"0","grantedScopes":[]}""")
        // The third request, started by the loop's last click, gets the account under
        // googleSignInAccount.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("googleSignInAccount", account))
        waitForProfileOf("bruno", profile)
    }
}
