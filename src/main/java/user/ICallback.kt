/*
 * Contract for reporting an asynchronous operation's start, outcome and finish.
 */
package user

interface ICallback<T> {
    fun onSuccess(t: T?)
    fun onServerFailed(type: String, msg: String)
    fun onFailure(t: Throwable)
    fun onStart()
    fun onFinish()
}
