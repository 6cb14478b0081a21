package works.vlog.fragments.base

import android.support.v4.app.Fragment
import android.view.View
import works.vlog.ILoading

/**
 * Base of HomeActivity's tabs: the host asks it to scroll to the top when its tab is tapped again
 * and offers it the back press first. Loading goes to the host activity's loading dialog.
 */
abstract class BaseScrollFragment : Fragment(), ILoading {

    open fun scroll2Top() {
    }

    /**
     * True when the fragment consumed the back press, so the activity must not handle it.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * The fragment's view, which support-fragment 28 offers no requireView for; it exists between
     * onCreateView and onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun showLoading() {
        (activity as? ILoading)?.showLoading()
    }

    override fun dismissLoading() {
        (activity as? ILoading)?.dismissLoading()
    }
}
