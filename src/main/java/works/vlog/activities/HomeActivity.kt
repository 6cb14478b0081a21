/*
 * Hosts three bottom tabs and shows one of three fragments in content_root, starting on index 1.
 * mLastfragment is the shared state: tab taps, scroll-to-top, activity results, permission results
 * and back presses all go to the fragment at that index. Fragments are added lazily and after that
 * only hidden or shown. On each start it refreshes screen dimensions and, on a background thread,
 * checks whether the newest message is later than the stored read time, posting a MessageEvent if
 * it is.
 */
package works.vlog.activities

import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_home.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.db.UserManager
import works.vlog.event.MessageEvent
import works.vlog.fragments.ExplorerFragment
import works.vlog.fragments.FollowingFragment
import works.vlog.fragments.ProfileFragment
import works.vlog.fragments.base.BaseScrollFragment
import works.vlog.module.upload.VideoUploadManager
import works.vlog.net.MCRequestManager
import works.vlog.net.UserCallback
import works.vlog.utils.DimensionUtils
import works.vlog.utils.GlobalPref
import works.vlog.utils.TimeUtils
import works.vlog.widget.tablayout.TabEntity
import works.vlog.widget.tablayout.listener.CustomTabEntity
import works.vlog.widget.tablayout.listener.OnTabSelectListener

class HomeActivity : CompatStatusBarActivity() {

    // 存放Fragment的数组
    private lateinit var mFragments: Array<BaseScrollFragment>
    //当前Fragemnt下标
    private var mLastfragment = 1

    //未点击图标
    private val mIconUnselectIds = intArrayOf(R.drawable.tabbar_fol, R.drawable.tabbar_index, R.drawable.tabbar_me)
    //点击时图标
    private val mIconSelectIds = intArrayOf(R.drawable.tabbar_fol_check, R.drawable.tabbar_index_check, R.drawable.tabbar_me_check)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order here must match the tab positions and the two icon arrays: 0 following, 1
        // explorer, 2 profile.
        mFragments = arrayOf(FollowingFragment(), ExplorerFragment(), ProfileFragment())

        mLastfragment = 1

        // Only the starting fragment goes in through replace; switchFragment adds each other one
        // the first time its tab is picked.
        supportFragmentManager.beginTransaction().replace(R.id.content_root, mFragments[mLastfragment]).show(mFragments[mLastfragment]).commit()
        initTabLayout()
    }


    override fun onStart() {
        super.onStart()
        // DimensionUtils values such as HEIGHT_PIXELS are read by AboutActivity and MovieAbout, so
        // they are refreshed here on every start.
        DimensionUtils.initDimension(this)
        updateNotification()
    }

    private fun initTabLayout() {
        //初始化底部宫格
        val mTabEntities = ArrayList<CustomTabEntity>()
        // The selected and unselected icon arrays are indexed together, so both must have the same
        // length and the same order as mFragments.
        for (i in mIconUnselectIds.indices) {
            mTabEntities.add(TabEntity("", mIconSelectIds[i], mIconUnselectIds[i]))
        }
        tabLayout.setTabData(mTabEntities)

        // Tab 1 is selected so the bar matches the fragment shown in onCreate.
        tabLayout.currentTab = 1


        // 切换标签，再次点击当前标签时滚动到顶部
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {

            // If the tapped tab differs from the current one the fragments are switched; tapping
            // the current tab again asks its fragment to scroll to top. mLastfragment is updated
            // only after switchFragment, which needs the old index to hide that fragment.
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        if (mLastfragment != 0) {

                            switchFragment(mLastfragment, 0)

                            mLastfragment = 0
                        } else
                            notifyScrollToTop()

                    }
                    1 -> {
                        if (mLastfragment != 1) {

                            switchFragment(mLastfragment, 1)
                            mLastfragment = 1
                        } else
                            notifyScrollToTop()
                    }

                    2 -> {
                        if (mLastfragment != 2) {

                            switchFragment(mLastfragment, 2)
                            mLastfragment = 2
                        } else
                            notifyScrollToTop()
                    }
                }
            }

            override fun onTabReselect(position: Int) {}
        })
        /** 未读消息  */
        tabLayout.setMsgMargin(2, 0f, 0f)
        tabLayout.getMsgView(2)
    }

    private fun notifyScrollToTop() {
        mFragments[mLastfragment].scroll2Top()
    }

    /**
     * 切换Framgent
     */
    private fun switchFragment(lastfragment: Int, index: Int) {
        // Fragments are hidden, never removed, so switching back keeps their views and state.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(mFragments[lastfragment])//隐藏上个Fragment
        if (!mFragments[index].isAdded) {
            transaction.add(R.id.content_root, mFragments[index])
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        transaction.show(mFragments[index]).commitAllowingStateLoss()

    }

    /**
     * Posting happens from this background thread rather than the main thread, so EventBus
     * subscribers receive the event according to their declared thread mode.
     */
    private fun updateNotification() {
        Thread(object : Runnable {
            override fun run() {
                // Nothing is requested when no user is logged in.
                if (UserManager.userInfo != null) {
                    MCRequestManager.requestMessage("", 1, object : UserCallback<String>() {
                        override fun onSuccess(json: String?) {

                            if (json == null) {
                                throw NullPointerException();
                            }

                            val notificationResult = MCRequestManager.formatMessagesJson(json)
                            // Only the first item's UpdateTime is compared with the stored read
                            // time. For example, if that item was updated after the last read
                            // time, MessageEvent(0) is posted; otherwise nothing is posted.
                            if (notificationResult.Count > 0) {
                                val globalPref = GlobalPref.getIns(this@HomeActivity.application)
                                val readNotificationTime = globalPref!!.readNotificationTime

                                val date = TimeUtils.getDate(notificationResult.Items[0].UpdateTime)
                                if (date.time > readNotificationTime) {
                                    EventBus.getDefault().post(MessageEvent(0))
                                }
                            }

                        }

                        // Network and server failures are ignored, so no event is posted and
                        // nothing is retried until the next onStart.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                        }

                        override fun onServerFailed(type: String, msg: String) {

                        }


                    })
                }
            }
        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoUploadManager.handleAppFinish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mFragments[mLastfragment].onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The current fragment handles back first; only when it returns false does the activity
        // handle back as usual.
        if (!mFragments[mLastfragment].onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * 获取布局
     */
    override fun getContetView(): Int {
        return R.layout.activity_home
    }

    override fun onStop() {
        // This runs on every stop, so the first-start flag is false from the first time the home
        // screen leaves the foreground.
        super.onStop()
        val pref = GlobalPref.getIns(this)
        pref.setFirstStart(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mFragments[mLastfragment].onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
