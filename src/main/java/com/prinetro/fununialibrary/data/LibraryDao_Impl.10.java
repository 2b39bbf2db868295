package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Queries that return Flows of books and categories read from the database.
 */
public final class LibraryDao_Impl implements LibraryDao {
    /**
     * Database both flows run their queries on and watch for table changes. Each query returns a
     * new Flow per call.
     */
    private final RoomDatabase __db;

    /**
     * Emits the books whose categoryId equals catId, once at first collection and again whenever
     * the books table changes. Each emission is a newly built list, empty when no row matches.
     */
    @Override
    public Flow<List<Book>> getBooksByCategory(final int catId, final String viewer) {
        // The table list decides what re-triggers the query. Only writes to books cause a re-run,
        // so a join or subquery on another table would need that table added here. The false
        // argument runs the read outside a transaction.
        return FlowUtil.createFlow(__db, false, new String[]{"books"}, connection -> {
            // The last two placeholders both receive viewer. With a non-null viewer the comparison
            // is true and only categoryId filters. With a null viewer, NULL = NULL yields NULL in
            // SQL, so the WHERE clause rejects every row and the list is empty.
            SQLiteStatement stmt = connection.prepare("SELECT * FROM books WHERE categoryId = ? AND (? = ?)");
            // Bind positions are 1-based and follow the placeholder order in the SQL. Reordering
            // the placeholders means renumbering these bindings.
            int argIndex = 1;
            // SQLite binds integers as 64-bit, so the int widens with no loss. For example, -1
            // binds as -1.
            long catIdValue = catId;
            List<Book> result;
            try {
                stmt.bindLong(argIndex, catIdValue);
                argIndex = 2;
                // Binding NULL explicitly keeps position 2 defined even when viewer is absent. The
                // same applies to position 3 below.
                if (viewer == null) {
                    stmt.bindNull(argIndex);
                } else {
                    stmt.bindText(argIndex, viewer);
                }
                argIndex = 3;
                if (viewer == null) {
                    stmt.bindNull(argIndex);
                } else {
                    stmt.bindText(argIndex, viewer);
                }
                // Indexes are looked up by name once, before stepping, because SELECT * does not
                // fix the column order. If the table lacks any of these columns, the call throws
                // before any row is read, so renaming a column must be matched here.
                int columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookId");
                int columnIndexOfBookTitleEn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookTitle_en");
                int columnIndexOfBookTitleBn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookTitle_bn");
                int columnIndexOfBookTitleAr = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookTitle_ar");
                int columnIndexOfBookUrl = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookUrl");
                int columnIndexOfBookImageLink = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "book_image_link");
                int columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryId");
                int columnIndexOfWriterId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "writerId");
                int columnIndexOfWriterNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "writerName_bn");
                int columnIndexOfWriterNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "writerName_ar");
                int columnIndexOfWriterNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "writerName_en");
                int columnIndexOfPublisherNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "publisherName_bn");
                int columnIndexOfPublisherNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "publisherName_ar");
                int columnIndexOfPublisherNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "publisherName_en");
                int columnIndexOfBookGroupKey = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookGroupKey");
                int columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "serialNo");
                int columnIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "isDownloaded");
                int columnIndexOfIsVolume = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "isVolume");
                int columnIndexOfBookLang = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookLang");
                int columnIndexOfBookType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "bookType");
                int columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "shariahNisab");
                int columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "madaniNisab");
                int columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "darseNizami");
                int columnIndexOfParentBookId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "parentBookId");
                int columnIndexOfIsNote = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "isNote");
                int columnIndexOfIsMultiPrint = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "isMultiPrint");
                int columnIndexOfPrintKey = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "printKey");
                int columnIndexOfNoteSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "noteSerialNo");
                int columnIndexOfPrintSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "printSerialNo");
                int columnIndexOfDownloadCount = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "downloadCount");
                int columnIndexOfPdfAccess = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "pdfAccess");
                int columnIndexOfPreviewUrl = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "previewUrl");
                int columnIndexOfOwnerId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "ownerId");
                int columnIndexOfOwnerShare = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "ownerShare");
                int columnIndexOfLibraryShare = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "libraryShare");
                int columnIndexOfOwnerFree = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "ownerFree");
                // The list is created only after all columns resolve. An empty table yields an
                // empty list, never null.
                result = new ArrayList<>();
                while (stmt.step()) {
                    // Read without a null check. A NULL in this column reads as 0, and values
                    // outside int range wrap on the cast. For example, 4294967297 becomes 1.
                    int bookId = (int) stmt.getLong(columnIndexOfBookId);
                    String bookTitleEn;
                    // Nullable columns are tested first, because reading NULL as text or a number
                    // would not keep it distinct. This matters most for numbers, where NULL would
                    // otherwise read as 0.
                    if (stmt.isNull(columnIndexOfBookTitleEn)) {
                        bookTitleEn = null;
                    } else {
                        bookTitleEn = stmt.getText(columnIndexOfBookTitleEn);
                    }
                    String bookTitleBn;
                    if (stmt.isNull(columnIndexOfBookTitleBn)) {
                        bookTitleBn = null;
                    } else {
                        bookTitleBn = stmt.getText(columnIndexOfBookTitleBn);
                    }
                    String bookTitleAr;
                    if (stmt.isNull(columnIndexOfBookTitleAr)) {
                        bookTitleAr = null;
                    } else {
                        bookTitleAr = stmt.getText(columnIndexOfBookTitleAr);
                    }
                    String bookUrl;
                    if (stmt.isNull(columnIndexOfBookUrl)) {
                        bookUrl = null;
                    } else {
                        bookUrl = stmt.getText(columnIndexOfBookUrl);
                    }
                    String bookImageLink;
                    if (stmt.isNull(columnIndexOfBookImageLink)) {
                        bookImageLink = null;
                    } else {
                        bookImageLink = stmt.getText(columnIndexOfBookImageLink);
                    }
                    // Read as a plain int like bookId, so a NULL here also becomes 0.
                    int categoryId = (int) stmt.getLong(columnIndexOfCategoryId);
                    // Boxed Integer, so a NULL writerId stays null instead of collapsing to 0.
                    Integer writerId;
                    if (stmt.isNull(columnIndexOfWriterId)) {
                        writerId = null;
                    } else {
                        writerId = (int) stmt.getLong(columnIndexOfWriterId);
                    }
                    String writerNameBn;
                    if (stmt.isNull(columnIndexOfWriterNameBn)) {
                        writerNameBn = null;
                    } else {
                        writerNameBn = stmt.getText(columnIndexOfWriterNameBn);
                    }
                    String writerNameAr;
                    if (stmt.isNull(columnIndexOfWriterNameAr)) {
                        writerNameAr = null;
                    } else {
                        writerNameAr = stmt.getText(columnIndexOfWriterNameAr);
                    }
                    String writerNameEn;
                    if (stmt.isNull(columnIndexOfWriterNameEn)) {
                        writerNameEn = null;
                    } else {
                        writerNameEn = stmt.getText(columnIndexOfWriterNameEn);
                    }
                    String publisherNameBn;
                    if (stmt.isNull(columnIndexOfPublisherNameBn)) {
                        publisherNameBn = null;
                    } else {
                        publisherNameBn = stmt.getText(columnIndexOfPublisherNameBn);
                    }
                    String publisherNameAr;
                    if (stmt.isNull(columnIndexOfPublisherNameAr)) {
                        publisherNameAr = null;
                    } else {
                        publisherNameAr = stmt.getText(columnIndexOfPublisherNameAr);
                    }
                    String publisherNameEn;
                    if (stmt.isNull(columnIndexOfPublisherNameEn)) {
                        publisherNameEn = null;
                    } else {
                        publisherNameEn = stmt.getText(columnIndexOfPublisherNameEn);
                    }
                    String bookGroupKey;
                    if (stmt.isNull(columnIndexOfBookGroupKey)) {
                        bookGroupKey = null;
                    } else {
                        bookGroupKey = stmt.getText(columnIndexOfBookGroupKey);
                    }
                    Integer serialNo;
                    if (stmt.isNull(columnIndexOfSerialNo)) {
                        serialNo = null;
                    } else {
                        serialNo = (int) stmt.getLong(columnIndexOfSerialNo);
                    }
                    // Flag-like columns are kept as nullable Integer, not boolean. Null, 0 and any
                    // other stored number all reach Book unchanged.
                    Integer isDownloaded;
                    if (stmt.isNull(columnIndexOfIsDownloaded)) {
                        isDownloaded = null;
                    } else {
                        isDownloaded = (int) stmt.getLong(columnIndexOfIsDownloaded);
                    }
                    Integer isVolume;
                    if (stmt.isNull(columnIndexOfIsVolume)) {
                        isVolume = null;
                    } else {
                        isVolume = (int) stmt.getLong(columnIndexOfIsVolume);
                    }
                    String bookLang;
                    if (stmt.isNull(columnIndexOfBookLang)) {
                        bookLang = null;
                    } else {
                        bookLang = stmt.getText(columnIndexOfBookLang);
                    }
                    String bookType;
                    if (stmt.isNull(columnIndexOfBookType)) {
                        bookType = null;
                    } else {
                        bookType = stmt.getText(columnIndexOfBookType);
                    }
                    String shariahNisab;
                    if (stmt.isNull(columnIndexOfShariahNisab)) {
                        shariahNisab = null;
                    } else {
                        shariahNisab = stmt.getText(columnIndexOfShariahNisab);
                    }
                    String madaniNisab;
                    if (stmt.isNull(columnIndexOfMadaniNisab)) {
                        madaniNisab = null;
                    } else {
                        madaniNisab = stmt.getText(columnIndexOfMadaniNisab);
                    }
                    String darseNizami;
                    if (stmt.isNull(columnIndexOfDarseNizami)) {
                        darseNizami = null;
                    } else {
                        darseNizami = stmt.getText(columnIndexOfDarseNizami);
                    }
                    Integer parentBookId;
                    if (stmt.isNull(columnIndexOfParentBookId)) {
                        parentBookId = null;
                    } else {
                        parentBookId = (int) stmt.getLong(columnIndexOfParentBookId);
                    }
                    Integer isNote;
                    if (stmt.isNull(columnIndexOfIsNote)) {
                        isNote = null;
                    } else {
                        isNote = (int) stmt.getLong(columnIndexOfIsNote);
                    }
                    Integer isMultiPrint;
                    if (stmt.isNull(columnIndexOfIsMultiPrint)) {
                        isMultiPrint = null;
                    } else {
                        isMultiPrint = (int) stmt.getLong(columnIndexOfIsMultiPrint);
                    }
                    Integer printKey;
                    if (stmt.isNull(columnIndexOfPrintKey)) {
                        printKey = null;
                    } else {
                        printKey = (int) stmt.getLong(columnIndexOfPrintKey);
                    }
                    Integer noteSerialNo;
                    if (stmt.isNull(columnIndexOfNoteSerialNo)) {
                        noteSerialNo = null;
                    } else {
                        noteSerialNo = (int) stmt.getLong(columnIndexOfNoteSerialNo);
                    }
                    Integer printSerialNo;
                    if (stmt.isNull(columnIndexOfPrintSerialNo)) {
                        printSerialNo = null;
                    } else {
                        printSerialNo = (int) stmt.getLong(columnIndexOfPrintSerialNo);
                    }
                    Integer downloadCount;
                    if (stmt.isNull(columnIndexOfDownloadCount)) {
                        downloadCount = null;
                    } else {
                        downloadCount = (int) stmt.getLong(columnIndexOfDownloadCount);
                    }
                    String pdfAccess;
                    if (stmt.isNull(columnIndexOfPdfAccess)) {
                        pdfAccess = null;
                    } else {
                        pdfAccess = stmt.getText(columnIndexOfPdfAccess);
                    }
                    String previewUrl;
                    if (stmt.isNull(columnIndexOfPreviewUrl)) {
                        previewUrl = null;
                    } else {
                        previewUrl = stmt.getText(columnIndexOfPreviewUrl);
                    }
                    Integer ownerId;
                    if (stmt.isNull(columnIndexOfOwnerId)) {
                        ownerId = null;
                    } else {
                        ownerId = (int) stmt.getLong(columnIndexOfOwnerId);
                    }
                    // The share columns are read as doubles. An integer value stored there comes
                    // back converted, for example 70 becomes 70.0.
                    Double ownerShare;
                    if (stmt.isNull(columnIndexOfOwnerShare)) {
                        ownerShare = null;
                    } else {
                        ownerShare = stmt.getDouble(columnIndexOfOwnerShare);
                    }
                    Double libraryShare;
                    if (stmt.isNull(columnIndexOfLibraryShare)) {
                        libraryShare = null;
                    } else {
                        libraryShare = stmt.getDouble(columnIndexOfLibraryShare);
                    }
                    Integer ownerFree;
                    if (stmt.isNull(columnIndexOfOwnerFree)) {
                        ownerFree = null;
                    } else {
                        ownerFree = (int) stmt.getLong(columnIndexOfOwnerFree);
                    }
                    // Arguments are passed by position, so this order must match the Book
                    // constructor exactly. Swapping two same-typed fields, such as the writer
                    // names, would still compile but fill the wrong properties.
                    Book item = new Book(bookId, bookTitleEn, bookTitleBn, bookTitleAr, bookUrl,
                            bookImageLink, categoryId, writerId, writerNameBn, writerNameAr,
                            writerNameEn, publisherNameBn, publisherNameAr, publisherNameEn,
                            bookGroupKey, serialNo, isDownloaded, isVolume, bookLang, bookType,
                            shariahNisab, madaniNisab, darseNizami, parentBookId, isNote,
                            isMultiPrint, printKey, noteSerialNo, printSerialNo, downloadCount,
                            pdfAccess, previewUrl, ownerId, ownerShare, libraryShare, ownerFree);
                    result.add(item);
                }
            } finally {
                // Closing in finally releases the statement even when a column lookup or read
                // throws. In that case no partial list is returned.
                stmt.close();
            }
            return result;
        });
    }

    /**
     * Emits every category row, once at first collection and again whenever the categories table
     * changes. Changes to books do not re-trigger it.
     */
    @Override
    public Flow<List<Category>> getAllCategories() {
        // Only the categories table is observed, and the read runs outside a transaction.
        return FlowUtil.createFlow(__db, false, new String[]{"categories"}, connection -> {
            SQLiteStatement stmt = connection.prepare("SELECT * FROM categories");
            List<Category> result;
            try {
                // Each name must exist in the result set or this throws before stepping. Adding a
                // column to Category means adding its lookup here.
                int columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryId");
                int columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "sectionId");
                int columnIndexOfCategoryNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryName_en");
                int columnIndexOfCategoryNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryName_bn");
                int columnIndexOfCategoryNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryName_ar");
                int columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "serialNo");
                int columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "shariahNisab");
                int columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "madaniNisab");
                int columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "darseNizami");
                // With no rows, the loop never runs and an empty list is emitted.
                result = new ArrayList<>();
                while (stmt.step()) {
                    // Both ids are read without null checks, so a NULL reads as 0. Values beyond
                    // int range wrap on the cast.
                    int categoryId = (int) stmt.getLong(columnIndexOfCategoryId);
                    int sectionId = (int) stmt.getLong(columnIndexOfSectionId);
                    String categoryNameEn;
                    if (stmt.isNull(columnIndexOfCategoryNameEn)) {
                        categoryNameEn = null;
                    } else {
                        categoryNameEn = stmt.getText(columnIndexOfCategoryNameEn);
                    }
                    String categoryNameBn;
                    if (stmt.isNull(columnIndexOfCategoryNameBn)) {
                        categoryNameBn = null;
                    } else {
                        categoryNameBn = stmt.getText(columnIndexOfCategoryNameBn);
                    }
                    String categoryNameAr;
                    if (stmt.isNull(columnIndexOfCategoryNameAr)) {
                        categoryNameAr = null;
                    } else {
                        categoryNameAr = stmt.getText(columnIndexOfCategoryNameAr);
                    }
                    // Boxed so that a missing serial number stays null rather than 0.
                    Integer serialNo;
                    if (stmt.isNull(columnIndexOfSerialNo)) {
                        serialNo = null;
                    } else {
                        serialNo = (int) stmt.getLong(columnIndexOfSerialNo);
                    }
                    String shariahNisab;
                    if (stmt.isNull(columnIndexOfShariahNisab)) {
                        shariahNisab = null;
                    } else {
                        shariahNisab = stmt.getText(columnIndexOfShariahNisab);
                    }
                    String madaniNisab;
                    if (stmt.isNull(columnIndexOfMadaniNisab)) {
                        madaniNisab = null;
                    } else {
                        madaniNisab = stmt.getText(columnIndexOfMadaniNisab);
                    }
                    String darseNizami;
                    if (stmt.isNull(columnIndexOfDarseNizami)) {
                        darseNizami = null;
                    } else {
                        darseNizami = stmt.getText(columnIndexOfDarseNizami);
                    }
                    // Positional arguments must follow the Category constructor order. The three
                    // name strings share a type, so a swap would not be caught at compile time.
                    Category item = new Category(categoryId, sectionId, categoryNameEn,
                            categoryNameBn, categoryNameAr, serialNo, shariahNisab, madaniNisab,
                            darseNizami);
                    result.add(item);
                }
            } finally {
                // Releases the statement on both normal and exceptional exit, so no statement
                // stays open across re-runs of the flow.
                stmt.close();
            }
            return result;
        });
    }
}
