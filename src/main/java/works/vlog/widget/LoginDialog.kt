package works.vlog.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import works.vlog.R
import works.vlog.activities.ProfileSetActivity
import works.vlog.db.UserManager
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.event.LoginEvent
import works.vlog.getString
import works.vlog.module.user.ErrorLoginCallback
import works.vlog.module.user.FacebookLogin
import works.vlog.module.user.GoogleLogin
import works.vlog.module.user.IAuthLoginCallback
import works.vlog.module.user.IOAuthLogin
import works.vlog.net.ErrorUserCallbackAdapter
import works.vlog.net.UserRequestManager

/**
 * Sign-in with Facebook or Google. A returning user's profile is fetched and stored; a new user
 * first picks a user name in ProfileSetActivity. The dialog closes once the user is signed in.
 * The host must forward its activity results to handleLoginResult.
 */
class LoginDialog private constructor(private val activity: Activity, private val callback: IAuthLoginCallback) : Dialog(activity) {

    companion object {
        /**
         * Clear of Facebook's codes (0xface and up) and Google's ("google".hashCode() and 0xFFFF).
         */
        private const val PROFILE_SET_REQUEST = 0x5e7

        fun create(activity: Activity, callback: IAuthLoginCallback) = LoginDialog(activity, callback)
    }

    private val facebookLogin by lazy { FacebookLogin(activity) }
    private val googleLogin by lazy { GoogleLogin(activity) }

    /**
     * The provider whose sign-in is under way, so results of another dialog's flow are left alone.
     */
    private var pending: IOAuthLogin? = null

    /**
     * Set while ProfileSetActivity, started by this dialog, is open.
     */
    private var signingUp = false

    /**
     * Passes every outcome on to the caller's callback; the server pre-login result continues the
     * sign-in. Network and server errors are shown by ErrorLoginCallback.
     */
    private val authCallback = object : ErrorLoginCallback() {
        override fun onAuthCancel() {
            pending = null
            callback.onAuthCancel()
        }

        override fun onAuthFailed(e: Exception?) {
            pending = null
            callback.onAuthFailed(e)
        }

        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
            super.onFailure(call, t)
            pending = null
            callback.onFailure(call, t ?: Exception(getString(R.string.request_failed)))
        }

        override fun onServerFailed(type: String, msg: String) {
            super.onServerFailed(type, msg)
            pending = null
            callback.onServerFailed(type, msg)
        }

        override fun onSuccess(t: PreUserInfo?) {
            pending = null
            if (t == null) {
                onFailure(null, Exception(getString(R.string.response_empty)))
            } else {
                onPreLogin(t)
            }
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_login)
        findViewById<View>(R.id.facebookLogin).setOnClickListener { login(facebookLogin) }
        findViewById<View>(R.id.googleLogin).setOnClickListener { login(googleLogin) }
    }

    private fun login(oAuthLogin: IOAuthLogin) {
        pending = oAuthLogin
        oAuthLogin.login(authCallback)
    }

    private fun onPreLogin(preUserInfo: PreUserInfo) {
        callback.onSuccess(preUserInfo)
        val userName = preUserInfo.UserName
        if (userName.isNullOrEmpty()) {
            // A new user: ProfileSetActivity registers and stores the user, then returns RESULT_OK.
            signingUp = true
            activity.startActivityForResult(ProfileSetActivity.getIntent(activity, preUserInfo), PROFILE_SET_REQUEST)
        } else {
            UserRequestManager.getUserInfo(preUserInfo.RefreshToken, userName, object : ErrorUserCallbackAdapter<UserInfo>() {
                override fun onSuccess(t: UserInfo?) {
                    if (t == null) {
                        onFailure(null, Exception(getString(R.string.response_empty)))
                        return
                    }
                    // The profile carries no session: the pre-login's token and id are kept with it.
                    t.refreshToken = preUserInfo.RefreshToken
                    t.openId = preUserInfo.OpenId
                    UserManager.userInfo = t
                    finishLogin()
                }

                override fun onServerFailed(type: String, msg: String) {
                    super.onServerFailed(type, msg)
                    callback.onServerFailed(type, msg)
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    super.onFailure(call, t)
                    callback.onFailure(call, t ?: Exception(getString(R.string.request_failed)))
                }
            })
        }
    }

    private fun finishLogin() {
        val userInfo = UserManager.userInfo ?: return
        dismiss()
        EventBus.getDefault().post(LoginEvent())
        callback.onSuccess(userInfo)
    }

    fun handleLoginResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PROFILE_SET_REQUEST) {
            if (signingUp) {
                signingUp = false
                if (resultCode == Activity.RESULT_OK) finishLogin() else callback.onAuthCancel()
            }
        } else {
            pending?.handleLoginResult(requestCode, resultCode, data)
        }
    }
}
