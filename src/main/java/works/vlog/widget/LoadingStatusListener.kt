/*
 * Callbacks for the loading and frame-animation phases, used by LoadingGifImageView.
 */
package works.vlog.widget

interface LoadingStatusListener {
    fun onLoadingStart()
    fun onLoadingFinish()
    fun onGifStart()
    fun onGifEnd()
}
