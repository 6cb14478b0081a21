/*
 * Shows the login screen inside the fragment's view. It inflates its own stub, creates a
 * ProfileLoginPresenter bound to this view, and sends login taps to the presenter. Loading
 * indicators and the switch to the user info screen go back through the fragment, and activity
 * results are passed to the presenter.
 */
package works.vlog.fragments

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import works.vlog.R
import works.vlog.func.profile.Profile
import works.vlog.func.profile.ProfileLoginPresenter
import works.vlog.getString
import works.vlog.widget.UnderLineTextView

class LoginView(val fragment: ProfileFragment) : Profile.ILoginView {

    private val loginPart: View
    private val loginPresenter: ProfileLoginPresenter

    /**
     * Throws when the fragment has no view, so this object can only be built after the view
     * exists.
     */
    val view: View = fragment.view!!

    init {
        loginPart = view.findViewById<ViewStub>(R.id.loginStub).inflate()
        this.loginPresenter = ProfileLoginPresenter()
        // The view is bound before the button listener exists, so doLogin always has a view to
        // call back.
        loginPresenter.setView(this)

        view.findViewById<TextView>(R.id.loginBtn).setOnClickListener { loginPresenter.doLogin() }
    }

    override fun showLoading() {
        fragment.showLoading()
    }

    override fun dismissLoading() {
        fragment.dismissLoading()
    }

    override fun show() {
        this.loginPart.visibility = View.VISIBLE
        // Resets the shared title, which InfoView sets to the user's name.
        view.findViewById<UnderLineTextView>(R.id.title).text = getString(R.string.profile)
    }

    override fun hide() {
        this.loginPart.visibility = View.GONE
    }

    override fun switch2UserInfo() {
        fragment.checkUserInfo()
    }

    /**
     * Throws if the fragment is not attached to an activity.
     */
    override fun getActivity(): Activity = fragment.activity!!

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        loginPresenter.handleActivityResult(requestCode, resultCode, data)
    }
}
