/*
 * Shows a list of UserLicense records in a RecyclerView with one row per record, each row
 * displaying the record's userAgent text. Callers pass a whole new list to setLicenses, which
 * replaces the held list and asks the view to rebind. onBindViewHolder then reads each row from
 * that list by its position.
 */
package app.license.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.UserLicense

class LicenseAdapter : RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 and nothing is drawn until setLicenses is called.
     */
    private var licenses: List<UserLicense> = arrayListOf()

    /**
     * Replaces the whole list at once. notifyDataSetChanged rebinds every visible row because no
     * per-item change is worked out.
     */
    fun setLicenses(data: List<UserLicense>) {
        licenses = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_license, parent, false)
        return LicenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
        holder.bind(licenses[position])
    }

    override fun getItemCount(): Int = licenses.size

    class LicenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and reused on each bind.
         */
        private val userAgentView: TextView = itemView.findViewById(R.id.tvUserAgent)

        fun bind(item: UserLicense) {
            userAgentView.text = item.userAgent
            // Clicks are consumed without any action
            itemView.setOnClickListener {
            }
        }
    }
}
