/*
 * Receives Firebase Cloud Messaging callbacks and hands them to AppPush. A new registration token
 * goes to AppPush.onNewToken, and each incoming message becomes a title, body and routing fields
 * for AppPush.showSafe. Both callbacks wrap their work in runCatching and only log failures, so no
 * exception leaves the service.
 */
package com.prinetro.fununialibrary

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Plain DataMessage support for shared library pushes.
 */
class LibraryPushMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        runCatching {
            AppPush.onNewToken(applicationContext, token)
        }.onFailure { Log.e(TAG, "onNewToken", it) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        runCatching {
            val data = message.data
            val systemNotification = message.notification
            // A non-blank data value wins over the notification payload, then a fixed default
            // applies, so title and body are never null.
            val title = data["title"]?.takeIf { it.isNotBlank() }
                ?: systemNotification?.title
                ?: "ফুনুনিয়া লাইব্রেরি"
            val body = data["body"]?.takeIf { it.isNotBlank() }
                ?: systemNotification?.body
                ?: ""
            // This return leaves onMessageReceived, since runCatching is inline. It only fires
            // when a present but blank value was picked.
            if (title.isBlank() && body.isBlank()) return

            AppPush.showSafe(
                context = applicationContext,
                title = title,
                body = body,
                type = data["type"].orEmpty().ifBlank { "home" },
                bookId = data["bookId"]?.toIntOrNull()
                    ?: data["push_book_id"]?.toIntOrNull()
                    ?: data["open_book_id"]?.toIntOrNull()
                    ?: 0,
                page = data["page"]?.toIntOrNull()
                    ?: data["push_page"]?.toIntOrNull()
                    ?: 0,
                url = data["url"].orEmpty(),
                imageUrl = data["image"].orEmpty().ifBlank { data["image_url"].orEmpty() }
            )
        }.onFailure { Log.e(TAG, "onMessageReceived", it) }
    }

    companion object { private const val TAG = "LibraryPushFCM" }
}
