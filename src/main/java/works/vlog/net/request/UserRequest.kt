/*
 * Declares Retrofit endpoints for user accounts, comments and likes, all returning raw
 * ResponseBody calls for the caller to parse.
 */
package works.vlog.net.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserRequest {

    /**
     * A GET, so username goes into the URL query string rather than into a form body.
     */
    @GET("following")
    fun getMayLike(@Query("username")userName: String): Call<ResponseBody>

    @POST("set/bio")
    @FormUrlEncoded
    fun changeProfile(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("Bio") bio: String
    ): Call<ResponseBody>

    /**
     * Retrofit form-encodes the Boolean IsLike as its text, true or false.
     */
    @POST("set/video_like")
    @FormUrlEncoded
    fun videoLike(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("VideoId") videoId: String,
            @Field("IsLike") isLike: Boolean
    ): Call<ResponseBody>

    /**
     * All six parameters are non-null Strings, so a caller must pass text for every field, even
     * one it has no value for.
     */
    @POST("set/comment")
    @FormUrlEncoded
    fun sendComment(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String,
            @Field("VideoId") videoId: String,
            @Field("Avatar") avatar: String,
            @Field("Content") content: String,
            @Field("NoticeTo") noticeTo: String
    ): Call<ResponseBody>

    /**
     * Comments are keyed by VideoId rather than by user, and page by the Cursor string with Length
     * as the page size.
     */
    @POST("get/comment")
    @FormUrlEncoded
    fun getComment(
            @Field("RefreshToken") token: String,
            @Field("VideoId") videoId: String,
            @Field("Cursor") cursor: String,
            @Field("Length") length: Int
    ): Call<ResponseBody>

    /**
     * Carries no RefreshToken; instead it sends a third-party AccessToken with DeviceId and the
     * OAthType text.
     */
    @POST("oauth_login")
    @FormUrlEncoded
    fun preLogin(
            @Field("AccessToken") token: String,
            @Field("DeviceId") deviceId: String,
            @Field("OAthType") type: String
    ): Call<ResponseBody>

    /**
     * Sends OpenId and OAthType alongside UserName and Bio, so one call sets both the name and the
     * bio.
     */
    @POST("set/username")
    @FormUrlEncoded
    fun setName(
            @Field("RefreshToken") token: String,
            @Field("OpenId") openId: String,
            @Field("UserName") userName: String,
            @Field("Bio") bio: String,
            @Field("OAthType") type: String
    ): Call<ResponseBody>

    @POST("get/profile")
    @FormUrlEncoded
    fun getUserInfo(
            @Field("RefreshToken") token: String,
            @Field("UserName") userName: String
    ): Call<ResponseBody>
}
