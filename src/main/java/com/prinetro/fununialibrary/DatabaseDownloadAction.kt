/*
 * Runs the whole catalog database download, from the version lookup to the installed file, and
 * reports back only through the Compose state holders the caller passes in. It fetches the version
 * record on the IO dispatcher, rejects an unreadable schema, and then hands the URL to
 * startDownload. Every early exit sets downloading to false and writes a notice. Otherwise it
 * polls DownloadManager every 500 ms and keeps downloadProgress as a 0..1 fraction. On success it
 * swaps the database between CatalogLifecycle.pause and resume, saves the version info, syncs, and
 * sets step to 4.
 */
package com.prinetro.fununialibrary

import android.app.DownloadManager
import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.UpdatePreferenceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun databaseDownloadAction(
    context: Context,
    downloading: MutableState<Boolean>,
    notice: MutableState<String>,
    downloadProgress: MutableFloatState,
    step: MutableIntState
) {
    // Any exception from the fetch collapses to null. The failure branch below then tells a server
    // problem from a network problem only by asking setupHasNetwork.
    val data = try {
        withContext(Dispatchers.IO) { fetchVersionInfo() }
    } catch (e: Exception) {
        null
    }
    // A null response, a null db_url and a whitespace-only URL all become the empty string, which
    // the check below treats as failure.
    val url = data?.db_url?.trim().orEmpty()

    // The server's catalog schema is one this app can't read: ask for an app update instead.
    if (data != null && !CatalogCompatibility.acceptsServerSchema(data.schema)) {
        downloading.value = false
        notice.value = "\u098f\u0987 \u09a1\u09be\u099f\u09be\u09ac\u09c7\u099c\u09c7\u09b0 \u0997\u09a1\u09bc\u09a8 \u098f\u0987 \u0985\u09cd\u09af\u09be\u09aa \u099a\u09c7\u09a8\u09c7 \u09a8\u09be\u0964 \u0986\u0997\u09c7 \u0985\u09cd\u09af\u09be\u09aa \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09b0\u09c1\u09a8\u0964"
        return
    }

    // The schema check runs first, so an incompatible schema gets its own notice even when the URL
    // is also empty.
    if (data == null || url.isEmpty()) {
        downloading.value = false
        notice.value =
            if (setupHasNetwork(context)) "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
            else "\u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09c7\u099f\u0993\u09af\u09bc\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8\u0964"
        return
    }
    val downloadId = startDownload(context, url)
    // A result of -1 means no download was queued; this branch shows the server notice without
    // checking the network.
    if (downloadId == -1L) {
        downloading.value = false
        notice.value = "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
        return
    }

    // Poll DownloadManager so the determinate bar can report real progress.
    val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    var finished = false
    // Pending, running and paused statuses keep looping; only success, failure or a removed download ends the poll.
    while (!finished) {
        val cursor = manager.query(DownloadManager.Query().setFilterById(downloadId))
        // A null cursor just waits 500 ms and queries again; an empty one means the download was removed.
        if (cursor != null && cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // Guarding total > 0 skips the division while DownloadManager still reports an unknown
            // size (-1), so the bar keeps its last value; for example, 3 MB of 12 MB gives 0.25.
            if (total > 0) downloadProgress.floatValue = soFar.toFloat() / total.toFloat()
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    downloadProgress.floatValue = 1f
                    // Pause the catalog while its database is replaced, then record the
                    // version that was just installed.
                    CatalogLifecycle.pause()
                    // resume runs after replaceDatabase whether it returned true or false, so the
                    // catalog is reopened in both cases.
                    val ok = replaceDatabase(context)
                    CatalogLifecycle.resume()
                    if (ok) {
                        // data is non-null here because of the earlier return. The version is
                        // saved only after a successful replace, so a failed one leaves the stored
                        // info unchanged.
                        UpdatePreferenceManager(context).saveDatabaseInfo(
                            data.version, data.totalbooks, data.db_size
                        )
                        // The catalog underneath was replaced wholesale.
                        syncAfterDatabaseReplace(context)
                    }
                    downloading.value = false
                    // downloading is cleared on both outcomes; only success moves the caller's
                    // flow to step 4.
                    if (ok) step.intValue = 4 else notice.value = "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
                    finished = true
                }
                DownloadManager.STATUS_FAILED -> {
                    downloading.value = false
                    notice.value =
                        if (setupHasNetwork(context)) "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
                        else "\u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09c7\u099f\u0993\u09af\u09bc\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8\u0964"
                    finished = true
                }
            }
        } else if (cursor != null) {
            downloading.value = false
            notice.value =
                if (setupHasNetwork(context)) "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
                else "\u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09c7\u099f\u0993\u09af\u09bc\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8\u0964"
            finished = true
        }
        cursor?.close()
        // The cursor is closed on every pass before waiting. delay is cancellable, so cancelling
        // the coroutine ends the poll between queries.
        if (!finished) delay(500)
    }
}

