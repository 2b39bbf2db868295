/*
 * Renders the body of a folder-picker dialog in which a null selection stands for the root entry
 * and a folder id stands for that folder, then confirms or cancels the choice. The selection, the
 * root's expanded flag and the set of expanded folder ids are MutableState objects passed in by
 * the caller, so this content reads and writes them and recomposes when they change. Top-level
 * folders are drawn by AddToMyDocsFolderPickBranch, which receives plain snapshots of the state
 * and reports changes back through lambdas. The confirm button turns the current selection into a
 * call to onPickFolder, a call to onPickRoot, or a toast.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.StudentDocEntity
import com.prinetro.fununialibrary.data.StudentFolderEntity

/** Content of the add-to-my-documents dialog: a folder tree to pick the target folder, with cancel and confirm buttons. */
internal class AddToMyDocsDialogContent(
    private val title: String,
    private val folders: List<StudentFolderEntity>,
    private val resolvedEmpty: String,
    private val selectedId: MutableState<Long?>,
    private val radioColors: RadioButtonColors,
    private val rootExpanded: MutableState<Boolean>,
    private val treeDocs: List<StudentDocEntity>,
    private val expandedIds: MutableState<Set<Long>>,
    private val onDismiss: () -> Unit,
    private val allowRootPick: Boolean,
    private val onPickRoot: (() -> Unit)?,
    private val context: Context,
    private val onPickFolder: (StudentFolderEntity) -> Unit,
) {
    /**
     * Declared as operator invoke so a built instance is called like a composable function. It
     * reads selectedId, rootExpanded and expandedIds during composition, so any write to them
     * redraws this content.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier =
                Modifier.padding(
                    start = 16.dp,
                    top = 20.dp,
                    end = 16.dp,
                    bottom = 8.dp,
                ),
        ) {
            AppText(
                text = title,
                color = Color(0xFF1C1B1F),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Caps the tree at 420dp and scrolls inside that height. A long folder list then stays
            // within this block, and the Cancel and OK row below stays in place.
            Column(
                modifier =
                    Modifier
                        .heightIn(max = 420.dp)
                        .verticalScroll(rememberScrollState()),
            ) {
                // The root is chosen by clearing the selection to null rather than by storing an
                // id. Both the row click and the radio button write null.
                val onRoot = selectedId.value == null
                DocsTreeRow(
                    level = 0,
                    docs = emptyList(),
                    expanded = true,
                    selected = onRoot,
                    enabled = false,
                    onClick = { selectedId.value = null },
                ) {
                    RadioButton(
                        selected = selectedId.value == null,
                        onClick = { selectedId.value = null },
                        colors = radioColors,
                    )
                    // Only flips whether the top-level folders are shown. Collapsing the root
                    // leaves selectedId as it is, so a folder that is now hidden can still be
                    // confirmed.
                    IconButton(onClick = { rootExpanded.value = !rootExpanded.value }) {
                        Icon(
                            imageVector =
                                if (rootExpanded.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                            contentDescription = null,
                        )
                    }
                }
                if (rootExpanded.value) {
                    // Top-level folders are taken as the children of id 0L. The list is computed
                    // again on every recomposition while the root is expanded.
                    val topKids = folderChildren(folders, 0L)
                    // The empty message appears only when the root is expanded and has no
                    // children. Its start padding adds one TREE_INDENT plus 12dp to
                    // TREE_ROW_START, which lines it up with the first folder level.
                    if (topKids.isEmpty()) {
                        AppText(
                            text = resolvedEmpty,
                            color = Color.Gray,
                            fontSize = 13.sp,
                            modifier =
                                Modifier.padding(
                                    start = TREE_ROW_START + TREE_INDENT + 12.dp,
                                    top = 8.dp,
                                    bottom = 8.dp,
                                ),
                        )
                    }
                    // Each branch starts at depth 1 with no parent lines and is told whether it is
                    // the last sibling. For example, with three top-level folders only index 2
                    // gets isLastChild = true. onToggleExpand replaces the whole expanded set with
                    // the value the branch hands back.
                    topKids.forEachIndexed { idx, folder ->
                        val isLast = idx == topKids.lastIndex
                        AddToMyDocsFolderPickBranch(
                            folder = folder,
                            folders = folders,
                            docs = treeDocs,
                            depth = 1,
                            linesToParent = emptyList(),
                            isLastChild = isLast,
                            selectedId = selectedId.value,
                            expandedIds = expandedIds.value,
                            radioColors = radioColors,
                            onSelect = { id -> selectedId.value = id },
                            onToggleExpand = { expandedIds.value = it },
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss) { Text(Strings.Cancel) }
                TextButton(
                    onClick = {
                        val pick = selectedId.value
                        if (pick != null) {
                            // The selected id is looked up again in folders. An id with no
                            // matching folder falls through to the toast and does not call
                            // onPickFolder.
                            val f = folders.firstOrNull { it.id == pick }
                            if (f != null) {
                                onPickFolder(f)
                            } else {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.docs_pick_folder),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        } else if (allowRootPick && onPickRoot != null) {
                            // Root confirmation needs both allowRootPick and a non-null
                            // onPickRoot. If either is missing, a null selection gets the same
                            // toast as an unknown id. No branch of this button calls onDismiss;
                            // only Cancel does.
                            onPickRoot()
                        } else {
                            Toast.makeText(
                                context,
                                context.getString(R.string.docs_pick_folder),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    },
                ) { Text(Strings.ADocChooseOk) }
            }
        }
    }
}
