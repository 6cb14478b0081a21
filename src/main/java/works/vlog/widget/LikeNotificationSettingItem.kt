/*
 * A notification setting row for like notifications, stored in GlobalPref.likeNotification. The
 * row starts from the saved value. Its request asks the server for the opposite of the current
 * checkBtn state. Any change to the row's selection is written back to the preference.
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

class LikeNotificationSettingItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NotificationSettingItem(context, attrs, defStyleAttr) {

    init {
        initView(attrs)
        // This goes through the overridden setSelected, so it also writes the same value back to
        // the preference.
        isSelected = GlobalPref.getIns(application).likeNotification
    }

    override fun getRequestObservable(): Observable<ApiResponse<String>> {
        return RxRequestManager.setLikeNotificationStatus(!findViewById<ImageView>(R.id.checkBtn).isSelected)
    }

    override fun getLoadingCallback() = object : LoadingCallback() {

        override fun onSuccess(t: String?) {
            // This records checkBtn's state as it is at that moment, before the parent's success
            // handling runs.
            GlobalPref.getIns(application).likeNotification = findViewById<ImageView>(R.id.checkBtn).isSelected
            super.onSuccess(t)
        }

    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        GlobalPref.getIns(application).likeNotification = selected
    }

}
