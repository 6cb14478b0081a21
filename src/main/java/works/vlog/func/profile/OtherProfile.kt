/*
 * Defines the contract between another user's profile screen and its presenter. The presenter
 * drives follow, story paging, refresh and share, and pushes results back through the View
 * callbacks. showStories receives the whole list plus the start position and count of the newly
 * added items.
 */
package works.vlog.func.profile

import android.app.Activity

import works.vlog.ILoading
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Video
import works.vlog.func.ISharePresenter
import works.vlog.presenter.RequestPresenter
import works.vlog.widget.LoadingDialog

interface OtherProfile {
    interface View : ILoading {
        fun updateFollowStatus(author: Author)
        fun updateUserInfo(userInfo: Author?)
        fun showStories(stories: List<Video>?, disableLoadMore: Boolean, start: Int, count: Int)
        fun finishLoadMore()
        fun finishRefresh()
        /**
         * Gives the presenter a host for the share flow and the dialog whose cancelability it
         * locks while loading.
         */
        fun getActivity(): Activity
        fun getLoadingDialog(): LoadingDialog
    }

    interface ProfilePresenter : ISharePresenter<Author>, RequestPresenter {
        fun wrapFollowBtn(btn: android.view.View)
        fun getStories()
        fun refreshAuthorInfo()
        fun loadNextPage()
        fun share()
    }
}
