/*
 * Two private composables draw the same panel of leftover items: a bold heading, then a scrollable
 * two-column grid of SectionCard tiles inside a column capped at 520 dp tall. One lists
 * ShariahNode entries and navigates through LibraryPages itself. The other lists Section entries
 * and hands clicks back to the caller. In both, a click first sets the caller-owned MutableState
 * flag to false so the panel hides, then leaves for the chosen item. An empty list yields no rows,
 * so only the heading shows.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.remember
import com.prinetro.fununialibrary.data.Section

/**
 * Used for the shariah node tree. Clicking a card opens the "nav_tree" page rooted at that node.
 */
@Composable
private fun HomeOriginalColumnContent(
    shariahRest: List<ShariahNode>,
    dbLang: String,
    shariahBatch: Int,
    context: Context,
    showShariahRest: MutableState<Boolean>,
) {
        // The height cap applies to the whole panel, heading included. The inner column scrolls
        // when the rows need more room.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .heightIn(max = 520.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText("অবশিষ্ট বিষয়", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // Only this inner column scrolls, so the heading stays fixed above the grid.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // chunked(2) gives rows of one or two nodes, so a list of 5 nodes makes rows of 2,
                // 2 and 1.
                shariahRest.chunked(2).forEach { pair ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        pair.forEachIndexed { index, node ->
                            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                // The card index is the position within the row plus shariahBatch,
                                // not an overall count. With shariahBatch 8, the left card of
                                // every row gets 8 and the right card gets 9.
                                SectionCard(
                                    shariahNodeName(node, dbLang),
                                    index + shariahBatch,
                                ) {
                                    // The flag is cleared before navigating, so the panel is
                                    // already closed when the call to open returns.
                                    showShariahRest.value = false
                                    // shelfNode carries the tapped node's id, and the tree is
                                    // fixed to "shariah".
                                    LibraryPages.open(
                                        context,
                                        "nav_tree",
                                        shelfTree = "shariah",
                                        shelfNode = node.nodeId,
                                    )
                                }
                            }
                        }
                        // Pad an odd last row so cards keep half width
                        repeat(2 - pair.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
}

// Remaining sections, two per row, in a scrollable column of limited height.
@Composable
private fun NisabHomeColumnContent(
    rest: List<Section>,
    dbLang: String,
    onSectionClick: (Int, String, String) -> Unit,
    showRest: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .padding(16.dp)
            .heightIn(max = 520.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = "অবশিষ্ট বিষয়",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(12.dp))
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rows hold one or two sections, so the padding repeat below adds at most one spacer.
            rest.chunked(2).forEach { rowSec ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowSec.forEachIndexed { idxInRow, section ->
                        val n = sectionName(section, dbLang)
                        // idxInRow is only 0 or 1, so every row's cards get index 8 and 9 whatever
                        // the row number.
                        val remoteIdx = 8 + idxInRow
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Keyed on the callback, the section and its resolved name, the lambda
                            // is rebuilt only when one of them changes. Recompositions with the
                            // same inputs reuse the same click instance.
                            val click = remember(onSectionClick, section, n) {
                                {
                                    showRest.value = false
                                    // The caller gets the section id, the fixed tree name
                                    // "shariah" and the name shown on the card, after the panel
                                    // flag is cleared.
                                    onSectionClick(section.sectionId, "shariah", n)
                                }
                            }
                            SectionCard(
                                name = n,
                                index = remoteIdx,
                                onClick = click
                            )
                        }
                    }
                    // Fill an incomplete last row so cards keep their width.
                    repeat(2 - rowSec.size) { Spacer(modifier = Modifier.weight(1f)) }
                }
            }
        }
    }
}
