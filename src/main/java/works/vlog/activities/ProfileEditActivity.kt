/*
 * Lets the user edit an existing profile's bio and avatar. The UserInfo passed through getIntent
 * fills the screen. Saving sends the new bio to the server, and only on success writes it into the
 * local UserInfo and stores it through UserManager. Changing the avatar is a chain of results: a
 * storage permission step, the system image picker, a square UCrop crop into the external cache,
 * then an upload whose returned address replaces the shown image, with onActivityResult moving
 * control between steps.
 */
package works.vlog.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.activity_profile_edit.*

import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.db.UserManager
import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.UserInfo
import works.vlog.net.ErrorLoadingUserCallbackAdapter
import works.vlog.net.IRequestLoading
import works.vlog.net.RxRequestManager
import works.vlog.net.UserRequestManager
import works.vlog.net.callback.ErrorHandleCallback
import works.vlog.utils.StoragePermissionOperator

class ProfileEditActivity : CompatStatusBarActivity(), IRequestLoading {

    override var requestFlag: Int = 0

    companion object {

        private const val CROP_REQUEST_CODE = 2
        private const val PICK_IMAGE_REQUEST = 1
        private const val AvatarPermissionRequestCode = 3
        private const val CropPermissionRequestCode = 4

        private const val DATA_USER_INFO = "data_user_info"

        /**
         * Packs the UserInfo as a parcelable extra under DATA_USER_INFO, the key onCreate reads it
         * back from.
         */
        fun getIntent(context: Context, userInfo: UserInfo): Intent {
            val intent = Intent(context, ProfileEditActivity::class.java)
            intent.putExtra(DATA_USER_INFO, userInfo)
            return intent
        }
    }

    private lateinit var userInfo: UserInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // userInfo is lateinit and set only here, so every later use assumes the activity was
        // started with the extra from getIntent.
        userInfo = intent.getParcelableExtra<UserInfo>(DATA_USER_INFO)
        avatar.setImageURI(userInfo.avatarString)
        profileEdit.setOnClickListener { pickAvatar() }
        descEdit.text = userInfo.bio
        cancelBtn.setOnClickListener { finish() }
        saveBtn.setOnClickListener { saveUserInfo(userInfo) }
    }

    private fun saveUserInfo(userInfo: UserInfo) {
        // The text is read when Save is tapped and sent as-is, and the same value becomes the
        // local bio below.
        val desc = descEdit.text
        UserRequestManager.changeProfile(userInfo.refreshToken, userInfo.userName, desc,
                object : ErrorLoadingUserCallbackAdapter<String>(this@ProfileEditActivity){
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                        // The local bio changes only after the server accepts, so a failed request
                        // leaves the stored user unchanged.
                        userInfo.bio = desc
                        UserManager.userInfo = userInfo
                        finish()
                    }
                })
    }

    private var avatarPermissionOperator: StoragePermissionOperator? = null

    private fun pickAvatar() {
        if (avatarPermissionOperator == null) {
            avatarPermissionOperator = StoragePermissionOperator(this, AvatarPermissionRequestCode,
                    this::realPickAvatar)
        }
        // The operator is kept in a field so onRequestPermissionsResult can hand the permission
        // answer back to the same instance, with realPickAvatar given to it as the action.
        avatarPermissionOperator!!.doFunction()
    }

    private fun realPickAvatar() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    private fun cropAvatar(uri: Uri) {
        // Reading the picked image needs READ_EXTERNAL_STORAGE. If it is missing, read and write
        // are requested together under CropPermissionRequestCode and the crop resumes from
        // onRequestPermissionsResult once they are granted.
        val flag = ContextCompat.checkSelfPermission(baseContext,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
        if (flag != PackageManager.PERMISSION_GRANTED) {
            pendingCropUri = uri
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    CropPermissionRequestCode
            )
        } else {
            realCropAvatar(uri)
        }
    }

    private var pendingCropUri: Uri? = null

    private fun realCropAvatar(uri: Uri) {
        // The file name is fixed, so each crop overwrites the previous result in the external
        // cache directory.
        val output = externalCacheDir.resolve("avatar")
        UCrop.of(uri, Uri.fromFile(output))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(180, 180)
                .start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled pick or crop results are ignored, leaving the current avatar in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PICK_IMAGE_REQUEST -> {
                    if (data != null) {
                        val uri = data.data
                        uri?.let {
                            cropAvatar(it) }
                    }
                }
                // UCrop.start reports back under UCrop.REQUEST_CROP, and its output Uri is the
                // file set in realCropAvatar.
                UCrop.REQUEST_CROP -> {
                    if (data != null) {
                        uploadAvatar(UCrop.getOutput(data))
                    }
                }
            }
        }
    }

    override fun getContetView(): Int = R.layout.activity_profile_edit

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        avatarPermissionOperator?.handlePermission(requestCode, permissions, grantResults)
        if (requestCode == CropPermissionRequestCode && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pendingCropUri?.let { realCropAvatar(it) }
        }
    }

    private fun uploadAvatar(uri: Uri?) {
        // A missing crop output ends here with no upload.
        uri?: return
        RxRequestManager.uploadAvatar(uri, object : ErrorHandleCallback<Avatar>() {
            override fun onSuccess(avatar: Avatar?) {
                avatar?.let{
                    // The qualifier is needed because avatar alone names the callback parameter
                    // here, not the image view.
                    this@ProfileEditActivity.avatar.setImageURI(avatar.avatar)
                    // Kept in the edited copy too, so a later Save stores the new avatar with the bio.
                    userInfo.avatar = it
                }
            }
        })
    }
}
