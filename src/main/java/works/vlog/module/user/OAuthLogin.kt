/*
 * Base class for provider logins; it sends a provider token to the server's pre-login call, tagged
 * with the provider type from getType.
 */
package works.vlog.module.user

import android.app.Activity
import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.db.pojo.PreUserInfo
import works.vlog.net.UserCallback
import works.vlog.net.UserRequestManager

abstract class OAuthLogin(val context: Activity) : IOAuthLogin {

    /**
     * Accepts any callback that takes PreUserInfo or a supertype. Failures pass through unchanged.
     * A success is first tagged with getType(), for example "google", and a null result is
     * forwarded as null.
     */
    protected fun requestLogin(token: String, callback: UserCallback<in PreUserInfo>) {
        UserRequestManager.preLogin(token, getType(), object : UserCallback<PreUserInfo>() {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                callback.onFailure(call, t)
            }

            override fun onServerFailed(type: String, msg: String) {
                callback.onServerFailed(type, msg)
            }

            override fun onSuccess(preUserInfo: PreUserInfo?) {
                preUserInfo?.OAthType = getType()
                callback.onSuccess(preUserInfo)
            }
        })
    }

    protected abstract fun getType(): String
}
