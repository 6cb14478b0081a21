/*
 * Opens one ObjectBox store lazily, from the application context, on first use and hands out thin
 * wrappers around its typed boxes.
 */
package works.vlog.db

import io.objectbox.Box
import io.objectbox.BoxStore
import works.vlog.application
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.upload.UploadTaskInfo

object DbManager {

    private val boxStore: BoxStore by lazy {
        MyObjectBox.builder().androidContext(application).build()
    }

    private val originUserBox: Box<UserInfo>
        get() {
            return boxStore.boxFor(UserInfo::class.java)
        }

    /**
     * Each read of these properties builds a fresh wrapper over the same store, so callers need
     * not cache them.
     */
    @JvmStatic
    val userConfigBox: UserConfigBox
        get() {
            val originBox = boxStore.boxFor(UserConfig::class.java)
            return UserConfigBox(originBox)
        }

    @JvmStatic
    val userBox: UserBox
        get() {
            return UserBox(originUserBox = originUserBox)
        }

    val uploadBox: UploadBox
        get() {
            return UploadBox(boxStore.boxFor(UploadTaskInfo::class.java))
        }
}
