/*
 * Routes the profile host view between login and user info according to whether UserManager holds
 * a user. It also shares a named text through a lazily obtained share component and forwards
 * activity results to it.
 */
package works.vlog.func.profile

import android.content.Intent
import works.vlog.R
import works.vlog.db.UserManager
import works.vlog.module.share.IShare
import works.vlog.module.share.ShareManager
import works.vlog.resource

class ProfilePresenter : Profile.IProfilePresenter<Profile.View> {

    private lateinit var mView: Profile.View
    private var shareComponent: IShare? = null

    /**
     * Attaching the view picks the first screen at once, so this must run before any other method
     * reads mView.
     */
    override fun setView(view: Profile.View) {
        mView = view
        if (needLogin()) {
            showLogin()
        } else {
            showUserInfo()
        }
    }

    override fun needLogin(): Boolean {
        return UserManager.userInfo == null
    }

    override fun showUserInfo() {
        mView.showUserInfo()
    }

    override fun showLogin() {
        mView.showLogin()
    }

    override fun logout() {
        UserManager.logout()
        showLogin()
    }

    override fun share(name: String) {
        if (shareComponent == null) {
            shareComponent = ShareManager.getShare()
        }
        shareComponent!!.doShare(mView.getFragment(), resource.getString(R.string.share_base, name))
    }

    /**
     * Results that arrive before any share call are dropped, because shareComponent is still null.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        shareComponent?.handleShareResult(requestCode, resultCode, data)
    }

}
