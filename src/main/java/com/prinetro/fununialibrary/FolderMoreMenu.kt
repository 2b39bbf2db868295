/*
 * Draws a more-options icon and a dropdown menu whose open state lives in the caller's
 * MutableState. Choosing any of the three items closes the menu before running that item's
 * callback. The caller owns the state and must set it to true to open the menu, since nothing here
 * does so.
 */
package com.prinetro.fununialibrary

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/**
 * Per-folder options menu with Rename / Move / Delete actions.
 */
  @Composable
  fun FolderMoreMenu(
      menu: MutableState<Boolean>,
      onRename: () -> Unit,
      onMove: () -> Unit,
      onDelete: () -> Unit,
  ) {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = stringResource(id = R.string.docs_more))
    // Dismissing the menu only clears the shared flag and calls no action.
    DropdownMenu(expanded = menu.value, onDismissRequest = remember { { menu.value = false } }) {
      // The flag is cleared before the callback runs. Keying remember on onRename rebuilds the
      // click lambda only when a new callback arrives.
      DropdownMenuItem(text = { Text(stringResource(id = R.string.docs_rename)) }, onClick = remember(onRename) { {
        menu.value = false
        onRename()
      } }, leadingIcon = { Icon(imageVector = Icons.Default.Edit, contentDescription = null) })
      DropdownMenuItem(text = { Text(stringResource(id = R.string.docs_move)) }, onClick = remember(onMove) { {
        menu.value = false
        onMove()
      } }, leadingIcon = { Icon(imageVector = Icons.Default.ArrowForward, contentDescription = null) })
      DropdownMenuItem(text = { Text(stringResource(id = R.string.docs_delete)) }, onClick = remember(onDelete) { {
        menu.value = false
        onDelete()
      } }, leadingIcon = { Icon(imageVector = Icons.Default.Delete, contentDescription = null) })
    }
  }
