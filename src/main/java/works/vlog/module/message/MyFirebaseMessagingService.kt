package works.vlog.module.message

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import works.vlog.R
import works.vlog.activities.SplashActivity
import works.vlog.db.UserManager
import works.vlog.net.UserCallbackAdapter
import works.vlog.net.UserRequestManager

/**
 * Push service. A message's data carries "title", "body" and "VideoId"; its notification opens
 * SplashActivity with the VideoId extra, which leads to the notification list.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "vlog_message"
        private const val FOREGROUND_ID = 1
        private const val MESSAGE_ID = 2
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    /**
     * MainApplication starts this service as a foreground service from Android O on, which must
     * call startForeground or the app is stopped.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(FOREGROUND_ID, builder().setContentTitle(getString(R.string.app_name)).build())
        return START_NOT_STICKY
    }

    /**
     * The token is kept by the server for the signed-in user only.
     */
    override fun onNewToken(token: String) {
        if (UserManager.userInfo != null) {
            UserRequestManager.uploadFirbaseToken(token, object : UserCallbackAdapter<String>() {})
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val intent = Intent(this, SplashActivity::class.java)
                .putExtra("VideoId", data["VideoId"])
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = builder()
                .setContentTitle(data["title"] ?: getString(R.string.app_name))
                .setContentText(data["body"])
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, MESSAGE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(MESSAGE_ID, notification)
    }

    private fun builder() = NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.empty_user_icon)
}
