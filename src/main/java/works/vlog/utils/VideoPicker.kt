/*
 * Lets an activity pick a video from the gallery and hand its file path to a VideoHandler, opening
 * PickUploadVideoActivity when no handler is given. pickVideo passes a storage permission check
 * before it launches the picker. The host activity must forward its onActivityResult and
 * onRequestPermissionsResult calls here, or the grant and the picked video are never seen.
 */
package works.vlog.utils

import android.app.Activity
import android.content.Intent
import works.vlog.activities.PickUploadVideoActivity
import works.vlog.application

class VideoPicker @JvmOverloads constructor(val activity: Activity,
                       private var videoHandler: VideoHandler? = null){
    companion object {
        private const val PICK_VIDEO = 111
    }

    init {
        if(videoHandler==null)
            videoHandler = DefaultVideoHandler()
    }

    private var selectPermissionOperator:StoragePermissionOperator?=null

    fun pickVideo() {
        if(selectPermissionOperator == null){
            // Created on first use and then reused. Its permission request code 112 is kept apart
            // from PICK_VIDEO so the two callbacks are not confused.
            selectPermissionOperator = StoragePermissionOperator(activity,112){ selectVideo() }
        }
        selectPermissionOperator!!.doFunction()
    }

    private fun selectVideo(){
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "video/*"
        activity.startActivityForResult(intent, PICK_VIDEO)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PICK_VIDEO -> {
                    data?.run {
                        data?.data?.run{
                            // The content Uri is turned into a file path, which may be null, and
                            // the handler receives it either way.
                            val path = FileUtils.getFileAbsolutePath(application, this)
                            videoHandler?.handleVideo(path)
                        }
                    }
                }
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray){
        selectPermissionOperator?.handlePermission(requestCode, permissions, grantResults)
    }

    private inner class DefaultVideoHandler:VideoHandler{
        override fun handleVideo(path: String?) {
            path?.run {
                PickUploadVideoActivity.start(activity,this)
            }
        }
    }
}
