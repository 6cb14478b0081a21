/*
 * Gives empty bodies for all three result callbacks, so subclasses override only the outcomes they
 * handle.
 */
package works.vlog.net

import okhttp3.ResponseBody
import retrofit2.Call

open class UserCallbackAdapter<T> : UserCallback<T>() {

    override fun onServerFailed(type: String, msg: String) {
    }

    override fun onSuccess(t: T?) {
    }

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
    }
}
