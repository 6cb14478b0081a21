/*
 * Bridges an RxJava Observer to an optional ICallback. Subscribing calls onStart, each item calls
 * onFinish before onSuccess, and an error calls onFinish before onFailure. Completion reports
 * nothing, and a null callback drops every event.
 */
package works.vlog.net.callback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import user.ICallback

class CallbackObserver<T>(callback: ICallback<in T>? = null) : Observer<T> {
    val callback: ICallback<T>?

    init {
        this.callback = callback as ICallback<T>?
    }

    override fun onSubscribe(d: Disposable) {
        callback?.onStart()
    }

    override fun onNext(t: T) {
        callback?.onFinish()
        callback?.onSuccess(t)
    }

    override fun onError(e: Throwable) {
        callback?.onFinish()
        callback?.onFailure(e)
    }

    override fun onComplete() {
    }
}
