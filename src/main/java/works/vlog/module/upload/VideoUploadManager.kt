/*
 * Keeps one in-memory VideoUploadTask per UploadVideoInfo and starts uploads to Firebase Storage,
 * with videos and thumbnails going to two separately configured storage references. The task map,
 * both references and the CompositeDisposable are created lazily and shared by every task. The
 * first call that touches the map also resumes every upload recorded in the local database.
 * Callers start work through uploadVideo, stop it through cancelUploadTask, and call
 * handleAppFinish on exit to dispose all tasks' subscriptions together.
 */
package works.vlog.module.upload

import android.text.TextUtils
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import io.reactivex.disposables.CompositeDisposable
import works.vlog.application
import works.vlog.db.DbManager
import works.vlog.db.UserManager
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.utils.GlobalPref

// 视频上传服务
object VideoUploadManager {
    private val mStorageRef by lazy {
        getVideoStorageReference()
    }

    private val mThumbStorageRef by lazy {
        getThumbnailStorageReference()
    }

    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    // 首次访问时恢复数据库中未完成的任务并重新上传
    private val uploadingTask by lazy {
        // Restored tasks get an UploadWatcher with no progress callback. The !! needs a signed-in
        // user whenever the database holds tasks.
        HashMap<UploadVideoInfo, VideoUploadTask>().also { map ->
            DbManager.uploadBox.uploadTasks.forEach {
                val uploadInfo = UploadVideoInfo(it.desc, it.filePath, UserManager.userInfo!!.toAuthor(), null)
                val task = VideoUploadTask(
                        uploadInfo,
                        mStorageRef,
                        mThumbStorageRef,
                        compositeDisposable,
                        UploadWatcher(uploadInfo)
                )
                map[uploadInfo] = task
                task.uploadVideo()
            }
        }
    }

    /**
     * An empty pref selects the default bucket instance, while a non-empty one is resolved as a
     * storage URL against the default instance. The pref is read only once, when the lazy
     * reference is first used.
     */
    private fun getVideoStorageReference(): StorageReference {
        val envFlavor = GlobalPref.getIns(application).getVideoUploadRef()
        return if (TextUtils.isEmpty(envFlavor)) {
            FirebaseStorage.getInstance("gs://vlog-works-videos").reference
        } else {
            FirebaseStorage.getInstance().getReferenceFromUrl(envFlavor)
        }
    }

    private fun getThumbnailStorageReference(): StorageReference {
        val envFlavor = GlobalPref.getIns(application).getVideoThumbUploadRef()
        return if (TextUtils.isEmpty(envFlavor)) {
            FirebaseStorage.getInstance("gs://vlog-works-video-thumbnails").reference
        } else {
            FirebaseStorage.getInstance().getReferenceFromUrl(envFlavor)
        }
    }

    // app退出时
    fun handleAppFinish() {
        // Once this CompositeDisposable is disposed, RxJava disposes anything later added to it at
        // once, so tasks started after this call lose their subscriptions.
        compositeDisposable.dispose()
    }

    // 上传
    fun uploadVideo(videoInfo: UploadVideoInfo, uploadProcess: UploadProcessCallback? = null) {
        // 1. 生成一个VideoUploadTask，使其和mission映射
        val task = VideoUploadTask(
                videoInfo,
                mStorageRef,
                mThumbStorageRef,
                compositeDisposable,
                UploadWatcher(videoInfo, uploadProcess)
        )
        // The task is built before this check, so a duplicate throws without starting anything.
        // Keys match by UploadVideoInfo equality, and this first map access triggers the database
        // resume.
        if (uploadingTask[videoInfo] != null) {
            throw Exception("mission is executing")
        }
        uploadingTask[videoInfo] = task
        // 2. 执行
        task.uploadVideo()
    }

    /**
     * Drops the entry without cancelling, unlike cancelUploadTask, which cancels the task first.
     */
    fun removeUploadTaskData(videoInfo: UploadVideoInfo) {
        uploadingTask.remove(videoInfo)
    }

    // 移除上传
    fun cancelUploadTask(videoInfo: UploadVideoInfo) {
        // A missing entry changes nothing: the ?. call skips cancel and remove finds no key.
        val uploadVideoTask = uploadingTask[videoInfo]
        uploadVideoTask?.cancel()
        uploadingTask.remove(videoInfo)
    }

    fun getUploadTask(videoInfo: UploadVideoInfo): VideoUploadTask? {
        return uploadingTask[videoInfo]
    }

    fun getUploadTasks(): Collection<VideoUploadTask> {
        // Returns the HashMap's live values view, so it reflects later adds and removes.
        return uploadingTask.values
    }

    // 本地database存在任务
    fun isLoading(path: String): Boolean {
        // Checks the database record by file path rather than the in-memory map.
        return DbManager.uploadBox.findTask(path) != null
    }

    // 获取需要继续轮询的任务信息
    fun findResumeUploadTask(): MutableList<UploadVideoInfo> {
        // Only builds UploadVideoInfo values from the stored rows and starts no upload. Like the
        // map restore, it needs a signed-in user when rows exist.
        val uploadTasks = DbManager.uploadBox.uploadTasks
        val result = ArrayList<UploadVideoInfo>()
        uploadTasks.forEach {
            val uploadInfo = UploadVideoInfo(it.desc, it.filePath, UserManager.userInfo!!.toAuthor(), null)
            result.add(uploadInfo)
        }
        return result
    }
}
