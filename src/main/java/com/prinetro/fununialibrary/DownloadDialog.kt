/*
 * Shows a dialog that downloads one book's PDF into app-private storage and reports its progress.
 * On first composition a LaunchedEffect checks the viewer and the account session. It then starts
 * an IO coroutine that streams the HTTP response into the file and posts fraction, percent and
 * megabyte text to Compose state on the main thread. After the stream ends it calls
 * noteFirstDownload, syncs the book's overlay, audio, video and link data, saves the cover and
 * calls onDownloadComplete. An error or the cancel button deletes the partial file and calls
 * onDismiss; an error also shows a popup.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.prinetro.fununialibrary.data.Book

import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the download for book and shows its progress. The title comes from dbLang: "ar" and "en"
 * pick those titles, and any other code picks bookTitle_bn. A null title shows the unknown-book
 * string. onDismiss and onDownloadComplete are always invoked on the main thread.
 */
@Composable
fun DownloadDialog(book: Book, onDismiss: () -> Unit, onDownloadComplete: () -> Unit, dbLang: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var progress by remember { mutableStateOf(0f) }
    var progressText by remember { mutableStateOf("0%") }
    // Read during composition because the IO coroutine cannot call stringResource; it is only the
    // seed value of sizeText.
    val initialSizeText = stringResource(R.string.connecting)
    var sizeText by remember { mutableStateOf(initialSizeText) }

    // Held in state so the cancel button can reach the coroutine started inside the effect.
    var downloadJob by remember { mutableStateOf<Job?>(null) }
    val fileName = "book_${book.bookId}.pdf"
    // Remembered with no key, so the path is fixed for the dialog's lifetime. getFileStreamPath
    // points into the app's files directory.
    val destinationFile = remember { context.getFileStreamPath(fileName) }

    // Errors are printed rather than thrown, so the cancel, displaced-session and error paths
    // always go on to onDismiss.
    val deletePartialFile = remember(destinationFile) {
        {
            try {
                if (destinationFile.exists()) destinationFile.delete()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    val unknownBookText = stringResource(R.string.unknown_book)
    val bookNameToShow = remember(dbLang, book) {
        when (dbLang) {
            "ar" -> book.bookTitle_ar ?: unknownBookText
            "en" -> book.bookTitle_en ?: unknownBookText
            else -> book.bookTitle_bn ?: unknownBookText
        }
    }

    val properties = DialogProperties(usePlatformDefaultWidth = false)

    // Format string with two float slots, filled with downloaded and total megabytes on every
    // chunk.
    val downloadProgressFormat = stringResource(R.string.download_progress_format)

    // Keyed on Unit, so it runs once per entry into composition. The job lives in
    // rememberCoroutineScope, which is cancelled when the dialog leaves composition.
    LaunchedEffect(Unit) {
        // Stops before any network work and leaves no file behind.
        if (viewerBlocksBook(context, book)) { onDismiss(); return@LaunchedEffect }
        downloadJob = scope.launch(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            var input: java.io.InputStream? = null
            var output: FileOutputStream? = null

            try {
                // A displaced session ends the download quietly: no popup, only delete and dismiss
                // on Main.
                if (AccountSession.check(context) == AccountSession.Check.Displaced) {
                    withContext(Dispatchers.Main) { deletePartialFile(); onDismiss() }
                    return@launch
                }
                val url = URL(ApiConstants.bookFileUrl(book.bookUrl))
                connection = url.openConnection() as HttpURLConnection

                connection.connectTimeout = 15000 // ১৫ সেকেন্ড
                connection.readTimeout = 30000    // ৩০ সেকেন্ড
                // HttpURLConnection follows redirects only within the same protocol, so an http to
                // https hop still ends as a non-2xx code.
                connection.instanceFollowRedirects = true

                connection.connect()

                // রেসপন্স কোড চেক করা (2xx হলে ডাউনলোড শুরু হবে)
                val responseCode = connection.responseCode
                // 404 and 410 become FileNotFoundException so the catch below can pick the
                // link-problem message instead of the server one.
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND ||
                    responseCode == HttpURLConnection.HTTP_GONE) {
                    // এটা কোনো ডাউনলোড এরর নয় — পিডিএফটাই আর নেই।
                    throw java.io.FileNotFoundException("pdf")
                }
                // Any other code outside 2xx, e.g. 500 or 403, becomes a plain IOException.
                if (responseCode !in 200..299) throw IOException("server")

                // contentLength is -1 when the server sends no length. Then progress stays 0 and
                // the total shown equals the downloaded amount.
                val totalSize = connection.contentLength
                input = connection.inputStream
                output = FileOutputStream(destinationFile)
                // Every 4096-byte read triggers one Main dispatch to update the three state
                // values.
                val data = ByteArray(4096)
                var downloaded = 0
                var count: Int

                while (input.read(data).also { count = it } != -1) {
                    // Cancellation is checked between reads. A read that is blocked waits until
                    // data arrives or the 30 s read timeout fires.
                    ensureActive()
                    output.write(data, 0, count)
                    downloaded += count
                    // Example: 2,621,440 of 5,242,880 bytes gives 0.5, shown as "50%" with 2.5 and
                    // 5.0 passed to the format.
                    val currentProgress = if (totalSize > 0) downloaded.toFloat() / totalSize else 0f
                    val downloadedMB = downloaded / 1024f / 1024f
                    val totalMB = if (totalSize > 0) totalSize / 1024f / 1024f else downloadedMB

                    withContext(Dispatchers.Main) {
                        progress = currentProgress
                        progressText = "${(currentProgress * 100).toInt()}%"
                        sizeText = downloadProgressFormat.format(downloadedMB, totalMB)
                    }
                }
                // Closing here flushes the file before onDownloadComplete. The finally block
                // closes again, and any IOException from that is ignored.
                output.close(); input.close()

                noteFirstDownload(context, book.bookId)
                // Failures of these syncs are ignored, so the download still counts as complete.
                try {
                    AdminOverlay.syncBooks(context, listOf(book.bookId))
                    // অডিও, ভিডিও ও লিংক পেজও সাথে সাথে নেয় — নেটওয়ার্ক থাকা অবস্থাতেই
                    PageAudio.syncBooks(context, listOf(book.bookId))
                    PageVideo.syncBooks(context, listOf(book.bookId))
                    PageLink.syncBooks(context, listOf(book.bookId))
                } catch (e: Exception) { }
                // বইটির কভার ছবিটিও সাথে সাথে ডাউনলোড করে রাখছে।
                try { saveBookCover(context, book.book_image_link) } catch (_: Exception) { }

                // Reached only after the whole body has been written.
                withContext(Dispatchers.Main) { onDownloadComplete() }

            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so a cancel never falls into the generic catch. That keeps the popup
                // from showing after the user cancelled.
                throw e
            } catch (e: Exception) {
                // আগে দেখে ফোনেই নেট নেই কি না; টেকনিক্যাল ভাষা নয় — বাংলায় সহজ বার্তা
                val humanMessage = if (!deviceHasNetwork(context))
                    "\u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8\u0964"
                else if (e is java.io.FileNotFoundException)
                    "\u09aa\u09bf\u09a1\u09bf\u098f\u09ab\u099f\u09bf\u09b0 \u09b2\u09bf\u0982\u0995 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u098f\u09a1\u09ae\u09bf\u09a8\u0995\u09c7 \u0985\u09ad\u09bf\u09af\u09cb\u0997 \u09a6\u09bf\u09a8\u0964"
                else
                    "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0964 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
                // The message is chosen in order: no network first, then FileNotFoundException
                // from a 404 or 410, else the server text. For example, a 500 with the network up
                // gets the third one.
                withContext(Dispatchers.Main) {
                    deletePartialFile(); onDismiss(); okPopup(context, humanMessage)
                }
            } finally {
                try { output?.close() } catch (_: IOException) { }
                try { input?.close() } catch (_: IOException) { }
                // Runs on every outcome, including cancellation, so the socket is released.
                connection?.disconnect()
            }
        }
    }

    // onDismissRequest does nothing, so back presses and outside taps are ignored. Only the cancel
    // button or the coroutine's outcome closes the dialog. usePlatformDefaultWidth = false lets
    // the surface span the screen minus 15 dp per side.
    Dialog(onDismissRequest = { }, properties = properties) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp)
        ) {
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(painter = painterResource(id = R.drawable.download), contentDescription = null, tint = Color(0xFF2E7D32), modifier = Modifier.size(40.dp))
                Spacer(modifier = Modifier.height(16.dp))
                SmartText(text = stringResource(R.string.downloading), baseFontSize = 20f, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                SmartText(text = bookNameToShow, baseFontSize = 14f, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(modifier = Modifier.height(24.dp))
                // The lambda form reads progress at draw time, so per-chunk updates redraw the bar
                // without recomposing the column.
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().height(10.dp).clip(CircleShape), color = Color(0xFF2E7D32), trackColor = Color(0xFFE8F5E9))
                Spacer(modifier = Modifier.height(12.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text(text = progressText, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold), color = Color(0xFF2E7D32))
                    Text(text = sizeText, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
                }
                Spacer(modifier = Modifier.height(24.dp))
                // The job is cancelled before the file is deleted. This way the loop's
                // ensureActive stops further writes, and the CancellationException path skips the
                // error popup.
                OutlinedButton(
                    onClick = { downloadJob?.cancel(); deletePartialFile(); onDismiss() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, Color.Red.copy(alpha = 0.5f)),
                    content = { Text(stringResource(R.string.cancel_download)) }
                )
            }
        }
    }
}
