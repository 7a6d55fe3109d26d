/*
 * Persists a list of Game entries and a list of strings as JSON in the default SharedPreferences,
 * under the keys list_game_more and list_not_game. Callers reach one shared instance through
 * instance, and mContext must be set first because every method looks up preferences through it.
 * Each change reads the stored JSON, edits the decoded list in memory and writes the whole list
 * back with apply(). Every method except the String overload of saveListNotGame catches
 * exceptions, so failures become empty lists or silent no-ops.
 */
package com.dranorex.gamebooster.data

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class GameListCache {
    companion object {
        /**
         * Created once with the class, so every caller shares the same mContext.
         */
        private val mInstance = GameListCache()
        val instance: GameListCache
            get() = mInstance
    }

    /**
     * Set this before any other call.
     */
    var mContext: Context? = null
    /**
     * Returns an empty list when the key is absent or the stored JSON fails to decode.
     */
    fun getList(): ArrayList<Game> {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val listJsonStr = prefs.getString("list_game_more", null)
            if (listJsonStr != null) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Game objects instead of untyped maps.
                val typeToken = object : TypeToken<ArrayList<Game>>() {}.type
                return Gson().fromJson(listJsonStr, typeToken)
            }
        } catch (e: Exception) {
        }
        return ArrayList()
    }

    fun getListNotGame(): ArrayList<String> {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            // The "[]" default makes an absent key decode to an empty list rather than needing a
            // null check.
            val listJsonStr = prefs.getString("list_not_game", "[]")
            val typeToken = object : TypeToken<ArrayList<String>>() {}.type
            return Gson().fromJson(listJsonStr, typeToken)
        } catch (e: Exception) {
            return ArrayList()
        }
    }

    /**
     * Stores "[]" instead of removing the key, so getList afterwards decodes an empty list.
     */
    fun clear() {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val editor = prefs.edit()
            editor.putString("list_game_more", "[]")
            editor.apply()
        } catch (e: Exception) {
        }
    }

    fun replaceListGame(listGame: ArrayList<Game>) {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val editor = prefs.edit()
            editor.putString("list_game_more", Gson().toJson(listGame))
            editor.apply()
        } catch (e: Exception) {

        }
    }

    /**
     * Deduplicates by appPackage only: with [a, b] stored, inserting a again writes nothing, even
     * if its other fields differ, while inserting c stores [a, b, c].
     */
    fun insertGame(game: Game) {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val listJsonStr = prefs.getString("list_game_more", "[]")
            var isExist = false
            val typeToken = object : TypeToken<ArrayList<Game>>() {}.type
            val listCaches = Gson().fromJson(listJsonStr, typeToken) as ArrayList<Game>
            for (obj in listCaches) {
                if (obj.appPackage == game.appPackage) {
                    isExist = true
                    break
                }
            }
            if (!isExist) {
                val editor = prefs.edit()
                listCaches.add(game)
                editor.putString("list_game_more", Gson().toJson(listCaches))
                editor.apply()
            }
        } catch (e: Exception) {
        }
    }

    fun removeGame(game: Game) {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val listJsonStr = prefs.getString("list_game_more", "[]")
            var isExist = false
            // Counts positions until the first match, so only that entry is removed: with [a, b,
            // c] stored, removing b stops at index 1.
            var index = 0
            val typeToken = object : TypeToken<ArrayList<Game>>() {}.type
            val listCaches = Gson().fromJson(listJsonStr, typeToken) as ArrayList<Game>
            for (obj in listCaches) {
                if (obj.appPackage == game.appPackage) {
                    isExist = true
                    break
                }
                index++
            }
            if (isExist) {
                listCaches.removeAt(index)
                val editor = prefs.edit()
                editor.putString("list_game_more", Gson().toJson(listCaches))
                editor.apply()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Appends to the stored list without deduplicating: with ["x"] stored, saving ["x", "y"]
     * stores ["x", "x", "y"]. Both branches produce the stored entries followed by the new ones.
     */
    fun saveListNotGame(listNotGame: ArrayList<String>) {
        try {
            val listCaches = ArrayList<String>()
            if (getListNotGame().size > 0) {
                listCaches.addAll(getListNotGame())
                listCaches.addAll(listNotGame)
            } else {
                listCaches.addAll(listNotGame)
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val editor = prefs.edit()
            editor.putString("list_not_game", Gson().toJson(listCaches))
            editor.apply()
        } catch (e: Exception) {

        }

    }

    /**
     * Overwrites the whole list with the raw string, unchecked; if it is not a JSON string array,
     * getListNotGame later falls back to an empty list.
     */
    fun saveListNotGame(listNotGame: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = prefs.edit()
        editor.putString("list_not_game", listNotGame)
        editor.apply()
    }

}
