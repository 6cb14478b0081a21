package works.vlog.presenter

import works.vlog.net.IRequestLoading
import works.vlog.net.NONE_REQUEST

/**
 * A presenter whose requests share one loading view through the bits of requestFlag.
 */
interface RequestPresenter : IRequestLoading {
    /**
     * Shows the loading view if no request is pending, marks flag's bit as in flight and runs
     * request. The request's LoadingErrorHandleCallback (with this as loading, the same flag and a
     * start function, so its start does not toggle the bit again) clears the bit when it finishes
     * and hides the loading view once no bit is left.
     */
    fun doRequest(flag: Int, request: () -> Unit) {
        if (requestFlag == NONE_REQUEST) {
            showLoading()
        }
        requestFlag = requestFlag xor flag
        request()
    }
}
