/*
 * Stores values in the app's default shared preferences: single strings under a key, and lists of
 * ContactModel under a preference id. Lists are encoded twice. Each contact first becomes its own
 * JSON string, then the list of those strings becomes one JSON array, and getArrayList undoes both
 * steps in reverse order. Keys and list ids share one preference file, so they must not collide.
 */
package com.talveza.apps.notificationforwhatsappp

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SharedPreferencesHelper {
    object SharedPreferencesHelperMethods
    {

        // apply() writes to disk in the background, but the in-memory value is updated at once, so
        // a read right after sees it.
        fun AddValue(context: Context, key: String, value: String) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putString(key, value)
            editor.apply()
        }

        // A missing key yields an empty string rather than null.
        fun GetValue(context: Context, key: String): String {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val value = preferences.getString(key, "")
            return value!!
        }

        // Replaces the whole stored list under prefId, so an empty list stores an empty JSON
        // array.
        fun saveArrayList(list: List<ContactModel>, context: Context, prefId: String) {
            val contactJsons = ArrayList<String>()
            for (contact in list) {
                val gson = Gson()
                val json = gson.toJson(contact)
                contactJsons.add(json)
            }
            saveArray(contactJsons, context = context, prefId = prefId)
        }

        fun getArrayList(context: Context, prefId: String): List<ContactModel> {
            val returnList = ArrayList<ContactModel>()
            val arrayList = getArray(context, prefId)

            for (s in arrayList) {
                val currentContact = Gson().fromJson<ContactModel>(s,  object: TypeToken<ContactModel>(){}.type)
                returnList.add(currentContact)
            }
            return returnList
        }

        private fun saveArray(array: List<String>, context: Context, prefId: String) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putString(prefId, Gson().toJson(array))
            editor.apply()
        }

        private fun getArray(context: Context, prefId: String): ArrayList<String> {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            var gson = Gson()
            val json = preferences.getString(prefId, null)
            val type = object :
                TypeToken<ArrayList<String>>() {}.type
            // A list that was never saved reads back as empty rather than null.
            return if (json == null) ArrayList() else gson.fromJson(json, type)
        }
    }



    }
