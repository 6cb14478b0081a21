/*
 * Presents the login view by opening a login dialog on request, and switches the view to user info
 * when that dialog reports a successful login.
 */
package works.vlog.func.profile

import android.content.Intent
import works.vlog.db.pojo.UserInfo
import works.vlog.module.user.AuthLoginCallbackAdapter
import works.vlog.widget.LoginDialog

class ProfileLoginPresenter : Profile.ILoginPresenter<Profile.ILoginView> {

    /**
     * Created on the first doLogin and reused on later calls; until then, activity results are
     * ignored.
     */
    private var loginDialog: LoginDialog? = null

    private lateinit var mView: Profile.ILoginView
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        loginDialog?.handleLoginResult(requestCode, resultCode, data)
    }

    override fun setView(view: Profile.ILoginView) {
        mView = view
    }

    /**
     * setView must run first, since mView is lateinit.
     */
    override fun doLogin() {
        if (loginDialog == null) {
            loginDialog = LoginDialog.create(mView.getActivity(), object : AuthLoginCallbackAdapter() {
                override fun onSuccess(userInfo: UserInfo) {
                    mView.switch2UserInfo()
                }
            })
        }
        loginDialog!!.show()
    }

}
