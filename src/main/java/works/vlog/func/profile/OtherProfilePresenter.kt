/*
 * Loads another user's profile and stories, either by name (fetching the profile first) or from an
 * Author already in hand. mAuthor is the current author that follow, share, paging and refresh all
 * read. Stories come in pages: the first page replaces the adapter contents, later pages append,
 * and the view is told where the new items start and how many there are. Follow clicks go to a
 * lazily created FollowBtnPresenter that reports back through startFollow and endFollow, and
 * activity results are forwarded to it and to the share component.
 */
package works.vlog.func.profile

import android.content.Intent

import kotlin.Pair

import works.vlog.adapter.StoryAdapter
import works.vlog.db.UserManager
import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.FollowingVideos
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.func.follow.FollowBtnPresenter
import works.vlog.func.follow.FollowListener
import works.vlog.module.share.IShare
import works.vlog.module.share.ShareManager
import works.vlog.net.RxRequestManager
import works.vlog.net.callback.LoadingErrorHandleCallback

/**
 * Private so that every instance comes through a secondary constructor, each of which assigns the
 * lateinit mAuthor before anything reads it.
 */
class OtherProfilePresenter private constructor(
        var view: OtherProfile.View,
        var listAdapter: StoryAdapter?
) : OtherProfile.ProfilePresenter, FollowListener {
    private lateinit var mAuthor: Author

    private var shareComponent: IShare? = null

    private val followBtnPresenter: FollowBtnPresenter by lazy { FollowBtnPresenter() }

    override var requestFlag: Int = 0

    constructor(
            view: OtherProfile.View,
            name: String,
            listAdapter: StoryAdapter?) : this(view, listAdapter) {

        // The dialog cannot be dismissed until the profile lookup finishes, since mAuthor holds
        // only the name until onSuccess.
        mAuthor = Author(name, "", "", Avatar("", ""), 0, 0, 0, false)
        view.getLoadingDialog().setCancelable(false)
        view.showLoading()
        RxRequestManager.let {
            // Falls back to an empty viewer name when no user is signed in.
            it.request(it.getUserInfo(UserManager.userInfo?.userName ?: "", name),
                    object : LoadingErrorHandleCallback<UserInfo>() {
                        override fun onSuccess(data: UserInfo?) {
                            // If the request fails mAuthor keeps only the name, which follow,
                            // share, paging and refresh go on with.
                            mAuthor = data!!.toAuthor()
                            view.updateUserInfo(mAuthor)
                            // Stories are fetched only after the profile arrives, using the
                            // fetched author's name.
                            getStories()
                        }

                        // Re-enables cancelling, which the constructor turned off before the
                        // request.
                        override fun onFinish() {
                            view.dismissLoading()
                            view.getLoadingDialog().setCancelable(true)
                        }
                    })
        }

    }

    constructor(
            view: OtherProfile.View,
            author: Author,
            listAdapter: StoryAdapter?) : this(view, listAdapter) {
        // No profile lookup is needed here, so stories are requested at once.
        mAuthor = author
        view.updateUserInfo(mAuthor)
        getStories()
    }

    override fun showLoading() {
        view.showLoading()
    }

    override fun dismissLoading() {
        view.dismissLoading()
        // Also ends the load-more state, so endFollow finishing a follow clears any load-more
        // spinner too.
        view.finishLoadMore()
    }

    override fun wrapFollowBtn(btn: android.view.View) {
        btn.setOnClickListener {
            // mAuthor is read at click time, so a refresh that replaced it is picked up.
            followBtnPresenter.doFollow(btn.context, mAuthor, this)
        }
    }

    override fun startFollow(author: Author) {
        showLoading()
    }

    override fun endFollow(author: Author?, success: Boolean) {
        dismissLoading()
        // author is dereferenced only on success.
        if (success) view.updateFollowStatus(author!!)
    }

    override fun share() {
        share(mAuthor)
    }

    override fun share(data: Author) {
        // Created on the first share and reused; until then handleOnActivityResult skips it.
        if (shareComponent == null) {
            shareComponent = ShareManager.getShare()
        }
        shareComponent!!.doShare(view.getActivity(), ShareManager.resembleShare(data.UserName), null)
    }

    override fun getStories() = getStories(0)

    companion object {
        const val VIDEO_REQUEST_FLAG = 0
    }


    /**
     * start is the item offset sent to the server, and length is used only to judge whether more
     * pages exist. Example: start 20 with 12 items returned gives 12 < 20, so load-more is
     * disabled.
     */
    private fun getStories(start: Int, length: Int = 20) =
            RxRequestManager.request2(
                    RxRequestManager.getOtherVideos(mAuthor.UserName, start),
                    object :
                            LoadingErrorHandleCallback<FollowingVideos>(this,
                                    VIDEO_REQUEST_FLAG, startFunction = getStartFunction(start)) {
                        override fun onSuccess(data: FollowingVideos?) {
                            super.onSuccess(data)
                            val startIndex: Int
                            if (start == 0) {
                                listAdapter?.setItemData(data?.Items)
                                startIndex = 0
                            } else {
                                // Read before appending, so it is the adapter position of the
                                // first new row, whereas loadNextPage counts stored items.
                                startIndex = listAdapter?.itemCount ?: 0
                                data?.Items?.let { listAdapter?.appendData(it) }
                            }
                            view.showStories(listAdapter?.getItemData(),
                                    (data?.Items?.size ?: 0) < length, startIndex,
                                    data?.Items?.size ?: 0)
                        }
                    })


    // No subscribe action for the first page; later pages get an empty one
    private fun getStartFunction(start: Int): (() -> Unit)? {
        val startFunc: () -> Unit = {}
        return if (start == 0) null else startFunc
    }

    /**
     * Fetches the profile and the first 20 stories together, then replaces the list from position
     * 0.
     */
    override fun refreshAuthorInfo() = RxRequestManager.refreshWithUserInfo2(mAuthor.UserName,
            RxRequestManager.getVideos(mAuthor.UserName, 0, 20),
            object :
                    LoadingErrorHandleCallback<Pair<UserInfo, FollowingVideos>>(
                            endFunction = {
                                view.finishRefresh()
                            }
                    ) {
                override fun onSuccess(data: Pair<UserInfo, FollowingVideos>?) {
                    super.onSuccess(data)
                    data?.first?.let {
                        mAuthor = it.toAuthor()
                                .apply {
                                    // apply runs before the assignment, so mAuthor here is still
                                    // the previous author and its follow state is kept over the
                                    // fetched one.
                                    IsFollowed = mAuthor.IsFollowed
                                }
                        view.updateUserInfo(mAuthor)
                    }
                    listAdapter?.setItemData(data?.second?.Items)
                    view.showStories(listAdapter?.getItemData(),
                            (data?.second?.Items?.size ?: 0) < 20, 0,
                            data?.second?.Items?.size ?: 0)
                }
            })

    override fun loadNextPage() {
        // The next page starts at the number of stories held (itemCount would add the title row),
        // so it depends on the adapter holding exactly the loaded items.
        getStories(listAdapter?.getItemData()?.size ?: 0)
    }

    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        shareComponent?.handleShareResult(requestCode, resultCode, data)
        // Accessing followBtnPresenter here creates it if no follow click has happened yet; both
        // handlers receive every result.
        followBtnPresenter.handleOnActivityResult(requestCode, resultCode, data)
    }
}
