/*
 * Works like the envelope observer, but receives the raw Retrofit response, so it can check the
 * HTTP result and read headers before calling back.
 */
package works.vlog.net.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Response

import user.ICallback

import works.vlog.net.ITimeData
import works.vlog.net.RxRequestManager
import works.vlog.utils.CommonLog

/**
 * T must be an ITimeData so the server's Date header can be stored on the payload.
 */
open class BaseResponseObserver<T : ITimeData> (private val callback: ICallback<in T>? = null) : Observer<Response<ApiResponse<T>>> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        callback?.onStart()
    }

    override fun onNext(t: Response<ApiResponse<T>>) {
        callback?.onFinish()
        // Non-2xx HTTP codes go to onFailure, with the error body text as the exception message;
        // onServerFailed is used only for bodies whose Status is not the success code.
        if (t.isSuccessful) {
            //成功
            handleBody(t)
        } else {
            //失败
            CommonLog.d("request", "failed  ${t.code()}")
            callback?.onFailure(Exception(t.errorBody()?.string()))
        }
    }


    private fun handleBody(response: Response<ApiResponse<T>>) {
        val body = response.body()
        if (body != null) {
            val status = body.Status
            if (status == RxRequestManager.SUCCESS) {
                // Stamps the payload with the server's Date header in milliseconds. A missing or
                // unparsable header is swallowed, which leaves responseTime unchanged, and success
                // is still reported.
                try {
                    val data = body.Data
                    data?.let {
                        // The fixed English locale means parsing does not depend on the device
                        // locale.
                        val date: Date = SimpleDateFormat(RxRequestManager.DATA_FORMAT,
                                Locale.ENGLISH).parse(response.headers()["Date"])
                        it.responseTime = date.time
                    }
                } catch (e: Exception) {
                }

                onSuccess(body)
            } else {
                //失败
                CommonLog.d("request", "failed: ${body.Status} -> ${body.ErrMsg}")
                callback?.onServerFailed(body.Status, body.ErrMsg)
            }
        } else {
            // A successful HTTP code with no body is still reported as a failure.
            CommonLog.d("request", "failed: body is empty")
            callback?.onFailure(Exception(response.errorBody()?.string()))
        }
    }

    protected open fun onSuccess(t: ApiResponse<T>) {
        callback?.onSuccess(t.Data)
    }


    override fun onError(e: Throwable) {
        CommonLog.d("request", "error :" + e.message)
        callback?.onFinish()
        callback?.onFailure(e)
    }


}
