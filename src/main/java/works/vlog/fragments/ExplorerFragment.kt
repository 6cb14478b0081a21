/*
 * Shows the explorer screen: a vertical list of playlists, each holding a row of Video and Author
 * items, loaded from a per-user JSON cache in GlobalPref and refreshed from the network.
 * onCreateView wires the collapsing title and pull-to-refresh, then onViewCreated calls loadData,
 * which shows any cache and starts a refresh when it is missing or stale. A refresh runs
 * requestExplorer, whose success stores the JSON and rebuilds the adapter through refreshList. Row
 * clicks go to one listener that decides by view id whether the clicked item is a Video or an
 * Author. EventBus events swap the toolbar message icon, refresh after login and patch changed
 * items in place while rewriting the cache.
 */
package works.vlog.fragments

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

import works.vlog.R
import works.vlog.application
import works.vlog.getDimension
import works.vlog.resource
import works.vlog.activities.NotificationActivity
import works.vlog.activities.OtherProfileActivity
import works.vlog.activities.VVPlayerAcitivty
import works.vlog.adapter.ExploreAdapter
import works.vlog.adapter.OnItemClickListener
import works.vlog.db.UserManager
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Items
import works.vlog.db.pojo.video.PlayList
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.db.pojo.video.Video
import works.vlog.event.LoginEvent
import works.vlog.event.MessageEvent
import works.vlog.fragments.base.BaseScrollFragment
import works.vlog.module.share.ShareManager
import works.vlog.module.user.AuthLoginCallbackAdapter
import works.vlog.net.UserCallback
import works.vlog.net.VideoRequestManager
import works.vlog.utils.CommonLog
import works.vlog.utils.GlobalPref
import works.vlog.utils.TimeUtils
import works.vlog.widget.ArrowsRefreshHeader
import works.vlog.widget.FollowView
import works.vlog.widget.FollowView2
import works.vlog.widget.LikeHeartView
import works.vlog.widget.LoginDialog
import works.vlog.widget.VlogTextView

class ExplorerFragment : BaseScrollFragment() {
    /**
     * Both are set only by loadData when a cache exists or by a successful fetch, and the click
     * listener and onEvent(Items) read playlist, so they need one of those to have run first;
     * playlist is the Playlists list of cacheData, so edits made through it show up in the JSON
     * saved from cacheData.
     */
    lateinit var cacheData: PlayList
    lateinit var playlist: ArrayList<PlayListItem>

    /**
     * Created on first use against the host activity; its onSuccess does nothing here, and
     * onActivityResult forwards results to it so the login flow can finish.
     */
    private val loginDialog by lazy {
        LoginDialog.create(activity!!, object : AuthLoginCallbackAdapter() {
            override fun onSuccess(userInfo: UserInfo) {
            }
        })
    }

    /**
     * Always returns true, so every menu click counts as handled, though only action_message does
     * anything: it asks for login without a user, otherwise opens notifications.
     */
    var onMenuItemClick = Toolbar.OnMenuItemClickListener {
        if (it.itemId == R.id.action_message) {
            if (UserManager.userInfo == null) {
                loginDialog.show()
            } else {
                startActivity(NotificationActivity.simpleStart(application))
            }
        }

        true
    }

    /**
     * data is the clicked playlist row and position is the index within that row's items, not
     * within the outer list; each branch casts that item to the type its view id implies.
     */
    private val listener = object : OnItemClickListener {
        override fun onItemClick(view: View, data: PlayListItem, position: Int) {
            // Finds the row again by equality in the current playlist, so a row from a list
            // replaced after binding is looked up in the new one.
            val playlistIndex = playlist.indexOf(data)
            if (view.id == R.id.videoThumbnail) {//点击视频缩略图 打开播放器 前面是缩略图，后面是标题
                val video: Video = playlist[playlistIndex].items[position] as Video
                VVPlayerAcitivty.startActivity(context!!, video)
            } else if (view.id == R.id.h_userIcon) {
                val video = playlist[playlistIndex].items[position] as Video
                startActivity(
                    OtherProfileActivity.getIntent(
                        context!!,
                        video.Author
                    )
                )
            } else if (view.id == R.id.userIcon2) {
                val author = playlist[playlistIndex].items[position] as Author
                startActivity(
                    OtherProfileActivity.getIntent(
                        context!!,
                        author
                    )
                )
            } else if (view.id == R.id.likeView) {
                val video = playlist[playlistIndex].items[position] as Video
                doLikeVideo(view, video)
            } else if (view.id == R.id.status_video_title) {
                val video = playlist[playlistIndex].items[position] as Video
                VVPlayerAcitivty.startActivity(context!!, video)
            } else if (view.id == R.id.videoShare) {
                val video = playlist[playlistIndex].items[position] as Video
                // The share text fills the share_base string with "UserName/ShortID", for example
                // "amy/abc123" for author amy and short ID abc123.
                ShareManager.getShare()
                    .doShare(
                        getFragment(), resource.getString(
                            R.string.share_base, video.Author.UserName
                                    + "/" + video.ShortID
                        )
                    )
            } else if (view.id == R.id.userActionBg) {
                // Follow taps, like likes, need a signed-in user; otherwise only the login dialog
                // is shown and the view is left unchanged.
                if (UserManager.userInfo == null) {
                    loginDialog.show()
                } else {
                    val video = playlist[playlistIndex].items[position] as Video
                    (view as FollowView).follow(video)
                }
            } else if (view.id == R.id.userAction2) {
                if (UserManager.userInfo == null) {
                    loginDialog.show()
                } else {
                    val videoAuthor = playlist[playlistIndex].items[position] as Author
                    (view as FollowView2).follow(videoAuthor)
                }
            }

        }
    }

    /**
     * Requires the view to exist, since requireView throws once it is gone.
     */
    override fun scroll2Top() {
        requireView().findViewById<RecyclerView>(R.id.explorer_list).scrollToPosition(0)
    }

    /**
     * Gives the fragment to code inside the anonymous listener, where this means the listener
     * object.
     */
    fun getFragment(): Fragment {
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val contentView = inflater.inflate(R.layout.fragment_explorer, container, false)
        // Registration here is paired with unregister in onDestroyView, so events reach this
        // fragment only while its view exists and a view made again registers anew.
        EventBus.getDefault().register(this)

        val collapsing = contentView.findViewById<AppBarLayout>(R.id.collapsing)
        val bottomView = contentView.findViewById<View>(R.id.tBottom)
        val expTitle = contentView.findViewById<VlogTextView>(R.id.kaka)
        val exploreTime = contentView.findViewById<VlogTextView>(R.id.exploreTime)
        // These two pixel sizes set the collapsed and expanded heights the title listener scales
        // between.
        val maxScrollSize =
            getDimension(R.dimen.abc_action_bar_default_height_material)
        val titlePartHeight = getDimension(R.dimen.title_part_height)

        collapsing.addOnOffsetChangedListener(
            TitlePercentChangeListener(
                bottomView,
                expTitle,
                exploreTime,
                maxScrollSize,
                titlePartHeight
            )
        )

        val refreshLayout: SmartRefreshLayout = contentView.findViewById(R.id.refreshLayout)
        //刷新
        refreshLayout.setRefreshHeader(ArrowsRefreshHeader(contentView.context))

        // Same SmartRefreshLayout as refreshLayout above; onRefresh fires on a pull and also on
        // autoRefresh.
        contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    requestExplorer()
                }
            })

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val exploreTime = requireView().findViewById<VlogTextView>(R.id.exploreTime)
        // The date label is set each time the view is made, not on data load.
        exploreTime.text = TimeUtils.getDateTime()
        requireView().findViewById<Toolbar>(R.id.toolBar).inflateMenu(R.menu.menu_explorer)
        requireView().findViewById<Toolbar>(R.id.toolBar).setOnMenuItemClickListener(onMenuItemClick)

        loadData()
    }

    /**
     * The cache key is "Explorer_" plus the user name, or "Explorer_anonymous" with no user or an
     * empty name; for user amy the key is "Explorer_amy".
     */
    private fun loadData() {
        val userInfo = UserManager.userInfo
        val userName: String =
            if (TextUtils.isEmpty(userInfo?.userName)) {
                "anonymous"
            } else {
                UserManager.userInfo!!.userName
            }
        val cacheJson =
            GlobalPref
                .getIns(context)
                .getStringValue(
                    "Explorer_" + userName, ""
                )
        // An empty string means no cache for this key, so nothing is shown until the fetch
        // returns.
        if (cacheJson.isNotEmpty()) {
            cacheData = VideoRequestManager.formatExplorerJson(cacheJson)
            playlist = cacheData.Playlists
            refreshList()
        }

        val global = GlobalPref.getIns(context)
        val cacheTime = global.cacheTime
        // A refresh is skipped when this key has a cache and the last successful fetch is under
        // four hours old.
        if (cacheJson.isNotEmpty() && System.currentTimeMillis() - cacheTime < 4 * TimeUtils.HOURS) {
            return
        }

        // autoRefresh shows the header and calls onRefresh, which runs requestExplorer.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Takes the user name at call time, so the stored JSON goes under the key of whoever was
     * signed in when the request began.
     */
    fun requestExplorer() {
        val userInfo = UserManager.userInfo
        val userName: String =
            if (TextUtils.isEmpty(userInfo?.userName)) {
                "anonymous"
            } else {
                UserManager.userInfo!!.userName
            }

        VideoRequestManager.requestExport(userName, object : UserCallback<String?>() {

            // Both failure paths only stop the spinner; any list from the cache stays on screen.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                CommonLog.e("onFailure")
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }

            override fun onServerFailed(type: String, msg: String) {
                CommonLog.e("onServerFailed")
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }

            // The refresh spinner is stopped first so it ends even if parsing below throws; an
            // answer that comes after the view is gone is dropped.
            override fun onSuccess(t: String?) {
                (view ?: return).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                GlobalPref
                    .getIns(context)
                    .putStringValue("Explorer_" + userName, t)
                // The fetch time is shared by all users, so a fetch for one user also delays the
                // next refresh for another who has a cache.
                GlobalPref.getIns(context).cacheTime = System.currentTimeMillis()
                // Parses the same JSON it has just stored, so the screen and the cache match.
                cacheData = VideoRequestManager.formatExplorerJson(t!!)

                playlist = cacheData.Playlists
                refreshList()
            }
        })
    }

    /**
     * Each call makes a new layout manager and adapter, so the list starts again from the top;
     * stable IDs are set so onEvent(Items) can find a playlist's holder by item ID.
     */
    fun refreshList() {
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.explorer_list)
        recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)
        val exploreAdapter =
            ExploreAdapter(recyclerview.context!!, playlist)
        exploreAdapter.setHasStableIds(true)
        exploreAdapter.setOnItemClickListener(listener)
        recyclerview.adapter = exploreAdapter
    }


    /**
     * The view must be a LikeHeartView; its own isLike state picks whether the tap likes or
     * unlikes.
     */
    private fun doLikeVideo(
        ll_video_like: View,
        video: Video
    ) {
        if (UserManager.userInfo == null) {
            loginDialog.show()
        } else {
            val likeHeartView = ll_video_like as LikeHeartView
            if (likeHeartView.isLike) {
                likeHeartView.unlike()
            } else {
                likeHeartView.like()
            }
        }

    }


    /**
     * Status 0 sets the new_message icon and any other status sets the plain message icon, always
     * on menu item 0 of the toolbar menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        if (messageEvent.status == 0) {
            requireView().findViewById<Toolbar>(R.id.toolBar).menu.getItem(0).setIcon(
                resource.getDrawable(
                    R.drawable.new_message)
            )
        } else {
            requireView().findViewById<Toolbar>(R.id.toolBar).menu.getItem(0).setIcon(
                resource.getDrawable(
                    R.drawable.message)
            )
        }
    }

    //登录成功,刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: LoginEvent) {
        // The refresh fetches under the now signed-in user's name, so a different cache key is
        // written.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }


    /**
     * Every playlist row and item is checked against the changed item, so one follow change
     * reaches every row that shows that author.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: Items) {
        for (j in playlist.indices) {
            val list: ArrayList<Items> =
                playlist[j].items
            for (i in list.indices) {
                val item: Items = list[i]
                // Stays -1 unless one of the three matches below sets it; then only that one cell
                // is redrawn.
                var position = -1
                // 更新关注 对别人有影响
                if (messageEvent is Author) {//作者关注(同时影响到其他视频的作者)
                    val authorfollow: Author = messageEvent
                    val currentItem: Items = list[i]
                    if (currentItem is Video) {
                        val video: Video = currentItem
                        // Matched by equals, then the event's object is put in place so the video
                        // carries the author's new state; for example, videos by author A at items
                        // 2 and 5 of a row each get their own notifyItemChanged.
                        if (video.Author == authorfollow) {
                            video.Author = authorfollow
                            position = i
                        }
                    }
                }
                // A changed video also updates standalone Author items equal to that video's
                // author.
                if (messageEvent is Video) {
                    val videofollow: Video = messageEvent
                    if (item is Author) {
                        if (item == videofollow.Author) {
                            list[i] = videofollow.Author
                            position = i
                        }
                    }
                }
                if (item == messageEvent) {//自己更新自己，新建对象
                    list[i] = messageEvent
                    position = i
                }
                if (position != -1) {
                    // The outer holder is looked up by the playlist ID hash, matching the stable
                    // IDs enabled in refreshList; a row not bound now is drawn from the list later.
                    val holderRv =
                        requireView().findViewById<RecyclerView>(R.id.explorer_list).findViewHolderForItemId(
                            playlist[j].id.hashCode().toLong()
                        )
                    val recyclerView =
                        (holderRv as? ExploreAdapter.ExploreHolder ?: continue).mRecyclerView
                    // Both lists are told their size does not change with content, so an item
                    // change redraws the cell without a new layout of the list.
                    requireView().findViewById<RecyclerView>(R.id.explorer_list).setHasFixedSize(
                        true
                    )
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter?.notifyItemChanged(position)
                }
            }
        }

        // The cache is rewritten off the main thread under the key loadData reads: the current
        // user name, or "anonymous" with no user.
        val thread = Thread(Runnable {
            // Uses the user at save time, which matches the key of the data shown only while the
            // user has not changed since the last load.
            GlobalPref.getIns(context).putStringValue(
                "Explorer_" + (UserManager.userInfo?.userName ?: "anonymous"),
                Gson().toJson(cacheData)
            )
        })
        thread.start()

    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The login dialog needs the result of the activity it may have started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginDialog.handleLoginResult(requestCode, resultCode, data)
    }

    /**
     * Scales the title and subtitle text and shows tBottom as the app bar collapses; expand and
     * collapse are pixel heights, defaulting to the same dimensions onCreateView passes.
     */
    class TitlePercentChangeListener constructor(
        private val tBottom: View,
        private val title: TextView,
        private val subTitle: TextView?,
        collapse: Int = getDimension(R.dimen.abc_action_bar_default_height_material),
        expand: Int = getDimension(R.dimen.title_part_height)//title之上的空占比
    ) : AppBarLayout.OnOffsetChangedListener {
        /**
         * verticalOffset is 0 with the app bar fully open and turns negative as it collapses, so
         * dividing by this total gives a fraction from 0 toward -1.
         */
        private val total: Int = expand - collapse
        private val expandTextSize: Int = getDimension(R.dimen.expand_title_size)
        private val collapseTextSize: Int = getDimension(R.dimen.collapse_title_size)
        /**
         * Read once at construction, in pixels; 0 with no subtitle, so the subtitle formula needs
         * no null check for its size.
         */
        private val subTextSizeOrigin: Float = subTitle?.textSize ?: 0.0f

        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {//拉的是content打开view
            // tBottom shows only while the app bar is fully open.
            if (verticalOffset == 0) {
                tBottom.visibility = View.VISIBLE
            } else {
                tBottom.visibility = View.INVISIBLE
            }
            // For example, with expand 200 px and collapse 56 px, total is 144 and an offset of
            // -72 gives p = -0.5.
            val p = verticalOffset.toFloat() / total

            // The subtitle size is its original size times (1 + p): at p = -0.5 a 40 px subtitle
            // becomes 20 px, and at p = -1 it is 0.
            subTitle?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (subTextSizeOrigin + p * subTextSizeOrigin - p * 0)
            )
            // With expand size 30 px and collapse size 20 px, p = -0.5 gives 25 px, and p = -1
            // gives the collapse size of 20 px.
            title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                expandTextSize + (expandTextSize - collapseTextSize) * p
            )
        }
    }

}
