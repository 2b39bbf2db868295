/*
 * Keeps, for each library tab, a stack of integer node indices that marks how deep the user has
 * gone into that tab's tree. The stacks are Compose snapshot lists, so any UI that reads them
 * recomposes when they change. Four fixed keys share the lists owned by their own nav objects, and
 * any other key gets a list created on first use inside a snapshot map. Callers get a list from
 * path and change it, pop steps one level back, and anyOpen and openKey report which tree is open.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/** প্রতিটি ট্যাবের নিজস্ব নোড পাথ (শরিয়াহ = [ShariahTreeNav] এর path একই অবজেক্ট)। */
object LibraryTreeNav {
    private val paths = mutableStateMapOf<String, SnapshotStateList<Int>>()

    /**
     * A fixed key returns the other object's list, so a change made through either object is seen
     * by both. An unknown key creates an empty list on first call and returns that same list
     * after.
     */
    fun path(treeKey: String): SnapshotStateList<Int> =
        when (treeKey) {
            "shariah" -> ShariahTreeNav.path
            "madani" -> MadaniTreeNav.path
            "darse" -> DarseTreeNav.path
            "firaq" -> FiraqTreeNav.path
            else -> paths.getOrPut(treeKey) { mutableStateListOf() }
        }

    /**
     * Creates lists ahead of time for keys outside the four fixed ones, so they are already in
     * paths when anyOpen and openKey scan it.
     */
    fun warm(treeKeys: Collection<String>) {
        treeKeys.forEach {
            if (it !in setOf("shariah", "madani", "darse", "firaq")) {
                path(it)
            }
        }
    }

    fun anyOpen(): Boolean =
        ShariahTreeNav.path.isNotEmpty() ||
            MadaniTreeNav.path.isNotEmpty() ||
            DarseTreeNav.path.isNotEmpty() ||
            FiraqTreeNav.path.isNotEmpty() ||
            paths.values.any { it.isNotEmpty() }

    fun openKey(): String? =
        when {
            // Fixed keys are checked in this order, so if two trees are open the earlier one wins,
            // e.g. shariah over firaq.
            ShariahTreeNav.path.isNotEmpty() -> "shariah"
            MadaniTreeNav.path.isNotEmpty() -> "madani"
            DarseTreeNav.path.isNotEmpty() -> "darse"
            FiraqTreeNav.path.isNotEmpty() -> "firaq"
            else -> paths.entries.firstOrNull { it.value.isNotEmpty() }?.key
        }

    /**
     * Removing the last index steps one level up. An empty path is left unchanged.
     */
    fun pop(treeKey: String) {
        val p = path(treeKey)
        if (p.isNotEmpty()) p.removeAt(p.lastIndex)
    }
}
