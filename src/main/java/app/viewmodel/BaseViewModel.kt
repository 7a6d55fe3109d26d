/*
 * Gives view models one CompositeDisposable that collects RxJava subscriptions through
 * addDisposable and disposes them all on clear.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel(application: Application): AndroidViewModel(application) {
    val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        // Anything added after this is disposed at once instead of kept.
        disposables.dispose()
        super.onCleared()
    }
}
