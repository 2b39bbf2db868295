/*
 * Wraps a group-click handler in a lambda that forwards both strings unchanged.
 */
package com.prinetro.fununialibrary

private fun groupClickCallback(onGroupClick: (String, String) -> Unit): ((String, String) -> Unit) = { groupKey, name -> onGroupClick(groupKey, name) }
