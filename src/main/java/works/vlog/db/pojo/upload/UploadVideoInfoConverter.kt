package works.vlog.db.pojo.upload

import io.objectbox.converter.PropertyConverter

import works.vlog.db.UserManager
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.video.Author

// Nothing is stored; on load the value is rebuilt with the current user as author.
class UploadVideoInfoConverter : PropertyConverter<UploadVideoInfo, String> {

    /**
     * Throws if no user is signed in, since userInfo is forced non-null.
     */
    override fun convertToEntityProperty(databaseValue: String?): UploadVideoInfo {
        val userInfo = UserManager.userInfo!!
        val author: Author = userInfo.toAuthor()

        return UploadVideoInfo("", "", author, null)
    }

    /**
     * Always an empty string, so nothing from the property survives a save.
     */
    override fun convertToDatabaseValue(entityProperty: UploadVideoInfo?): String {
        return ""
    }

}
