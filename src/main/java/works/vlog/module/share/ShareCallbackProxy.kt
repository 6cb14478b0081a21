/*
 * Adapts a Facebook share result to the app callback: each outcome shows a toast first, then
 * notifies the optional callback, with cancel mapped to onFailed(true, ShareCancelException) and
 * errors to onFailed(false, error).
 */
package works.vlog.module.share

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

import works.vlog.R
import works.vlog.showShortToast

class ShareCallbackProxy(val callback: OnShareCallBack?) : FacebookCallback<Sharer.Result> {
	override fun onSuccess(result: Sharer.Result) {
		showShortToast(R.string.share_success)
		callback?.onSuccess()
	}

	override fun onCancel() {
		showShortToast(R.string.share_canceled)
		callback?.onFailed(true, ShareCancelException())
	}

	override fun onError(error: FacebookException) {
		showShortToast(R.string.share_failed)
		callback?.onFailed(false, error)
	}
}
