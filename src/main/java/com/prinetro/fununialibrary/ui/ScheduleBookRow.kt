/*
 * Draws one summary row for a shared list of picked books: a book icon, a text column and a
 * trailing chevron. The row reads assignedBooks.value during composition, so replacing that list
 * through its MutableState recomposes the row with the new text.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R

/**
 * The context is used only to format the book count through routineDigits. The list is only read
 * here, never written.
 */
internal class ScheduleBookRow(
    private val context: Context,
    private val assignedBooks: MutableState<List<PickedStudentBook>>
) {

    /**
     * Because this is a ColumnScope extension, callers can only invoke it from ColumnScope content
     * such as a Column body.
     */
    @Composable
    fun ColumnScope.invoke() {
        Row(
            Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.MenuBook,
                contentDescription = null,
                tint = RoutineGreen
            )
            // weight(1f) gives the text all the width left after both icons, which keeps the
            // chevron at the row's end.
            Column(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 10.dp)
            ) {
                // Placeholder when nothing is picked, the title for a single book, otherwise a count
                val title = when {
                    assignedBooks.value.isEmpty() ->
                        stringResource(R.string.routine_choose_books)

                    // With exactly one book, its own title becomes the heading and no second line
                    // appears.
                    assignedBooks.value.size == 1 ->
                        assignedBooks.value.first().title

                    else -> {
                        // With, say, three books, the count 3 is formatted by routineDigits before
                        // it goes into the string resource.
                        stringResource(
                            R.string.routine_books_selected,
                            routineDigits(assignedBooks.value.size, context)
                        )
                    }
                }
                AppText(
                    title,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Titles are listed only for two or more books, because a single title is already
                // the heading.
                if (assignedBooks.value.size > 1) {
                    AppText(
                        assignedBooks.value.joinToString(", ") { it.title },
                        color = Color.Gray,
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Decorative only, so it has no content description.
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = null,
                tint = Color.Gray
            )
        }
    }
}
