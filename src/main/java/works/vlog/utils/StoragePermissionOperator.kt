package works.vlog.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Runs action once the storage permissions are granted. The host must pass its
 * onRequestPermissionsResult calls to handlePermission.
 */
class StoragePermissionOperator(
    private val activity: Activity,
    private val requestCode: Int,
    private val action: () -> Unit
) {
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Runs action at once if the permissions are granted, else asks for them under requestCode.
     */
    fun doFunction() {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            action()
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * Runs action when the answer is for this operator's requestCode and everything was granted.
     */
    fun handlePermission(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == this.requestCode && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            action()
        }
    }
}
