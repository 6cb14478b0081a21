/*
 * Base type that holds a video's title, path and author, assigned in init.
 */
package works.vlog.db.pojo.video

open class BaseVideo (
    Title: String,
    path: String,
    Author: Author
)
{
    var Title = ""
    var path = ""
    var Author: Author
    init {
        this.Title=Title
        this.path=path
        this.Author=Author
    }

}
