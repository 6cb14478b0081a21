/*
 * Adds OAuth-step hooks (cancel, failure and final user success) to the network callback that
 * receives pre-login results.
 */
package works.vlog.module.user

import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.net.UserCallback

abstract class AuthLoginCallback:UserCallback<PreUserInfo>() {

    abstract fun onAuthCancel()

    abstract fun onAuthFailed(e: Exception?)

    abstract fun onSuccess(userInfo: UserInfo)
}
