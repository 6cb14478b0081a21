/*
 * Empty implementation of every LoadingStatusListener callback, so subclasses override only those
 * they need.
 */
package works.vlog.widget

open class LoadingStatusListenerAdapter : LoadingStatusListener {
    override fun onLoadingStart() {
    }

    override fun onLoadingFinish() {
    }

    override fun onGifStart() {
    }

    override fun onGifEnd() {
    }

}
