/*
 * Presents a user's profile with three tabs, stories, followings and followers, each backed by an
 * in-memory list that this presenter fills from paged network requests and hands to the view. The
 * selected tab is tracked by a view id, and the refresh, load-more and display calls branch on it.
 * The stories list is kept starting with the local videos still uploading, which stay in step by
 * index with a separate upload list. Upload callbacks remove finished entries after a delay and
 * update the shared list adapter directly, using an offset of two for adapter positions.
 * Refreshing a tab also replaces the stored user info.
 */
package works.vlog.func.profile

import android.support.v7.widget.RecyclerView

import com.google.firebase.storage.UploadTask

import io.reactivex.Observable

import retrofit2.Response

import works.vlog.R
import works.vlog.mainHandler
import works.vlog.showShortToast
import works.vlog.adapter.HeaderFooterAdapter
import works.vlog.db.UserManager
import works.vlog.db.pojo.Authors
import works.vlog.db.pojo.FollowingVideos
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.BaseVideo
import works.vlog.module.upload.UploadCallbackAdapter
import works.vlog.module.upload.VideoUploadManager
import works.vlog.net.NONE_REQUEST
import works.vlog.net.RxRequestManager
import works.vlog.net.base.ApiResponse
import works.vlog.net.callback.ErrorHandleCallback
import works.vlog.net.callback.LoadingErrorHandleCallback

/**
 * mView receives every display call, while listAdapter is touched only when upload entries are
 * inserted or removed.
 */
class UserInfoPresenter(private var mView: Profile.IUserInfoView,
                        private val  listAdapter: HeaderFooterAdapter<RecyclerView.ViewHolder>
) : Profile.IUserInfoPresenter {
    override fun showLoading() {
        // The loading indicator is shown only while requestFlag equals NONE_REQUEST; with any
        // other flag set, the call does nothing.
        if (requestFlag == NONE_REQUEST) mView.showLoading()
    }

    override fun dismissLoading() {
        if (requestFlag == NONE_REQUEST) mView.dismissLoading()
        // finishRefresh runs whatever the flag is, so the refresh indicator stops even when the
        // loading indicator was skipped.
        mView.finishRefresh()
    }

    override var requestFlag: Int = 0
    /**
     * Id of the selected tab, starting on stories; ids that match no tab fall back to stories in
     * every branch below.
     */
    override var currentId: Int = R.id.bta_upload
    /**
     * Local uploads in progress, which are also the first entries of videos in the same order, so
     * an index in this list is the same index in videos.
     */
    private val uploadingVideos = VideoUploadManager.findResumeUploadTask()
    internal val videos = mutableListOf<BaseVideo>()
    internal val fans = mutableListOf<Author>()
    internal val followings = mutableListOf<Author>()

    init {
        // Resumed uploads go first, so the stories list starts with them before any server data
        // arrives.
        videos.addAll(uploadingVideos)
        // 把未结束的上传的handler绑定到新的view上
        VideoUploadManager.getUploadTasks().forEach {
            it.uploadWatcher.callback = UploadHandler(it.videoInfo)
        }
    }

    override fun doRequest(flag: Int, request: () -> Unit) {
        super<Profile.IUserInfoPresenter>.doRequest(flag, request)
    }


    override fun getStories() {
        getStories(0)
    }

    override fun getFollowers() {
        getFollowers(0)
    }

    override fun getFollowing() {
        getFollowing(0)
    }

    override fun initData() {
        // Loads all three tabs. Stories go through refreshVideo, which also refreshes the user
        // info, while the other two tabs use first-page loads with their request flags.
        refreshVideo()
        getFollowing()
        getFollowers()
    }

    /**
     * start is the offset of server items to request. Zero marks a first page, which uses
     * VIDEO_REQUEST_FLAG and replaces the list; any other offset appends to it.
     */
    private fun getStories(start: Int) {
        RxRequestManager.request2(RxRequestManager.getVideos(
                UserManager.userInfo!!.userName, start),
                object : LoadingErrorHandleCallback<FollowingVideos>(this, if (start == 0) VIDEO_REQUEST_FLAG else NONE_REQUEST, getStartFunction(start)) {
                    override fun onSuccess(videos: FollowingVideos?) {
                        super.onSuccess(videos)
                        if (start == 0) {
                            this@UserInfoPresenter.videos.clear()
                            // Upload entries are put back first, so they stay ahead of the server
                            // items.
                            this@UserInfoPresenter.videos.addAll(uploadingVideos)
                        }
                        videos?.Items?.let { this@UserInfoPresenter.videos.addAll(it) }
                        notifyViewUpdate()
                    }
                })
    }

    private fun getFollowers(start: Int) {
        RxRequestManager.request(RxRequestManager.getFans(
                UserManager.userInfo!!.userName, start), object : LoadingErrorHandleCallback<Authors>(this@UserInfoPresenter,
                if (start == 0) FOLLOWER_REQUEST_FLAG else NONE_REQUEST, getStartFunction(start)) {
            override fun onSuccess(authors: Authors?) {
                super.onSuccess(authors)
                if (start == 0) {
                    fans.clear()
                }
                authors?.users?.let { fans += it }
                notifyViewUpdate()
            }

        })
    }

    private fun getFollowing(start: Int) {
        RxRequestManager.request(RxRequestManager.getFollowingAuthor(
                UserManager.userInfo!!.userName, start), object : LoadingErrorHandleCallback<Authors>(this@UserInfoPresenter,
                if (start == 0) FOLLOWING_REQUEST_FLAG else NONE_REQUEST, getStartFunction(start)) {
            override fun onSuccess(authors: Authors?) {
                super.onSuccess(authors)
                if (start == 0) {
                    followings.clear()
                }
                authors?.users?.let { followings += it }
                notifyViewUpdate()
            }
        })
    }

    internal fun notifyViewUpdate() {
        // Only the selected tab's list is pushed to the view; the other lists are updated silently
        // and shown when their tab is selected.
        when (currentId) {
            R.id.bta_upload -> mView.showStories(videos)
            R.id.bta_user_following -> mView.showFollowing(followings)
            R.id.bta_followers -> mView.showFollowers(fans)
            else -> mView.showStories(videos)
        }
    }

    override fun showStories(id: Int) {
        currentId = id
        mView.showStories(videos)
    }

    override fun showFollowers(id: Int) {
        currentId = id
        mView.showFollowers(fans)
    }

    override fun showFollowing(id: Int) {
        currentId = id
        mView.showFollowing(followings)
    }

    override fun notifyUnfollowed(currentPosition: Int) {
        mView.notifyUnfollowed(currentPosition)
    }

    override fun refreshData() {
        // Refreshes only the selected tab, reloading its first page together with the user info.
        when (currentId) {
            R.id.bta_upload -> refreshVideo()
            R.id.bta_user_following -> refreshFollowing()
            R.id.bta_followers -> refreshFollower()
            else -> refreshVideo()
        }
    }

    private fun refreshVideo() {
        UserManager.userInfo?.let { userInfo ->
            refreshData2(userInfo, RxRequestManager.getVideos(userInfo.userName, 0)) {
                videos.clear()
                videos.addAll(uploadingVideos)
                it?.Items?.let {
                    videos += it
                }
            }
        }

    }

    private fun refreshFollowing() {
        UserManager.userInfo?.let { userInfo ->
            refreshData(userInfo, RxRequestManager.getFollowingAuthor(userInfo.userName, 0)) {
                followings.clear()
                it?.users?.let { followings += it }
            }
        }

    }

    private fun refreshFollower() {
        UserManager.userInfo?.let { userInfo ->
            refreshData(userInfo, RxRequestManager.getFans(userInfo.userName, 0)) {
                fans.clear()
                it?.users?.let { fans += it }
            }
        }
    }

    /**
     * Runs the list request together with a user info refresh. On success, the new user info
     * replaces the stored one, handleData rebuilds the tab's list from the second value (which may
     * be null), and the selected tab is redrawn. onFinish stops the refresh indicator.
     */
    private fun <T> refreshData(userInfo: UserInfo, observable: Observable<ApiResponse<T>>, handleData: (t: T?) -> Unit) {
        RxRequestManager.refreshWithUserInfo(userInfo.userName, observable, object : ErrorHandleCallback<Pair<UserInfo?, T?>>() {
            override fun onSuccess(t: Pair<UserInfo?, T?>?) {
                super.onSuccess(t)
                t?.first?.let {
                    // The refresh token from the current info is copied onto the replacing object
                    // before it is stored, so the locally held token carries over.
                    it.refreshToken = userInfo.refreshToken
                    UserManager.userInfo = it
                    mView.updateUserInfo(it)
                }
                handleData(t?.second)
                notifyViewUpdate()
            }

            override fun onFinish() {
                mView.finishRefresh()
            }
        })
    }

    /**
     * Same as refreshData, but for observables whose results come wrapped in a Retrofit Response,
     * as the video request does.
     */
    private fun <T> refreshData2(userInfo: UserInfo, observable: Observable<Response<ApiResponse<T>>>, handleData: (t: T?) -> Unit) {
        RxRequestManager.refreshWithUserInfo2(userInfo.userName, observable, object : ErrorHandleCallback<Pair<UserInfo?, T?>>() {
            override fun onSuccess(t: Pair<UserInfo?, T?>?) {
                super.onSuccess(t)
                t?.first?.let {
                    it.refreshToken = userInfo.refreshToken
                    UserManager.userInfo = it
                    mView.updateUserInfo(it)
                }
                handleData(t?.second)
                notifyViewUpdate()
            }

            override fun onFinish() {
                mView.finishRefresh()
            }
        })
    }

    override fun loadMore() {
        when (currentId) {
            // The offset counts only server items: with 2 uploads and 20 entries in videos, the
            // next page starts at 18.
            R.id.bta_upload -> getStories(videos.size - uploadingVideos.size)
            R.id.bta_user_following -> getFollowing(followings.size)
            R.id.bta_followers -> getFollowers(fans.size)
            else -> getStories(videos.size - uploadingVideos.size)
        }
    }

    /**
     * A newly followed author goes to the head of followings. An unfollowed one is found by list
     * equality and removed, and the view is told its adapter position, which is two above the list
     * index.
     */
    fun onAuthorFollowChange(author: Author) {
        if (author.IsFollowed) {
            followings.add(0, author)
            notifyViewUpdate()
        } else {
            var position = followings.indexOf(author)
            if (position >= 0) {
                followings.remove(author)
                notifyUnfollowed(position + 2)
            }
        }
    }

    /**
     * The first page gets no start function, while later pages get a no-op one; the callback
     * treats the two cases differently. Later pages also pass NONE_REQUEST, as their start adds
     * no bit for the end to clear.
     */
    private fun getStartFunction(start: Int): (() -> Unit)? {
        return if (start == 0) null else { -> Unit }
    }

    fun uploadVideo(data: UploadVideoInfo) {
        // An upload whose path is already in progress is refused with a toast, so the same file is
        // not started twice.
        if (!VideoUploadManager.isLoading(data.path)) {
            VideoUploadManager.uploadVideo(data, UploadHandler(data))
            addUploadData(data)
        } else showShortToast("此视频正在上传...")
    }

    private fun addUploadData(data: UploadVideoInfo) {
        // Inserting at index 0 in both lists keeps the uploads as the matching prefix of videos.
        // Adapter item 2 corresponds to list index 0, and only the stories tab is notified.
        uploadingVideos.add(0, data)
        videos.add(0, data)
        if (currentId == R.id.bta_upload) {
            listAdapter.notifyItemInserted(2)
        }
    }

    /**
     * Success and failure keep the entry on screen for SHOW_TIME milliseconds before removing it
     * through the main handler, while a cancel removes it at once.
     */
    internal inner class UploadHandler(val data: UploadVideoInfo) : UploadCallbackAdapter() {
        override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
            mainHandler.postDelayed({ this@UserInfoPresenter.removeUploadInfo(data) }, SHOW_TIME)
        }

        override fun onFailure(exception: Exception) {
            mainHandler.postDelayed({ this@UserInfoPresenter.removeUploadInfo(data) }, SHOW_TIME)
        }

        override fun onCanceled() {
            removeUploadInfo(data)
        }
    }

    internal fun removeUploadInfo(data: UploadVideoInfo) {
        var position = uploadingVideos.indexOf(data)
        // the entry may already be gone, e.g. after a logout
        if (position < 0) return
        // The same index works in both lists because uploads are the prefix of videos; for
        // example, an entry at index 1 removes adapter item 3.
        uploadingVideos.removeAt(position)
        videos.removeAt(position)
        if (currentId == R.id.bta_upload) {
            listAdapter.notifyItemRemoved(position + 2)
        }
    }

    override fun onLogout() {
        // Only the upload list is cleared; videos keeps its entries until a first-page load or
        // refresh rebuilds it.
        uploadingVideos.clear()
    }

    companion object {

        /**
         * Flags given to LoadingErrorHandleCallback for first-page loads; later pages pass
         * NONE_REQUEST instead.
         */
        private const val USER_REQUEST_FLAG = 126
        private const val FOLLOWER_REQUEST_FLAG = 504
        private const val FOLLOWING_REQUEST_FLAG = 1008
        private const val VIDEO_REQUEST_FLAG = 252
        /**
         * Delay in milliseconds, five seconds, before a finished or failed upload leaves the list.
         */
        private const val SHOW_TIME = 5000L
    }
}
