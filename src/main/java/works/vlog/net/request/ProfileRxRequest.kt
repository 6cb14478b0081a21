/*
 * Mirrors ProfileRequest for RxJava, so Retrofit parses each reply into an ApiResponse wrapper and
 * emits it on an Observable. This needs an RxJava call adapter and a converter registered on the
 * Retrofit instance.
 */
package works.vlog.net.request

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import works.vlog.db.pojo.Authors
import works.vlog.db.pojo.FollowingVideos
import works.vlog.net.base.ApiResponse

interface ProfileRxRequest {

    /**
     * Because the ApiResponse is not wrapped in Response here, a non-2xx HTTP reply reaches
     * onError as an HttpException.
     */
    @POST("get/follows_list")
    @FormUrlEncoded
    fun getFollowList(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Observable<ApiResponse<Authors>>

    @POST("get/following_list")
    @FormUrlEncoded
    fun getFollowingList(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Observable<ApiResponse<Authors>>

    /**
     * Wrapping in Response keeps the HTTP status and headers. With Retrofit's RxJava adapter, a
     * non-2xx reply is then emitted as a Response instead of failing the stream.
     */
    @POST("get/follows_video_list")
    @FormUrlEncoded
    fun getFollowingsVideo(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Observable<Response<ApiResponse<FollowingVideos>>>

    @POST("get/user_video_list")
    @FormUrlEncoded
    fun getUserVideos(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Observable<Response<ApiResponse<FollowingVideos>>>

    /**
     * Unlike the other list calls, this one sends no RefreshToken; it names the two users with
     * MyName and OtherName.
     */
    @POST("get/other_video_list")
    @FormUrlEncoded
    fun getOtherUserVideos(
            @Field("MyName") name: String,
            @Field("OtherName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Observable<Response<ApiResponse<FollowingVideos>>>

    /**
     * The reply's payload is typed as a plain String.
     */
    @POST("set/follow")
    @FormUrlEncoded
    fun follow(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("FollowName") followName: String,
            @Field("IsCancel") isCancel: String
    ): Observable<ApiResponse<String>>
}
