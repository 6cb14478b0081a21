/*
 * Shows the user's notification switches. On opening, it queries the server config and marks the
 * like, comment and follow items as selected from it. A loading indicator stays up until the
 * request finishes.
 */
package works.vlog.activities

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_setting.*

import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.db.pojo.NotificationConfig
import works.vlog.net.RxRequestManager
import works.vlog.net.callback.LoadingErrorHandleCallback

class SettingActivity : CompatStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backView.setOnClickListener {
            finish()
        }
        refreshStatus()
    }

    private fun setStatus(config: NotificationConfig) {
        // Only a value of 1 selects an item, and 0 or any other value leaves it unselected.
        likeItem.setSelected(config.Like == 1)
        commentItem.setSelected(config.Comment == 1)
        followItem.setSelected(config.Follow == 1)
    }

    private fun refreshStatus() {
        showLoading()
        RxRequestManager.request(RxRequestManager.queryNotificationStatus(), object : LoadingErrorHandleCallback<NotificationConfig>() {
            override fun onSuccess(data: NotificationConfig?) {
                // With no config there is nothing to show, so the screen closes.
                if (data == null) {
                    finish()
                    return
                }
                setStatus(data)
            }

            override fun onFinish() {
                super.onFinish()
                // This hides the loading indicator that refreshStatus showed before the request.
                dismissLoading()
            }
        })
    }

    override fun getContetView(): Int = R.layout.activity_setting
}
