/*
 * Declares Retrofit notification endpoints that post form-encoded fields and return the raw
 * ResponseBody unparsed, so callers decode the reply themselves.
 */
package works.vlog.net.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NotificationRequest {

    /**
     * Pages by a Cursor string rather than a numeric offset, with Length as the page size.
     */
    @POST("get/notification_history")
    @FormUrlEncoded
    fun getNotificationHistory(
        @Field("RefreshToken") refreshToken: String,
        @Field("UserName") userName: String,
        @Field("Cursor") cursor: String,
        @Field("Length") length: Int
    ): Call<ResponseBody>

    /**
     * Sends the Firebase token together with DeviceId, UserName and RefreshToken.
     */
    @POST("set/notification_firebase_token")
    @FormUrlEncoded
    fun uploadFirbaseToken(
        @Field("RefreshToken") refreshToken: String,
        @Field("UserName") userName: String,
        @Field("DeviceId") deviceId: String,
        @Field("Token") firbaseToken: String
    ): Call<ResponseBody>
}
