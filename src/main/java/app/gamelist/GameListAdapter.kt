/*
 * Feeds a RecyclerView from a list of Game entries, drawing each one as an icon-and-title row or,
 * for an entry whose appName is "add", as an "Add More" button. getItemViewType picks the row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder wires clicks to the
 * OnGameListListener given at construction. setGames, addGame and removeGame change the list and
 * then send the matching RecyclerView notification so rows redraw.
 */
package app.gamelist

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gamelist.GameListAdapter.Companion.AddMoreViewHolder
import app.gamelist.GameListAdapter.Companion.GameItemViewHolder
import app.gamelist.GameListAdapter.Companion.OnGameListListener
import com.bumptech.glide.Glide
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.Game

/**
 * GameListAdapter — shows games + an "Add More" button.
 */
class GameListAdapter(
    var context: Context,
    private var listener: OnGameListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // ── State ──────────────────────────────────────────────────────────────────

    private var games = ArrayList<Game>()

    companion object {

        // ── Callback interface ─────────────────────────────────────────────────

        interface OnGameListListener {
            /**
             * Called from row click listeners on the main thread; onGameClick receives the Game
             * bound to the tapped row at the time of the tap.
             */
            fun onGameClick(game: Game)
            fun onAddMoreClick()
        }

        // ── ViewHolders ────────────────────────────────────────────────────────

        class GameItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.ivGameIcon)
            val title: TextView = itemView.findViewById(R.id.tvGameTitle)

            fun bind(context: Context, game: Game, listener: OnGameListListener) {
                title.text = game.appName

                // The appIcon string is parsed as a URI, and Glide loads it scaled to 90 by 90
                // pixels into this row's ImageView.
                Glide.with(context)
                    .load(Uri.parse(game.appIcon))
                    .override(90)
                    .into(icon)

                // The click listener is set again on every bind, so a recycled holder always
                // reports the game it currently shows.
                itemView.setOnClickListener { listener.onGameClick(game) }
            }
        }

        class AddMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val addMoreButton: TextView = itemView.findViewById(R.id.btnAddMore)
        }
    }

    // ── Adapter overrides ──────────────────────────────────────────────────────

    override fun getItemCount(): Int = games.size

    // An entry named "add" is shown as the "Add More" button
    override fun getItemViewType(position: Int): Int =
        if (games[position].appName == "add") 0 else 1

    /**
     * A viewType of 0 is what getItemViewType returns for an entry named "add"; every other value
     * gets a normal game row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_add_more, parent, false)
            AddMoreViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_game, parent, false)
            GameItemViewHolder(view)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GameItemViewHolder -> {
                val game = games[position]
                holder.bind(context, game, listener)
            }
            is AddMoreViewHolder -> {
                // The "add" entry's own fields are never read here; tapping the button only calls
                // onAddMoreClick.
                holder.addMoreButton.setOnClickListener {
                    listener.onAddMoreClick()
                }
            }
        }
    }

    // ── Public API ─────────────────────────────────────────────────────────────

    fun setGames(games: ArrayList<Game>) {
        // The caller's list is stored as is, not copied, so later addGame and removeGame calls
        // also change that same list.
        this.games = games
        // Redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun addGame(game: Game) {
        games.add(game)
        // After the add, itemCount - 1 is the new last index: with 3 games before, the insert is
        // reported at position 3.
        notifyItemInserted(itemCount - 1)
    }

    fun containsPackage(pk: String): Boolean =
        games.any { it.appPackage == pk }

    /**
     * Matches by appPackage rather than by object identity and removes only the first match; break
     * stops the loop before the shifted indices are read. If nothing matches, the list is
     * unchanged and no notification is sent.
     */
    fun removeGame(game: Game) {
        for (i in games.indices) {
            if (games[i].appPackage == game.appPackage) {
                games.removeAt(i)
                notifyItemRemoved(i)
                break
            }
        }
    }
}
