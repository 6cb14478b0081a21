/*
 * An Application subclass that, when the process starts, publishes itself as the global
 * application and sets up dimensions, config data, logging, image loading and crash reporting. It
 * then starts the messaging service. It also keeps a list of registered activities, with no
 * duplicates, so callers can finish one of them or all of them.
 */
package works

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import io.fabric.sdk.android.Fabric
import works.vlog.application
import works.vlog.module.message.MyFirebaseMessagingService
import works.vlog.utils.CommonLog
import works.vlog.utils.ConfigDataObtain
import works.vlog.utils.DimensionUtils

open class MainApplication : Application() {

    private val activityList: ArrayList<Activity> = ArrayList()

    val activityTask: ArrayList<Activity>
        get() = activityList

    override fun onCreate() {
        super.onCreate()

        // This is assigned before everything else so that global helpers reading the lateinit
        // application, such as the request interceptor, find a value.
        application = this
        DimensionUtils.initDimension(this)
        ConfigDataObtain.loadData(applicationContext)
        CommonLog.DEG = false

        Fresco.initialize(this)
        Fabric.with(Fabric.Builder(this)
                .kits(Crashlytics())
                .debuggable(true)
                .build())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, an app may not start a background service with startService while
            // it is in the background, so the foreground variant is used.
            startForegroundService(Intent(this, MyFirebaseMessagingService::class.java))
        } else {
            startService(Intent(this, MyFirebaseMessagingService::class.java))
        }
    }

    fun addActivity(activity: Activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity)
            // Removing an activity also finishes it, while an activity that was never added is
            // left running.
            activity.finish()
        }
    }

    fun removeAllActivity() {
        for (i in activityList.indices) {
            activityList[i].finish()
        }
        // The list is cleared after the loop so the indices stay valid while the activities are
        // finishing.
        activityList.clear()
    }

}
