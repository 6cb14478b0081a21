package works.vlog.db.pojo

import com.google.gson.annotations.SerializedName
import works.vlog.db.pojo.video.Author

/**
 * A page of followers or followings; users may be null when there are none.
 */
class Authors(
    @SerializedName("Users") val users: MutableList<Author>?
)
