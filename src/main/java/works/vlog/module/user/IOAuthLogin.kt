/*
 * Contract for a provider login: start a login, sign out and receive activity results.
 */
package works.vlog.module.user

import android.content.Intent

interface IOAuthLogin {
    fun login(callback: AuthLoginCallback)

    fun logout()

    fun handleLoginResult(requestCode: Int, resultCode: Int, data: Intent?)
}
