/*
 * Shows a toast on failure. A server failure maps its type through ErrorCode.getErrorMes and
 * ignores msg, while any thrown error shows the generic response_error string; the other events do
 * nothing.
 */
package works.vlog.net.callback

import user.ICallback

import works.vlog.R
import works.vlog.getString
import works.vlog.net.base.ErrorCode
import works.vlog.showShortToast

open class ErrorHandleCallback<T>: ICallback<T> {
    override fun onServerFailed(type: String, msg: String) {
        showShortToast(ErrorCode.getErrorMes(type))
    }

    override fun onFailure(t: Throwable) {
        showShortToast(getString(R.string.response_error))
    }

    override fun onSuccess(t: T?) {

    }

    override fun onFinish() {
    }

    override fun onStart() {
    }
}
