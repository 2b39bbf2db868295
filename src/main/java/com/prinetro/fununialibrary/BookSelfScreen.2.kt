package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// State accessors and row and save callbacks used by the book self page.
private fun pack(state: MutableState<JSONObject?>): JSONObject? = state.value

private fun setPack(state: MutableState<JSONObject?>, value: JSONObject?) { state.value = value }

private fun moved(state: MutableState<Boolean>): Boolean = state.value

private fun setMoved(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun loadTick(state: MutableIntState): Int = state.intValue

/**
 * onSaveDone stores the old tick plus one, so each save that is not a first save turns 3 into 4.
 */
private fun setLoadTick(state: MutableIntState, value: Int) { state.intValue = value }

private fun wasEmpty(state: MutableState<Boolean>): Boolean = state.value

private fun setWasEmpty(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// The first save of a new entry on an empty shelf goes to onFirstSaved; any other save reloads the list.
private fun onSaveDone(
    edit: JSONObject?,
    onFirstSaved: (() -> Unit)?,
    onSaved: () -> Unit,
    wasEmptyState: MutableState<Boolean>,
    loadTickState: MutableIntState
) { if (wasEmpty(wasEmptyState) && edit == null && onFirstSaved != null) onFirstSaved.invoke()
else { setLoadTick(loadTickState, loadTick(loadTickState) + 1); onSaved() } }
/**
 * row must not be null; a null row throws NullPointerException and onEdit is never called.
 */
private fun onRowEdit(onEdit: (JSONObject) -> Unit, row: JSONObject?) { onEdit(row!!) }
/**
 * Same rule as onRowEdit: a null row throws before onSelect runs.
 */
private fun onRowSelect(onSelect: (JSONObject) -> Unit, row: JSONObject?) { onSelect(row!!) }
