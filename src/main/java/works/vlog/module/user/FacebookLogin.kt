/*
 * Signs in through the Facebook SDK and passes the access token to the shared pre-login request.
 * login reuses the SDK's current token when there is one. Otherwise it creates a CallbackManager,
 * registers a listener on a LoginButton created for this call, and clicks that button to start the
 * SDK flow. The host activity must forward onActivityResult to handleLoginResult so the manager
 * can deliver the outcome, and each outcome clears the manager.
 */
package works.vlog.module.user

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import works.vlog.R
import works.vlog.showShortToast
import works.vlog.utils.CommonLog
import android.content.Intent

class FacebookLogin(context: Activity) : OAuthLogin(context) {

    /**
     * Set only while an interactive login is pending; while it is null, handleLoginResult does
     * nothing.
     */
    private var callbackManager: CallbackManager? = null

    private val permissions = listOf("public_profile", "email")

    override fun getType() = "facebook"

    override fun login(callback: AuthLoginCallback) {
        val token = getFaceBookToken()
        // A null token and an empty token both take the interactive path.
        if (token.isNullOrEmpty()) {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create()
            }
            // The button is not added to any layout; performClick below starts the login with
            // these read permissions.
            val loginButton = LoginButton(context)
            loginButton.setReadPermissions(permissions);
            loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult?) {
                    callbackManager = null
                    val token = result?.accessToken?.token
                    // A success that carries no token is reported as an auth failure and is not
                    // sent to the server.
                    if (token.isNullOrEmpty()) {
                        callback.onAuthFailed(Exception("token is empty"))
                        showShortToast(R.string.login_failure)
                    } else {
                        requestLogin(token, callback)
                    }
                }

                override fun onCancel() {
                    callbackManager = null
                    callback.onAuthCancel()
                }

                override fun onError(e: FacebookException?) {
                    callbackManager = null
                    callback.onAuthFailed(e)
                    showShortToast(R.string.login_failure)
                    CommonLog.e(e?.message)
                }
            })
            loginButton.performClick()
        } else {
            requestLogin(token, callback)
        }
    }

    override fun logout() {
        LoginManager.getInstance().logOut()
    }

    override fun handleLoginResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun getFaceBookToken(): String? {
            return AccessToken.getCurrentAccessToken()?.token
        }

        fun logout() {
            LoginManager.getInstance().logOut()
        }
    }
}
