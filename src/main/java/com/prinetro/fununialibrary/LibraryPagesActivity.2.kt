package com.prinetro.fununialibrary

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.prinetro.fununialibrary.data.Book

// Click handlers for the library pages screen. Each one stores its selection;
// most then push the next screen.
private fun openGroupVolumes(
    selectedGroupKey: MutableState<String>, selectedGroupName: MutableState<String>,
    authorPdf: MutableState<*>, stack: MutableState<*>, groupKey: String, groupName: String
) {
    selectedGroupKey.value = groupKey
    selectedGroupName.value = groupName
    push(authorPdf, stack, "VolumeListScreen")
}

private fun openPrintEditions(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    printKey: Int,
    printName: String
) {
    selectedPrintKey.intValue = printKey
    selectedPrintName.value = printName
    push(authorPdf, stack, "print_editions")
}

private fun authorBookSelected(
    dbLang: String,
    selectedDetailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthorName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    book: Book
) {
    selectedDetailBook.value = book
    // A missing writer id becomes 0 here, whereas nextAuthorBook keeps the previous id instead.
    selectedWriterId.intValue = book.writerId ?: 0
    // Only "ar" and "en" have their own name columns; any other dbLang reads the Bengali column. A
    // null or blank name falls back to the fixed label.
    selectedAuthorName.value = when(dbLang) {
        "ar" -> book.writerName_ar
        "en" -> book.writerName_en
        else -> book.writerName_bn
    }.orEmpty().ifBlank { "লেখক" }
    push(authorPdf, stack, "AuthorBookDetail")
}

private fun authorBooksSelected(
    selectedWriterId: MutableIntState,
    selectedAuthorName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    writerId: Int,
    writerName: String
) {
    selectedWriterId.intValue = writerId
    selectedAuthorName.value = writerName
    push(authorPdf, stack, "AuthorBooks")
}

private fun publisherBooksSelected(
    prefs: SharedPreferences?,
    selectedPublisherId: MutableIntState,
    selectedPublisherName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    publisherId: Int,
    publisherName: String
) {
    selectedPublisherId.intValue = publisherId
    selectedPublisherName.value = publisherName
    // prefs must be non-null here: the !! throws after the selection is stored but before the
    // screen is pushed.
    rememberPublisherOpen(prefs!!, publisherId, publisherName)
    push(authorPdf, stack, "PublisherBooks")
}

private fun authorDetailSelected(
    selectedDetailBook: MutableState<Book?>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    book: Book
) {
    // Writer id and name are left as they were, so they must already match this book.
    selectedDetailBook.value = book
    push(authorPdf, stack, "AuthorBookDetail")
}

// Switches the detail page to another book without pushing a screen; keeps the
// current writer id and name when the book has none.
private fun nextAuthorBook(
    dbLang: String,
    selectedDetailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthorName: MutableState<String>,
    book: Book
) {
    selectedDetailBook.value = book
    // A book without a writer id keeps the current id rather than resetting it to 0.
    selectedWriterId.intValue = book.writerId ?: selectedWriterId.intValue
    // A null or blank name keeps the name already shown.
    selectedAuthorName.value = when(dbLang) {
        "ar" -> book.writerName_ar
        "en" -> book.writerName_en
        else -> book.writerName_bn
    }.orEmpty().ifBlank { selectedAuthorName.value }
}

private fun openAppCategoryBooks(
    selectedAppCategoryId: MutableIntState, selectedAppCategoryTitle: MutableState<String>,
    authorPdf: MutableState<*>, stack: MutableState<*>, categoryId: Int, categoryName: String
) {
    selectedAppCategoryId.intValue = categoryId
    selectedAppCategoryTitle.value = categoryName
    push(authorPdf, stack, "app_category_books")
}

private fun loadedBooks(loaded: State<List<Book>>): List<Book> = loaded.value
