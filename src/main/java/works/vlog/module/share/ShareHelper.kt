/*
 * Builds share links by passing a path to ShareManager.resembleShare: the user name for profiles,
 * or the user name, file separator and ShortID for videos.
 */
package works.vlog.module.share

import java.io.File

import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Video

object ShareHelper {
	fun getVideoShareUrl(data: Video): String = ShareManager.resembleShare("${data.Author.UserName}${File.separator}${data.ShortID}")

	fun getProfileShareUrl(data: Author): String = ShareManager.resembleShare(data.UserName)
}
