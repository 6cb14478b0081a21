package works.vlog.db.pojo

import com.google.gson.annotations.SerializedName

/**
 * One comment on a video; avatar is the commenter's avatar URL and createTime the server's time
 * text. The defaults give Gson a no-argument constructor.
 */
class Comment(
    @SerializedName("UserName") val userName: String = "",
    @SerializedName("Avatar") val avatar: String = "",
    @SerializedName("Content") val content: String = "",
    @SerializedName("CreateTime") val createTime: String = ""
)
