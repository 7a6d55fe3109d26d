package com.dranorex.gamebooster.ui.history

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.GameApiClient
import app.ui.history.HistoryAdapter
import c.b.k.f_2
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.BaseResponse
import com.dranorex.gamebooster.data.model.User
import e.f.d.e_2
import g.a.o.b_2

class ListHistoryActivity : f_2() {
    private lateinit var rcvHistory: RecyclerView
    private lateinit var btnClose: View
    private lateinit var adapter: HistoryAdapter
    private var disposable: b_2? = null
    private lateinit var progressBar2: View
    private lateinit var textView20: View

    /**
     * Runs for any response: the progress view is hidden first, then a null data field shows
     * textView20 and leaves the list unchanged.
     */
    private fun onHistoryLoaded(response: BaseResponse) {
        progressBar2.visibility = View.GONE
        if (response.data != null) {
            adapter.setItems(response.data)
            textView20.visibility = View.GONE
        } else {
            textView20.visibility = View.VISIBLE
        }
    }

    private fun onHistoryError(it: Throwable) {
        it.fillInStackTrace()
        // finish() only schedules closing, so the progress view and toast below still take effect.
        finish()
        progressBar2.visibility = View.GONE
        Toast.makeText(this, "Get List History Error.Please contact us. Thanks", Toast.LENGTH_SHORT).show()
    }

    private fun onCloseClick(v: View) {
        finish()
    }

    private fun loadHistory() {
        try {
            // With no stored "user" the request is never sent, so the progress view stays visible.
            // Any exception while building it is swallowed with the same result.
            PreferenceManager.getDefaultSharedPreferences(this).getString("user", null)?.let {
                e_2().i(it, User::class.java)?.let {
                    // The current time in milliseconds goes as the second argument, so each call
                    // sends a different value.
                    disposable = GameApiClient.getInstance().gameService.getHistory(it.username, System.currentTimeMillis().toString())
                        .u(g.a.t.a.b())
                        .n(g.a.n.b.a.a())
                        .r({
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
        loadHistory()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.b()
    }
}
