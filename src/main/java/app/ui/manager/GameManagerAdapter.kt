/*
 * Shows a list of Game entries as rows with an icon, a title, size text and an uninstall button,
 * and sends row taps and uninstall taps to an OnGameActionListener. Each holder finds its four
 * views once when it is created, and onBindViewHolder fills them from the game at that position.
 * setGames swaps in a new list and redraws all rows; single rows are never added or removed.
 */
package app.ui.manager

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.manager.GameManagerAdapter.Companion.GameViewHolder
import app.ui.manager.GameManagerAdapter.Companion.OnGameActionListener
import com.bumptech.glide.Glide
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.Game

class GameManagerAdapter(var context: Context, var listener: OnGameActionListener) : RecyclerView.Adapter<GameViewHolder>() {

    private var games: List<Game> = ArrayList<Game>()

    companion object {
        class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView
            val title: TextView
            val size: TextView
            val uninstallButton: TextView

            /**
             * The views are looked up once per holder here and reused each time the holder is
             * bound again.
             */
            init {
                icon = itemView.findViewById(R.id.ivGameIcon)
                title = itemView.findViewById(R.id.tvGameTitle)
                size = itemView.findViewById(R.id.tvGameSize)
                uninstallButton = itemView.findViewById(R.id.btnUninstall)
            }

            fun bind(context: Context, game: Game, listener: OnGameActionListener) {
                title.setText(game.appName)
                size.setText(game.size)

                // The appIcon string is parsed as a URI, and Glide loads it scaled to 90 by 90
                // pixels.
                Glide.with(context).load(Uri.parse(game.appIcon)).override(90).into(icon)

                // Both listeners are set again on every bind, so a recycled row reports the game
                // it now shows.
                itemView.setOnClickListener { listener.onGameClick(game) }
                uninstallButton.setOnClickListener { listener.onUninstallClick(game) }
            }
        }

        interface OnGameActionListener {
            fun onGameClick(game: Game)
            fun onUninstallClick(game: Game)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_game_manager, parent, false)
        return GameViewHolder(v)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game: Game = games[position]
        holder.bind(context, game, listener)
    }

    override fun getItemCount(): Int {
        return games.size
    }

    fun setGames(games: List<Game>) {
        this.games = games
        notifyDataSetChanged()
    }
}
