/*
 * Shares a link as plain text through the Android share chooser. Every doShare overload stores the
 * callback in a field, then reduces its arguments to a Context and a String for doRealShare. That
 * method builds an ACTION_SEND intent and starts it wrapped in a chooser.
 */
package works.vlog.module.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment

import works.vlog.R
import works.vlog.getString

class SystemShare : IShare {

	/**
	 * Holds only the callback from the most recent doShare call, and each later call replaces it.
	 */
	private var callback: OnShareCallBack? = null

	override fun doShare(fragment: Fragment, contentUrl: Uri, callback: OnShareCallBack?) {
		this.callback = callback
		// fragment.context is null while the fragment is not attached, so this !! throws
		// NullPointerException if doShare is called then.
		doRealShare(fragment.context!!, contentUrl.toString())
	}

	override fun doShare(activity: Activity, contentUrl: Uri, callback: OnShareCallBack?) {
		this.callback = callback
		doRealShare(activity, contentUrl.toString())
	}

	override fun doShare(fragment: Fragment, contentUrl: String, callback: OnShareCallBack?) {
		this.callback = callback
		doRealShare(fragment.context!!, contentUrl)
	}

	override fun doShare(activity: Activity, contentUrl: String, callback: OnShareCallBack?) {
		this.callback = callback
		doRealShare(activity, contentUrl)
	}

	private fun doRealShare(context: Context, contentUrl: String) {
		val intent = Intent(Intent.ACTION_SEND)
		// The text/plain type together with EXTRA_TEXT delivers the link to the chosen app as
		// plain text.
		intent.type = "text/plain"
		intent.putExtra(Intent.EXTRA_TEXT, contentUrl)
		// NEW_TASK, on the chooser as well, lets it start from a non-Activity context such as the
		// application context.
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		context.startActivity(Intent.createChooser(intent, getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
	}

	override fun doShare(context: Context, contentUrl: String, callback: OnShareCallBack?) {
		this.callback = callback
		doRealShare(context, contentUrl)
	}

	override fun doShare(context: Context, contentUri: Uri, callback: OnShareCallBack?) {
		this.callback = callback
		doRealShare(context, contentUri.toString())
	}

	override fun handleShareResult(requestCode: Int, resultCode: Int, data: Intent?) {

	}

}
