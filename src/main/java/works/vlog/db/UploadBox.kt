/*
 * Saves and queries upload tasks in ObjectBox for the user UserManager reports as signed in. Each
 * save reuses the stored id of a task with the same non-empty upload session, so put overwrites
 * that row rather than adding another. Lookups return an empty list or null when no user is signed
 * in.
 */
package works.vlog.db

import io.objectbox.Box
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.upload.UploadTaskInfo
import works.vlog.db.pojo.upload.UploadTaskInfo_

class UploadBox(private val uploadOriginBox: Box<UploadTaskInfo>) {
    val uploadTasks: List<UploadTaskInfo>
        get() {
            // Empty list, not null, when nobody is signed in.
            val userInfo = UserManager.userInfo
            return if (userInfo != null) {
                uploadOriginBox.query().equal(UploadTaskInfo_.userName, userInfo.userName).build()
                        .find()
            } else ArrayList()
        }

    /**
     * return null if not found
     */
    private fun findId(session: String): Long? {
        // Session is treated as unique: its id is reused so put overwrites instead of inserting a
        // duplicate. Tasks with no session yet ("") keep their own ids.
        if (session.isEmpty()) return null
        return uploadOriginBox.query().equal(UploadTaskInfo_.uploadSession, session).build()
                .property(UploadTaskInfo_.id).findLong()
    }

    fun saveUploadTask(session: String, videoInfo: UploadVideoInfo) {
        // Nothing is saved while no user is signed in.
        UserManager.userInfo?.let { user ->
            val info = UploadTaskInfo(
                user.userName,
                session,
                videoInfo.path,
                videoInfo.Title
            )
            findId(session)?.let {
                info.id = it
            }
            uploadOriginBox.put(info)
        }
    }

    fun saveUploadTask(uploadTaskInfo: UploadTaskInfo) {
        // Unlike the other overload, this saves whether or not a user is signed in.
        findId(uploadTaskInfo.uploadSession)?.let {
            uploadTaskInfo.id = it
        }
        uploadOriginBox.put(uploadTaskInfo)
    }

    fun findTask(path: String): UploadTaskInfo? {
        UserManager.userInfo?.let {
            return uploadOriginBox.query().equal(UploadTaskInfo_.userName, it.userName)
                    .equal(UploadTaskInfo_.filePath, path).build().findUnique()
        }
        return null
    }


    fun deleteUploadInfo(task: UploadTaskInfo) {
        uploadOriginBox.remove(task)
    }
}
