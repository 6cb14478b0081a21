/*
 * Dismisses a shared loading indicator when its request finishes, and toasts an ErrorCode message
 * for server errors or the exception message for failures.
 */
package works.vlog.net

import okhttp3.ResponseBody
import retrofit2.Call
import works.vlog.R
import works.vlog.getString
import works.vlog.net.base.ErrorCode
import works.vlog.showShortToast

open class ErrorLoadingUserCallbackAdapter<T>(private val loading: IRequestLoading?,private var flag:Int):UserCallback<T>() {

    constructor(loading:IRequestLoading): this(loading,0)

    override fun onServerFailed(type: String, msg: String) {
        dismissLoading()
        showShortToast(ErrorCode.getErrorMes(type))
    }
    override fun onSuccess(t: T?) {
        dismissLoading()
    }

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        dismissLoading()
        showShortToast(t?.message?: getString(R.string.response_error))
    }

    private fun dismissLoading(){
        if(loading!=null){
            // XOR toggles this request's bit. For example, requestFlag 3 with flag 1 gives 2, so
            // loading stays; flag 2 later gives 0 and dismisses it.
            loading.requestFlag = loading.requestFlag xor flag
            if(loading.requestFlag==NONE_REQUEST)loading.dismissLoading()
        }
    }
}
