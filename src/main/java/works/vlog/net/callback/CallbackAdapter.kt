/*
 * Implements every ICallback method with an empty body, so a subclass overrides only the events it
 * needs.
 */
package works.vlog.net.callback

import user.ICallback

/**
 * 适配器
 */
open class CallbackAdapter<T>: ICallback<T> {
    override fun onStart() {

    }

    override fun onServerFailed(type: String, msg: String) {

    }

    override fun onSuccess(t: T?) {

    }

    override fun onFailure(t: Throwable) {

    }

    override fun onFinish() {
    }

}
