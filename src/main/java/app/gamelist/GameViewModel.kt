package app.gamelist

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import app.call.monitor.AppUtils
import c.s.b_2
import c.s.u
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache
import g.a.e_2
import g.a.o.a

/**
 * GameViewModel — owns all Game-related Rx pipelines.
 */
class GameViewModel(appContext: Application) : b_2(appContext) {

    // ── LiveData ───────────────────────────────────────────────────────────────

    private val gameList   = u<List<Game>>()
    private val filteredGames = u<List<Game>>()
    private val searchResult  = u<String>()

    private val disposables = a()

    fun getGameList():      LiveData<List<Game>> = gameList
    fun getFilteredGames(): LiveData<List<Game>> = filteredGames
    fun getSearchResult():  LiveData<String>     = searchResult

    /** Dispose all Rx subscriptions. */
    fun clear() {
        disposables.b()
    }

    // ── 1. Installed apps ──────────────────────────────────────────────────────

    /**
     * Loads the apps on the device and publishes the result to [gameList].
     */
    fun loadInstalledGames() {
        // The number passed to getGames is left as is. On failure the stack trace is printed and
        // gameList keeps its previous value.
        disposables.c(
            e_2.c { e_2.l(AppUtils.getGames(f(), 8388608)) }
                .u(g.a.t.a.a())
                .n(g.a.n.b.a.a())
                .r(
                    { list -> gameList.k(list) },
                    { e -> e.printStackTrace() }
                )
        )
    }

    // ── 2. Category filter ─────────────────────────────────────────────────────

    /**
     * Loads the apps for [category], sorts out which are games, keeps only
     * those installed on this device, and publishes to [filteredGames].
     */
    fun loadCategory(category: Int) {
        // listGameFirst keeps the loaded apps for the later Rx steps of one pipeline run.
        var listGameFirst = ArrayList<Game>()

        disposables.c(
            e_2.c { e_2.l(AppUtils.getGames(f(), category)).u(g.a.t.a.a()) }
                .d()
                .u(g.a.t.a.a())
                // 1. Separate already-known games from unknown ones
                .m { games ->
                    listGameFirst = games

                    // Each queued lookup emits "response!package". For example,
                    // "GAME_X!com.example.a" is split on '!' in step 2.
                    val checkedGames = ArrayList<e_2<String>>()
                    val cache        = GameListCache.getInstance()
                    val notGame      = cache.listNotGame
                    // These are snapshots of the cache taken once, before the loop.
                    val knownPks     = cache.list.map { it.appPackage }

                    // The branches are checked in order, and each app takes exactly one: known,
                    // not-game, flagged, or queued for a lookup.
                    games.forEach { game ->
                        when {
                            // Already in our game list — skip API call entirely
                            knownPks.contains(game.appPackage) -> { /* skip */ }
                            // Already classified as "not a game" — skip
                            notGame.contains(game.appPackage)  -> { /* skip */ }
                            // Already flagged as a game — save directly
                            game.flagGame -> cache.insertGame(game)
                            // Unknown — ask the API
                            else -> checkedGames.add(
                                e_2.c { e_2.l(AppUtils.getApi(game.appPackage)) }
                                    .m { json -> "$json!${game.appPackage}" }
                            )
                        }
                    }
                    // This may be empty when every app was known, excluded or flagged.
                    checkedGames
                }
                // 2. Wait for all API calls and merge their results into the known-game list;
                //    fall back to the cache if none were needed
                .g { checkedGames ->
                    if (checkedGames.isNotEmpty()) {
                        // Results arrive untyped, hence the String cast below. This branch is only
                        // taken with at least one queued lookup.
                        e_2.w(checkedGames) { results ->
                            val gamesList = GameListCache.getInstance().list
                            // This holds only the packages rejected in this run. It is separate
                            // from cache.listNotGame read in step 1.
                            val notGame   = ArrayList<String>()

                            for (raw in results) {
                                // With "GAME_X!com.example.a", pk is "com.example.a" and checked
                                // is "GAME_X".
                                val pk      = (raw as String).split("!")[1]
                                val checked = raw.split("!")[0]

                                // Finds the loaded Game for this package, since the response
                                // carries only its name.
                                for (game in listGameFirst) {
                                    if (game.appPackage != pk) continue
                                    Log.e("pk", pk)

                                    // API confirmed it's a game
                                    if (checked.startsWith("GAME_")) {
                                        gamesList.add(game)
                                        break
                                    }
                                    // Not a game — remember so we don't ask again; errors are skipped
                                    if (!checked.startsWith("error")) {
                                        Log.e("add", checked)
                                        notGame.add(pk)
                                    }
                                }
                            }

                            // This is called even when no package was rejected in this run.
                            GameListCache.getInstance().saveListNotGame(notGame)
                            gamesList
                        }
                    } else {
                        // With nothing queued, the cached list is passed straight to step 3.
                        e_2.l(GameListCache.getInstance().list)
                    }
                }
                // 3. Keep only installed games, deduplicate by name+pk
                .m { games ->
                    games
                        .filter { AppUtils.isInstalledApp(it.appPackage, f()) }
                        .distinctBy { Pair(it.appName, it.appPackage) }
                }
                .n(g.a.n.b.a.a())
                .r(
                    { list -> filteredGames.k(list) },
                    { e -> e.printStackTrace() }
                )
        )
    }

    // ── 3. Single package search ───────────────────────────────────────────────

    /**
     * Looks up a single package name and publishes the result string via [searchResult].
     */
    fun search(pk: String) {
        // On failure the stack trace is printed and searchResult is left unchanged.
        disposables.c(
            e_2.c { e_2.l(AppUtils.searchPackage(pk)).u(g.a.t.a.a()) }
                .u(g.a.t.a.b())
                .n(g.a.n.b.a.a())
                .r(
                    { json -> searchResult.k(json) },
                    { e -> e.printStackTrace() }
                )
        )
    }
}
