/*
 * Caches a list of Transsaction records as JSON under list_trans_cache in the default
 * SharedPreferences, with orderId as the identity for insert and remove. It also reads and writes
 * the list_not_game key that GameListCache uses, so both singletons share that one list. Every
 * change decodes the whole stored list, edits it and writes it back with apply(). The shared
 * instance needs mContext set before any call.
 */
package com.dranorex.gamebooster.data

import android.content.Context
import android.preference.PreferenceManager

import com.dranorex.gamebooster.data.model.Transsaction

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * Unlike GameListCache, only getListNotGame catches exceptions; elsewhere a missing mContext or bad
 * stored JSON reaches the caller.
 */
class TransListCache {
    companion object {
        private val mInstance = TransListCache()
        val instance: TransListCache
            get() = mInstance
    }

    var mContext: Context? = null
    /**
     * Returns an empty list only when the key is absent.
     */
    fun getList(): ArrayList<Transsaction> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val listJsonStr = prefs.getString("list_trans_cache", null)
        if (listJsonStr != null) {
            // The TypeToken keeps the element type, so Gson builds Transsaction objects instead of
            // maps.
            val typeToken = object : TypeToken<ArrayList<Transsaction>>() {}.type
            return Gson().fromJson(listJsonStr, typeToken)
        }
        return ArrayList()
    }

    fun getListNotGame(): ArrayList<String> {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
            // The "[]" default turns an absent key into an empty list.
            val listJsonStr = prefs.getString("list_not_game", "[]")
            val typeToken = object : TypeToken<ArrayList<String>>() {}.type
            return Gson().fromJson(listJsonStr, typeToken)
        } catch (e: Exception) {
            return ArrayList()
        }
    }

    /**
     * Writes "[]" rather than removing the key, so getList then returns an empty list.
     */
    fun clear() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = prefs.edit()
        editor.putString("list_trans_cache", "[]")
        editor.apply()
    }

    /**
     * Overwrites the stored list wholesale; nothing is merged with what was there.
     */
    fun replaceList(transactions: ArrayList<Transsaction>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = prefs.edit()
        editor.putString("list_trans_cache", Gson().toJson(transactions))
        editor.apply()
    }

    /**
     * Adds only when no stored record has the same orderId: with orders 1 and 2 stored, inserting
     * order 2 writes nothing, while order 3 is appended.
     */
    fun insertTransaction(transaction: Transsaction) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val listJsonStr = prefs.getString("list_trans_cache", "[]")
        var isExist = false
        val typeToken = object : TypeToken<ArrayList<Transsaction>>() {}.type
        val listCaches = Gson().fromJson(listJsonStr, typeToken) as ArrayList<Transsaction>
        for (obj in listCaches) {
            if (obj.orderId == transaction.orderId) {
                isExist = true
                break
            }
        }
        if (!isExist) {
            val editor = prefs.edit()
            listCaches.add(transaction)
            editor.putString("list_trans_cache", Gson().toJson(listCaches))
            editor.apply()
        }
    }

    fun removeTransaction(transaction: Transsaction) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val listJsonStr = prefs.getString("list_trans_cache", "[]")
        var isExist = false
        // Tracks the position of the first orderId match; only that one record is removed.
        var index = 0
        val typeToken = object : TypeToken<ArrayList<Transsaction>>() {}.type
        val listCaches = Gson().fromJson(listJsonStr, typeToken) as ArrayList<Transsaction>
        for (obj in listCaches) {
            if (obj.orderId == transaction.orderId) {
                isExist = true
                break
            }
            index++
        }
        if (isExist) {
            listCaches.removeAt(index)
            val editor = prefs.edit()
            editor.putString("list_trans_cache", Gson().toJson(listCaches))
            editor.apply()
        }
    }

    /**
     * Appends to the shared list_not_game entries without deduplicating; with ["x"] stored, saving
     * ["x"] stores ["x", "x"].
     */
    fun saveListNotGame(listNotGame: ArrayList<String>) {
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
    }

    /**
     * Replaces the shared list with the raw string as given, unchecked.
     */
    fun saveListNotGame(listNotGame: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = prefs.edit()
        editor.putString("list_not_game", listNotGame)
        editor.apply()
    }
}
