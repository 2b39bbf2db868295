package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageImage

/**
 * Выбор места для изображения. Сначала проверяется доступ к платному
 * инструменту "image"; если он разрешён, точка (x, y) на странице index
 * сохраняется как Spot.
 */
internal suspend fun selectImageSpot(
    index: Int,
    x: Float,
    y: Float,
    guardPaidTool: suspend (String) -> Boolean,
    imageSpot: MutableState<PageImage.Spot?>
) {
    // When access is denied, imageSpot keeps its previous value.
    if (!guardPaidTool("image")) return
    // Coordinates are stored as given, without clamping.
    imageSpot.value = PageImage.Spot(index, x, y)
}
