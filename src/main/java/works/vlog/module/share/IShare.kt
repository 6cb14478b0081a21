/*
 * Contract for sharing a link from a Context, Fragment or Activity, given as a String or a Uri,
 * with an optional callback that defaults to null; handleShareResult lets an implementation
 * consume forwarded activity results.
 */
package works.vlog.module.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment

interface IShare {
	fun doShare(context: Context, contentUrl: String, callback: OnShareCallBack? = null)
	fun doShare(context: Context, contentUri: Uri, callback: OnShareCallBack? = null)
	fun doShare(fragment: Fragment, contentUrl: String, callback: OnShareCallBack? = null)
	fun doShare(fragment: Fragment, contentUrl: Uri, callback: OnShareCallBack? = null)
	fun doShare(activity: Activity, contentUrl: String, callback: OnShareCallBack? = null)
	fun doShare(activity: Activity, contentUrl: Uri, callback: OnShareCallBack? = null)

	fun handleShareResult(requestCode: Int, resultCode: Int, data: Intent?)
}
