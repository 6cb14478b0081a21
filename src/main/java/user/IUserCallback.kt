/*
 * Receives a request's outcome: a nullable result whose handler may throw parse or JSON errors, a
 * server-reported failure, or a Retrofit call failure.
 */
package user

import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.Call
import java.text.ParseException

interface IUserCallback<T> {
    @Throws(ParseException::class, JSONException::class)
    fun onSuccess(t: T?)
    fun onServerFailed(type: String, msg: String)
    fun onFailure(call: Call<ResponseBody>?, t: Throwable)
}
