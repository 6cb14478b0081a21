/*
 * Contract for showing and dismissing a loading indicator.
 */
package works.vlog

interface ILoading {
    fun showLoading()
    fun dismissLoading()
}
