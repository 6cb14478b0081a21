package works.vlog

import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import works.vlog.db.UserManager
import works.vlog.db.pojo.UserInfo
import works.vlog.net.UserCallbackAdapter
import works.vlog.net.UserRequestManager
import java.nio.file.Files

/**
 * Host for the app's tests: a fresh stub server per test class, the setting pointing the app at it,
 * the storage stand-in's folder, and waiting on the main looper for the app's asynchronous work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("vlog.server", server.baseUrl())
            System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun signedOut() {
        UserManager.userInfo = null
    }

    @After
    fun forgetSubscribers() {
        // The app's EventBus is a process-wide default: subscribers of one test must not see the next.
        EventBus.clearCaches()
        val bus = EventBus::class.java.getDeclaredField("defaultInstance")
        bus.isAccessible = true
        bus.set(null, null)
    }

    /** Runs the main looper until [done] holds; the app's requests answer on other threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Signs in as a seeded user the way a returning user's sign-in ends: the profile, stored by UserManager. */
    fun signIn(name: String): UserInfo {
        var user: UserInfo? = null
        UserRequestManager.getUserInfo("rt-$name", name, object : UserCallbackAdapter<UserInfo>() {
            override fun onSuccess(t: UserInfo?) { user = t }
        })
        waitFor("profile of $name") { user != null }
        UserManager.userInfo = user
        return user!!
    }
}
