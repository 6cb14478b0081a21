/*
 * Lists the login events as an interface: OAuth cancel or failure, network or server failure, and
 * success for both the pre-login result and the full user.
 */
package works.vlog.module.user

import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo

interface IAuthLoginCallback {

    fun onAuthCancel()

    fun onAuthFailed(e: Exception?)

    fun onFailure(call: Call<ResponseBody>?, t: Throwable)

    fun onServerFailed(type: String, msg: String)

    fun onSuccess(t: PreUserInfo)

    fun onSuccess(userInfo: UserInfo)
}
