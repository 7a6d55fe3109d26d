/*
 * Shows the signed-in user's history list by reading a JSON user stored under "user" in the
 * default shared preferences, asking the game service for that user's history on an IO thread, and
 * rendering the reply on the main thread. onCreate binds every view and the adapter before calling
 * loadHistory, because both callbacks touch progressBar2, textView20 and adapter. The request's
 * Disposable is kept in disposable and released in onDestroy. If no user is stored, no request is
 * made and neither callback runs.
 */
package com.dranorex.gamebooster.ui.history

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.GameApiClient
import app.ui.history.HistoryAdapter
import androidx.appcompat.app.AppCompatActivity
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.BaseResponse
import com.dranorex.gamebooster.data.model.History
import com.dranorex.gamebooster.data.model.User
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ListHistoryActivity : AppCompatActivity() {
    private lateinit var rcvHistory: RecyclerView
    private lateinit var btnClose: View
    private lateinit var adapter: HistoryAdapter
    private var disposable: Disposable? = null
    private lateinit var progressBar2: View
    private lateinit var textView20: View

    /**
     * A null data field shows textView20 as the empty-state view. A non-null but empty list still
     * hides it and is handed to the adapter.
     */
    private fun onHistoryLoaded(response: BaseResponse<List<History>>) {
        progressBar2.visibility = View.GONE
        if (response.data != null) {
            adapter.setItems(response.data)
            textView20.visibility = View.GONE
        } else {
            textView20.visibility = View.VISIBLE
        }
    }

    /**
     * Any failure closes this screen and shows a short toast instead of the list.
     */
    private fun onHistoryError(e: Throwable) {
        e.fillInStackTrace()

        finish()
        progressBar2.visibility = View.GONE
        Toast.makeText(this, "Get List History Error.Please contact us. Thanks", Toast.LENGTH_SHORT).show()
    }

    private fun onCloseClick(v: View) {
        finish()
    }

    private fun loadHistory() {
        try {
            // A missing "user" preference, or a Gson result of null, skips the request silently.
            PreferenceManager.getDefaultSharedPreferences(this).getString("user", null)?.let {
                Gson().fromJson(it, User::class.java)?.let {
                    // The second argument is the current epoch time in milliseconds as decimal
                    // text. The result replaces any earlier subscription handle.
                    disposable = GameApiClient.getInstance().getGameService().getHistory(it.username, System.currentTimeMillis().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Runs on the main thread because of observeOn, so the callback may
                            // change views directly.
                            onHistoryLoaded(it)
                        }, { onHistoryError(it) })
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_history)
        rcvHistory = findViewById(R.id.rcvHistory)
        btnClose = findViewById(R.id.btnClose)
        progressBar2 = findViewById(R.id.progressBar2)
        textView20 = findViewById(R.id.textView20)
        btnClose.setOnClickListener {
            onCloseClick(it)
        }
        rcvHistory.layoutManager = LinearLayoutManager(this)
        adapter = HistoryAdapter()
        rcvHistory.adapter = adapter
        // Called last, after the views and adapter used by the callbacks are assigned.
        loadHistory()
    }

    override fun onDestroy() {
        super.onDestroy()
        // disposable is still null if no request was started, so the safe call skips it.
        disposable?.dispose()
    }
}
