/*
 * Keeps a map from phone number to display name in private SharedPreferences, stored as one JSON
 * string under a single key. Each operation reads and parses the whole map, changes it, then
 * writes all of it back. LinkedHashMap keeps entries in insertion order across saves.
 */
package com.smart.one_ka_partner_app.pref

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.LinkedHashMap

class SukiListManager(context: Context) {

    var context: Context
    private var pref: SharedPreferences
    private val editor: SharedPreferences.Editor
    private val sukiListKey: String = "SukiList.SUKI_LIST_KEY"

    init {
        this.context = context
        pref = context.getSharedPreferences("com.smart.one_ka_partner_app.SUKI_PREF", Context.MODE_PRIVATE)
        editor = pref!!.edit()
    }

    @SuppressLint("CommitPrefEdits")
    fun saveSukiMap(map: LinkedHashMap<String, String>): Boolean {
        try {
            val editor = pref.edit()
            val sukiMap = MapWrapper()
            sukiMap.sukiMap = map
            // Only map is serialised; the MapWrapper filled above never reaches storage.
            val json: String = Gson().toJson(map)
            editor.putString(sukiListKey, json)
            editor.apply()
            return true
        } catch (e: Exception) {
        }
        return false
    }

    private fun createMap(name: String, number: String): LinkedHashMap<String, String> {
        val contact = LinkedHashMap<String, String>()
        contact[number] = name
        return contact
    }

    // Map of number to name, stored as JSON
    fun getSukiMap(): LinkedHashMap<String, String>? {
        // A missing or cleared entry gives an empty string, for which Gson's fromJson returns
        // null. Callers therefore treat null as an empty map.
        val json = pref.getString(sukiListKey, "")
        val type = object : TypeToken<LinkedHashMap<String?, String?>?>() {}.type
        return Gson().fromJson(json, type)
    }

    fun addToSukiMap(name: String, number: String): Boolean {
        val map = getSukiMap()
        return if (map != null) {
            // Adding a number that already exists overwrites its name and keeps its position.
            map[number] = name
            saveSukiMap(map)
        } else {
            saveSukiMap(createMap(name, number))
        }
    }

    fun getSukiName(key: String): String {
        getSukiMap()?.let {
            return it[key] ?: ""
        }
        return ""
    }

    /**
     * Returns true whenever a map is stored, even if the key was not in it. It returns false only
     * when nothing is stored.
     */
    fun removeSuki(key: String): Boolean {
        getSukiMap()?.let {
            if (it[key] != null) {
                it.remove(key)
                saveSukiMap(it)
            }
            return true
        }
        return false
    }

    /**
     * For example, key "0917" and value "Ana" removes the entry and adds it again, so it moves to
     * the end of the map. With no stored map it returns false and adds nothing.
     */
    fun updateSuki(key: String, value: String): Boolean {
        return if (removeSuki(key)) {
            addToSukiMap(value, key)
        } else false
    }

    fun getSukiNumber(value: String): String {
        val contactList: Map<String, String> = getSukiMap() ?: hashMapOf()
        // Several numbers may share a name; the first one in map order is returned, and no match
        // gives "".
        val filteredMap = contactList.filterValues { it == value }
        return filteredMap.keys.firstOrNull() ?: ""
    }

    fun clearData() {
        editor.putString(sukiListKey, "")
        editor.apply()
    }

    inner class MapWrapper {
        var sukiMap = LinkedHashMap<String, String>()
    }
}
