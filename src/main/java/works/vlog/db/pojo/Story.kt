/*
 * Holds one story's date, URL, title, favourite count and reply count.
 */
package works.vlog.db.pojo

data class Story(
    var date: String,
    var url: String,
    var title: String,
    var favCount: Int,
    var replyCount: Int
)
