/*
 * Builds the logged-in profile screen inside the fragment's view. It inflates a stub into a list
 * and puts a header with the avatar and counts above it. Taps and refresh gestures go to a
 * UserInfoPresenter, which calls back through the Profile.IUserInfoView methods with stories,
 * followers or following; each of those callbacks sets the adapter's type code and items and
 * decides whether load-more is allowed. The presenter is created before any header tap, the first
 * showStories call or initData, because all of them go through it. With no stored user,
 * updateUserInfo hands the screen over to the fragment's login view.
 */
package works.vlog.fragments

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import works.vlog.R
import works.vlog.activities.ProfileEditActivity
import works.vlog.adapter.ProfileListAdapter
import works.vlog.db.UserManager
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.BaseVideo
import works.vlog.func.profile.Profile
import works.vlog.func.profile.UserInfoPresenter
import works.vlog.widget.ArrowsRefreshHeader
import works.vlog.widget.UnderLineTextView
import works.vlog.widget.VerticalRecyclerView
import works.vlog.widget.VlogTextView

class InfoView internal constructor(val fragment: ProfileFragment) :
        Profile.IUserInfoView {

    /**
     * The root inflated from the stub; it serves as the list itself and is what show and hide
     * toggle.
     */
    private var infoPart: View
    private val headerView: View
    private val listView: VerticalRecyclerView
    private val listAdapter: ProfileListAdapter
    val userPresenter: UserInfoPresenter

    /**
     * Throws if the fragment's view has not been created yet or is already gone, so this object
     * can only be built while that view exists.
     */
    val view: View = fragment.view!!

    init {
        // A ViewStub inflates once and leaves the layout, so building a second InfoView on the
        // same view would find no stub.
        infoPart = view.findViewById<ViewStub>(R.id.profileStub).inflate()
        // The parent is passed only so the header gets matching layout params; it is not attached
        // here but later through addHeaderView.
        headerView = LayoutInflater.from(infoPart.context).inflate(R.layout.follower_head, infoPart as ViewGroup, false)
        listView = infoPart as VerticalRecyclerView
        // 100 is the same type code that showStories(stories) sets, matching the tab shown first.
        listAdapter = ProfileListAdapter(100, null)
        // The presenter gets the list's own adapter, the one holding the header, not listAdapter,
        // so its change notifications go through the same adapter as this view's.
        userPresenter = UserInfoPresenter(this, listView.adapter)
        listView.adapter.addHeaderView(headerView)
        listView.setItemAdapter(listAdapter)
        updateUserInfo(UserManager.userInfo)
        // Elvis binds tighter than the comparison, so this reads (count ?: 0) > 20: 25 videos
        // enables load-more, while no user gives 0 and leaves it off.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(UserManager.userInfo?.numOfVideos ?: 0 > 20)
        headerView.findViewById<SimpleDraweeView>(R.id.avatar).setOnClickListener {}
        headerView.findViewById<ImageView>(R.id.profileEdit).setOnClickListener {
            context.startActivity(ProfileEditActivity.getIntent(context,
                    UserManager.userInfo!!))
        }
        // The count and its label open the same tab, and the same holds for followers and
        // following below.
        headerView.findViewById<TextView>(R.id.videoNum).setOnClickListener {
            showStories()
        }
        headerView.findViewById<VlogTextView>(R.id.video).setOnClickListener {
            showStories()
        }
        headerView.findViewById<VlogTextView>(R.id.followers).setOnClickListener {
            showFollowers()
        }
        headerView.findViewById<TextView>(R.id.followersNum).setOnClickListener {
            showFollowers()
        }
        headerView.findViewById<VlogTextView>(R.id.following).setOnClickListener {
            showFollowing()
        }
        headerView.findViewById<TextView>(R.id.followingNum).setOnClickListener {
            showFollowing()
        }
        // Stories is the default tab: this requests it and puts the dot under the video label.
        showStories()
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(ArrowsRefreshHeader(context))

        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            userPresenter.refreshData()
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            userPresenter.loadMore()
        }

        // Runs last, so the refresh listeners and the header are in place before the first data
        // arrives.
        userPresenter.initData()
    }

    override fun scroll2Top() {
        infoPart.findViewById<VerticalRecyclerView>(R.id.listView).smoothScrollToPosition(0)
    }

    override fun showLoading() {
        showRefresh()
    }

    override fun dismissLoading() {
        finishRefresh()
    }

    override fun showRefresh() {
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    /** Ends a pull and a page asked for by load-more alike. */
    override fun finishRefresh() {
        // finishRefresh returns the layout, which allows chaining finishLoadMore on the same call.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()?.finishLoadMore()
    }

    /**
     * Constraining both edges of the dot to the same view centres it under that label. Assigning
     * the params back makes the dot lay out again.
     */
    private fun setDotLocation(leftId: Int) {
        val dotView = headerView.findViewById<View>(R.id.dotView)
        val layout = dotView.layoutParams as ConstraintLayout.LayoutParams
        layout.leftToLeft = leftId
        layout.rightToRight = leftId
        headerView.findViewById<View>(R.id.dotView).layoutParams = layout
    }

    override fun show() {
        this.infoPart.visibility = View.VISIBLE
    }

    override fun hide() {
        this.infoPart.visibility = View.GONE
    }

    override fun switch2Login() {
        fragment.showLogin()
    }

    override fun updateUserInfo(userInfo: UserInfo?) {
        // Copies the user's name into the shared title and the user's bio, counts and avatar into
        // the header.
        userInfo?.let {
            view.findViewById<UnderLineTextView>(R.id.title).text = it.userName
            headerView.findViewById<TextView>(R.id.desc).text = it.bio
            // Counts are turned into strings so that setText does not read an Int as a resource
            // id.
            headerView.findViewById<TextView>(R.id.videoNum).text = "${it.numOfVideos}"
            headerView.findViewById<TextView>(R.id.followersNum).text = "${it.numOfFollowers}"
            headerView.findViewById<TextView>(R.id.followingNum).text = "${it.numOfFollowing}"
            headerView.findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(it.avatarString)
        } ?: switch2Login()
    }

    private fun showStories() {
        userPresenter.showStories(R.id.bta_upload)
        setDotLocation(R.id.video)
    }

    private fun showFollowers() {
        userPresenter.showFollowers(R.id.bta_followers)
        setDotLocation(R.id.followers)
    }

    private fun showFollowing() {
        userPresenter.showFollowing(R.id.bta_user_following)
        setDotLocation(R.id.following)
    }

    override fun showFollowing(following: List<Author>) {
        // Load-more stays on while the stored total is larger than what is loaded: 45 following
        // with 20 shown enables it, and 45 shown disables it.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(UserManager.userInfo?.numOfFollowing
                ?: 0 > following.size)
        listAdapter.type = 102
        // The cast makes no copy, so the adapter holds this very list object.
        listAdapter.itemData = following as MutableList<Any>
        listView.adapter.notifyDataSetChanged()
    }

    override fun showStories(stories: List<BaseVideo>) {
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(UserManager.userInfo?.numOfVideos
                ?: 0 > stories.size)
        listAdapter.type = 100
        listAdapter.itemData = stories as MutableList<Any>
        listView.adapter.notifyDataSetChanged()
    }

    override fun showFollowers(followers: List<Author>) {
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(UserManager.userInfo?.numOfFollowers
                ?: 0 > followers.size)
        listAdapter.type = 101
        listAdapter.itemData = followers as MutableList<Any>
        listView.adapter.notifyDataSetChanged()
    }

    override fun notifyUnfollowed(currentPosition: Int) {
        // Removes only the one row and then rereads the counts from the stored user, which the
        // presenter is expected to have updated already.
        listView.adapter.notifyItemRemoved(currentPosition)
        updateUserInfo(UserManager.userInfo)
    }

    fun uploadVideo(data: UploadVideoInfo) {
        userPresenter.uploadVideo(data)
    }

    val context: Context
        get() = view.context

    fun onLogout() {
        userPresenter.onLogout()
    }

    /**
     * Activity results and permission results go to the list adapter, not to the presenter.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        listAdapter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        listAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
