package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import g.a.o.a
import g.a.o.b_2

open class BaseViewModel(application: Application): AndroidViewModel(application) {
    /**
     * One container per view model instance; subclasses reach it through addDisposable.
     */
    val disposables = a()

    fun addDisposable(disposable: b_2) {
        disposables.c(disposable)
    }
}
