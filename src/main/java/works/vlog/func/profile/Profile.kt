/*
 * Defines the contracts for the profile screen: a host view that switches between a login view and
 * a user-info view, each driven by its own presenter. Presenters get their view through setView
 * and then call back into it. The login presenter flips to the user-info view after a successful
 * login, and the profile presenter shows login or user info depending on whether a user is stored.
 */
package works.vlog.func.profile

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import works.vlog.ILoading
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.BaseVideo
import works.vlog.presenter.IPresenter
import works.vlog.presenter.RequestPresenter

interface Profile {
    interface View {
        fun showLogin()
        fun showUserInfo()
        /**
         * Supplies the fragment that ProfilePresenter.share hands to the share component as its
         * host.
         */
        fun getFragment(): Fragment
    }

    interface ILoginView {
        fun getActivity(): Activity

        fun showLoading()
        fun dismissLoading()

        fun show()
        fun hide()

        /**
         * Called by ProfileLoginPresenter once the login dialog reports success.
         */
        fun switch2UserInfo()
    }

    interface IUserInfoView : ILoading {
        fun updateUserInfo(userInfo: UserInfo?)
        fun showStories(stories: List<BaseVideo>)
        fun showFollowing(following: List<Author>)
        fun showFollowers(followers: List<Author>)

        fun scroll2Top()


        fun switch2Login()

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

        fun show()
        fun hide()

        fun showRefresh()
        fun finishRefresh()

        fun notifyUnfollowed(currentPosition: Int)
    }

    interface IProfilePresenter<T> : IPresenter<T> {
        fun needLogin(): Boolean
        fun showUserInfo()
        fun showLogin()
        fun logout()

        fun share(name: String)

        /**
         * ProfilePresenter forwards this to its share component only.
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    }

    interface ILoginPresenter<T> : IPresenter<T> {
        fun doLogin()

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    interface IUserInfoPresenter : RequestPresenter {
        fun initData()
        fun getStories()
        fun showStories(id: Int)
        fun getFollowing()
        fun showFollowing(id: Int)
        fun getFollowers()
        fun showFollowers(id: Int)

        fun onLogout()

        var currentId: Int
        fun loadMore()

        fun refreshData()

        fun notifyUnfollowed(currentPosition: Int)
    }
}
