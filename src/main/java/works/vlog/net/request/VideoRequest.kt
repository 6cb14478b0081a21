/*
 * Declares two GET endpoints that pass their arguments as URL query parameters and return the raw
 * ResponseBody for the caller to parse.
 */
package works.vlog.net.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoRequest {

    @GET("video")
    fun getVideo(@Query("username") userName: String, @Query("id") id: String): Call<ResponseBody>

    @GET("export")
    fun getExport(@Query("username") userName: String): Call<ResponseBody>
}
