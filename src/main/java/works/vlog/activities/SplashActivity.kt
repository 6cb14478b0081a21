/*
 * Plays a one-shot logo animation, then after a fixed delay decides where the app goes. If the
 * launch intent has no VideoId extra, it shows a progress bar and makes sure an explorer result is
 * cached for the current user before opening HomeActivity. Otherwise it opens
 * NotificationActivity, placing HomeActivity beneath it when the splash is the only tracked
 * activity. Every branch ends with finish(), so back never returns to the splash.
 */
package works.vlog.activities

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import kotlinx.android.synthetic.main.activity_splash.*

import okhttp3.ResponseBody

import retrofit2.Call

import works.MainApplication
import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.db.UserManager
import works.vlog.net.UserCallback
import works.vlog.net.VideoRequestManager
import works.vlog.utils.CommonLog
import works.vlog.utils.GlobalPref

class SplashActivity : CompatStatusBarActivity() {

    override fun getContetView(): Int = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //play the logo animation once
        logo.setBackgroundResource(R.drawable.splash_animate)
        (logo.background as AnimationDrawable).run {
            // isOneShot makes the animation stop on its last frame instead of looping.
            isOneShot = true
            start()
        }

        // The routing runs 1880 ms after creation; posting on the logo view runs it on the main
        // thread.
        logo.postDelayed({
            // A missing extras bundle and an empty VideoId both count as empty here, so both take
            // the explorer path.
            if (TextUtils.isEmpty(intent.extras?.getString("VideoId"))) {
                splash_pb.visibility = View.VISIBLE
                requestExplorer()
            } else {
                val application = application as MainApplication
                //see whether there is more Activity
                if (application.activityTask.size == 1) {
                    val homeIntent = Intent(baseContext, HomeActivity::class.java)
                    val notificationIntent = NotificationActivity.getIntent(application)
                    startActivities(arrayOf(homeIntent, notificationIntent))
                } else {
                    //直接打开
                    startActivity(NotificationActivity.getIntent(application))
                }
                finish()
            }
        }, 1880)
    }

    /**
     * Only the key depends on the user: with no stored user name the key is "Explorer_anonymous".
     * A non-empty cached value skips the network call entirely.
     */
    fun requestExplorer() {
        //pick the user the cache belongs to
        val user = if (TextUtils.isEmpty(UserManager.userInfo?.userName)) {
            "anonymous"
        } else {
            UserManager.userInfo!!.userName
        }
        val key = "Explorer_${user}"
        val resultSave = GlobalPref.getIns(this).getStringValue(key, "")  //take out the cache result
        if (resultSave.isEmpty()) {
            // Failure, server failure and success all open HomeActivity and finish; only success
            // stores the content under the key and records cacheTime.
            VideoRequestManager.requestExport(user, object : UserCallback<String>() {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    CommonLog.e("onFailure")
                    startActivity(Intent(baseContext, HomeActivity::class.java))
                    finish()
                }

                override fun onServerFailed(type: String, msg: String) {
                    CommonLog.e("onServerFailed")
                    startActivity(Intent(baseContext, HomeActivity::class.java))
                    finish()
                }

                override fun onSuccess(content: String?) {
                    GlobalPref.getIns(applicationContext).run {
                        putStringValue(key, content)
                        cacheTime = System.currentTimeMillis()
                    }
                    startActivity(Intent(baseContext, HomeActivity::class.java))
                    finish()
                }
            })
        } else {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }
}
