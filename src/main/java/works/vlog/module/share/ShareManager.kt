/*
 * Picks the share implementation and formats share links with the share_base string resource.
 */
package works.vlog.module.share

import works.vlog.R
import works.vlog.resource

object ShareManager {
	fun getShare(): IShare {
		return SystemShare()
	}

	fun resembleShare(path: String): String = resource.getString(R.string.share_base, path)
}
