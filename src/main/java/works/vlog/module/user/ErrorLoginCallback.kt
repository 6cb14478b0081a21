/*
 * A default AuthLoginCallback that ignores auth and success events but shows a short toast for
 * network and server failures. Subclasses override only what they need.
 */
package works.vlog.module.user

import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.R
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.net.base.ErrorCode
import works.vlog.showShortToast

open class ErrorLoginCallback: AuthLoginCallback()  {
    override fun onAuthCancel() {
    }

    override fun onAuthFailed(e: Exception?) {
    }

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        showShortToast(R.string.request_failed)
    }

    override fun onServerFailed(type: String, msg: String) {
        // ErrorCode turns the server error type and message into the text that is shown.
        showShortToast(ErrorCode.getErrorMes(type, msg))
    }

    override fun onSuccess(t: PreUserInfo?) {
    }

    override fun onSuccess(userInfo: UserInfo) {
    }
}
