/*
 * Signs in with Google and sends the resulting ID token to the shared pre-login request. login
 * stores the caller in mCallback, which blocks overlapping attempts. It then either uses the last
 * signed-in account's token or starts the sign-in activity. handleLoginResult must be called from
 * the host's onActivityResult. It reads the account from the result intent, relays the outcome to
 * mCallback and clears it after each terminal event, so a new login can start.
 */
package works.vlog.module.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.R
import works.vlog.db.pojo.PreUserInfo
import works.vlog.getString
import works.vlog.net.UserCallback
import works.vlog.showShortToast
import works.vlog.utils.CommonLog

class GoogleLogin(private val activity: Activity) : OAuthLogin(activity) {

    /**
     * Built on first use; it requests an ID token, with the client id taken from resources, and
     * the email.
     */
    private val googleSignInClient by lazy {
         GoogleSignIn.getClient(activity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_id))
                .requestEmail()
                .build())
    }

    /**
     * Non-null while a login is in flight; a second login call during that time returns without
     * calling any callback.
     */
    private var mCallback: AuthLoginCallback? = null

    override fun getType() = "google"

    override fun login(callback: AuthLoginCallback) {
        if (mCallback != null) {
            return
        }
        mCallback = callback
        val token = getGoogleToken(activity)
        if (token.isNullOrEmpty()) {
            // The type's hash is masked to its low 16 bits, which gives a request code between 0
            // and 65535. handleLoginResult recomputes the same value to recognise the reply.
            activity.startActivityForResult(googleSignInClient.signInIntent, getType().hashCode() and 0xFFFF)
        } else {
            // Cleared here because the cached-token path needs no activity result and reports
            // straight to the caller's callback.
            mCallback = null
            requestLogin(token, callback)
        }
    }

    override fun logout() {
        googleSignInClient.signOut()
    }

    override fun handleLoginResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != getType().hashCode() and 0xFFFF) {
            return
        }
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            val account = task.getResult(ApiException::class.java)
            val token = account!!.idToken
            if (!token.isNullOrEmpty()) {
                // This wrapper reads mCallback when the server answers and resets it after each
                // result.
                requestLogin(token, object : UserCallback<PreUserInfo>() {
                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        mCallback?.onFailure(call, t)
                        mCallback = null
                    }

                    override fun onServerFailed(type: String, msg: String) {
                        mCallback?.onServerFailed(type, msg)
                        mCallback = null
                    }

                    override fun onSuccess(t: PreUserInfo?) {
                        mCallback?.onSuccess(t)
                        mCallback = null
                    }
                })
            } else {
                mCallback?.onAuthFailed(Exception("token is empty"))
                mCallback = null
                showShortToast(R.string.login_failure)
            }
        } catch (e: ApiException) {
            CommonLog.e(e.message)
            mCallback?.onAuthFailed(e)
            mCallback = null
            // 12500 提示无 Google 服务，12501 不提示
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                showShortToast(R.string.login_no_google_service)
            } else if (e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                showShortToast(R.string.login_failure)
            }
        }
    }


    companion object {
        fun getGoogleToken(context: Context): String? {
            val account = GoogleSignIn.getLastSignedInAccount(context)
            return account?.idToken
        }
    }
}
