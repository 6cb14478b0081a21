/*
 * Robolectric test of start-up: the splash screen must start HomeActivity, and Home, built from
 * that same intent, must fill its explore list with at least one row.
 */
package works.vlog

import android.os.Looper
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import works.vlog.activities.HomeActivity
import works.vlog.activities.SplashActivity
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun splashOpensHomeOnTheExploreTabWithTheServersPlaylists() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idleFor moves the looper clock ahead and runs main-thread work posted with delays up to
        // 1.9 s; work on other threads is left to waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        waitFor("home") { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.explorer_list)
        waitFor("explore rows") { (list.adapter?.itemCount ?: 0) > 0 }
    }
}
