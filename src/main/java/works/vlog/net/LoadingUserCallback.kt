/*
 * Dismisses the given loading indicator once a request ends, whether by success, server error or
 * failure, without showing any message or using the result.
 */
package works.vlog.net

import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.ILoading

open class LoadingUserCallback<T>(private val loading:ILoading): UserCallback<T>() {

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        loading.dismissLoading()
    }

    override fun onServerFailed(type: String, msg: String) {
        loading.dismissLoading()
    }

    override fun onSuccess(t: T?) {
        loading.dismissLoading()
    }
}
