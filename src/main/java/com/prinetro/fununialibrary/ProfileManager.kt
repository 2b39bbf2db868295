/*
 * Persists a user's profile, viewer mode, access roles and role labels in one private
 * SharedPreferences file named user_profile. Reads fall back to empty strings, false or "public"
 * when a key is missing. Most writes use commit, but the viewer choice uses apply. Roles pass
 * through orderedAccessRoles on both save and read, and role labels are stored as one JSON object
 * string.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONObject

class ProfileManager(context: Context) {
    private val prefs = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
    fun saveProfile(id: String, name: String, imageUrl: String) {
        prefs.edit()
            .putString("student_id", id)
            .putString("name", name)
            .putString("image", imageUrl)
            .commit()
    }
    fun getProfile(): Triple<String?, String?, String?> =
        Triple(
            prefs.getString("student_id", ""),
            prefs.getString("name", ""),
            prefs.getString("image", "")
        )
    fun saveViewer(viewer: String) {
        // Any value other than exactly "student" is stored as "public"; for example "Student"
        // becomes "public".
        prefs.edit().putString("viewer", if (viewer == "student") "student" else "public").apply()
    }
    fun getViewer(): String =
        if (prefs.getString("viewer", "public") == "student") "student" else "public"
    fun saveRoles(roles: Collection<String>) {
        // Roles go through orderedAccessRoles before being joined with commas, and getRolesOrdered
        // splits on that same separator.
        prefs.edit()
            .putString("access_roles", orderedAccessRoles(roles).joinToString(","))
            .commit()
    }
    /** The stored roles, as a comma-separated list, in precedence order. */
    fun getRolesOrdered(): List<String> =
        orderedAccessRoles((prefs.getString("access_roles", "") ?: "").split(','))
    fun getRoles(): Set<String> = getRolesOrdered().toSet()

    // Display labels per role key, stored as a JSON object.
    fun saveRoleLabels(labels: Map<String, String>) {
        val obj = JSONObject()
        labels.forEach { (k, v) ->
            val key = k.trim().lowercase()
            val label = v.trim()
            if (accessKeyOk(key) && label.isNotEmpty()) obj.put(key, label)
        }
        prefs.edit().putString("access_role_labels", obj.toString()).commit()
    }

    fun getRoleLabels(): Map<String, String> {
        val raw = prefs.getString("access_role_labels", "") ?: ""
        if (raw.isBlank()) return emptyMap()
        return try {
            val obj = JSONObject(raw)
            buildMap {
                obj.keys().forEach { k ->
                    val key = k.trim().lowercase()
                    val v = obj.optString(key).trim()
                    if (accessKeyOk(key) && v.isNotEmpty()) put(key, v)
                }
            }
        } catch (_: Exception) {
            // Any exception, such as from malformed JSON, yields an empty map.
            emptyMap()
        }
    }
    fun saveName(name: String) {
        prefs.edit().putString("name", name).commit()
    }
    /**
     * Missing keys read as empty strings, and locationOn reads as false.
     */
    fun getDetails(): ProfileDetails =
        ProfileDetails(
            prefs.getString("gender", "") ?: "",
            prefs.getString("religion", "") ?: "",
            prefs.getString("shakha", "") ?: "",
            prefs.getString("mazhab", "") ?: "",
            prefs.getString("dhara", "") ?: "",
            prefs.getString("address", "") ?: "",
            prefs.getString("mobile", "") ?: "",
            prefs.getString("birth", "") ?: "",
            prefs.getBoolean("location_on", false)
        )
    fun saveDetails(details: ProfileDetails) {
        prefs.edit()
            .putString("gender", details.gender)
            .putString("religion", details.religion)
            .putString("shakha", details.shakha)
            .putString("mazhab", details.mazhab)
            .putString("dhara", details.dhara)
            .putString("address", details.address)
            .putString("mobile", details.mobile)
            .putString("birth", details.birth)
            .putBoolean("location_on", details.locationOn)
            .commit()
    }
    fun clear() {
        // Wipes everything except the viewer choice.
        val viewer = getViewer()
        // The viewer is read before clearing because clear removes it too, and reading it
        // afterwards would always give "public".
        prefs.edit().clear().commit()
        saveViewer(viewer)
    }
    /**
     * Unlike clear, this also removes the viewer, so getViewer returns "public" afterwards.
     */
    fun wipe() { prefs.edit().clear().commit() }
}
