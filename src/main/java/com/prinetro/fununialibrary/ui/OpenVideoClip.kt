package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.PdfToolPass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After picking a video spot + kind (+ typed link): save the link, consume the video pass,
 * bump the video revision, open the saved clip in embed mode, then clear the spot and form.
 * An invalid link only shows a toast.
 */
internal suspend fun openVideoClip(
    context: Context,
    kind: String,
    mode: String,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    url: String,
    typed: String,
    videoRev: MutableIntState,
    openVideoId: MutableLongState,
    videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>
) {
    val clip = withContext(Dispatchers.IO) {
        // Non-embed modes store a browser kind picked by the link kind; embed stores "youtube".
        val storeKind = when {
            // Outside embed mode, kind "youtube" stores "ytbrowser" and every other kind stores
            // "mp4browser". Embed ignores kind.
            mode != "embed" -> if (kind == "youtube") "ytbrowser" else "mp4browser"
            else -> "youtube"
        }
        PageVideo.saveLink(context, ownMarkId, spot.page, spot.x, spot.y, storeKind, url, typed)
    }
    // A null clip means the link was not saved. Returning here leaves the pass unconsumed, the
    // revision unchanged, and spot and form set.
    if (clip == null) {
        // The message depends only on kind, not on mode.
        Toast.makeText(context, if (kind == "youtube") "\u0987\u0989\u099f\u09bf\u0989\u09ac \u09b2\u09bf\u0982\u0995 \u09b8\u09a0\u09bf\u0995 \u09a8\u09df\u0964" else "mp4 \u09b2\u09bf\u0982\u0995 \u09b8\u09a0\u09bf\u0995 \u09a8\u09df\u0964", Toast.LENGTH_LONG).show(); return
    }
    // The pass is consumed only after a successful save.
    PdfToolPass.consume(context, "video")
    videoRev.intValue = videoRev.intValue + 1
    // Only embed mode opens the saved clip.
    openVideoId.longValue = if (mode == "embed") clip.id else 0L
    // Spot and form are cleared only on success.
    videoSpot.value = null
    videoForm.value = null
}
