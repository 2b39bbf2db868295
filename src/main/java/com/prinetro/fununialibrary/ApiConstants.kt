package com.prinetro.fununialibrary

import java.net.URLDecoder
import java.net.URLEncoder

object ApiConstants {
    private const val IP_ADDRESS = "library-api.example" 
    const val BASE_URL = "https://$IP_ADDRESS/student_api"

    // PHP Files - Use Variable
    const val UPDATE_DB = "$BASE_URL/dictionary_get_updates.php"
    const val REGISTER_FCM = "$BASE_URL/register_fcm.php"
    const val SUBMIT_WORD = "$BASE_URL/submit_word.php"
    const val VERSION_CHECK = "$BASE_URL/alkafi_version_check.php"
    const val FETCH_PROFILE = "$BASE_URL/check_access.php"
    const val FETCH_MY_WORDS = "$BASE_URL/fetch_my_words.php"

    /**
     * Builds the public URL for a book path that may contain Bangla/space
     * characters. Absolute http(s) URLs are returned trimmed as they are.
     * Each path segment is URL-decoded once first so already-encoded segments
     * do not get double-encoded (e.g. "%20" becoming "%2520"), then the
     * decoded segment is re-encoded with spaces as "%20".
     */
    fun bookFileUrl(bookUrl: String): String {
        val trimmed = bookUrl.trim()
        if (trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true)) {
            return trimmed
        }
        val encoded = trimmed.trimStart('/').split('/').filter { it.isNotEmpty() }
            .joinToString("/") { raw ->
                val decoded = try { URLDecoder.decode(raw, "UTF-8") } catch (e: Exception) { raw }
                URLEncoder.encode(decoded, "UTF-8").replace("+", "%20")
            }
        return "https://$IP_ADDRESS/$encoded"
    }
    
    // Builds the image URL for a file under the API base, or "" when no file name is given
    fun getImageUrl(fileName: String?): String {
        return if (fileName.isNullOrEmpty()) "" else "$BASE_URL/$fileName"
    }

    fun getProfileUrl(studentId: String): String {
        return "$FETCH_PROFILE?student_id=$studentId"
    }
}
