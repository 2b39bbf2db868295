/*
 * Keeps this device's FCM topic subscriptions and server registration in step with the user's
 * roles, and turns incoming pushes into tappable notifications. sync creates the channel, fetches
 * the FCM token, builds a lowercased set of role names, rewrites topic subscriptions against the
 * set last stored in shared preferences, then posts the token with device, email, viewer and roles
 * to a server endpoint. showFromRemote builds a high-priority notification that opens MainActivity
 * with extras describing where to go, optionally downloading a large picture first. FCM and
 * network failures are caught and logged or ignored rather than thrown.
 */
package com.prinetro.fununialibrary

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 🔔 অ্যাডমিন থেকে পাঠানো FCM নোটিফিকেশন।
 *
 *  [sync] → টপিক সাবস্ক্রাইব (aud_<role>) + সার্ভারে টোকেন রেজিস্টার
 */
object LibraryPush {
    private const val TAG = "LibraryPush"
    /**
     * Used both when creating the channel and for every notification built in showFromRemote.
     */
    const val CHANNEL_ID = "library_announce"
    private const val PREFS = "library_push_prefs"
    /**
     * Holds the topic names this device last subscribed to, so the next sync knows which ones to
     * unsubscribe.
     */
    private const val KEY_TOPICS = "topics"

    /**
     * Keys for extras put on the MainActivity intent in showFromRemote; the book and page keys are
     * only present when their values are positive.
     */
    const val EXTRA_TYPE = "push_type"
    const val EXTRA_BOOK_ID = "push_book_id"
    const val EXTRA_PAGE = "push_page"
    const val EXTRA_URL = "push_url"
    const val EXTRA_TITLE = "push_title"

    fun ensureChannel(context: Context) {
        // Returns quietly when no manager is available. Creating a channel whose ID already exists
        // makes no duplicate, so this is called before every sync and every notification.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "লাইব্রেরি ঘোষণা",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "অ্যাডমিন প্যানেল থেকে পাঠানো নোটিফিকেশন"
        }
        manager.createNotificationChannel(channel)
    }

    /** বিষয় অনুযায়ী টপিক + সার্ভার ডিভাইস তালিকা */
    suspend fun sync(context: Context) {
        ensureChannel(context)
        // A failure here is ignored; subscribeTopics also adds aud_all to every new set.
        runCatching {
            FirebaseMessaging.getInstance().subscribeToTopic("aud_all").await()
        }
        val token = runCatching {
            FirebaseMessaging.getInstance().token.await()
        }.getOrNull().orEmpty()
        // Without a token neither topics nor the server are updated, and the stored topic set
        // stays as it was.
        if (token.isBlank()) {
            Log.w(TAG, "FCM token empty — google-services.json Firebase প্রজেক্ট সেট করুন")
            return
        }
        val viewer = viewerOf(context)
        // Roles are trimmed and lowercased before use, so " Teacher " and "teacher" become one
        // entry "teacher", and blank roles are dropped.
        val topics = buildSet {
            add(viewer)
            add("public")
            addAll(LibraryAccess.roles.map { it.trim().lowercase() }.filter { it.isNotEmpty() })
            addAll(
                ProfileManager(context).getRoles().map { it.trim().lowercase() }.filter { it.isNotEmpty() }
            )
        }
        subscribeTopics(context, topics)
        registerOnServer(context, token, viewer, topics)
    }

    @JvmStatic
    fun syncBlocking(context: Context) {
        // Blocks the calling thread until sync finishes and discards any exception, so the caller
        // learns nothing about the outcome; sync does network work, so this belongs off the main
        // thread.
        runBlocking { runCatching { sync(context) } }
    }

    private suspend fun subscribeTopics(context: Context, roles: Set<String>) {
        val fcm = FirebaseMessaging.getInstance()
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // First run defaults to aud_all. Worked example for the mapping below: role "class 9"
        // becomes "aud_class9"; a role with no letters, digits or '_' gives "aud_" (length 4) and
        // is dropped, as is any role keeping more than 36 characters.
        val oldTopics = prefs.getStringSet(KEY_TOPICS, setOf("aud_all")) ?: emptySet()
        // FCM topic names allow only letters, digits and '_' here
        val newTopics = roles.map { role -> "aud_" + role.filter { c -> c.isLetterOrDigit() || c == '_' } }
            .filter { it.length in 5..40 }
            .toSet() + "aud_all"

        // Only topics no longer wanted are unsubscribed; the filter performs each call and keeps
        // the names whose call failed.
        val failedUnsubscribes = (oldTopics - newTopics).filter { topic ->
            runCatching { fcm.unsubscribeFromTopic(topic).await() }.isFailure
        }
        newTopics.forEach { topic ->
            runCatching { fcm.subscribeToTopic(topic).await() }
        }
        // The set is stored even when single subscribe calls failed. The next sync compares
        // against this set and not against what FCM actually holds.
        // Topics whose unsubscribe failed stay in the stored set so the next sync tries them again.
        prefs.edit().putStringSet(KEY_TOPICS, newTopics + failedUnsubscribes).apply()
    }

    private suspend fun registerOnServer(
        context: Context,
        token: String,
        viewer: String,
        roles: Set<String>
    ) = withContext(Dispatchers.IO) {
        // Any exception, including the IOException HttpURLConnection throws when reading the body
        // of an error status, is only logged; there is no retry.
        try {
            val email = ReadingRoutineSync.loggedInEmail(context)
            val body = buildString {
                append("fcmToken=${URLEncoder.encode(token, "UTF-8")}")
                append("&deviceId=${URLEncoder.encode(AccountSession.deviceId(context), "UTF-8")}")
                append("&email=${URLEncoder.encode(email, "UTF-8")}")
                append("&viewer=${URLEncoder.encode(viewer, "UTF-8")}")
                append("&roles=${URLEncoder.encode(roles.joinToString(","), "UTF-8")}")
                append("&app=${URLEncoder.encode("fununia", "UTF-8")}")
            }
            val conn = (URL("https://library-server.example/student_api/register_fcm.php").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 12_000
                readTimeout = 12_000
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            }
            try {
                conn.outputStream.use { os -> os.write(body.toByteArray(Charsets.UTF_8)) }
                // The response is read and discarded; reading it makes the request complete before
                // the connection is closed.
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "register failed: ${e.message}")
        }
    }

    fun showFromRemote(
        context: Context,
        title: String,
        body: String,
        imageUrl: String = "",
        type: String = "home",
        bookId: Int = 0,
        page: Int = 0,
        url: String = ""
    ) {
        ensureChannel(context)
        val app = context.applicationContext
        // A request code taken from the clock gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of one still showing; two posts in the
        // same millisecond share one.
        val reqCode = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val intent = Intent(app, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_TYPE, type)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_URL, url)
            // The book ID and title are also written under open_book_id and open_book_title.
            if (bookId > 0) {
                putExtra(EXTRA_BOOK_ID, bookId)
                putExtra("open_book_id", bookId)
                putExtra("open_book_title", title)
            }
            if (page > 0) putExtra(EXTRA_PAGE, page)
        }
        val pending = PendingIntent.getActivity(
            app, reqCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // loadBitmap downloads on the calling thread, so this method must not run on the main
        // thread when an image URL is given. A blank URL or failed download falls back to
        // BigTextStyle.
        val style: NotificationCompat.Style = if (imageUrl.isNotBlank()) {
            val big = loadBitmap(imageUrl)
            if (big != null) {
                NotificationCompat.BigPictureStyle()
                    .bigPicture(big)
                    .bigLargeIcon(null as Bitmap?)
                    .setSummaryText(body)
            } else {
                NotificationCompat.BigTextStyle().bigText(body)
            }
        } else {
            NotificationCompat.BigTextStyle().bigText(body)
        }
        val b = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_library)
            .setColor(ContextCompat.getColor(app, R.color.notification_accent))
            .setContentTitle(title.ifBlank { "ফুনুনিয়া লাইব্রেরি" })
            .setContentText(body)
            .setStyle(style)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setLargeIcon(appIconBitmap(app))
        // The same title and body give the same ID, so a repeated message replaces the earlier
        // notification instead of adding another.
        val id = (title + body).hashCode()
        app.getSystemService(NotificationManager::class.java)?.notify(id, b.build())
    }

    private fun appIconBitmap(context: Context): Bitmap? {
        return try {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher) ?: return null
            // 48 dp in pixels, at least 96: density 1.5 gives 72, raised to 96; density 3 gives
            // 144.
            val sizePx = (48 * context.resources.displayMetrics.density).toInt().coerceAtLeast(96)
            drawable.toBitmap(width = sizePx, height = sizePx)
        } catch (_: Exception) {
            // If converting the drawable throws, the launcher resource is decoded directly
            // instead.
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        }
    }

    private fun loadBitmap(url: String): Bitmap? {
        return try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000
                readTimeout = 8000
                doInput = true
            }
            try {
                // decodeStream returns null when the data is not an image, which the caller treats
                // like a failed download.
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Copies every entry as a string value with no type conversion, so numeric fields stay strings
     * in the result.
     */
    fun parseDataPayload(data: Map<String, String>): JSONObject {
        val o = JSONObject()
        data.forEach { (k, v) -> o.put(k, v) }
        return o
    }
}
