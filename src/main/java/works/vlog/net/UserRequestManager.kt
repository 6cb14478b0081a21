/*
 * Sends user-account, comment, like, follow and notification-token requests through Retrofit
 * services, and passes each response to a UserCallback. Most methods hand the caller's callback
 * straight to enqueue. followAuthor and setUserName wrap it, so that a success first updates the
 * shared UserManager.userInfo. followAuthor and uploadFirbaseToken read that user with !!, so a
 * user must already be set before they are called.
 */
package works.vlog.net

import java.text.ParseException

import okhttp3.ResponseBody

import org.json.JSONException

import retrofit2.Call

import unnamed.RetrofitManager

import works.vlog.ANDROID_ID
import works.vlog.R
import works.vlog.getString
import works.vlog.db.UserManager
import works.vlog.db.pojo.Comment
import works.vlog.db.pojo.Comments
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.net.request.NotificationRequest
import works.vlog.net.request.ProfileRequest
import works.vlog.net.request.UserRequest
import works.vlog.utils.AppUtil

/**
 * Keeps no state of its own: each method creates a new service proxy and returns at once, and the
 * result arrives later through the callback.
 */
object UserRequestManager {
    fun getUserInfo(token: String, userName: String, callback: UserCallback<in UserInfo>) {
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).getUserInfo(token, userName).enqueue(callback)
    }

    fun preLogin(token: String, type: String, callback: UserCallback<in PreUserInfo>) {
        // Besides the caller's token and type, the request also carries the device ID from
        // AppUtil.getDeviceId().
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).preLogin(token, AppUtil.getDeviceId(), type).enqueue(callback)
    }

    fun setUserName(token: String, openId: String, userName: String, bio: String = "", type: String, callback: UserCallback<in UserInfo>) {
        // The wrapper is enqueued instead of the caller's callback, so a successful reply is
        // stored as the current user before the caller is told.
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).setName(token, openId, userName, bio, type).enqueue(RefreshHandleCallback(token, callback))
    }

    fun changeProfile(token: String, userName: String, bio: String, callback: UserCallback<in String>) {
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).changeProfile(token, userName, bio).enqueue(callback)
    }

    fun getComment(token: String, videoId: String, cursor: String, length: Int, callback: UserCallback<in Comments>) {
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).getComment(token, videoId, cursor, length).enqueue(callback)
    }

    fun sendComment(token: String, userName: String, videoId: String, avatar: String, content: String, noticeTo: String, callback: UserCallback<in Comment>) {
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).sendComment(token, userName, videoId, avatar, content, noticeTo).enqueue(callback)
    }

    fun videoLike(token: String, userName: String, videoId: String, isLike: Boolean, callback: UserCallback<in String>) {
        RetrofitManager.getUserRetrofit().create(UserRequest::class.java).videoLike(token, userName, videoId, isLike).enqueue(callback)
    }

    fun followAuthor(authorName: String, callback: UserCallback<in String>) {
        followAuthor(authorName, false, callback)
    }

    fun unFollowAuthor(authorName: String, callback: UserCallback<in String>) {
        followAuthor(authorName, true, callback)
    }

    /**
     * Both public follow methods end up here. isCancel false means follow and true means unfollow,
     * and it is sent as the string "false" or "true". If UserManager.userInfo is null, the !!
     * throws before any request is made.
     */
    private fun followAuthor(authorName: String, isCancel: Boolean, callback: UserCallback<in String>) {
        RetrofitManager.getUserRetrofit().create(ProfileRequest::class.java)
                .follow(UserManager.userInfo!!.refreshToken, UserManager.userInfo!!.userName,
                        authorName, isCancel.toString()).enqueue(object : UserCallback<String>() {
                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable) {
                        callback.onFailure(call, t)
                    }

                    override fun onServerFailed(type: String, msg: String) {
                        callback.onServerFailed(type, msg)
                    }

                    @Throws(ParseException::class, JSONException::class)
                    override fun onSuccess(t: String?) {
                        // The local following count changes only after a successful reply:
                        // unfollowing with numOfFollowing 5 leaves 4. If userInfo has been cleared
                        // by then, the count is skipped but the callback still runs.
                        UserManager.userInfo?.apply {
                            if (isCancel)

                                numOfFollowing--
                            else
                                numOfFollowing++
                        }
                        callback.onSuccess(t)
                    }
                })
    }

    /**
     * The token parameter is sent together with the stored refresh token, the user name and
     * ANDROID_ID(), so a signed-in user is required.
     */
    fun uploadFirbaseToken(token: String, callback: UserCallback<in String>) {
        RetrofitManager.getUserRxRetrofit().create(NotificationRequest::class.java).uploadFirbaseToken(UserManager.userInfo!!.refreshToken,
                UserManager.userInfo!!.userName, ANDROID_ID(), token).enqueue(callback)
    }

    private class RefreshHandleCallback(val token: String, callback: UserCallback<in UserInfo>?) : UserCallback<UserInfo>() {
        private val callback = callback as UserCallback<UserInfo>?
        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
            callback?.onFailure(call, t)
        }

        override fun onServerFailed(type: String, msg: String) {
            callback?.onServerFailed(type, msg)
        }

        @Throws(ParseException::class, JSONException::class)
        override fun onSuccess(t: UserInfo?) {

            // apply returns t itself, so the elvis branch runs only when t is null, and it throws
            // a JSONException with the response_empty text. Otherwise the token passed to
            // setUserName becomes refreshToken, which later follow and token-upload calls read.
            t?.apply {
                refreshToken = token
                UserManager.userInfo = t
                callback?.onSuccess(t)
            }
                    ?: throw  JSONException(getString(R.string.response_empty))

        }
    }
}
