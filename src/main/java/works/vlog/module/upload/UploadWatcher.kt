/*
 * Stands between the uploader and an optional UploadProcessCallback, forwarding each compression
 * and upload event to it unchanged and doing nothing when callback is null. Because callback is a
 * var, the listener can be swapped or dropped mid-process while the cleanup for the videoInfo
 * given at construction still runs.
 */
package works.vlog.module.upload

import com.google.firebase.storage.UploadTask
import works.vlog.db.pojo.UploadVideoInfo

/**
 * 监听视频上传过程，上传结束后移除上传任务数据
 */
class UploadWatcher @JvmOverloads constructor(private val videoInfo : UploadVideoInfo, var callback: UploadProcessCallback? = null): UploadProcessCallback {
    override fun onCompressEnd(meta: VideoMeta) {
        callback?.onCompressEnd(meta)
    }

    override fun onCompressStart() {
        callback?.onCompressStart()
    }

    override fun onCompressError(e: Throwable?) {
        callback?.onCompressError(e)
    }

    override fun onCompressProgress(progress: Float) {
        callback?.onCompressProgress(progress)
    }

    override fun onUploadStart() {
        callback?.onUploadStart()
    }

    override fun onProgress(snapshot: UploadTask.TaskSnapshot?) {
        callback?.onProgress(snapshot)
    }

    override fun onSuccess(snapshot: UploadTask.TaskSnapshot?) {
        callback?.onSuccess(snapshot)
        // Removal follows forwarding here and in onFailure and onCanceled, so the stored task data
        // is cleared however the upload ends, while compression events never clear it.
        VideoUploadManager.removeUploadTaskData(videoInfo)
    }

    override fun onFailure(exception: Exception) {
        callback?.onFailure(exception)
        VideoUploadManager.removeUploadTaskData(videoInfo)
    }

    override fun onCanceled() {
        callback?.onCanceled()
        VideoUploadManager.removeUploadTaskData(videoInfo)
    }
}
