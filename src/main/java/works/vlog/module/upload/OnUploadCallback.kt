/*
 * Bundles the Firebase Storage upload-task listeners for success, progress, cancellation and
 * failure into one type, adding onUploadStart, so one object can be registered for all of them.
 */
package works.vlog.module.upload

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

interface OnUploadCallback : OnSuccessListener<UploadTask.TaskSnapshot>, OnProgressListener<UploadTask.TaskSnapshot>, OnCanceledListener,
    OnFailureListener {
    fun onUploadStart()
}
