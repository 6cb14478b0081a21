/*
 * Callbacks around a follow request; endFollow's author may be null.
 */
package works.vlog.func.follow

import works.vlog.db.pojo.video.Author

interface FollowListener {

    fun startFollow(author: Author)

    fun endFollow(author: Author?, success: Boolean)
}
