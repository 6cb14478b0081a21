/*
 * Gives every IAuthLoginCallback method an empty body, so an open subclass only overrides the
 * events it needs.
 */
package works.vlog.module.user

import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo

open class AuthLoginCallbackAdapter: IAuthLoginCallback {
    override fun onAuthCancel() {
    }

    override fun onAuthFailed(e: Exception?) {
    }

    /**
     * Network failures are ignored here unless a subclass overrides this.
     */
    override fun onFailure(call: Call<ResponseBody>?, t: Throwable) {
    }

    override fun onServerFailed(type: String, msg: String) {
    }

    override fun onSuccess(userInfo: UserInfo) {
    }

    override fun onSuccess(t: PreUserInfo) {
    }
}
