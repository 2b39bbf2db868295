/*
 * Counts books per writer over the rows that bookAllowed accepts, and counts once all books
 * sharing a non-blank trimmed group key. For example, two volumes keyed " x " and "x" plus one
 * ungrouped book give 2. Writers with no accepted rows are left out of the map.
 */
@file:JvmName("AuthorDaoKt")

package com.prinetro.fununialibrary

fun countAuthorBooksByWriter(
    rows: List<WriterBookCountRow>,
    viewer: String
): Map<Int, Int> {
    val groups = hashMapOf<Int, LinkedHashSet<String>>()

    rows.forEach { row ->
        if (!bookAllowed(row.bookId, row.pdfAccess, viewer)) return@forEach

        val group = row.bookGroupKey
            ?.trim()
            .orEmpty()

        val uid =
            if (group.isNotEmpty()) {
                "g:$group"
            } else {
                "b:${row.bookId}"
            }

        groups.getOrPut(row.writerId) { linkedSetOf() }
            .add(uid)
    }

    return groups.mapValues { it.value.size }
}
