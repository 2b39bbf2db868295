/*
 * Renders a panel with a bold heading and a scrollable list of the given nodes as cards, two
 * equal-width cards per row. Clicking a card first sets showRest to false, which closes the panel,
 * and then opens that node through openNode with treeKey and the node's id. The index passed to
 * each card is shifted by batch.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Content of the "remaining topics" panel: the leftover nodes laid out two per row. */
internal class HomeNavTreeSectionLambda(
    private val rest: List<ShariahNode>,
    private val dbLang: String,
    private val batch: Int,
    private val showRest: MutableState<Boolean>,
    private val context: Context,
    private val treeKey: String,
) {
    @Composable
    operator fun invoke() {
        // The 520dp height cap applies to the heading and list together; the inner scroll lets
        // longer lists scroll inside that limit.
        Column(modifier = Modifier.padding(16.dp).heightIn(max = 520.dp)) {
            AppText("অবশিষ্ট বিষয়", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Splits nodes into pairs, so five nodes give rows of 2, 2 and 1; an empty list
                // draws no rows.
                rest.chunked(2).forEach { rowNodes ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        rowNodes.forEachIndexed { index, node ->
                            Box(Modifier.weight(1f)) {
                                val title = shariahNodeName(node, dbLang)
                                // Keyed on showRest, context, treeKey and node, so the click
                                // lambda is kept across recompositions and rebuilt when any key
                                // changes.
                                val onClick = remember(showRest, context, treeKey, node) {
                                    { showRest.value = false; openNode(context, treeKey, node.nodeId) }
                                }
                                // index is the position within the row (0 or 1), not in the list,
                                // so with batch 4 every row's cards get 4 and 5.
                                SectionCard(name = title, index = index + batch, onClick = onClick)
                            }
                        }
                        // Fill the empty slot so a lone card keeps half the row width
                        repeat(2 - rowNodes.size) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
