package works.vlog.presenter

/**
 * A presenter that gets its view after construction.
 */
interface IPresenter<T> {
    fun setView(view: T)
}
