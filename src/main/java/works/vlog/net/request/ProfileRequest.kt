/*
 * Declares Retrofit endpoints for follow relations and video lists. Each is a form post carrying
 * RefreshToken and UserName and returns a raw ResponseBody call, which the caller must execute or
 * enqueue and then parse.
 */
package works.vlog.net.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProfileRequest {

    /**
     * The four list endpoints share Start and Length, so a page is a numeric offset plus a count,
     * unlike the cursor used for notifications.
     */
    @POST("get/follows_list")
    @FormUrlEncoded
    fun getFollowList(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Call<ResponseBody>

    /**
     * This call has the same fields as getFollowList, so only the path tells the server which list
     * to return.
     */
    @POST("get/following_list")
    @FormUrlEncoded
    fun getFollowingList(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Call<ResponseBody>

    @POST("get/follows_video_list")
    @FormUrlEncoded
    fun getFollowingsVideo(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Call<ResponseBody>

    @POST("get/user_video_list")
    @FormUrlEncoded
    fun getUserVideos(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Start") start: Int,
            @Field("Length") length: Int
    ): Call<ResponseBody>

    /**
     * IsCancel is sent as a string, so the caller chooses its exact text; the same endpoint
     * handles FollowName in both directions.
     */
    @POST("set/follow")
    @FormUrlEncoded
    fun follow(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("FollowName") followName: String,
            @Field("IsCancel") isCancel: String
    ): Call<ResponseBody>
}
