/*
 * Builds Retrofit calls for profile, follow, video list, avatar, video upload and
 * notification-setting endpoints, and either returns them as Observables already subscribed on the
 * io scheduler or subscribes them itself. The request, request2 and zip helpers move results to
 * the main thread and hand them to an ICallback through observer wrappers. The refreshWithUserInfo
 * pair runs a user-info fetch alongside another call and delivers both payloads together. Most
 * calls read the token and user name from UserManager.userInfo. Methods that use !! on it need a
 * logged-in user, while the others send empty strings or a fallback name instead.
 */
package works.vlog.net

import android.net.Uri
import android.util.Base64

import com.facebook.common.util.UriUtil
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

import unnamed.RetrofitManager

import user.ICallback

import works.vlog.application
import works.vlog.db.UserManager
import works.vlog.db.pojo.Authors
import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.FileInfo
import works.vlog.db.pojo.FollowingVideos
import works.vlog.db.pojo.LikeAuthors
import works.vlog.db.pojo.NotificationConfig
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.VideoUpdateResult
import works.vlog.db.pojo.VideoUploadParam
import works.vlog.db.pojo.upload.UploadTaskInfo
import works.vlog.event.AvatarEvent
import works.vlog.net.base.ApiResponse
import works.vlog.net.base.BaseObserver
import works.vlog.net.base.BaseResponseObserver
import works.vlog.net.callback.CallbackObserver
import works.vlog.net.callback.CallbackProxy
import works.vlog.net.request.ProfileRxRequest
import works.vlog.net.request.UserRxRequest
import works.vlog.utils.AppUtil
import works.vlog.utils.CommonLog

object RxRequestManager {

    /**
     * A date pattern in the style of java.text formats: abbreviated weekday, day, abbreviated
     * month, four-digit year, 24-hour time and zone name.
     */
    const val DATA_FORMAT = "E, dd MMM yyyy HH:mm:ss z"
    const val SUCCESS = "0"
    const val TAG = "request"

    /**
     * Only switches delivery to the main thread, so the caller's observable must already choose
     * its own subscribe scheduler, as the getters in this object do with Schedulers.io().
     */
    fun <T> request(observable: Observable<ApiResponse<T>>, callback: ICallback<in T>) {
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(BaseObserver(callback))
    }

    /**
     * For calls whose payload is wrapped in a Retrofit Response. T must implement ITimeData to be
     * accepted here.
     */
    fun <T : ITimeData> request2(observable: Observable<Response<ApiResponse<T>>>, callback: ICallback<in T>) {
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(BaseResponseObserver(callback))
    }

    /**
     * 同时请求用户信息和其他接口, 合并两者的结果
     * */
    fun <R> refreshWithUserInfo(userName: String, observable: Observable<ApiResponse<R>>, callback: ICallback<in Pair<UserInfo, R>>) {
            // With no logged-in user the token becomes an empty string, so the request is still
            // sent instead of throwing.
            val token = UserManager.userInfo?.refreshToken ?: ""
        zipRequest(getUserInfo(token, userName), observable, callback)
    }

    // 同时请求用户信息和其他接口, 合并两者的结果. 其他接口返回Response包装的数据
    fun <R> refreshWithUserInfo2(userName: String, observable: Observable<Response<ApiResponse<R>>>, callback: ICallback<in Pair<UserInfo, R>>) {
        val token = UserManager.userInfo?.refreshToken ?: ""
        zipRequest2(getUserInfo(token, userName), observable, callback)
    }

    /**
     * zipWith emits only after both sources have emitted, pairing their emissions in order. An
     * error from either source ends the zip, so the callback gets one result or one failure.
     */
    fun <F, S> zipRequest(observable1: Observable<ApiResponse<F>>, observable2: Observable<ApiResponse<S>>, callback: ICallback<in Pair<F, S>>) {
        observable1.zipWith(observable2, object : BiFunction<ApiResponse<F>, ApiResponse<S>, Pair<F, S>> {
            override fun apply(t1: ApiResponse<F>, t2: ApiResponse<S>): Pair<F, S> {
                // The casts to F and S are unchecked on erased types, so a null Data reaches the
                // callback as a null element of the Pair.
                return Pair(t1.Data as F, t2.Data as S)
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallbackObserver(callback))
    }

    fun <F, S> zipRequest2(observable1: Observable<ApiResponse<F>>, observable2: Observable<Response<ApiResponse<S>>>, callback: ICallback<in Pair<F, S>>) {
        observable1.zipWith(observable2, object : BiFunction<ApiResponse<F>, Response<ApiResponse<S>>, Pair<F, S>> {
            override fun apply(t1: ApiResponse<F>, t2: Response<ApiResponse<S>>): Pair<F, S> {
                // body() is null when the response carries no parsed body, and the second element
                // of the Pair is then null.
                return Pair(t1.Data as F, t2.body()?.Data as S)
            }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CallbackObserver(callback))
    }

    /**
     * Returns a cold Observable without observeOn, so the caller decides where results are
     * observed.
     */
    fun getUserInfo(token: String, userName: String): Observable<ApiResponse<UserInfo>> {
        return RetrofitManager.getUserRxRetrofit()
            .create(UserRxRequest::class.java).getUserInfo(token, userName).subscribeOn(Schedulers.io())

    }

    /**
     * The request is sent and its answer is not passed on, since this function takes no callback.
     */
    fun preLogin(token: String, type: String) {
        // Subscribed here with a callback-less BaseObserver and no observeOn, since nothing is
        // handed back to the caller.
        RetrofitManager.getUserRxRetrofit()
                .create(UserRxRequest::class.java)
                .preLogin(token, AppUtil.getDeviceId(), type)
                .subscribeOn(Schedulers.io())
                .subscribe(BaseObserver())
    }

    /**
     * Sent the same way as preLogin, with no callback for the answer.
     */
    fun changeProfile(token :String, userName: String, bio: String) {
        RetrofitManager.getUserRxRetrofit()
                .create(UserRxRequest::class.java).changeProfile(token, userName, bio)
                .subscribeOn(Schedulers.io())
                .subscribe(BaseObserver())
    }

    fun followAuthor(authorName: String, callback: ICallback<in String>) {
        followAuthor(authorName, false, callback)
    }

    fun unFollowAuthor(authorName: String, callback: ICallback<in String>) {
        followAuthor(authorName, true, callback)
    }

    /**
     * isCancel is sent as the string "true" or "false" through the template. The !! reads throw at
     * once, before any request, when no user is logged in.
     */
    private fun followAuthor(authorName: String, isCancel: Boolean, callback: ICallback<in String>) {
        RetrofitManager.getUserRxRetrofit().create(ProfileRxRequest::class.java)
                .follow(UserManager.userInfo!!.refreshToken,
                        UserManager.userInfo!!.userName,
                        authorName, "$isCancel")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseObserver(object : CallbackProxy<String>(callback) {
                    // The local following count changes only after the server reports success. For
                    // example, 5 becomes 6 after a follow, or 4 after an unfollow, before the
                    // caller's callback runs.
                    override fun onSuccess(t: String?) {
                        UserManager.userInfo?.apply {
                            if (isCancel) numOfFollowing-- else numOfFollowing++
                        }
                        callback.onSuccess(t)
                    }
                }))
    }

    /**
     * Pages are selected by start offset and length. The length defaults to DEFAULT_PAGE_LENGTH,
     * and a logged-out caller sends an empty token.
     */
    fun getFollowingAuthor(userName: String, start: Int, length:Int = DEFAULT_PAGE_LENGTH): Observable<ApiResponse<Authors>> {
        return RetrofitManager.getUserRxRetrofit()
                .create(ProfileRxRequest::class.java)
                .getFollowingList(UserManager.userInfo?.refreshToken ?: "",
                        userName, start, length)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Same paging and token fallback as getFollowingAuthor, but it calls getFollowList.
     */
    fun getFans(userName: String, start: Int, length:Int = DEFAULT_PAGE_LENGTH): Observable<ApiResponse<Authors>> {
        return RetrofitManager.getUserRxRetrofit()
                .create(ProfileRxRequest::class.java)
                .getFollowList(UserManager.userInfo?.refreshToken ?: "",
                        userName, start, length)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Sends the current token, and the answer comes wrapped in a Retrofit Response, which suits
     * request2 or refreshWithUserInfo2.
     */
    fun getVideos(userName: String, start: Int, length: Int = DEFAULT_PAGE_LENGTH): Observable<Response<ApiResponse<FollowingVideos>>> {
        return RetrofitManager.getUserRxRetrofit()
                .create(ProfileRxRequest::class.java).getUserVideos(UserManager.userInfo?.refreshToken ?: "",
                        userName, start, length)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike getVideos, this sends the current user's name in the first argument rather than the
     * token, and an empty string when logged out.
     */
    fun getOtherVideos(userName: String, start: Int, length: Int = DEFAULT_PAGE_LENGTH): Observable<Response<ApiResponse<FollowingVideos>>> {
        return RetrofitManager.getUserRxRetrofit()
                .create(ProfileRxRequest::class.java).getOtherUserVideos(UserManager.userInfo?.userName ?: "",
                        userName, start, length)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Needs a logged-in user. The !! reads throw while the Observable is being built.
     */
    fun getFollowingsVideo(start: Int, length:Int = DEFAULT_PAGE_LENGTH): Observable<Response<ApiResponse<FollowingVideos>>> {
        return RetrofitManager.getUserRxRetrofit()
                .create(ProfileRxRequest::class.java)
                .getFollowingsVideo(UserManager.userInfo!!.refreshToken,
                        UserManager.userInfo!!.userName,
                        start, length)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Uses the play-list Retrofit instance rather than the user one, and falls back to the name
     * "anonymous" when no user is logged in.
     */
    fun getMayLikeAuthors(): Observable<ApiResponse<LikeAuthors>> {
        return RetrofitManager.getPlayListRxRetrofit()
                .create(UserRxRequest::class.java)
                .getMayLike(UserManager.userInfo?.userName ?: "anonymous")
                .subscribeOn(Schedulers.io())
    }

    fun uploadAvatar(uri: Uri, callback: ICallback<in Avatar>? = null) {
        // getRealPathFromUri may not resolve every content Uri; one it cannot resolve is reported
        // to the callback as a failure.
        val path = UriUtil.getRealPathFromUri(application.contentResolver, uri)
        if (path == null) {
            callback?.onFailure(FileNotFoundException(uri.toString()))
            return
        }
        // Path resolution happens on the calling thread. File reading and upload run on io inside
        // setAvatar.
        setAvatar(File(path))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Avatar>(callback) {
                override fun onSuccess(t: ApiResponse<Avatar>) {
                    // The stored avatar is updated only when the response carries data, and before
                    // the callback runs, so the callback already sees the new avatar in
                    // UserManager.
                    t.Data?.let {
                        UserManager.updateAvatar(it)
                    }
                    super.onSuccess(t)
                    // Posted after the callback, with t.Data even when it is null.
                    EventBus.getDefault().post(AvatarEvent(t.Data))
                }
            })
    }

    /**
     * Reads the file, Base64-encodes it, and sends token, user name and image as three text/plain
     * parts.
     */
    fun setAvatar(file: File):Observable<ApiResponse<Avatar>> {
        val mediaType = MediaType.parse("text/plain")
        return Observable.create<String> { emitter ->
            val source = file.readBytes()
            // Base64.DEFAULT output includes line breaks, and the server receives them as part of
            // the string.
            val encode = Base64.encode(source, Base64.DEFAULT)
            emitter.onNext(String(encode))
        }.flatMap {
            // userInfo is read when the encoded string arrives on the io thread, so a logout in
            // between makes the !! fail as a stream error.
            RetrofitManager.getUserRxRetrofit().create(UserRxRequest::class.java)
                .setAvatar(RequestBody.create(mediaType, UserManager.userInfo!!.refreshToken),
                    RequestBody.create(mediaType, UserManager.userInfo!!.userName),
                    RequestBody.create(mediaType, it))
        }.subscribeOn(Schedulers.io())
    }

    fun uploadVideo(uploadTaskInfo: UploadTaskInfo, thumbnailInfo: FileInfo) : Observable<ApiResponse<VideoUpdateResult>> {
        // 视频文件名由大写的sha1加后缀组成
        val mp4Item = FileInfo(uploadTaskInfo.width, uploadTaskInfo.height, "${uploadTaskInfo.cacheSha1.toUpperCase()}${uploadTaskInfo.suffix}")
        // The duration is divided by 1000 and truncated to an Int, so 61500 becomes 61.
        val params = VideoUploadParam(uploadTaskInfo.cacheSha1, uploadTaskInfo.userName, uploadTaskInfo.desc, (uploadTaskInfo.duration / 1000).toInt(),
            arrayListOf(mp4Item), arrayListOf(thumbnailInfo))

        CommonLog.d("vlogdev", params.toString())

        // The parameters are serialised with Gson into a UTF-8 JSON body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(params))
        // Uses the separate upload Retrofit instance and returns the Observable unsubscribed, so
        // nothing is sent until the caller subscribes.
        return RetrofitManager.getVideoUploadRxRetrofit().create(UserRxRequest::class.java)
            .uploadVideo(body).subscribeOn(Schedulers.io())
    }

    /**
     * When logged out, both token and user name are sent as empty strings.
     */
    fun queryNotificationStatus(): Observable<ApiResponse<NotificationConfig>> {
        return RetrofitManager.getUserRxRetrofit()
            .create(UserRxRequest::class.java)
            .getNotificationConfig(UserManager.userInfo?.refreshToken ?: "", UserManager.userInfo?.userName?:"")
            .subscribeOn(Schedulers.io())
    }

    /**
     * The flag is sent as "1" when enabled and "0" when disabled. The same mapping and
     * empty-string fallbacks are used by the comment and follow setters below.
     */
    fun setLikeNotificationStatus(enable: Boolean): Observable<ApiResponse<String>> {
        return RetrofitManager.getUserRxRetrofit()
            .create(UserRxRequest::class.java)
            .setLikeNotification(UserManager.userInfo?.refreshToken ?: "", UserManager.userInfo?.userName?: "", if (enable) "1" else "0")
            .subscribeOn(Schedulers.io())
    }

    /**
     * Same pattern as the like setting, but calls setCommentNotification.
     */
    fun setCommentNotificationStatus(enable: Boolean): Observable<ApiResponse<String>> {
        return RetrofitManager.getUserRxRetrofit()
            .create(UserRxRequest::class.java)
            .setCommentNotification(UserManager.userInfo?.refreshToken ?: "", UserManager.userInfo?.userName?:"", if (enable) "1" else "0")
            .subscribeOn(Schedulers.io())
    }

    /**
     * Same pattern again, but calls setFollowNotification.
     */
    fun setFollowNotificationStatus(enable: Boolean): Observable<ApiResponse<String>> {
        return RetrofitManager.getUserRxRetrofit()
            .create(UserRxRequest::class.java)
            .setFollowNotification(UserManager.userInfo?.refreshToken ?: "", UserManager.userInfo?.userName?: "", if (enable) "1" else "0")
            .subscribeOn(Schedulers.io())
    }
}
