/*
 * Shares a link through the Facebook share dialog. The Fragment and Activity overloads parse a
 * String into a Uri when needed, then funnel into the private doShare. That method wraps the
 * caller's callback in a ShareCallbackProxy, registers it on the shared CallbackManager and shows
 * a link dialog. Results only arrive if the host forwards onActivityResult to handleShareResult,
 * which passes them on to that same CallbackManager.
 */
package works.vlog.module.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment

import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

import kotlin.jvm.JvmStatic

import works.vlog.R
import works.vlog.showShortToast

class FacebookShare : IShare {

	companion object {
		/**
		 * One CallbackManager is shared by all instances and created on first use, so results
		 * forwarded through either handleShareResult reach the proxies registered in doShare.
		 */
		@JvmStatic
		val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

		fun handleShareResult(requestCode: Int, resultCode: Int, data: Intent?) {
			callbackManager.onActivityResult(requestCode, resultCode, data)
		}
	}

	override fun doShare(fragment: Fragment, contentUrl: Uri, callback: OnShareCallBack?) {
		doShare(ShareDialog(fragment), contentUrl, callback)
	}

	override fun doShare(context: Context, contentUri: Uri, callback: OnShareCallBack?) {
	}

	override fun doShare(fragment: Fragment, contentUrl: String, callback: OnShareCallBack?) {
		val contentUri = Uri.parse(contentUrl)
		doShare(fragment, contentUri, callback)
	}

	override fun doShare(activity: Activity, contentUrl: Uri, callback: OnShareCallBack?) {
		doShare(ShareDialog(activity), contentUrl, callback)
	}

	override fun doShare(activity: Activity, contentUrl: String, callback: OnShareCallBack?) {
		val contentUri = Uri.parse(contentUrl)
		doShare(activity, contentUri, callback)
	}

	private fun doShare(shareDialog: ShareDialog, contentUrl: Uri, callback: OnShareCallBack?) {
		val shareCallbackProxy = ShareCallbackProxy(callback)
		shareDialog.registerCallback(callbackManager, shareCallbackProxy)
		// When link content can't be shown, a hint toast appears instead, and the proxy never
		// fires, so the caller's callback gets no outcome.
		if (ShareDialog.canShow(ShareLinkContent::class.java)) {
			shareDialog.show(ShareLinkContent.Builder().setContentUrl(contentUrl).build())
		} else {
			showShortToast(R.string.facebook_unsetup_hint)
		}
	}

	override fun doShare(context: Context, contentUrl: String, callback: OnShareCallBack?) {

	}

	override fun handleShareResult(requestCode: Int, resultCode: Int, data: Intent?) {
		FacebookShare.handleShareResult(requestCode, resultCode, data)
	}

}
