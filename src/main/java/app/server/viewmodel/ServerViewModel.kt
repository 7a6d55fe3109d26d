/*
 * Fetches the server list each time loadServer is called and publishes the response through
 * LiveData on the main thread. Errors are only printed, so observers keep seeing the previous
 * value.
 */
package app.server.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dranorex.gamebooster.data.model.ServerResponse

import app.network.ApiClient
import app.viewmodel.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServerViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Mutable holder kept private; getServer exposes it as read-only LiveData.
     */
    private val server = MutableLiveData<ServerResponse>()

    fun getServer(): LiveData<ServerResponse> {
        return server;
    }

    fun loadServer() {
        val disposable = ApiClient.getApiService().getServers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    server.value = response
                },
                { error ->
                    error.printStackTrace()
                }
            )
        // Hands the subscription to BaseViewModel through addDisposable. Each call to loadServer
        // adds one more.
        addDisposable(disposable)
    }
}
