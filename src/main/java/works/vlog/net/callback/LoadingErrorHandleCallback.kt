/*
 * Drives a shared loading indicator from request events and toasts failures as ErrorHandleCallback
 * does. onStart runs startFunction if it was given, otherwise it shows the indicator and toggles
 * flag into the loading's requestFlag. onFinish runs endFunction if it was given, otherwise it
 * toggles flag back out and hides the indicator. A custom function skips the flag bookkeeping for
 * its side.
 */
package works.vlog.net.callback

import user.ICallback

import works.vlog.R
import works.vlog.getString
import works.vlog.net.IRequestLoading
import works.vlog.net.NONE_REQUEST
import works.vlog.net.base.ErrorCode
import works.vlog.showShortToast

/**
 * 网络请求监听器
 *
 * @param loading 加载提示UI
 * @param flag 加载提示UI权重 当多个请求同时使用同一个监听器时，全部完成之后才会隐藏
 * @param startFunction 自定义开始加载时的方法
 * @param endFunction 自定义加载完成时的方法
 */
open class LoadingErrorHandleCallback<T> @JvmOverloads constructor(
    private val loading: IRequestLoading? = null,
    private val flag: Int = 0x0000,
    private val startFunction: (() -> Unit)? = null,
    private val endFunction: (() -> Unit)? = null
) : ICallback<T> {

    override fun onStart() {
        handleStart()
    }

    override fun onSuccess(t: T?) {
    }

    override fun onServerFailed(type: String, msg: String) {
        showShortToast(ErrorCode.getErrorMes(type))
    }

    override fun onFailure(t: Throwable) {
        showShortToast(getString(R.string.response_error))
    }

    override fun onFinish() {
        handleEnd()
    }

    private fun handleStart() {
        if (startFunction != null) {
            startFunction.invoke()
        } else {
            showLoading()
        }
    }

    private fun handleEnd() {
        if (endFunction != null) {
            endFunction.invoke()
        } else {
            dismissLoading()
        }
    }

    /**
     * The check comes before the toggle, so the indicator is shown only when requestFlag still
     * equals NONE_REQUEST as this request starts.
     */
    private fun showLoading() {
        loading?.run {
            if (requestFlag == NONE_REQUEST) {
                loading.showLoading()
            }
        }
        handleFlag()
    }

    /**
     * The flag is removed before the check, so the indicator hides only when this removal brings
     * requestFlag back to NONE_REQUEST.
     */
    private fun dismissLoading() {
        handleFlag()
        loading?.run {
            if (requestFlag == NONE_REQUEST) {
                loading.dismissLoading()
            }
        }
    }

    /**
     * XOR toggles the bits of flag, so applying it twice restores requestFlag: 0b01 xor 0b10 gives
     * 0b11, and the same step again gives 0b01. Requests sharing one loading need distinct bits,
     * because a shared bit cancels out, and the default flag 0 changes nothing.
     */
    fun handleFlag() {
        loading?.run {
            requestFlag = flag xor requestFlag
        }
    }
}
