/*
 * Extends BaseVideo with an optional thumbnail Bitmap; equality depends only on path and Author,
 * not on the title or the thumbnail.
 */
package works.vlog.db.pojo

import android.graphics.Bitmap
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.BaseVideo

class UploadVideoInfo(title: String, path: String, author: Author, var thumbnail: Bitmap?) :
    BaseVideo(title, path, author) {

    override fun equals(other: Any?): Boolean {
        return if (other is UploadVideoInfo) {
            other.path == this.path && this.Author == other.Author
        } else false

    }

    override fun hashCode(): Int {
        // Joins Author.UserName and path before hashing, so "ann" and "/v.mp4" hash as
        // "ann/v.mp4".
        return (this.Author.UserName + this.path).hashCode()
    }
}
