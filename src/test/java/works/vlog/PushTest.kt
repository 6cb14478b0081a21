/*
 * Checks push messaging from launch to tap. The service start recorded on the application becomes
 * a running MyFirebaseMessagingService. It must post a foreground notification, send a new token
 * to the stub server and turn a data message into a notification. That notification's tap intent
 * is then fed to SplashActivity through opened, which reports the activities the splash starts.
 */
package works.vlog

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import works.vlog.activities.HomeActivity
import works.vlog.activities.NotificationActivity
import works.vlog.activities.SplashActivity
import works.vlog.module.message.MyFirebaseMessagingService
import java.time.Duration

class PushTest : AppTest() {

    @Test
    fun launchStartsTheForegroundServiceWhichUploadsTokensAndPostsMessagesLeadingToNotifications() {
        val app = RuntimeEnvironment.getApplication() as Application
        // The launch has already asked for a service; that intent is taken and must name
        // MyFirebaseMessagingService.
        val start = shadowOf(app).nextStartedService
        assertEquals(MyFirebaseMessagingService::class.java.name, start.component!!.className)
        // Building the service from that intent and calling startCommand runs it as a started
        // service.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java, start).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        signIn("alice")
        // signIn comes first so the token belongs to alice, and the wait expects the server to
        // file it under device-1.
        service.onNewToken("push-token-1")
        waitFor("token on the server") { server.pushTokens("alice")["device-1"] == "push-token-1" }

        // The message carries only data fields, and VideoId must travel into the notification's
        // tap intent.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "bruno", "body" to "liked your vlog", "VideoId" to "seed-video-01")))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Of all posted notifications, exactly one may carry a content intent, and that one is
        // taken as the message's.
        val posted = shadowOf(manager).allNotifications.single { it.contentIntent != null }
        // savedIntent is the intent inside the PendingIntent, that is what a tap would deliver.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("seed-video-01", tap.getStringExtra("VideoId"))

        // Started last, Notifications lies over Home
        assertEquals(listOf(NotificationActivity::class.java.name, HomeActivity::class.java.name), opened(tap))
        // With another activity of the app open, a tap opens Notifications alone
        Robolectric.buildActivity(NotificationActivity::class.java).setup()
        assertEquals(listOf(NotificationActivity::class.java.name), opened(tap))
    }

    /**
     * Starts SplashActivity with the intent and returns the class names of the activities it
     * starts, in start order.
     */
    private fun opened(tap: Intent): List<String> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup()
        // 1900 ms of main-looper time lets the splash's delayed work run before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        // Each nextStartedActivity call removes one recorded start, and the sequence ends at the
        // first null.
        val started = generateSequence { shadowOf(splash.get()).nextStartedActivity }.map { it.component!!.className }.toList()
        // The splash is destroyed before returning, so a later call builds a fresh one.
        splash.destroy()
        return started
    }
}
