/*
 * Builds the entries of a reader's dropdown menu inside a column scope supplied by the caller.
 * Every entry first sets readerMenu to false to close the menu, then acts in one of three ways: it
 * calls a callback, it writes shared state that the caller observes, or it calls a library helper
 * for widgets, home-screen shortcuts or downloads and shows the outcome in a Toast. The widget,
 * shortcut and download entries resolve the book id the same way, taking bookId when it is nonzero
 * and ownMarkId otherwise. The shortcut and download calls run in the given coroutine scope; the
 * widget call runs directly in the click handler.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.BookHomeShortcut
import com.prinetro.fununialibrary.LibraryWidgetPrefs
import com.prinetro.fununialibrary.PdfDownloadManager
import com.prinetro.fununialibrary.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The three MutableState fields belong to the caller. Writing to them is the only way this menu
 * signals a choice back, and the class keeps no state of its own.
 */
class PdfViewerMenuContent(
    private val onAddToFolder: () -> Unit,
    private val bookId: Int,
    private val ownMarkId: Int,
    private val context: Context,
    private val scope: CoroutineScope,
    private val bookTitle: String,
    private val onOpenAuthor: () -> Unit,
    private val hideVideoTool: Boolean,
    private val readerMenu: MutableState<Boolean>,
    private val showReaderTheme: MutableState<Boolean>,
    private val toolDetailKind: MutableState<String?>
) {
    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
    with(dropdownMenu) {
                        // Closing the menu comes first in every handler, so it happens even when
                        // the action that follows opens something else or fails.
                        DropdownMenuItem(text = { Text("ফোল্ডারে যুক্ত") },
                        onClick = {
                            readerMenu.value = false
                            onAddToFolder()
                        })
                        // A bookId of 0 counts as absent. For example, bookId 0 with ownMarkId 57
                        // adds book 57 to the widget.
                        DropdownMenuItem(text = { Text("উইজেটে যুক্ত") },
                        onClick = {
                            readerMenu.value = false
                            val id =
                                if (bookId != 0) bookId else ownMarkId
                            val result =
                                LibraryWidgetPrefs.addBook(
                                    context,
                                    id
                                )
                            val msg = when (result) {
                                LibraryWidgetPrefs.AddResult.Added ->
                                    R.string.widget_add_ok

                                LibraryWidgetPrefs.AddResult.Already ->
                                    R.string.widget_add_already

                                LibraryWidgetPrefs.AddResult.Full ->
                                    R.string.widget_add_full

                                LibraryWidgetPrefs.AddResult.Disabled ->
                                    R.string.widget_add_disabled

                                LibraryWidgetPrefs.AddResult.Invalid ->
                                    R.string.widget_add_invalid
                            }
                            Toast.makeText(
                                context,
                                context.getString(msg),
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                        DropdownMenuItem(text = { Text("হোম স্ক্রিনে যুক্ত") },
                        onClick = {
                            readerMenu.value = false
                            val id =
                                if (bookId != 0) bookId else ownMarkId
                            scope.launch {
                                val msg = when (BookHomeShortcut.pin(context, id, bookTitle)) {
                                    BookHomeShortcut.Result.Requested -> "হোম স্ক্রিনে যুক্ত করার অনুরোধ পাঠানো হয়েছে"
                                    BookHomeShortcut.Result.Already -> "বইটি আগেই হোম স্ক্রিনে আছে"
                                    BookHomeShortcut.Result.Unsupported -> "এই লঞ্চারে শর্টকাট যুক্ত করা যায় না"
                                    // Invalid and Failed share one message, so the user cannot
                                    // tell them apart.
                                    BookHomeShortcut.Result.Invalid,
                                    BookHomeShortcut.Result.Failed -> "শর্টকাট যুক্ত করা যায়নি"
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            }
                        })
                        DropdownMenuItem(text = { Text("ডাউনলোড করুন") },
                        onClick = {
                            readerMenu.value = false
                            val id =
                                if (bookId != 0) bookId else ownMarkId
                            scope.launch {
                                PdfDownloadManager.addBookFromMenu(
                                    context,
                                    id,
                                    bookTitle
                                )
                            }
                        })
                        DropdownMenuItem(text = { Text("লেখক তথ্য") },
                        onClick = {
                            readerMenu.value = false
                            onOpenAuthor()
                        })
                        // This entry only closes the menu and shows a fixed Toast message. It
                        // changes no state and calls no helper.
                        DropdownMenuItem(text = { Text("প্রিয় যুক্ত") },
                        onClick = {
                            readerMenu.value = false
                            Toast.makeText(
                                context,
                                "\u098f\u0996\u09a8\u09cb \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u09af\u09bc\u09a8\u09bf",
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                        DropdownMenuItem(text = { Text("থিম") },
                        onClick = {
                            readerMenu.value = false
                            showReaderTheme.value = true
                        })
                        DropdownMenuItem(text = { Text("অডিও") },
                        onClick = {
                            readerMenu.value = false
                            toolDetailKind.value = "audio"
                        })
                        // When hideVideoTool is true, the video entry is not emitted at all, so
                        // the menu has one entry fewer.
                        if (!hideVideoTool) {
                            DropdownMenuItem(text = { Text("ভিডিও") },
                                onClick = {
                                    readerMenu.value = false
                                    toolDetailKind.value = "video"
                                })
                        }
                        DropdownMenuItem(text = { Text("লিংক") },
                        onClick = {
                            readerMenu.value = false
                            toolDetailKind.value = "link"
                        })
                        DropdownMenuItem(text = { Text("ছবি") },
                        onClick = {
                            readerMenu.value = false
                            toolDetailKind.value = "image"
                        })
    }
    }
}
