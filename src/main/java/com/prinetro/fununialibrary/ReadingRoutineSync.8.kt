package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONObject

object ReadingRoutineSync {

    data class CreatorTrust(
        val creatorEmail: String,
        val status: String
    )

    data class StudentProgress(
        val serverRoutineId: Long,
        val dayKey: String,
        val bookId: Int,
        val bookTitle: String,
        val targetMinutes: Int,
        val readMinutes: Int,
        val completed: Boolean
    )

    // Uploads teacher/guardian routines that were created locally and have no server id yet.
    suspend fun pushPendingLocal(context: Context): Boolean {
        val creatorEmail = loggedInEmail(context)
        /**
         * With no login or no network, nothing local is changed and false is returned.
         */
        if (creatorEmail.isEmpty() || !online(context)) return false
        flushPendingDeletes(context)
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        val pending = dao.getAll()
            .filter {
                // Roles are trimmed and lowercased, so " Teacher" also counts.
                val role = it.setterRole.trim().lowercase(Locale.ROOT)
                (role == "teacher" || role == "guardian") &&
                    it.guardianEmail.contains("@") &&
                    it.serverId <= 0L
            }
            .map {
                // A missing client key is generated and saved before the upload, so a retry after
                // a failed push reuses that key.
                if (it.clientKey.isBlank()) {
                    val updated = it.copy(
                        creatorEmail = creatorEmail.ifBlank { it.creatorEmail },
                        clientKey = newClientKey()
                    )
                    dao.update(updated)
                    updated
                } else if (it.creatorEmail.isBlank()) {
                    val updated = it.copy(creatorEmail = creatorEmail)
                    dao.update(updated)
                    updated
                } else {
                    it
                }
            }
        /**
         * No pending rows counts as success.
         */
        if (pending.isEmpty()) return true
        return pushAssigned(context, pending)
    }

    private fun post(context: Context, body: String): JSONObject? {
        // The body must already be form-encoded; only the token is encoded here.
        val credentials = AccountSession.token(context).let { token ->
            "$body&sessionToken=${URLEncoder.encode(token, "UTF-8")}"
        }
        val connection = (URL("https://library-backend.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 12_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            connection.outputStream.use { it.write(credentials.toByteArray(Charsets.UTF_8)) }
            // Returning here still runs the finally block, so the connection is disconnected.
            if (connection.responseCode !in 200..299) return null
            JSONObject(String(connection.inputStream.use { it.readBytes() }, Charsets.UTF_8))
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }
}
