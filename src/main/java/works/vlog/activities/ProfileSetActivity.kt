/*
 * Completes registration from a PreUserInfo passed through getIntent. The screen prefills the
 * avatar and a formatted nickname. The register button sends the chosen user name and description
 * along with the token, openId and auth type. A LoadingDialog covers the request and is dismissed
 * on every outcome. Success stores the returned UserInfo, sets RESULT_OK for the caller and
 * finishes.
 */
package works.vlog.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_profile_set.*

import okhttp3.ResponseBody

import retrofit2.Call

import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.db.UserManager
import works.vlog.db.pojo.PreUserInfo
import works.vlog.db.pojo.UserInfo
import works.vlog.net.ErrorUserCallbackAdapter
import works.vlog.net.UserRequestManager
import works.vlog.net.base.ErrorCode
import works.vlog.utils.StringUtils
import works.vlog.widget.LoadingDialog

class ProfileSetActivity : CompatStatusBarActivity() {

    companion object {
        fun getIntent(context: Context, data: PreUserInfo): Intent {
            val intent = Intent(context, ProfileSetActivity::class.java)
            intent.putExtra(Pre_Data_Name, data)
            return intent
        }

        const val Pre_Data_Name = "pre_data"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preData = intent.getParcelableExtra<PreUserInfo>(Pre_Data_Name)
        // The avatar is optional, and without it the image view is left untouched.
        preData.Avatar?.let { this.avatar.setImageURI(it) }
        userNameEdit.setText(StringUtils.formatUserName(preData.NickName))
        registerBtn.setOnClickListener() {
            setUserName(userNameEdit.text.toString(), preData)
        }
        toolBar.setNavigationOnClickListener(View.OnClickListener {
            finish()
        })
    }

    /**
     * The dialog is built on first use and then reused for every submit.
     */
    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    private fun setUserName(userName: String, data: PreUserInfo) {
        progressDialog.show()
        // oAthType must be set, since a null value throws before any request is made.
        UserRequestManager.setUserName(data.RefreshToken, data.OpenId, userName, descEdit.text, data.OAthType!!, object : ErrorUserCallbackAdapter<UserInfo>() {
            override fun onSuccess(t: UserInfo?) {
                UserManager.userInfo = t
                progressDialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onServerFailed(type: String, msg: String) {
                progressDialog.dismiss()
                // Only these three server codes show the ErrorCode message inline in errorTip, and
                // any other code goes to the adapter's own handling.
                if (handleError(type)) {
                    this@ProfileSetActivity.errorTip.visibility = View.VISIBLE
                    errorTip.text = ErrorCode.getErrorMes(type)
                } else {
                    super.onServerFailed(type, msg)
                }
            }

            // A network failure only closes the dialog. Because super is not called, the adapter's
            // default handling does not run.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                progressDialog.dismiss()
            }
        })
    }

    private fun handleError(type: String? ) : Boolean{
        return type == "-4013" || type == "-4011" || type == "-4010"
    }

    override fun getContetView(): Int = R.layout.activity_profile_set
}
