package com.prinetro.fununialibrary.ui

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

// Rendered pages keyed by "index#scale*10", kept in access order (least recently used first)
class PageBitmaps {
    /**
     * Access order (third argument true) moves an entry to the end on every get or put, so
     * iteration runs least recently used first; trim() relies on this.
     */
    private val pages = object : LinkedHashMap<String, Bitmap>(16, 0.75f, true) {}

    // Bumped by touch(); Composables that read it recompose.
    var revision by mutableIntStateOf(0)
        private set

    fun get(index: Int, scale: Float): Bitmap? = synchronized(pages) {
        pages[key(index, scale)]?.takeIf { !it.isRecycled }
    }

    fun best(index: Int): Bitmap? = synchronized(pages) {
        var best: Bitmap? = null
        var bestKey: String? = null
        // Starting below zero lets a scale-0 entry still win; on ties the later, more recently
        // used entry wins.
        var bestScale = -1
        for ((k, v) in pages) {
            if (pageOf(k) != index || v.isRecycled) continue
            val s = scaleOf(k)
            if (s >= bestScale) { best = v; bestKey = k; bestScale = s }
        }
        if (bestKey != null) pages[bestKey] // refresh recency for the chosen render
        best
    }

    fun store(index: Int, scale: Float, bitmap: Bitmap) {
        synchronized(pages) {
            pages[key(index, scale)] = bitmap
            trim()
        }
    }

    fun touch() {
        revision++
    }

    // Scales are stored x10: entries >= 25 are high-zoom renders, the rest are screen-scale pages.
    // Keep only the 4 most recent high-zoom renders; then, while screen-scale pages take more than
    // 96 MB, drop the least recently used of them.
    private fun trim() {
        pages.keys.filter { scaleOf(it) >= 25 }.dropLast(4).forEach { pages.remove(it) }
        while (screenBytes() > 96L shl 20) {
            pages.keys.firstOrNull { scaleOf(it) < 25 }?.let { pages.remove(it) } ?: break
        }
    }

    private fun screenBytes(): Long {
        var total = 0L
        for ((k, v) in pages) if (scaleOf(k) < 25 && !v.isRecycled) total += v.byteCount
        return total
    }

    /**
     * Scale is truncated to tenths: page 3 at 2.5 gives "3#25", and 2.55 shares that key.
     */
    private fun key(index: Int, scale: Float): String = "$index#${(scale * 10).toInt()}"
    private fun pageOf(k: String): Int = k.substringBefore('#').toIntOrNull() ?: -1
    private fun scaleOf(k: String): Int = k.substringAfter('#').toIntOrNull() ?: 0
}
