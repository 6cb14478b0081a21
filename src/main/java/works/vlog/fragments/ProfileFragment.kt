/*
 * Shows the profile tab as one of two screens: an InfoView for a logged-in user or a LoginView,
 * each made on first need and kept until the view is destroyed. The fragment implements
 * Profile.View, so showUserInfo and showLogin are where the screens switch, and the presenter is
 * built in onViewCreated and given this fragment. Activity results, permission results, follow and
 * upload events from EventBus, and scroll requests are passed on to whichever sub-views exist, so
 * each forward does nothing while its view is null.
 */
package works.vlog.fragments

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import works.vlog.R
import works.vlog.activities.AboutActivity
import works.vlog.db.UserManager
import works.vlog.event.FollowChangeEvent
import works.vlog.event.UploadVideoEvent
import works.vlog.fragments.base.BaseScrollFragment
import works.vlog.func.helper.TitlePercentChangeListener
import works.vlog.func.profile.Profile
import works.vlog.func.profile.ProfilePresenter
import works.vlog.widget.UnderLineTextView
import works.vlog.widget.VlogTextView

class ProfileFragment : BaseScrollFragment(), Profile.View {

    private var infoView: InfoView? = null

    private var loginView: LoginView? = null

    private lateinit var profilePresenter: ProfilePresenter

    override fun getFragment(): Fragment {
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration here is paired with the unregister in onDestroyView; EventBus rejects a
        // second registration of the same subscriber, so the pair must stay balanced when the view
        // is recreated.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolBar).inflateMenu(R.menu.menu_profile)

        requireView().findViewById<Toolbar>(R.id.toolBar).setOnMenuItemClickListener(object : android.support.v7.widget.Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_about -> {
                        startActivity(Intent(context, AboutActivity::class.java))
                    }
                    R.id.action_share -> {
                        // The elvis fallback keeps share from receiving null when no user is
                        // stored.
                        profilePresenter.share(UserManager.userInfo?.userName ?: "")
                    }
                    R.id.action_logout -> {
                        // The presenter's logout runs before InfoView is told, and InfoView is
                        // told only if it was already created.
                        profilePresenter.logout()
                        infoView?.onLogout()
                    }
                }
                return true
            }

        })

        requireView().findViewById<AppBarLayout>(R.id.collapsing)
                .addOnOffsetChangedListener(TitlePercentChangeListener(requireView().findViewById(R.id.title), requireView().findViewById(R.id.subTitle)))

        requireView().findViewById<VlogTextView>(R.id.subTitle).text = getString(R.string.creators)

        requireView().findViewById<UnderLineTextView>(R.id.title).text = getString(R.string.profile)

        // profilePresenter is lateinit, so the menu handlers and onActivityResult throw
        // UninitializedPropertyAccessException if they run before this assignment.
        profilePresenter = ProfilePresenter()
        profilePresenter.setView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Both hold the view tree that is now gone; a new view makes new ones.
        infoView = null
        loginView = null
    }

    /**
     * InfoView is created lazily on first need and reused while the view lasts, so its state
     * survives switching between the logged-in and login screens.
     */
    override fun showUserInfo() {
        if(infoView == null){
            infoView = InfoView(this)
        }

        infoView?.show()
        loginView?.hide()
        // Pull-to-refresh and the logout and share items are turned on only for the user-info
        // screen; showLogin turns all three off again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.action_logout).isVisible = true
        requireView().findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.action_share).isVisible = true
    }

    override fun showLogin() {
        if(loginView == null){
            loginView = LoginView(this)
        }

        infoView?.hide()
        loginView?.show()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
        requireView().findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.action_logout).isVisible = false
        requireView().findViewById<Toolbar>(R.id.toolBar).menu.findItem(R.id.action_share).isVisible = false
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so a login or logout made elsewhere shows when the fragment
        // comes back.
        checkUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Fragments swapped with hide and show get no onStart, so becoming visible again runs the
        // same check.
        if (!hidden) {
            checkUserInfo()
        }
    }

    fun checkUserInfo(){
        // Only the logged-in case switches screens here; with no user the current screen stays and
        // an existing InfoView receives null.
        if (UserManager.userInfo != null) {
            showUserInfo()
        }

        infoView?.updateUserInfo(UserManager.userInfo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing here filters by requestCode, so all three receivers get every result, in this
        // order.
        loginView?.handleActivityResult(requestCode, resultCode, data)
        infoView?.handleActivityResult(requestCode, resultCode, data)
        profilePresenter.handleActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun onFollowChange(event: FollowChangeEvent){
        // Reloads the stored user into InfoView, then hands the changed author to its user
        // presenter; both steps are skipped when no InfoView exists.
        infoView?.updateUserInfo(UserManager.userInfo)
        infoView?.userPresenter?.onAuthorFollowChange(event.author)
    }

    @Subscribe
    fun onUploadVideo(event: UploadVideoEvent){
        // Uploads reach the profile only while an InfoView exists; otherwise the event is dropped.
        infoView?.uploadVideo(event.data)
    }

    override fun scroll2Top() {
        infoView?.scroll2Top()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Permission results go only to InfoView and are discarded when there is none.
        infoView?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
