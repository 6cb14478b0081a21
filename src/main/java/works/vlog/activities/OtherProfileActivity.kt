/*
 * Shows another user's profile: a collapsing header with their avatar, bio, counts and follow
 * button, above a paged list of their stories with pull-to-refresh and load-more. The author comes
 * from the launching intent as a parcelled Author, a name extra, or a "name" query parameter on
 * the intent's data URI, and the presenter built from it does all loading. The presenter calls
 * back into the view methods here to fill the header, toggle load-more and stop the refresh
 * indicators. The activity forwards refresh, load-more, share and activity results to the
 * presenter. listAdapter is shared: the presenter receives it at construction and the list
 * displays it.
 */
package works.vlog.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.adapter.StoryAdapter
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Video
import works.vlog.func.helper.TitlePercentChangeListener
import works.vlog.func.profile.OtherProfile
import works.vlog.func.profile.OtherProfilePresenter
import works.vlog.widget.ArrowsRefreshHeader
import works.vlog.widget.UnderLineTextView
import works.vlog.widget.VerticalRecyclerView
import works.vlog.widget.VlogTextView

class OtherProfileActivity : CompatStatusBarActivity(), OtherProfile.View {

    /**
     * The two extras are alternatives: each getIntent overload sets only one of them, and
     * initPresenter checks KEY_DATA first.
     */
    companion object {
        private const val KEY_DATA = "other_profile_data"
        private const val KEY_DATA_NAME = "other_profile_data_name"

        fun getIntent(context: Context, data: Author):Intent{
            return Intent(context, OtherProfileActivity::class.java).also {
                it.putExtra(KEY_DATA, data)
            }
        }

        fun getIntent(context: Context, name:String):Intent{
            return Intent(context,OtherProfileActivity::class.java).also {
                it.putExtra(KEY_DATA_NAME,name)
            }
        }
        fun simpleStart(context: Context, data: Author){
            context.startActivity(getIntent(context,data))
        }
    }

    private lateinit var profilePresenter:OtherProfile.ProfilePresenter
    private lateinit var headerView: View
    private lateinit var titleView: UnderLineTextView
    /**
     * Created at construction so the same instance exists before initPresenter hands it to the
     * presenter and before onCreate attaches it to the list.
     */
    private var listAdapter = StoryAdapter(null)


    override fun getContetView() = R.layout.activity_other_profile

    /**
     * Only touches widgets and never reads stories, start or count, so the new items must already
     * be in the adapter when this is called. For example, disableLoadMore = true switches
     * load-more off.
     */
    override fun showStories(stories: List<Video>?, disableLoadMore:Boolean, start: Int, count: Int) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(!disableLoadMore)
        findViewById<VerticalRecyclerView>(R.id.listView).adapter.notifyDataSetChanged()
    }

    /**
     * Lookup order is parcelled Author, then the name extra, then the "name" query parameter. An
     * intent carrying only a name extra takes the second branch. Null is returned only when no
     * source gives a value.
     */
    private fun initPresenter():OtherProfilePresenter?{

        var data = intent.getParcelableExtra<Author>(KEY_DATA)
        return if (data == null){
            var name:String? = intent.getStringExtra(KEY_DATA_NAME) ?:intent.data?.getQueryParameter("name")
            if (name == null){
                null
            }else {
                OtherProfilePresenter(this, name,listAdapter)
            }
        }else{
            OtherProfilePresenter(this,data,listAdapter)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        titleView = findViewById(R.id.title)
        headerView = LayoutInflater.from(this).inflate(R.layout.follower_head,findViewById(R.id.listView),false)

        // The presenter has to exist before the header's follow button and the listeners are wired
        // to it. On null the activity finishes and returns before any use of profilePresenter,
        // which as a lateinit would otherwise throw UninitializedPropertyAccessException.
        var presenter = initPresenter()
        if (presenter == null){
            finish()
            return
        }else{
            profilePresenter = presenter
        }


        var subTitle = findViewById<VlogTextView>(R.id.subTitle)
        subTitle.text = getString(R.string.creators)
        // The listener gets both title views and is told each time the app bar's collapse offset
        // changes.
        findViewById<AppBarLayout>(R.id.collapsing).addOnOffsetChangedListener(
                TitlePercentChangeListener(titleView, findViewById<VlogTextView>(R.id.subTitle)))
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            onBackPressed()
        }


        // In the follower_head header, the follow controls are shown and the edit icon is hidden;
        // the presenter then takes over the follow button.
        headerView.findViewById<Group>(R.id.followGroup).visibility = View.VISIBLE
        headerView.findViewById<ImageView>(R.id.profileEdit).visibility  = View.GONE
        profilePresenter.wrapFollowBtn(headerView.findViewById<TextView>(R.id.followBtn))
        findViewById<VerticalRecyclerView>(R.id.listView).adapter.addHeaderView(headerView)

        // 分享
        findViewById<ImageView>(R.id.shareBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                profilePresenter.share()
            }
        })
        // 下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Auto load-more is turned back on at each refresh, so paging can resume after a
                // page set disableLoadMore. The spinner stays until the presenter calls
                // finishRefresh.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)
                profilePresenter.refreshAuthorInfo()

            }

        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object :OnLoadMoreListener{
            // The footer indicator stays until the presenter calls finishLoadMore.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                profilePresenter.loadNextPage()
            }

        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ArrowsRefreshHeader(this))

        // set the story adapter on the list
        findViewById<VerticalRecyclerView>(R.id.listView).setItemAdapter(listAdapter)

    }


    override fun finishRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun finishLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * A null userInfo leaves the header unchanged. Follower count and button state go through
     * updateFollowStatus, which can also be called on its own.
     */
    override fun updateUserInfo(userInfo: Author?) {
        userInfo?.apply {
            titleView.text = UserName

            headerView.findViewById<TextView>(R.id.desc).text = Bio
            headerView.findViewById<TextView>(R.id.videoNum).text = NumOfVideos.toString()
            headerView.findViewById<TextView>(R.id.followingNum).text = NumOfFollowing.toString()
            headerView.findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(getAvatarString())
            updateFollowStatus(this)

        }
    }

    /**
     * The selected state and the label both follow isFollowed: true gives a selected button with
     * the following string, false gives an unselected one with the Follow string.
     */
    override fun updateFollowStatus(author: Author) {
        headerView.findViewById<TextView>(R.id.followersNum).text = author.NumOfFollowers.toString()
        headerView.findViewById<TextView>(R.id.followBtn).isSelected = author.IsFollowed
        headerView.findViewById<TextView>(R.id.followBtn).setText(if (author.IsFollowed) R.string.following else R.string.Follow)
        headerView.findViewById<TextView>(R.id.followersNum).text = author.NumOfFollowers.toString()
    }

    /**
     * Gives the presenter this activity as its Activity.
     */
    override fun getActivity(): Activity {
        return this
    }

    /**
     * The superclass handles the result first, then the presenter gets the raw request code,
     * result code and data to interpret.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        profilePresenter.handleOnActivityResult(requestCode,resultCode,data)
    }

}
