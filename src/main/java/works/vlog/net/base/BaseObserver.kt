/*
 * Turns an RxJava stream of server envelopes into callback calls: subscribing fires onStart, and
 * each envelope fires onFinish first, then either onSuccess with the payload when Status equals
 * the success code, or onServerFailed with the status and message. A stream error fires onFinish
 * and then onFailure.
 */
package works.vlog.net.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import user.ICallback

import works.vlog.net.RxRequestManager
import works.vlog.utils.CommonLog

open class BaseObserver<T>(private val callback: ICallback<in T>? = null) : Observer<ApiResponse<T>> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        callback?.onStart()
    }

    override fun onNext(t: ApiResponse<T>) {
        callback?.onFinish()
        if (t.Status == RxRequestManager.SUCCESS) {
            //成功
            onSuccess(t)
        } else {
            //失败
            CommonLog.d("request", "failed: ${t.Status} -> ${t.ErrMsg}")
            callback?.onServerFailed(t.Status, t.ErrMsg)
        }
    }

    /**
     * Subclasses can override this to use the whole envelope instead of only its payload.
     */
    open protected fun onSuccess(t: ApiResponse<T>) {
        callback?.onSuccess(t.Data)
    }

    override fun onError(e: Throwable) {
        CommonLog.d("request", "error :" + e.message)
        callback?.onFinish()
        callback?.onFailure(e)
    }


}
