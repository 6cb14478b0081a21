/*
 * A notification setting row for comment notifications whose check button starts from the
 * commentNotification preference. A tap asks the server for the opposite of the current check
 * state. The preference is written on success, or whenever setSelected is called.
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

class CommentNotificationSettingItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NotificationSettingItem(context, attrs, defStyleAttr) {

    init {
        initView(attrs)
        isSelected = GlobalPref.getIns(application).commentNotification
    }

    override fun getRequestObservable(): Observable<ApiResponse<String>> {
        // Sends the negation of the button's state, so a checked button requests turning comment
        // notifications off.
        return RxRequestManager.setCommentNotificationStatus(!findViewById<ImageView>(R.id.checkBtn).isSelected)
    }

    override fun getLoadingCallback(): LoadingCallback {
        return object :LoadingCallback(){

            override fun onSuccess(t: String?) {
                // Saves the button's state as it stands when the request succeeds, before the base
                // callback runs.
                GlobalPref.getIns(application).commentNotification = findViewById<ImageView>(R.id.checkBtn).isSelected
                super.onSuccess(t)
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        GlobalPref.getIns(application).commentNotification = selected
    }
}
