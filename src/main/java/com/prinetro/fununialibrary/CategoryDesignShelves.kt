package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File

@Composable
fun CategoryDesignShelf(
    category: PhoneCategory,
    books: List<PhoneCategoryBook>,
    title: String,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit,
    onOpenDetail: ((Book) -> Unit)? = null
) {
    // Context and scope are read once here and passed to whichever layout is chosen.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every layout shows at most six books. With 8 books, six are shown and hasMore is true; with
    // exactly 6, hasMore is false.
    val limited = books.take(6)
    val hasMore = books.size > 6

    // Out-of-range ids are clamped rather than rejected: 0 or a negative id becomes 1 and falls to
    // Design01TwoColumn, and 15 becomes 10 and shows Design10Banner.
    when (category.designId.coerceIn(1, 10)) {
        2 -> Design02Horizontal(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        3 -> Design03Grid(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        4 -> Design04Featured(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        5 -> Design05Magazine(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        6 -> Design06Compact(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        // onOpenDetail reaches only this design; the other layouts never receive it.
        7 -> Design07Carousel(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore, onOpenDetail)
        8 -> Design08ShelfBar(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        9 -> Design09Dark(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        // Only this design gets books.size, the full count before the cut to six.
        10 -> Design10Banner(title, limited, hasMore, books.size, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        else -> Design01TwoColumn(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
    }
}
