/*
 * Implements all nine compression and upload callbacks with empty bodies, so an open subclass
 * overrides only the events it cares about and ignores the rest as no-ops.
 */
package works.vlog.module.upload

import com.google.firebase.storage.UploadTask

 open class UploadCallbackAdapter: UploadProcessCallback {
    override fun onUploadStart() {

    }

    override fun onCompressStart() {

    }

    override fun onCanceled() {

    }

    override fun onCompressError(e: Throwable?) {

    }

    override fun onCompressProgress(progress: Float) {

    }

    override fun onProgress(snapshot: UploadTask.TaskSnapshot?) {

    }

    override fun onSuccess(snapshot: UploadTask.TaskSnapshot?) {

    }

    override fun onFailure(exception: Exception) {

    }

    override fun onCompressEnd(meta: VideoMeta) {

    }
}
