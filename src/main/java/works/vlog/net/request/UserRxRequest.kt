/*
 * Declares the RxJava forms of the user endpoints, where Retrofit parses each reply into a typed
 * ApiResponse and emits it on an Observable. A non-2xx HTTP reply reaches onError as an
 * HttpException. Most calls send form-encoded text. setAvatar instead sends multipart RequestBody
 * parts, and uploadVideo sends a single body built by the caller.
 */
package works.vlog.net.request

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.LikeAuthors
import works.vlog.db.pojo.NotificationConfig
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.VideoUpdateResult
import works.vlog.net.base.ApiResponse

/**
 * The paths have no leading slash, so Retrofit resolves them relative to the path of the base URL.
 */
interface UserRxRequest {

    // 修改个人资料
    @FormUrlEncoded
    @POST("set/bio")
    fun changeProfile(
            // 用户token
            @Field("RefreshToken") token: String,
            // 用户名
            @Field("UserName") userName: String,
            // 自我介绍
            @Field("Bio") bio: String
    ): Observable<ApiResponse<String>>

    // 可能喜欢
    @GET("following")
    fun getMayLike(@Query("username") userName: String): Observable<ApiResponse<LikeAuthors>>

    // 获取通知配置
    @GET("get/notification_config")
    fun getNotificationConfig(@Query("RefreshToken") token: String, @Query("UserName") userName: String): Observable<ApiResponse<NotificationConfig>>
    // 获取个人信息
    @POST("get/profile")
    @FormUrlEncoded
    fun getUserInfo(
            // 用户token
            @Field("RefreshToken") token: String,
            // 用户名
            @Field("UserName") userName: String
    ): Observable<ApiResponse<UserInfo>>

    // 授权完成登录
    @POST("oauth_login")
    @FormUrlEncoded
    fun preLogin(
            // 第三方获取得token
            @Field("AccessToken") token: String,
            // 设备id
            @Field("DeviceId") deviceId: String,
            // 第三方名称
            @Field("OAthType") type: String
    ): Observable<ApiResponse<PreUserInfo>>

    // 上传头像
    @Multipart
    @POST("set/avatar")
    fun setAvatar(
            // 用户token
            @Part("RefreshToken") token: RequestBody,
            // 用户名
            @Part("UserName") userName: RequestBody,
            // 头像数据
            @Part("AvatarBase64") avatar: RequestBody
    ): Observable<ApiResponse<Avatar>>

    /**
     * The three notification setters post to one path, each with only its own switch field, so one
     * call changes one setting to whatever string the caller passes.
     */
    @FormUrlEncoded
    @POST("set/notification_config")
    fun setFollowNotification(
            // 用户refreshToken
            @Field("RefreshToken") token: String,
            // 用户名
            @Field("UserName") userName: String,
            @Field("Follow") follow: String
    ): Observable<ApiResponse<String>>

    /**
     * Same path as setFollowNotification, carrying only the Like field.
     */
    @FormUrlEncoded
    @POST("set/notification_config")
    fun setLikeNotification(
            // 用户refreshToken
            @Field("RefreshToken") token: String,
            // 用户名
            @Field("UserName") userName: String,
            @Field("Like") like: String
    ): Observable<ApiResponse<String>>

    /**
     * Same path again, carrying only the Comment field.
     */
    @FormUrlEncoded
    @POST("set/notification_config")
    fun setCommentNotification(
            // 用户refreshToken
            @Field("RefreshToken") token: String,
            // 用户名
            @Field("UserName") userName: String,
            @Field("Comment") comment: String
    ): Observable<ApiResponse<String>>

    /**
     * Neither form-encoded nor multipart, so the body goes out exactly as given, with its own
     * content type, and the caller must build the whole request body.
     */
    @POST("video/actions/new")
    fun uploadVideo(@Body body: RequestBody): Observable<ApiResponse<VideoUpdateResult>>
}
