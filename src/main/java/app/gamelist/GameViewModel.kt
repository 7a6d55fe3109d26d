package app.gamelist

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.lifecycle.LiveData
import app.call.monitor.AppUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * GameViewModel — owns all Game-related Rx pipelines.
 */
class GameViewModel(appContext: Application) : AndroidViewModel(appContext) {

    // ── LiveData ───────────────────────────────────────────────────────────────

    private val gameList   = MutableLiveData<List<Game>>()
    private val filteredGames = MutableLiveData<List<Game>>()
    private val searchResult  = MutableLiveData<String>()

    private val disposables = CompositeDisposable()

    fun getGameList():      LiveData<List<Game>> = gameList
    fun getFilteredGames(): LiveData<List<Game>> = filteredGames
    fun getSearchResult():  LiveData<String>     = searchResult

    /** Dispose all Rx subscriptions. */
    fun clear() {
        disposables.dispose()
    }

    // ── 1. Installed apps ──────────────────────────────────────────────────────

    /**
     * Loads the apps on the device and publishes the result to [gameList].
     */
    fun loadInstalledGames() {
        // On failure the stack trace is printed and gameList keeps its previous value.
        disposables.add(
            Flowable.defer { Flowable.just(AppUtils.getGames(getApplication(), ApplicationInfo.FLAG_INSTALLED)) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list -> gameList.setValue(list) },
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

        disposables.add(
            Flowable.defer { Flowable.just(AppUtils.getGames(getApplication(), category)).subscribeOn(Schedulers.computation()) }
                .cache()
                .subscribeOn(Schedulers.computation())
                // 1. Separate already-known games from unknown ones
                .map { games ->
                    listGameFirst = games

                    // Each queued lookup emits "response!package". For example,
                    // "GAME_X!com.example.a" is split on '!' in step 2.
                    val checkedGames = ArrayList<Flowable<String>>()
                    val cache        = GameListCache.instance
                    val notGame      = cache.getListNotGame()
                    // These are snapshots of the cache taken once, before the loop.
                    val knownPks     = cache.getList().map { it.appPackage }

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
                                Flowable.defer { Flowable.just(AppUtils.getApi(game.appPackage)) }
                                    .map { category -> "$category!${game.appPackage}" }
                            )
                        }
                    }
                    // This may be empty when every app was known, excluded or flagged.
                    checkedGames
                }
                // 2. Wait for all API calls and merge their results into the known-game list;
                //    fall back to the cache if none were needed
                .flatMap { checkedGames ->
                    if (checkedGames.isNotEmpty()) {
                        // Results arrive untyped, hence the String cast below. This branch is only
                        // taken with at least one queued lookup.
                        Flowable.zip(checkedGames) { results ->
                            val gamesList = GameListCache.instance.getList()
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
                            GameListCache.instance.saveListNotGame(notGame)
                            gamesList
                        }
                    } else {
                        // With nothing queued, the cached list is passed straight to step 3.
                        Flowable.just(GameListCache.instance.getList())
                    }
                }
                // 3. Keep only installed games, deduplicate by name+pk
                .map { games ->
                    games
                        .filter { AppUtils.isInstalledApp(it.appPackage, getApplication()) }
                        .distinctBy { Pair(it.appName, it.appPackage) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list -> filteredGames.setValue(list) },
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
        disposables.add(
            Flowable.defer { Flowable.just(AppUtils.searchPackage(pk)).subscribeOn(Schedulers.computation()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { version -> searchResult.setValue(version) },
                    { e -> e.printStackTrace() }
                )
        )
    }
}
