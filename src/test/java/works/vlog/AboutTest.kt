/*
 * Drives the About and creators screens under Robolectric against AppTest's stub server. The first
 * test reaches About through the profile tab's menu. It then moves the main looper's clock through
 * the entrance animation and checks the version text, the final scroll, both links and the back
 * button. The second test checks the coloured names on UploadActivity and the view intent its join
 * button sends.
 */
package works.vlog

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import works.vlog.activities.AboutActivity
import works.vlog.activities.HomeActivity
import works.vlog.activities.UploadActivity
import works.vlog.fragments.ProfileFragment
import works.vlog.widget.PrivacyTextView
import java.time.Duration

class AboutTest : AppTest() {

    @Test
    fun aboutOpensFromTheProfileMenuAndRunsItsAnimationToTheEnd() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        (home.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor("profile tab") { home.supportFragmentManager.fragments.any { it is ProfileFragment && it.view != null } }
        val profile = home.supportFragmentManager.fragments.first { it is ProfileFragment }.view!!
        profile.findViewById<Toolbar>(R.id.toolBar).menu.performIdentifierAction(R.id.action_about, 0)
        // nextStartedActivity pops the intent the menu action sent. That same intent builds
        // AboutActivity, so the screen starts as it would on a phone.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, next.component!!.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, next).setup().get()
        assertEquals("v0.8 (6)", about.findViewById<TextView>(R.id.versionView).text.toString())
        val scroll = about.findViewById<ScrollView>(R.id.scrollView)
        val credits = about.findViewById<View>(R.id.moviePart)
        val looper = shadowOf(Looper.getMainLooper())
        // One second in, the title, subtitle, privacy tip and version must still have alpha 0.
        looper.idleFor(Duration.ofSeconds(1))
        for (id in intArrayOf(R.id.title, R.id.subTitle, R.id.privacyTip, R.id.versionView)) {
            assertEquals(0f, about.findViewById<View>(id).alpha)
        }
        // This is read before the minute of idling, so the scroll check compares against the
        // credits' height from before the animation ran.
        val height = credits.measuredHeight
        looper.idleFor(Duration.ofMinutes(1))
        // Scrolled by the credits' full height; another layout pass leaves the credits as they were.
        assertEquals(height, scroll.scrollY)
        credits.requestLayout()
        looper.idle()
        assertEquals(height, credits.height)

        val tip = about.findViewById<PrivacyTextView>(R.id.privacyTip).text as Spanned
        // The terms link comes first and the privacy link second, in text order. Each onClick must
        // start a view of its URL string.
        val links = tip.getSpans(0, tip.length, URLSpan::class.java)
        links[0].onClick(about.findViewById(R.id.privacyTip))
        assertEquals(Uri.parse(about.getString(R.string.url_terms)), shadowOf(about).nextStartedActivity.data)
        links[1].onClick(about.findViewById(R.id.privacyTip))
        assertEquals(Uri.parse(about.getString(R.string.url_privacy)), shadowOf(about).nextStartedActivity.data)

        about.findViewById<View>(R.id.backView).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun creatorsPageColoursBothNamesAndJoinOpensTheFacebookPage() {
        val page = Robolectric.buildActivity(UploadActivity::class.java, Intent(application, UploadActivity::class.java)).setup().get()
        val desc = page.findViewById<TextView>(R.id.desc).text as Spanned
        val blue = page.getColor(R.color.blue_01)
        // Each of the two names must carry exactly one blue ForegroundColorSpan, and it must end
        // where the name ends. single() fails on none or on several.
        for (name in listOf(page.getString(R.string.creators), page.packageName)) {
            val start = desc.indexOf(name)
            val span = desc.getSpans(start, start + name.length, ForegroundColorSpan::class.java).single()
            assertEquals(blue, span.foregroundColor)
            assertEquals(start + name.length, desc.getSpanEnd(span))
        }
        page.findViewById<View>(R.id.joinBtn).performClick()
        val sent = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(Uri.parse(page.getString(R.string.facebook_page)), sent.data)
    }
}
