/*
 * Stores one GameConfig per package as JSON in the default SharedPreferences, using the package
 * name itself as the key. The shared instance from getInstance needs mContext set before use, and
 * no method here catches exceptions.
 */
package com.dranorex.gamebooster.data

import android.content.Context
import android.preference.PreferenceManager

import com.dranorex.gamebooster.data.model.GameConfig

import com.google.gson.Gson

class ListConfigCache {
    companion object {
        private val mInstance = ListConfigCache()
        fun getInstance(): ListConfigCache {
            return mInstance
        }
    }

    var mContext: Context? = null

    /**
     * Returns null when nothing is stored for this package.
     */
    fun getGameConfig(packageGame: String): GameConfig? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val configJson = prefs.getString(packageGame, null)
        if (configJson != null) {
            return Gson().fromJson(configJson, GameConfig::class.java)
        }
        return null
    }

    /**
     * A null package name is ignored and nothing is written.
     */
    fun addGameConfig(packageGame: String?, gameConfig: GameConfig) {
        if (packageGame != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            val editor = prefs.edit()
            editor.putString(packageGame, Gson().toJson(gameConfig))
            editor.apply()
        }
    }

    fun clear(packageGame: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = prefs.edit()
        // A null value makes the editor remove the key, so getGameConfig returns null afterwards.
        editor.putString(packageGame, null)
        editor.apply()
    }
}
