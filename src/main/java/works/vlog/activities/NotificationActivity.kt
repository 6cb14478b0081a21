/*
 * Shows the user's notifications as a paged list with pull-to-refresh and load-more. onCreate sets
 * up the toolbar and refresh layout and fetches the first page with an empty cursor.
 * requestNotification either replaces the shared notifications field and builds a new adapter
 * (empty cursor) or appends the next page to that same object (non-empty cursor). Every successful
 * fetch posts MessageEvent(1) on the default EventBus. Load-more follows notifications, set by
 * an earlier first-page success, and ends at once without it.
 */
package works.vlog.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_notification.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call

import works.vlog.R
import works.vlog.showShortToast
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.adapter.NotificationAdapter
import works.vlog.db.pojo.notification.Notifications
import works.vlog.event.MessageEvent
import works.vlog.net.MCRequestManager
import works.vlog.net.UserCallback
import works.vlog.utils.CommonLog
import works.vlog.utils.GlobalPref
import works.vlog.widget.ArrowsRefreshHeader

class NotificationActivity : CompatStatusBarActivity() {
    companion object {

        fun getIntent(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }

        fun simpleStart(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }
    }

    /**
     * Holds every page loaded so far. The first-page response sets it, and later pages change it
     * in place, so the adapter built from this object sees the appended items.
     */
    lateinit var notifications: Notifications

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notification, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the settings item does anything here: it opens SettingActivity. Returning true marks
     * every click as handled, even for other item ids.
     */
    var onMenuItemClick: Toolbar.OnMenuItemClickListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_setting -> {
                    CommonLog.e("onMenuItemClick")
                    startActivity(Intent(application, SettingActivity::class.java))
                }
            }
            return true
        }
    }

    /**
     * The base class inflates this layout id, which supplies toolBar, refreshLayout,
     * notificationList and loading_pb.
     */
    override fun getContetView(): Int {
        return R.layout.activity_notification
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        toolBar.setOnMenuItemClickListener(onMenuItemClick)
        // An empty cursor asks for the first page. A refresh repeats this request and replaces
        // both the list data and the adapter.
        requestNotification("")

        refreshLayout.setRefreshHeader(ArrowsRefreshHeader(this))
        refreshLayout.setOnRefreshListener{
            requestNotification("")
        }
        refreshLayout.setOnLoadMoreListener{
            // Passes the cursor from the last merged response, so each load-more asks for the page
            // after the ones already shown; before a first page there is nothing to follow.
            if (::notifications.isInitialized) requestNotification(notifications.NextCursor) else it.finishLoadMore()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returning from SettingActivity, so the read time moves
        // forward each time the screen becomes visible.
        GlobalPref.getIns(this).setReadNotificationTime(System.currentTimeMillis())
    }

    fun requestNotification(cursor:String){
        // Asks for at most 20 messages after the cursor. The callback decides between replace and
        // append by checking whether that cursor is empty.
        MCRequestManager.requestMessage(cursor,20, object : UserCallback<String>() {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                CommonLog.e(" requestMessage onFailure")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()?.finishLoadMore()
                findViewById<ProgressBar>(R.id.loading_pb).visibility = View.GONE
            }

            override fun onSuccess(t: String?) {
                CommonLog.e(" requestMessage onSuccess")
                CommonLog.e(t)
                if (TextUtils.isEmpty(cursor)) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    notifications = MCRequestManager.formatMessagesJson(t!!)
                    findViewById<ProgressBar>(R.id.loading_pb).visibility = View.GONE
                    // Builds a new layout manager and adapter each time, so a refresh drops any
                    // items that were appended earlier.
                    notificationList.layoutManager = LinearLayoutManager(notificationList.context)
                    notificationList.adapter = NotificationAdapter(notificationList.context, notifications)
                }else{
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    val nextPage = MCRequestManager.formatMessagesJson(t!!)
                    // An unchanged cursor means the server has nothing further to page
                    if(notifications.NextCursor.equals(nextPage.NextCursor)){
                        showShortToast("No more notification")
                        refreshLayout.setNoMoreData(true)
                    }else{
                        // Copies the new page's metadata and then appends its items. For example,
                        // 20 items plus a further page of 20 gives 40, and the next load-more uses
                        // the new cursor.
                        notifications.NextCursor = nextPage.NextCursor
                        notifications.Count = nextPage.Count
                        notifications.ServerTime = nextPage.ServerTime
                        notifications.Items.addAll(nextPage.Items)
                        (notificationList.adapter as NotificationAdapter).notifyDataChanged()
                    }
                }
                // Posted after either branch succeeds, so both a first page and an appended page
                // send the same event.
                EventBus.getDefault().post(MessageEvent(1))
            }

            // An error ends the refresh or load-more and hides the loading spinner.
            override fun onServerFailed(type: String, msg: String) {
                CommonLog.e(" requestMessage onServerFailed")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()?.finishLoadMore()
                findViewById<ProgressBar>(R.id.loading_pb).visibility = View.GONE
            }
        })
    }

}
