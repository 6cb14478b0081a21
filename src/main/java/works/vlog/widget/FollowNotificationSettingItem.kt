/*
 * The follow-notification row, whose check button starts from the followNotification preference. A
 * tap requests the opposite state from the server, and the preference is updated on success or
 * through setSelected.
 */
package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import io.reactivex.Observable
import works.vlog.R
import works.vlog.application
import works.vlog.net.RxRequestManager
import works.vlog.net.base.ApiResponse
import works.vlog.utils.GlobalPref

class FollowNotificationSettingItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NotificationSettingItem(context, attrs, defStyleAttr) {

    init {
        initView(attrs)
        isSelected = GlobalPref.getIns(application).followNotification
    }

    override fun getRequestObservable(): Observable<ApiResponse<String>> {
        // An unchecked button asks the server to enable follow notifications, and a checked one
        // asks it to disable them.
        return RxRequestManager.setFollowNotificationStatus(!findViewById<ImageView>(R.id.checkBtn).isSelected)
    }

    override fun getLoadingCallback(): LoadingCallback {
        return object :LoadingCallback(){

            override fun onSuccess(t: String?) {
                // Stores whatever selection the button has at the moment the request succeeds.
                GlobalPref.getIns(application).followNotification = findViewById<ImageView>(R.id.checkBtn).isSelected
                super.onSuccess(t)
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Writes the preference even when the selection changes without any server request.
        GlobalPref.getIns(application).followNotification = selected
    }

}
