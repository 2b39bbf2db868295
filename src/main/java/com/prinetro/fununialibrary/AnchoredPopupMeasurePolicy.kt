/*
 * Lays out a popup as a box the size of the anchor spot plus pad on every side, ignoring the
 * incoming constraints and measuring both children without limits; the first child must be the
 * card and the second the arrow.
 */
package com.prinetro.fununialibrary

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal class AnchoredPopupMeasurePolicy(
    private val spot: AnchorSpot,
    private val pad: Int
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val loose = Constraints(maxWidth = Int.MAX_VALUE, maxHeight = Int.MAX_VALUE)
        val card = measurables[0].measure(loose)
        val arrow = measurables[1].measure(loose)
        val w = spot.width + pad * 2
        val h = spot.height + pad * 2
        return layout(w, h) {
            // Spot coordinates are shifted into the box: with cardX 120, x 100 and pad 8, the card
            // lands at 28.
            card.place(spot.cardX - spot.x + pad, spot.cardY - spot.y + pad)
            arrow.place(spot.arrowX - spot.x + pad, spot.arrowY - spot.y + pad)
        }
    }
}
