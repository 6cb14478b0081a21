/*
 * Receives share outcomes; onFailed is optional, and cancel marks user cancellation.
 */
package works.vlog.module.share

interface OnShareCallBack {
	fun onSuccess()
	fun onFailed(cancel: Boolean, e: Exception) {}
}
