/*
 * Forwards each ICallback event unchanged to the wrapped callback. Because the class is open, a
 * subclass can override single events and still reach the wrapped callback through super or the
 * callback field.
 */
package works.vlog.net.callback

import user.ICallback

open class CallbackProxy<T>(callback: ICallback<in T>) : ICallback<T> {
    val callback: ICallback<T> = callback as ICallback<T>

    override fun onStart() {
        callback.onStart()
    }

    override fun onServerFailed(type: String, msg: String) {
        callback.onServerFailed(type, msg)
    }

    override fun onSuccess(t: T?) {
        callback.onSuccess(t)
    }

    override fun onFailure(t: Throwable) {
        callback.onFailure(t)
    }

    override fun onFinish() {
        callback.onFinish()
    }
}
