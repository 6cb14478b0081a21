/*
 * Ignores success and shows a toast on failure: the ErrorCode message for a server Status, or the
 * exception message with a generic string as fallback.
 */
package works.vlog.net

import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.R
import works.vlog.getString
import works.vlog.net.base.ErrorCode
import works.vlog.showShortToast

open class ErrorUserCallbackAdapter<T>:UserCallback<T>() {
    override fun onSuccess(t: T?) {
    }


    override fun onServerFailed(type: String, msg: String) {
        showShortToast(ErrorCode.getErrorMes(type))
    }

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        showShortToast(t?.message?: getString(R.string.response_error))
    }
}
