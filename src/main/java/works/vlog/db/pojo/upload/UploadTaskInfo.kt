/*
 * Persists one video upload task as an ObjectBox entity, indexed on user name and upload session
 * for lookups. The short constructor sets only the user, session, path and description, and leaves
 * hashes, cache data, sizes and status at zero or empty.
 */
package works.vlog.db.pojo.upload

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index

@Entity
class UploadTaskInfo(
    @Id(assignable = true)
    var id: Long,

    @Index
    var userName: String,
    var desc: String,
    @Index
    var uploadSession: String,
    var filePath: String,
    var fileSha1: String,
    var cachePath: String,
    var duration: Long,
    var width: Int,
    var height: Int,
    var cacheSha1: String,
    var suffix: String,
    var status: Int
) {

    constructor(userName: String, uploadSession: String, filePath: String, desc: String) : this(
            0, userName, desc, uploadSession, filePath, "",
            "", 0, 0, 0, "", "", 0
    )

    /**
     * Only status 2 counts as uploading; a new task starts at 0.
     */
    fun isUploading():Boolean {
        return status == 2
    }


    override fun toString(): String {
        return "UploadTaskInfo(id=$id, userName='$userName', desc='$desc', uploadSession='$uploadSession', filePath='$filePath', fileSha1='$fileSha1', cachePath='$cachePath', duration=$duration, width=$width, height=$height, cacheSha1='$cacheSha1', suffix='$suffix', status=$status)"
    }


}
