/*
 * Shows library announcement notifications and registers this device's Firebase Cloud Messaging
 * token with a remote server. bootstrap and onNewToken make sure the notification channel exists,
 * subscribe to two fixed topics, and hand the token to a single background thread that posts it as
 * a form. showSafe downloads an optional picture on that same thread, then builds and posts the
 * notification on the main thread. Each notice's id comes from its content, and its buttons either
 * open MainActivity with extras or send a broadcast to PushActionReceiver. All network work goes
 * through the shared single-thread executor, so registrations and image downloads run one at a
 * time in the order they were submitted.
 */
package com.prinetro.fununialibrary

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

object AppPush {
    private const val TAG = "AppPush"
    const val CHANNEL_ID = "library_announce"
    private const val REGISTER_URL = "https://push-register.example/student_api/register_fcm.php"

    const val EXTRA_NOTIFY_ID = "push_notify_id"
    const val EXTRA_PUSH_ACTION = "push_action"

    const val ACTION_OPEN = "open"
    const val ACTION_READ = "read"
    const val ACTION_DOWNLOAD = "download"
    const val ACTION_DETAILS = "details"
    const val ACTION_CLOSE = "close"

    /**
     * One worker thread serialises every network call made here, so a slow registration delays
     * later image downloads and the notices waiting on them.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper, so the posted work runs on the UI thread whichever thread called
     * in.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Because of the early return, a channel that already exists is left untouched, including its
     * name and importance; errors are only logged.
     */
    fun ensureChannel(context: Context) {
        try {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            if (manager.getNotificationChannel(CHANNEL_ID) != null) return
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "লাইব্রেরি ঘোষণা",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        } catch (t: Throwable) {
            Log.e(TAG, "ensureChannel", t)
        }
    }

    /**
     * Before Android 13 there is no runtime notification permission, so only the user's app-level
     * switch counts; any exception is treated as not allowed.
     */
    private fun canNotify(context: Context): Boolean = try {
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        granted && NotificationManagerCompat.from(context).areNotificationsEnabled()
    } catch (_: Throwable) {
        false
    }

    /**
     * The work is posted to the main thread and keeps only the application context, so the posted
     * code holds no reference to an activity. The token arrives asynchronously; a null or blank
     * token is dropped.
     */
    fun bootstrap(context: Context) {
        main.post {
            try {
                val app = context.applicationContext
                ensureChannel(app)
                subscribeDefaultTopics()
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { token ->
                        if (!token.isNullOrBlank()) {
                            io.execute { registerToken(app, token) }
                        }
                    }
            } catch (t: Throwable) {
                Log.e(TAG, "bootstrap", t)
            }
        }
    }

    /**
     * Unlike bootstrap, the setup here runs on the caller's thread, and a blank token stops it
     * before the channel or topics are touched.
     */
    fun onNewToken(context: Context, token: String) {
        if (token.isBlank()) return
        try {
            ensureChannel(context)
            subscribeDefaultTopics()
            io.execute {
                val app = context.applicationContext
                registerToken(app, token)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "onNewToken", t)
        }
    }

    /**
     * Called on every bootstrap and every token change, so both topics are requested each time.
     * Only exceptions thrown synchronously are logged; the results of the returned tasks are not
     * observed.
     */
    private fun subscribeDefaultTopics() {
        try {
            listOf("aud_all", "aud_public").forEach { topic ->
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "subscribe", t)
        }
    }

    private fun registerToken(context: Context, token: String) {
        try {
            val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val userProfile = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            // The email is looked up in this order: user_profile "email", then app_settings
            // "student_email", then app_settings "email", then empty. For example, if only
            // student_email is set, that value is sent.
            val email = userProfile.getString("email", null)
                ?: prefs.getString("student_email", null)
                ?: prefs.getString("email", "")
                ?: ""
            // A null or blank ANDROID_ID is replaced by the literal "phone".
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotBlank() } ?: "phone"
            // Only the token, device id and email are URL-encoded; the fixed viewer, roles and app
            // fields are appended as literal text.
            val body = buildString {
                append("fcmToken=").append(URLEncoder.encode(token, "UTF-8"))
                append("&deviceId=").append(URLEncoder.encode(deviceId, "UTF-8"))
                append("&email=").append(URLEncoder.encode(email, "UTF-8"))
                append("&viewer=public")
                append("&roles=public")
                append("&app=fununia")
            }
            val conn = URL(REGISTER_URL).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 12000
            conn.readTimeout = 12000
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            try {
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // Reading responseCode is what completes the exchange and waits for the reply. The
                // status is logged but not checked, so any code ends the call the same way.
                val code = conn.responseCode
                Log.i(TAG, "register HTTP $code")
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Any network or encoding error ends as a single warning, and the token is not resent
            // until the next bootstrap or token change.
            Log.w(TAG, "register: ${e.message}")
        }
    }

    /**
     * If the download fails, loadBitmap returns null and the notice falls back to the text style.
     * Because io has one thread, calls are posted in the order they were made.
     */
    fun showSafe(
        context: Context,
        title: String,
        body: String,
        type: String = "home",
        bookId: Int = 0,
        page: Int = 0,
        url: String = "",
        imageUrl: String = ""
    ) {
        val app = context.applicationContext
        io.execute {
            val bitmap = if (imageUrl.isNotBlank()) loadBitmap(imageUrl) else null
            main.post {
                try {
                    postNotification(app, title, body, type, bookId, page, url, bitmap)
                } catch (t: Throwable) {
                    Log.e(TAG, "showSafe", t)
                }
            }
        }
    }

    private fun postNotification(
        app: Context,
        title: String,
        body: String,
        type: String,
        bookId: Int,
        page: Int,
        url: String,
        bigBitmap: Bitmap?
    ) {
        ensureChannel(app)
        if (!canNotify(app)) {
            Log.w(TAG, "permission denied")
            return
        }
        // A positive bookId forces "book" whatever the type is, and a blank type becomes "home".
        // For example, type "news" with bookId 5 gives "book", and an empty type with bookId 0
        // gives "home".
        val safeType = when {
            bookId > 0 -> "book"
            type.isBlank() -> "home"
            else -> type
        }
        // The same title, body and bookId always give the same id, so a repeated notice replaces
        // the earlier one instead of stacking.
        val notifyId = notifyIdOf(title, body, bookId)
        val defaultAction = if (bookId > 0) ACTION_READ else ACTION_OPEN
        // The content intent uses notifyId and the action buttons use notifyId+1 to +3. These
        // distinct request codes stop FLAG_UPDATE_CURRENT from overwriting the extras of another
        // button's PendingIntent for the same activity.
        val contentIntent = activityPi(app, notifyId, defaultAction, safeType, title, url, bookId, page)
        val builder = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_library)
            .setColor(ContextCompat.getColor(app, R.color.notification_accent))
            .setContentTitle(title.ifBlank { "ফুনুনিয়া লাইব্রেরি" }.take(180))
            .setContentText(body.take(900))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentIntent)
            // Its own request code per notice (the Close button's), so each swipe cancels its own notice.
            .setDeleteIntent(dismissPi(app, notifyId, notifyId + 2))
        // Both branches attach the launcher icon as the large icon; in the picture style,
        // bigLargeIcon(null) hides it while the notice is expanded.
        if (bigBitmap != null) {
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bigBitmap)
                    .bigLargeIcon(null as Bitmap?)
                    .setSummaryText(body.take(900))
            )
            appIconBitmap(app)?.let { builder.setLargeIcon(it) }
        } else {
            builder.setStyle(
                NotificationCompat.BigTextStyle().bigText(body.take(900))
            )
            appIconBitmap(app)?.let { builder.setLargeIcon(it) }
        }
        // Book notices get download, read and details buttons; all other notices get Open and
        // Close.
        if (bookId > 0) {
            builder.addAction(
                0,
                "ডাউনলোড করুন",
                activityPi(app, notifyId + 1, ACTION_DOWNLOAD, safeType, title, url, bookId, page)
            )
            builder.addAction(
                0,
                "বইটি পড়ুন",
                activityPi(app, notifyId + 2, ACTION_READ, safeType, title, url, bookId, page)
            )
            builder.addAction(
                0,
                "বিস্তারিত দেখুন",
                activityPi(app, notifyId + 3, ACTION_DETAILS, safeType, title, url, bookId, page)
            )
        } else {
            builder.addAction(
                0,
                "Open",
                activityPi(app, notifyId + 1, ACTION_OPEN, safeType, title, url, bookId, page)
            )
            // Close uses the same receiver, extras and request code as the delete intent, so both
            // resolve to one PendingIntent.
            builder.addAction(0, "Close", dismissPi(app, notifyId, notifyId + 2))
        }
        NotificationManagerCompat.from(app).notify(notifyId, builder.build())
    }

    private fun activityPi(
        app: Context,
        requestCode: Int,
        action: String,
        type: String,
        title: String,
        url: String,
        bookId: Int,
        page: Int
    ): PendingIntent {
        // Several extras repeat the same value under different keys and types: bookId and page are
        // put both as a String and as an Int. With CLEAR_TOP and SINGLE_TOP, an existing
        // MainActivity at the top of the task receives the intent through onNewIntent.
        val intent = Intent(app, MainActivity::class.java).apply {
            setAction(Intent.ACTION_VIEW)
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            putExtra(EXTRA_PUSH_ACTION, action)
            putExtra("push_type", type)
            putExtra("type", type)
            putExtra("push_title", title)
            putExtra("title", title)
            putExtra("push_url", url)
            putExtra("bookId", bookId.toString())
            putExtra("push_book_id", bookId)
            putExtra("open_book_id", bookId)
            putExtra("page", page.toString())
            putExtra("push_page", page)
            if (bookId > 0) putExtra("open_book_title", title)
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent;
        // FLAG_IMMUTABLE stops the receiver from changing them.
        return PendingIntent.getActivity(
            app,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Carries only the notice id, which PushActionReceiver can use to tell which notice to act on.
     */
    private fun dismissPi(app: Context, notifyId: Int, requestCode: Int): PendingIntent {
        val intent = Intent(app, PushActionReceiver::class.java).apply {
            putExtra(EXTRA_NOTIFY_ID, notifyId)
        }
        return PendingIntent.getBroadcast(
            app,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun notifyIdOf(title: String, body: String, bookId: Int): Int {
        // A hash of zero is turned into 1, so the id is never 0. Negative hashes are kept, and
        // adding up to 3 to the id wraps past Int.MAX_VALUE.
        val seed = "$title|$body|$bookId".hashCode()
        return if (seed == 0) 1 else seed
    }

    /**
     * Keeps the older parameter order, with imageUrl fourth, and forwards the arguments in
     * showSafe's order.
     */
    @Deprecated("Use showSafe", ReplaceWith("showSafe(context, title, body)"))
    fun show(
        context: Context,
        title: String,
        body: String,
        imageUrl: String = "",
        type: String = "home",
        bookId: Int = 0,
        page: Int = 0,
        url: String = ""
    ) {
        showSafe(context, title, body, type, bookId, page, url, imageUrl)
    }

    /** Launcher icon as a bitmap for the large notification icon, or null if it cannot be loaded. */
    private fun appIconBitmap(context: Context): Bitmap? {
        return try {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher) ?: return null
            // The size is 48 dp in pixels but at least 96. At density 1.0 that gives 48, raised to
            // 96; at 3.0 it gives 144.
            val size = (48 * context.resources.displayMetrics.density).toInt().coerceAtLeast(96)
            drawable.toBitmap(size, size)
        } catch (_: Throwable) {
            // Used when the drawable cannot be drawn to a bitmap; returns null if decoding fails
            // too.
            try {
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            } catch (_: Throwable) {
                null
            }
        }
    }

    /**
     * Runs only on the io thread. decodeStream gives null for data it cannot decode, and any
     * connection error also yields null.
     */
    private fun loadBitmap(url: String): Bitmap? = try {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.doInput = true
        try {
            conn.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            conn.disconnect()
        }
    } catch (_: Exception) {
        null
    }
}
