/*
 * Drives the follow screen: it loads suggested authors and, for a logged-in user, paged videos
 * from followed authors. Results are written straight into the adapters it is given, and the view
 * is told about loading state and whether more pages exist. Both adapters must be set before
 * results arrive, since the success paths write into them. Each request goes through
 * RxRequestManager with a LoadingErrorHandleCallback tagged by one of two flags. A login dialog's
 * success, and the login, logout and follow-change hooks, reload the lists or update the
 * suggested-author rows.
 */
package works.vlog.func.follow

import android.content.Intent

import works.vlog.adapter.FollowingAdapter
import works.vlog.adapter.LikeAdapter
import works.vlog.db.UserManager
import works.vlog.db.pojo.FollowingVideos
import works.vlog.db.pojo.LikeAuthors
import works.vlog.db.pojo.UserInfo
import works.vlog.event.FollowChangeEvent
import works.vlog.module.user.AuthLoginCallbackAdapter
import works.vlog.net.RxRequestManager
import works.vlog.net.callback.LoadingErrorHandleCallback
import works.vlog.widget.LoginDialog

class FollowPresenter(var mView: Following.View) : Following.Presenter {

    /**
     * Created on the first login() call and reused afterwards, so activity results can be routed
     * to it.
     */
    private var loginDialog: LoginDialog? = null

    companion object {
        /**
         * Distinct tags passed to each callback so following-video and liked-author requests are
         * told apart.
         */
        private const val FOLLOWING_REQUEST_FLAG = 0xfc
        private const val LIKE_REQUEST_FLAG = 0x7e
    }

    private var followVideoAdapter: FollowingAdapter? = null
    private var likeAuthorAdapter: LikeAdapter? = null

    override var requestFlag: Int = 0

    override fun doRequest(flag: Int, request: () -> Unit) {
        super.doRequest(flag, request)
    }

    override fun showLoading() {
        mView.showRefresh()
    }

    override fun dismissLoading() {
        mView.dismissLoading()
        mView.finishRefresh()
    }

    override fun login() {
        if (loginDialog == null) {
            // Needs a non-null activity from the view; on success the view receives the user and
            // both lists are fetched again.
            loginDialog = LoginDialog.create(mView.getActivity()!!, object : AuthLoginCallbackAdapter() {
                override fun onSuccess(userInfo: UserInfo) {
                    mView.checkLogin(userInfo)
                    getLikeData()
                    getFollowingData()
                }
            })
        }
        loginDialog!!.show()
    }

    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing until login() has created the dialog.
        loginDialog?.handleLoginResult(requestCode, resultCode, data)
    }

    fun getFollowingData() {
        getFollowingData(0)
    }

    override fun clearFollowingData() {
        followVideoAdapter?.data?.clear()
        followVideoAdapter?.notifyDataSetChanged()
    }

    override fun loadMoreFollowingVideo() {
        // The offset equals the number of rows already shown, e.g. 40 loaded rows request from 40,
        // or 0 when no adapter is set.
        getFollowingData(followVideoAdapter?.data?.size ?: 0)
    }

    override fun refreshData() {
        RxRequestManager.request(RxRequestManager.getMayLikeAuthors(), object : LoadingErrorHandleCallback<LikeAuthors>(this, LIKE_REQUEST_FLAG) {
            override fun onStart() {
                handleFlag()
            }

            override fun onSuccess(t: LikeAuthors?) {
                super.onSuccess(t)
                mView.showLikeData(t?.Items)
            }
        })

        // Followed videos need a logged-in user, so only suggested authors refresh when logged
        // out.
        if (UserManager.userInfo != null) {
            RxRequestManager.request2(RxRequestManager.getFollowingsVideo(0),
                    object : LoadingErrorHandleCallback<FollowingVideos>(this, FOLLOWING_REQUEST_FLAG) {
                        override fun onStart() {
                            handleFlag()
                        }

                        override fun onSuccess(t: FollowingVideos?) {
                            super.onSuccess(t)
                            followDataSuccessFun(0, t)
                        }
                    })
        }
    }

    override fun getFollowingData(start: Int) {
        // The first page passes null and later pages a non-null empty lambda, letting the callback
        // treat the two cases differently.
        val func: (() -> Unit)? = if (start == 0) null else ({})
        RxRequestManager.request2(RxRequestManager.getFollowingsVideo(start), object : LoadingErrorHandleCallback<FollowingVideos>(this, FOLLOWING_REQUEST_FLAG, func) {
            override fun onSuccess(t: FollowingVideos?) {
                super.onSuccess(t)
                followDataSuccessFun(start, t)
            }

            override fun onFailure(t: Throwable) {
                super.onFailure(t)
                // Failure reports true, the same value a full page gives.
                mView.onFollowingData(true)
            }

            override fun onServerFailed(type: String, msg: String) {
                super.onServerFailed(type, msg)
                mView.onFollowingData(true)
            }
        })
    }

    /**
     * A start of 0 replaces the list and redraws it; any other start appends and notifies only the
     * new range, e.g. 20 rows plus 15 new items inserts at 20 for 15. More pages are signalled
     * only when at least 20 items came back, so 15 reports false.
     */
    private val followDataSuccessFun: (from: Int, t: FollowingVideos?) -> Unit = fun(from: Int, t: FollowingVideos?) {
        if (from == 0) {
            followVideoAdapter?.data?.clear()
            t?.Items?.let {
                followVideoAdapter?.data!!.addAll(it)
            }
            followVideoAdapter?.notifyDataSetChanged()
        } else {
            val oldLen = followVideoAdapter?.data?.size ?: 0
            t?.Items?.let {
                followVideoAdapter?.data!!.addAll(it)
            }
            followVideoAdapter?.let {
                it.notifyItemRangeInserted(oldLen, t?.Items?.size ?: 0)
            }
        }
        mView.onFollowingData((t?.Items?.size ?: 0) >= 20)
    }

    override fun getLikeData() {
        RxRequestManager.request(RxRequestManager.getMayLikeAuthors(), object : LoadingErrorHandleCallback<LikeAuthors>(this, LIKE_REQUEST_FLAG) {
            override fun onSuccess(t: LikeAuthors?) {
                super.onSuccess(t)
                mView.showLikeData(t?.Items)
            }
        })
    }

    override fun setFollowingAdapter(adapter: FollowingAdapter) {
        this.followVideoAdapter = adapter
    }

    fun setLikeAdapter(adapter: LikeAdapter) {
        this.likeAuthorAdapter = adapter
    }

    fun onAuthorFollowChange(event: FollowChangeEvent) {
        // Events raised by the liked-author adapter itself are skipped; others are matched by
        // Author equality, and their follow state and follower count are copied onto the shown
        // row.
        if (event.fromId != LikeAdapter::class.java.name) {
            val index = likeAuthorAdapter?.data?.indexOf(event.author) ?: -1
            if (index >= 0) {
                likeAuthorAdapter!!.data!![index].run {
                    IsFollowed = event.author.IsFollowed
                    NumOfFollowers = event.author.NumOfFollowers
                }
                likeAuthorAdapter!!.notifyItemChanged(index)
            }
        }
    }

    fun onLogout() {
        // Every suggested author is marked not followed and the whole list is redrawn.
        likeAuthorAdapter?.data?.let {
            for (datum in it) {
                datum.IsFollowed = false
            }
        }
        likeAuthorAdapter?.notifyDataSetChanged()
    }

    fun onLogin() {
        getLikeData()
        getFollowingData()
    }
}
