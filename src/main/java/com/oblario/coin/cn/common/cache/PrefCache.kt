/*
 * Stores per-user values in preferences files, hashing both file names and keys with MD5 and
 * passing string values through JsonEncryptor. Every public call finds its file through
 * getPreferences, which appends the user token before hashing, so a new token selects a different
 * file. With isOverDay, a separate date entry records the server day of a write, and reads reset
 * or drop the value when that day is not today.
 */
package com.oblario.coin.cn.common.cache

import com.oblario.coin.cn.common.http.core.json.JsonEncryptor
import com.oblario.coin.cn.common.utils.ServerTimeUtils
import com.oblario.coin.cn.profile.UserManager
import com.selvivo.util.Preferences
import java.math.BigInteger
import java.security.MessageDigest

object PrefCache {

    /**
     * Keyed by file name plus token, so entries for earlier tokens stay in memory.
     */
    private val prefFiles = HashMap<String, Preferences>()
    private val hashedKeys = HashMap<String, String>()

    // One preferences file per user, named by the MD5 of the file name plus the user part.
    private fun getPreferences(fileName: String): Preferences =
        userScopedName(fileName).let { scopedName ->
            prefFiles.getOrPut(scopedName) {
                // Cached by the user-scoped name, so each token gets its own file for that name.
                Preferences.get(md5(scopedName))
            }
        }

    /**
     * BigInteger(1, …) treats the digest as positive and drops leading zero nibbles, and padStart
     * restores 32 hex digits; for example, a digest starting 0x0a prints 31 digits and gets one
     * leading '0'.
     */
    private fun md5(input: String): String =
        MessageDigest.getInstance("MD5")
            .digest(input.toByteArray())
            .let { BigInteger(1, it).toString(16).padStart(32, '0') }

    private fun userScopedName(fileName: String): String =
        fileName + UserManager.INSTANCE.getToken()

    private fun encodeValue(value: String): String =
        JsonEncryptor.encrypt(value) ?: ""

    private fun decodeValue(value: String): String =
        JsonEncryptor.decrypt(value) ?: ""

    private fun hashKey(key: String): String =
        hashedKeys.getOrPut(key) { md5(key) }

    /**
     * The prefix keeps the date entry apart from the value entry for the same key, and the result
     * is not cached in hashedKeys.
     */
    private fun dateKey(key: String): String =
        md5("KEY_DATE_PREFIX_$key")

    // True when the date stored for the key is today's date.
    private fun isDateChanged(fileName: String, key: String): Boolean {
        val date = ServerTimeUtils.getTodayString()
        val savedDate = getPreferences(fileName).getString(dateKey(key), "")
        val savedDateText = decodeValue(savedDate)
        return date == savedDateText
    }

    private fun saveDate(fileName: String, key: String) {
        val date = ServerTimeUtils.getTodayString()
        getPreferences(fileName).putString(dateKey(key), encodeValue(date))
    }

    fun getInt(fileName: String, key: String, defValue: Int, isOverDay: Boolean = false): Int {
        // On a stale or missing date the value is removed but no new date is saved, so defValue
        // keeps coming back until a write saves today's date.
        if (isOverDay && !isDateChanged(fileName, key)) {
            getPreferences(fileName).remove(hashKey(key))
            return defValue
        }

        return getPreferences(fileName).getInt(hashKey(key), defValue)
    }

    /**
     * Restarts at 1 and saves today's date on a new day; otherwise it increments the stored count.
     */
    fun getDailyCount(fileName: String, key: String, isOverDay: Boolean = false): Int {
        if (isOverDay && !isDateChanged(fileName, key)) {
            getPreferences(fileName).putInt(hashKey(key), 1)
            saveDate(fileName, key)
            return 1
        } else {
            return getPreferences(fileName).incrementInt(hashKey(key))
        }
    }

    fun putString(fileName: String, key: String, value: String, isOverDay: Boolean = false) {
        getPreferences(fileName).putString(hashKey(key), encodeValue(value))
        if (isOverDay) {
            saveDate(fileName, key)
        }
    }

    fun getString(fileName: String, key: String, defValue: String, isOverDay: Boolean = false): String {
        if (isOverDay && !isDateChanged(fileName, key)) {
            getPreferences(fileName).remove(hashKey(key))
            return defValue
        } else {
            // Stored strings are encrypted, so the read is decoded, and a failed decrypt yields an
            // empty string.
            return decodeValue(getPreferences(fileName).getString(hashKey(key), defValue))
        }
    }

}
