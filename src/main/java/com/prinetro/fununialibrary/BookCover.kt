/*
 * Turns a book cover link into a remote URL and into a file under the app's book_photos directory,
 * downloads covers there, deletes them, and draws them in Compose. bookCoverUrl and
 * localBookCoverFile both work from the same link, so saveBookCover, deleteLocalBookCover and
 * BookCoverImage agree on where a given cover lives. BookCoverImage draws a fallback icon and
 * layers over it an image chosen from a generated own_ file, the saved copy or the remote URL.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File
import java.io.IOException
import java.net.URL

private val CoverGreen = Color(0xFF2E7D32)

/**
 * Saturation 0 strips all color; applied to the image only when grayScale is set.
 */
private val CoverGrayFilter = ColorFilter.colorMatrix(
    ColorMatrix().apply { setToSaturation(0f) }
)

/**
 * Null or blank gives null and http(s) links pass unchanged. Example: "\BooksOfApps\a.jpg" becomes
 * "/BooksOfApps/a.jpg", loses its slash and, matching case-insensitively, goes to bookFileUrl; any
 * other relative path goes to getImageUrl.
 */
internal fun bookCoverUrl(link: String?): String? {
    val value = link?.trim()?.replace('\\', '/').orEmpty()
    if (value.isEmpty()) return null
    if (value.startsWith("http://") || value.startsWith("https://")) return value

    val relativePath = value.removePrefix("/")
    return if (relativePath.startsWith("BooksOfApps/", ignoreCase = true)) {
        ApiConstants.bookFileUrl(relativePath)
    } else {
        ApiConstants.getImageUrl(relativePath)
    }
}

internal fun localBookCoverFile(context: Context, link: String?): File? {
    val rawName = link
        ?.trim()
        ?.substringBefore('?')
        ?.substringBefore('#')
        ?.replace('\\', '/')
        ?.substringAfterLast('/')
        .orEmpty()
    // Reject names that could escape the book_photos directory
    if (rawName.isEmpty() || rawName.contains("..") || rawName.contains('/') || rawName.contains('\\')) {
        return null
    }
    // Characters such as < > : " | ? * and NUL become underscores.
    val safeName = rawName.replace(Regex("[<>:\"|?*\\u0000]"), "_")
    if (safeName.isEmpty() || safeName == "." || safeName == "..") return null
    return File(context.filesDir, "book_photos/$safeName")
}

@Throws(IOException::class)
internal fun saveBookCover(context: Context, link: String?) {
    // Returns silently when no URL or no local file can be derived.
    val url = bookCoverUrl(link) ?: return
    val target = localBookCoverFile(context, link) ?: return
    target.parentFile?.mkdirs()
    // Writing to a .part sibling and renaming means a failed or interrupted copy never leaves a
    // truncated file at the path BookCoverImage reads.
    val partial = File(target.parentFile, "${target.name}.part")
    try {
        // Blocking network read, so callers must run this off the main thread.
        URL(url).openStream().use { input ->
            partial.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        if (!partial.renameTo(target)) {
            throw IOException("Could not move cover into place")
        }
    } finally {
        // After a successful rename the .part file is gone, so this only removes leftovers from
        // failures.
        partial.delete()
    }
}

internal fun deleteLocalBookCover(context: Context, link: String?) {
    localBookCoverFile(context, link)?.delete()
}

@Composable
internal fun BookCoverImage(
    link: String?,
    hasVolumes: Boolean,
    large: Boolean,
    refreshTrigger: Int,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
    contentScale: ContentScale = ContentScale.Fit,
    grayScale: Boolean = false
) {
    val context = LocalContext.current
    val fallbackIcon = if (hasVolumes) R.drawable.ic_menu_book else R.drawable.books
    val remoteUrl = bookCoverUrl(link)
    val localFile = localBookCoverFile(context, link)
    val localExists = localFile?.exists() == true
    // Files whose link name starts with own_ are shown from disk ahead of any remote URL.
    val ownGeneratedFile = localFile?.takeIf {
        it.isFile && link?.substringAfterLast('/')?.startsWith("own_") == true
    }
    // Keyed on link and refreshTrigger, so changing either resets to trying the remote image
    // first.
    var preferLocal by remember(link, refreshTrigger) { mutableStateOf(false) }
    // Precedence: own_ file, saved copy after a failed load, remote request, then saved copy when
    // there is no URL.
    val imageModel: Any? = when {
        ownGeneratedFile != null -> ownGeneratedFile
        preferLocal && localExists -> localFile
        !remoteUrl.isNullOrBlank() -> {
            ImageRequest.Builder(context)
                .data(remoteUrl)
                .crossfade(true)
                .addHeader("User-Agent", "Mozilla/5.0")
                .build()
        }
        localExists -> localFile
        else -> null
    }

    Surface(
        modifier = modifier,
        shape = shape,
        color = if (grayScale) Color(0xFFE0E0E0) else CoverGreen.copy(alpha = 0.1f)
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Drawn first so it stays visible beneath while the image loads or when nothing loads.
            Icon(
                painter = painterResource(fallbackIcon),
                contentDescription = null,
                modifier = if (large) Modifier.size(40.dp) else Modifier.padding(12.dp),
                tint = if (grayScale) Color(0xFF9E9E9E) else CoverGreen
            )
            if (imageModel != null) {
                AsyncImage(
                    model = imageModel,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = contentScale,
                    colorFilter = if (grayScale) CoverGrayFilter else null,
                    onError = {
                        // Fall back to the locally saved copy when the remote load fails
                        if (!preferLocal && localExists) {
                            // Set at most once per key, so if the local copy also fails there is
                            // no retry loop.
                            preferLocal = true
                        }
                    }
                )
            }
        }
    }
}
