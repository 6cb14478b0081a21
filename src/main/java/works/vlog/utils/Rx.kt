package works.vlog.utils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Runs work on an IO thread and hands its results to the main thread.
 */
object Rx {
    /**
     * An error is only logged.
     */
    fun <T> createIODisposable(source: ObservableOnSubscribe<T>, onNext: Consumer<T>): Disposable =
        createIODisposable(source, onNext, Consumer { CommonLog.e(msg = it.message) })

    fun <T> createIODisposable(source: ObservableOnSubscribe<T>, onNext: Consumer<T>, onError: Consumer<Throwable>): Disposable =
        Observable.create(source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, onError)
}
