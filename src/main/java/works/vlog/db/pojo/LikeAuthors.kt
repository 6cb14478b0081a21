/*
 * Groups an optional list of authors under an ID and a title.
 */
package works.vlog.db.pojo

import works.vlog.db.pojo.video.Author

data class LikeAuthors(
    var ID : String,
    var Title : String,
    var Items : MutableList<Author>?
)
