/*
 * Shows a list of History entries as rows, with the package name as the title and the time as the
 * date text; setItems replaces the list and redraws every row.
 */
package app.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.History

class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private var items: List<History> = ArrayList()

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var tvTitle: TextView
        private lateinit var tvDate: TextView

        fun bind(item: History) {
            // The views are looked up again on every bind, so both lateinit fields are always set
            // before they are used.
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvDate = itemView.findViewById(R.id.tvDate)

            tvTitle.text = item.packageName
            tvDate.text = item.time

            itemView.setOnClickListener {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    fun setItems(data: List<History>) {
        // The given list is stored as is, not copied.
        items = data
        notifyDataSetChanged()
    }
}
