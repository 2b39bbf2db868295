/*
 * Stores the continue-reading card style under continue_card in the app_settings preferences. save
 * writes synchronously, then bumps a Compose-observed revision so readers recompose and call read
 * again. read and titleRes fall back to Classic for unknown ids.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf

/** Style of the continue-reading card */
object ContinueCardStyle {

    const val Classic = "classic"
    const val Banner  = "banner"
    const val Split   = "split"
    const val Paper   = "paper"
    const val Line    = "line"

    val all: List<String> = listOf(Banner, Classic, Paper, Split)

    // Revision counter; goes up by one on every save so its readers redraw
    private val revisionState = mutableIntStateOf(0)
    private fun setRevision(v: Int) { revisionState.intValue = v }
    val revision: Int get() = revisionState.intValue

    fun read(context: Context): String {
        val v = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("continue_card", Classic) ?: Classic
        return if (v in all) v else Classic
    }

    /** Synchronous save */
    fun save(context: Context, id: String) {
        // Ids outside all, Line included, are dropped without writing or bumping revision.
        if (id !in all) return
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putString("continue_card", id).commit()
        // Bumped only after commit returns, so a redraw triggered by it reads the new value.
        setRevision(revision + 1)
    }

    fun titleRes(id: String): Int = when (id) {
        Banner -> R.string.settings_card_banner
        Split  -> R.string.settings_card_split
        Paper  -> R.string.settings_card_paper
        Line   -> R.string.settings_card_line
        else   -> R.string.settings_card_classic
    }
}
