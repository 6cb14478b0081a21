/*
 * Shows a sideways strip of suggested authors and, below it, the followed users' videos, both
 * filled by FollowPresenter through the adapters handed to it in onViewCreated. The fragment only
 * switches views and drives the refresh layout, through the Following.View methods it implements;
 * loading the data is left to the presenter. Login, logout and follow changes arrive through
 * EventBus on the main thread while the view exists. The fragment updates its own views first and
 * then passes each change to the presenter.
 */
package works.vlog.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_following.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import works.vlog.R
import works.vlog.adapter.FollowingAdapter
import works.vlog.adapter.LikeAdapter
import works.vlog.db.UserManager
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.event.FollowChangeEvent
import works.vlog.event.LoginEvent
import works.vlog.event.LogoutEvent
import works.vlog.fragments.base.BaseScrollFragment
import works.vlog.func.follow.FollowPresenter
import works.vlog.func.follow.Following
import works.vlog.widget.ArrowsRefreshHeader

/**
 * Tab 0: the videos of followed users (signed in) or a login prompt (signed out), below a strip of
 * authors the user may like.
 */
class FollowingFragment() : BaseScrollFragment(), Following.View {

    /**
     * Built with this fragment as its view before any view exists; its callbacks reach views that
     * only exist between onViewCreated and onDestroyView.
     */
    private val presenter = FollowPresenter(this)

    /**
     * Held as fields, not in the view, so a recreated view gets the same adapters back.
     */
    private val followingAdapter = FollowingAdapter()

    private val likeAdapter = LikeAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with unregister in onDestroyView, so events only arrive while the views exist.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_following, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        likeList.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        likeList.adapter = likeAdapter
        followingList.layoutManager = LinearLayoutManager(view.context)
        followingList.adapter = followingAdapter
        // Handed over before the refresh below starts, so the presenter has somewhere to put the
        // first results.
        presenter.setLikeAdapter(likeAdapter)
        presenter.setFollowingAdapter(followingAdapter)

        followingLogin.setOnClickListener { presenter.login() }

        refreshLayout.setRefreshHeader(ArrowsRefreshHeader(view.context))
        refreshLayout.setOnRefreshListener { presenter.refreshData() }
        refreshLayout.setOnLoadMoreListener { presenter.loadMoreFollowingVideo() }

        // Chooses the signed-in or signed-out layout before the first load, from the user stored
        // now.
        checkLogin(UserManager.userInfo)
        // Goes through the refresh listener, which loads both lists.
        refreshLayout.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Signed out (null) shows only the login prompt and turns off load-more, since there are no
     * followed videos to page through.
     */
    override fun checkLogin(userInfo: UserInfo?) {
        followingLogin.visibility = if (userInfo == null) View.VISIBLE else View.GONE
        followingList.visibility = if (userInfo == null) View.GONE else View.VISIBLE
        refreshLayout.setEnableLoadMore(userInfo != null)
    }

    /**
     * more false marks the list as complete, so the footer stops asking for further pages.
     */
    override fun onFollowingData(more: Boolean) {
        refreshLayout.finishLoadMore()
        refreshLayout.setNoMoreData(!more)
    }

    /**
     * A load the user did not pull for (after a login) shows the loading dialog; dismissLoading
     * closes it together with finishRefresh.
     */
    override fun showRefresh() {
        showLoading()
    }

    override fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    /**
     * data may be null; the adapter gets it as is, and the whole strip is redrawn.
     */
    override fun showLikeData(data: MutableList<Author>?) {
        likeAdapter.setData(data)
        likeAdapter.notifyDataSetChanged()
    }

    /**
     * Scrolls followingScroll back to the start, not the lists inside it.
     */
    override fun scroll2Top() {
        followingScroll.smoothScrollTo(0, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowChange(event: FollowChangeEvent) {
        presenter.onAuthorFollowChange(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent) {
        // Views switch to the stored user before the presenter reloads for the new account.
        checkLogin(UserManager.userInfo)
        presenter.onLogin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Clears the followed videos before the presenter's logout handling, so none from the old
        // account stay on screen.
        checkLogin(null)
        presenter.clearFollowingData()
        presenter.onLogout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the prompt's and the strip's follow buttons may have a login under way.
        presenter.handleOnActivityResult(requestCode, resultCode, data)
        likeAdapter.followPresenter.handleOnActivityResult(requestCode, resultCode, data)
    }
}
