/*
 * Shows the games held in GameListCache as a RecyclerView list under a toolbar whose up arrow
 * closes the screen. Tapping a row does nothing, and tapping its uninstall button hands that
 * game's package to the system uninstall prompt. start() is how other screens open it.
 */
package com.dranorex.gamebooster.ui.game_manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.manager.GameManagerAdapter
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache

class GameManagerActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_manager)

        toolbar = findViewById(R.id.tbGameManager)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.game_manager)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Lists the stored games; the uninstall button asks the system to remove the game.
        val adapter = GameManagerAdapter(this, object : GameManagerAdapter.Companion.OnGameActionListener {
            override fun onGameClick(game: Game) {}

            override fun onUninstallClick(game: Game) {
                // ACTION_DELETE with a package: URI makes the system show its own uninstall
                // confirmation for that package.
                startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + game.appPackage)))
            }
        })
        // The cache is read once here, so later changes to it appear only when the screen is
        // created again.
        adapter.setGames(GameListCache.instance.getList())
        val rcvGameManager = findViewById<RecyclerView>(R.id.rcvGameManager)
        rcvGameManager.layoutManager = LinearLayoutManager(this)
        rcvGameManager.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the up arrow enabled in onCreate. It finishes the screen, and the call
        // still goes on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * No new-task flag is added, so callers are expected to pass an Activity context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, GameManagerActivity::class.java))
        }
    }
}
