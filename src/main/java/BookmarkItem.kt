/**
 * One node of a bookmark tree, with an optional page, nested children and a mutable isExpanded
 * flag.
 */
data class BookmarkItem(
    val id: Int,
    val title: String,
    val page: Int? = null,
    val children: List<BookmarkItem> = emptyList(),
    var isExpanded: Boolean = false
)
