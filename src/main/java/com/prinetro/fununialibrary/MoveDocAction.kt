/*
 * Marks one document as the move candidate by writing it into shared Compose state; no move
 * happens here.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentDocEntity

internal class MoveDocAction(
    private val doc: StudentDocEntity,
    private val docToMove: MutableState<StudentDocEntity?>,
) : () -> Unit {
    override fun invoke() {
        docToMove.value = doc
    }
}
