/*
 * Base row for a notification setting, made of a label, a check button and a progress bar, where
 * tapping the button sends a request and flips the selection on success. initView inflates the
 * layout, applies the text and the initial selection from XML, and wires the click to
 * RxRequestManager with the subclass's request and callback. LoadingCallback shows progress and
 * disables the row while the request runs. It then forwards each event to requestCallback when one
 * is set.
 */
package works.vlog.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import io.reactivex.Observable

import kotlinx.android.synthetic.main.item_notification_setting.view.*

import user.ICallback

import works.vlog.R
import works.vlog.net.RxRequestManager
import works.vlog.net.base.ApiResponse
import works.vlog.net.callback.ErrorHandleCallback

abstract class NotificationSettingItem @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int=0 ):ConstraintLayout(context,attrs, defStyleAttr){

    /**
     * textView, checkBtn and progressBar come from the inflated layout, so the row's views and its
     * click handling exist only after this has run.
     */
    protected fun initView(attrs: AttributeSet? = null) {
        LayoutInflater.from(context).inflate(R.layout.item_notification_setting, this)

        if (attrs != null) {
            val tar =  context.obtainStyledAttributes(attrs, R.styleable.NotificationSettingItem)
            val text = tar.getString(R.styleable.NotificationSettingItem_ntsi_text)
            val isSelect = tar.getBoolean(R.styleable.NotificationSettingItem_ntsi_isSelect,false)
            textView.text = text
            checkBtn.isSelected = isSelect
            tar.recycle()
        }

        checkBtn.setOnClickListener {
            RxRequestManager.request(getRequestObservable(), getLoadingCallback())
        }
    }

    /**
     * Optional outside observer that receives each request event after the row has updated itself.
     */
    var requestCallback: ICallback<in String?>? = null

    open inner  class LoadingCallback : ErrorHandleCallback<String>() {

        override fun onStart() {
            progressBar.visibility = View.VISIBLE
            setEnable(false)
            requestCallback?.onStart()
        }

        override fun onFinish() {
            progressBar.visibility = View.GONE
            setEnable(true)
            requestCallback?.onFinish()
        }


        @Suppress("UNCHECKED_CAST")
        override fun onSuccess(t: String?) {
            // The toggle goes through the overridden setSelected, which keeps checkBtn in step. A
            // success with a null body still toggles.
            isSelected = !isSelected
            requestCallback?.onSuccess(t)
        }

        override fun onFailure(t: Throwable) {
            super.onFailure(t)
            requestCallback?.onFailure(t)
        }

        override fun onServerFailed(type: String, msg: String) {
            super.onServerFailed(type,msg)
            requestCallback?.onServerFailed(type, msg)
        }
    }

    private fun setEnable(enable:Boolean) {
        textView.isEnabled = enable
        checkBtn.isEnabled = enable
    }

    /**
     * Mirrors the row's selected state onto checkBtn, so a selection set from code or from
     * onSuccess shows on the button.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        checkBtn.isSelected = selected
    }

    abstract fun getRequestObservable(): Observable<ApiResponse<String>>
    abstract fun getLoadingCallback(): LoadingCallback
}
