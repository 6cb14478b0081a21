/*
 * Uploads one local video and its thumbnail to Firebase Storage, then registers the video with the
 * server, keeping a stored UploadTaskInfo record in step. uploadVideo starts a chain.
 * extractThumbnail gets or creates a frame bitmap. uploadThumbnail names its PNG bytes into
 * thumbnailInfo. uploadVideoInfo compresses the video on an IO worker, and uploadCompressVideo
 * puts the result into storage. Once storage reports success, handleSuccess sends both records to
 * the server. Status, progress and session changes are saved to DbManager.uploadBox, and
 * video-step outcomes reach both uploadWatcher and the optional callback.
 */
package works.vlog.module.upload

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri

import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream
import java.io.File

import works.vlog.getSHA1
import works.vlog.mainHandler
import works.vlog.db.DbManager
import works.vlog.db.UserManager
import works.vlog.db.pojo.FileInfo
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.VideoUpdateResult
import works.vlog.db.pojo.upload.UploadTaskInfo
import works.vlog.net.RxRequestManager
import works.vlog.net.callback.CallbackAdapter
import works.vlog.utils.CommonLog
import works.vlog.utils.Rx

/**
 * 上传任务
 */
class VideoUploadTask(val videoInfo: UploadVideoInfo,
                      private val mStorageRef: StorageReference,
                      private val mThumbStorageRef: StorageReference,
                      private val compositeDisposable: CompositeDisposable,
                      val uploadWatcher: UploadWatcher) {

    /**
     * Set on the IO worker in uploadThumbnail before its bytes are emitted, so every later step
     * that reads it, including handleSuccess, runs after it exists.
     */
    private lateinit var thumbnailInfo: FileInfo
    /**
     * Reuses the stored record for this file path when one exists, otherwise starts a new one.
     * UserManager.userInfo must be non-null when the task is built, or the !! throws.
     */
    var uploadTaskInfo = DbManager.uploadBox.findTask(videoInfo.path) ?: UploadTaskInfo(UserManager.userInfo!!.userName, "", videoInfo.path, videoInfo.Title)

    /**
     * Stays null until compression has finished and the storage upload has begun; until then pause
     * only records status 3 and cancel does nothing.
     */
    private var uploadTask: UploadTask? = null

    /**
     * Optional second listener; every place that notifies uploadWatcher also notifies this one
     * when it is set.
     */
    var callback: UploadProcessCallback? = null

    /**
     * The video upload starts once thumbnailInfo exists (see uploadThumbnail), since handleSuccess
     * registers the video with it.
     */
    fun uploadVideo() {
        // Thumbnail work runs first. Its completion handler calls uploadVideoInfo, so the video
        // pipeline only starts if a bitmap is obtained.
        uploadThumbnail()
    }

    /**
     * The bitmap is cached on videoInfo, so only the first call decodes a frame; later calls
     * answer synchronously with the cached bitmap.
     */
    fun extractThumbnail(thumbnailListener: OnThumbnailExtractListener? = null) {
        val thumbnail = videoInfo.thumbnail
        if (thumbnail != null) {
            thumbnailListener?.onThumbnailExtract(thumbnail)
        } else {
            compositeDisposable.add(Rx.createIODisposable(ObservableOnSubscribe<Bitmap> {
                // When no frame can be extracted, nothing is emitted, so the listener is never
                // called and no upload follows.
                ThumbnailUtils.createVideoThumbnail(videoInfo.path, 0)?.let { bitmap ->
                    it.onNext(bitmap)
                }
            }, Consumer<Bitmap> { bitmap ->
                videoInfo.thumbnail = bitmap
                thumbnailListener?.onThumbnailExtract(bitmap)
            }))
        }
    }

    private fun uploadThumbnail() {
        // A null bitmap stops the chain silently here.
        extractThumbnail(object : OnThumbnailExtractListener {
            override fun onThumbnailExtract(bitmap: Bitmap?) {
                bitmap?.let {
                    uploadThumbnail(it)
                }
            }
        })
    }

    private fun uploadThumbnail(thumbnail: Bitmap) {
        compositeDisposable.add(Rx.createIODisposable(ObservableOnSubscribe<ByteArray> { emitter ->
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 90, baos)
            val data = baos.toByteArray()
            // The thumbnail name is the uppercase SHA-1 hex of the PNG bytes plus ".png", so
            // identical images map to the same storage object.
            this.thumbnailInfo = FileInfo(thumbnail.width, thumbnail.height, "${data.getSHA1().toUpperCase()}$THUMB_SUFFIX")
            emitter.onNext(data)
        }, Consumer<ByteArray> { data ->
            uploadVideoInfo()
            // The storage object name under mThumbStorageRef is the hash-based name built in the
            // subscribe block.
            val uploadTask = mThumbStorageRef.child(thumbnailInfo.URL).putBytes(data)
            // Register observers to listen for when the upload is done or if it fails
            uploadTask
                    .addOnFailureListener {
                        val error = it as StorageException
                        CommonLog.w(msg = "upload thumbnail failed : ${error.errorCode} : --- httpResultCode : ${error.httpResultCode} --- ${error.message}")
                    }
                    .addOnSuccessListener { taskSnapshot ->
                        // taskSnapshot.metadata contains file metadata such as size, content-type, and download URL.
                        CommonLog.d(msg = "thumbnail upload success")
                    }
        }))
    }

    /**
     * 上传完成后通知服务器，成功时执行 success
     */
    private fun handleSuccess(success: () -> Unit) {
        // The server call is made only after the storage upload succeeds. Every failure branch
        // deletes the stored record, so no retry state survives it.
        RxRequestManager.request(RxRequestManager.uploadVideo(uploadTaskInfo, thumbnailInfo), object : CallbackAdapter<VideoUpdateResult>() {
            override fun onServerFailed(type: String, msg: String) {
                DbManager.uploadBox.deleteUploadInfo(uploadTaskInfo)
                // Server-side failures are wrapped as "type:msg", for example type "auth" and msg
                // "expired" become "auth:expired".
                val e = Exception("$type:$msg")
                CommonLog.e(msg = "上传失败： ${e.message}")
                uploadWatcher.onFailure(e)
                callback?.onFailure(e)
            }

            override fun onFailure(t: Throwable) {
                DbManager.uploadBox.deleteUploadInfo(uploadTaskInfo)
                val e = Exception(t.message)
                uploadWatcher.onFailure(e)
                callback?.onFailure(e)
                CommonLog.e(msg = "上传失败： ${e.message}")
            }

            override fun onSuccess(result: VideoUpdateResult?) {
                CommonLog.d(msg = "上传服务器成功 ")
                // The record is deleted inside success, not here, so it remains until the caller's
                // success block runs.
                success()
            }
        })
    }

    internal fun prepareVideo(videoInfo: UploadVideoInfo): VideoMeta {
        // Status 0 is written first. The status value then moves to 1 at compression start, 2
        // while uploading and 3 on pause.
        setUploadStatus(0)
        // The suffix keeps the dot, so "/x/clip.mp4" gives ".mp4". The path must contain a dot, or
        // lastIndexOf returns -1 and substring throws.
        uploadTaskInfo.suffix = videoInfo.path.substring(videoInfo.path.lastIndexOf("."))
        return VideoMeta.getVideoMeta(videoInfo.path)
    }

    /**
     * 上传服务器
     */
    private fun uploadVideoInfo() {
        compositeDisposable.add(Rx.createIODisposable(ObservableOnSubscribe<VideoMeta> { emitter ->
            val meta = prepareVideo(videoInfo)
            // The SHA-1 from prepareVideo is stored before compression, so the record identifies
            // the source file even if compression never ends.
            uploadTaskInfo.fileSha1 = meta.sha1
            DbManager.uploadBox.saveUploadTask(uploadTaskInfo)
            val compressor = VideoCompressor(meta)
            compressor.compressVideo(object : OnCompressCallback {
                override fun onCompressProgress(progress: Float) {
                    // Watchers are notified through mainHandler, while status and database writes
                    // happen on whatever thread the compressor calls back on.
                    mainHandler.post {
                        uploadWatcher.onCompressProgress(progress)
                        callback?.onCompressProgress(progress)
                    }
                }

                override fun onCompressStart() {
                    setUploadStatus(1)
                    mainHandler.post {
                        uploadWatcher.onCompressStart()
                        callback?.onCompressStart()
                    }
                }

                // Compression errors are only forwarded as notifications here; the stream is not
                // ended.
                override fun onCompressError(t: Throwable?) {
                    mainHandler.post {
                        uploadWatcher.onCompressError(null)
                        callback?.onCompressError(null)
                    }
                }

                // The record now describes the compressed output, not the source, and is saved
                // before the emission that triggers the storage upload.
                override fun onCompressEnd(meta: VideoMeta) {
                    uploadTaskInfo.cachePath = meta.path
                    uploadTaskInfo.cacheSha1 = meta.sha1
                    uploadTaskInfo.duration = meta.duration
                    uploadTaskInfo.width = meta.width
                    uploadTaskInfo.height = meta.height
                    DbManager.uploadBox.saveUploadTask(uploadTaskInfo)
                    emitter.onNext(meta)
                }
            })
        }, Consumer<VideoMeta> {
            setUploadStatus(2)
            CommonLog.d(msg = "upload videoMeta -->$it")
            // Keeping the task reference is what lets pause and cancel reach the running upload.
            uploadTask = uploadCompressVideo(it, videoInfo)
        }, Consumer<Throwable> {
            uploadWatcher.onCompressError(it)
            callback?.onCompressError(it)
        }))
    }

    private fun uploadCompressVideo(videoMeta: VideoMeta,
                                    videoInfo: UploadVideoInfo): UploadTask {
        setUploadStatus(2)
        // Create file metadata including the content type
        val metadata = StorageMetadata.Builder()
                .setContentType(videoMeta.mime)
                .setCustomMetadata(META_DURATION, videoMeta.duration.toString())
                .setCustomMetadata(META_ID, videoMeta.sha1)
                .build()
        // The name is the uppercase SHA-1 of the compressed file plus the source suffix, for
        // example "ab12…" with ".mp4" gives "AB12….mp4".
        val storageReference = mStorageRef.child("${videoMeta.sha1.toUpperCase()}${uploadTaskInfo.suffix}")
        CommonLog.d(msg = "videoInfo.path ${videoInfo.path} \n ${videoMeta.sha1}")
        // The uploaded file is the compressed one (the source itself when no compression was needed).
        val uploadTask = storageReference.putFile(Uri.fromFile(File(videoMeta.path)), metadata)
        uploadWatcher.onUploadStart()
        callback?.onUploadStart()
        // Register observers to listen for when the upload is done or if it fails
        uploadTask
                .addOnSuccessListener { snapshot: UploadTask.TaskSnapshot ->
                    this.handleSuccess {
                        // On every final outcome (server success, server failure, storage failure,
                        // cancel) the stored record is deleted; only pause leaves it in place.
                        DbManager.uploadBox.deleteUploadInfo(uploadTaskInfo)
                        uploadWatcher.onSuccess(snapshot)
                        callback?.onSuccess(snapshot)
                    }
                }
                .addOnProgressListener { snapshot: UploadTask.TaskSnapshot ->
                    saveUploadingSession(snapshot)
                    uploadWatcher.onProgress(snapshot)
                    callback?.onProgress(snapshot)
                }
                .addOnFailureListener {
                    DbManager.uploadBox.deleteUploadInfo(uploadTaskInfo)
                    uploadWatcher.onFailure(it)
                    callback?.onFailure(it)
                    val error = it as StorageException
                    CommonLog.w(msg = "${error.errorCode} : --- httpResultCode : ${error.httpResultCode} --- ${error.message}")
                }
                .addOnCanceledListener {
                    DbManager.uploadBox.deleteUploadInfo(uploadTaskInfo)
                    uploadWatcher.onCanceled()
                    callback?.onCanceled()
                }
        return uploadTask
    }

    /**
     * Pausing keeps the record with status 3, unlike cancel, whose removal happens in the canceled
     * listener.
     */
    fun pause() {
        uploadTask?.pause()
        setUploadStatus(3)
    }

    fun cancel() {
        uploadTask?.cancel()
    }

    /**
     * Each status change is saved at once, so the stored record always holds the latest status.
     */
    internal fun setUploadStatus(status: Int) {
        uploadTaskInfo.status = status
        DbManager.uploadBox.saveUploadTask(uploadTaskInfo)
    }

    /**
     * The returned flag tells whether the session URI was saved; callers here ignore it.
     */
    private fun saveUploadingSession(snapshot: UploadTask.TaskSnapshot): Boolean {
        val uploadSessionUri = snapshot.uploadSessionUri
        if (uploadSessionUri != null && !uploadTaskInfo.isUploading()) {
            uploadTaskInfo.uploadSession = uploadSessionUri.toString()
            setUploadStatus(2)
            return true
        }
        return false
    }

    companion object {
        const val THUMB_SUFFIX = ".png"
        const val META_ID = "id"
        const val META_DURATION = "duration"
        const val META_WIDTH = "width"
        const val META_HEIGHT = "height"
    }
}
