/*
 * Declares the contract between the follow screen and its presenter. The view shows refresh state,
 * suggested authors and paging results. The presenter loads, pages and clears followed videos,
 * loads suggested authors and takes the adapter it fills.
 */
package works.vlog.func.follow

import android.support.v4.app.FragmentActivity

import works.vlog.ILoading
import works.vlog.adapter.FollowingAdapter
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.func.ILoginPresenter
import works.vlog.presenter.RequestPresenter

const val LOADING_FLAG = 63

interface Following {

    interface View : ILoading {
        /**
         * Tells the view whether another page may be requested.
         */
        fun onFollowingData(more: Boolean)
        fun checkLogin(userInfo: UserInfo?)
        fun getActivity(): FragmentActivity?
        fun showRefresh()
        fun finishRefresh()
        fun showLikeData(data: MutableList<Author>?)
    }

    interface Presenter : RequestPresenter, ILoginPresenter {
        fun clearFollowingData()
        fun loadMoreFollowingVideo()
        fun getFollowingData(start: Int)
        fun refreshData()
        fun getLikeData()
        fun setFollowingAdapter(adapter: FollowingAdapter)
    }
}
