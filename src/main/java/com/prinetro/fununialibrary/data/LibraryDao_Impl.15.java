package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Room-backed LibraryDao whose queries return Flows. Each Flow re-reads the database when a table
 * it depends on changes and emits a newly built list.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  // Lists the active categories linked to bookId through app_book_category_map, in serialNo order.
  // An unknown bookId gives an empty list.
  @Override
  public Flow<List<AppBookCategory>> getAppCategoriesForBook(final int bookId) {
    final String _sql = "\n"
            + "        SELECT c.* FROM app_book_categories c\n"
            + "        INNER JOIN app_book_category_map m ON m.categoryId = c.categoryId\n"
            + "        WHERE m.bookId = ?\n"
            + "          AND IFNULL(c.isActive, 1) = 1\n"
            + "        ORDER BY c.serialNo ASC, c.categoryId ASC\n"
            + "    ";
    // Observers get a fresh list whenever app_book_categories or app_book_category_map changes.
    // Any table joined later must be added to this array.
    return FlowUtil.createFlow(__db, false, new String[] {"app_book_categories",
        "app_book_category_map"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Placeholder indexes are 1-based.
          int _argIndex = 1;
          _stmt.bindLong(_argIndex, bookId);
          // Each lookup throws if the column is absent from c.*. Renaming or removing one of these
          // columns in the table fails when the query runs, not at build time.
          final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
          final int _columnIndexOfNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_bn");
          final int _columnIndexOfNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_ar");
          final int _columnIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_en");
          final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
          final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
          final int _columnIndexOfBookCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookCount");
          final List<AppBookCategory> _result = new ArrayList<AppBookCategory>();
          while (_stmt.step()) {
            final AppBookCategory _item;
            final int _tmpCategoryId;
            // The long is narrowed to int, and bits above 32 are dropped. For example, 4294967297
            // becomes 1.
            _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
            final String _tmpName_bn;
            if (_stmt.isNull(_columnIndexOfNameBn)) {
              _tmpName_bn = null;
            } else {
              _tmpName_bn = _stmt.getText(_columnIndexOfNameBn);
            }
            final String _tmpName_ar;
            if (_stmt.isNull(_columnIndexOfNameAr)) {
              _tmpName_ar = null;
            } else {
              _tmpName_ar = _stmt.getText(_columnIndexOfNameAr);
            }
            final String _tmpName_en;
            if (_stmt.isNull(_columnIndexOfNameEn)) {
              _tmpName_en = null;
            } else {
              _tmpName_en = _stmt.getText(_columnIndexOfNameEn);
            }
            // serialNo, isActive and bookCount are read with no null check, unlike the name
            // columns. The AppBookCategory constructor takes plain ints for them.
            final int _tmpSerialNo;
            _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
            final int _tmpIsActive;
            _tmpIsActive = (int) (_stmt.getLong(_columnIndexOfIsActive));
            final int _tmpBookCount;
            _tmpBookCount = (int) (_stmt.getLong(_columnIndexOfBookCount));
            // Arguments are positional and must follow the AppBookCategory constructor order. The
            // three name Strings could be swapped without a compile error.
            _item = new AppBookCategory(_tmpCategoryId,_tmpName_bn,_tmpName_ar,_tmpName_en,_tmpSerialNo,_tmpIsActive,_tmpBookCount);
            _result.add(_item);
          }
          // No matching rows gives an empty list, never null.
          return _result;
        } finally {
          // The statement is closed even when a column lookup, step or conversion throws, so a
          // failed emission does not leak it.
          _stmt.close();
        }
    });
  }

  // Lists the books mapped to categoryId that pass the volume/group-key rule, in serialNo order.
  // The result is empty when viewer is null.
  @Override
  public Flow<List<Book>> getBooksByAppCategory(final int categoryId, final String viewer) {
    // The trailing (? = ?) compares viewer with itself, so the value of viewer never changes which
    // rows match, only whether any do. In SQL, NULL = NULL is NULL rather than true, so a null
    // viewer always yields an empty list, and any non-null string passes every row.
    final String _sql = "\n"
            + "        SELECT b.* FROM books b\n"
            + "        INNER JOIN app_book_category_map m ON m.bookId = b.bookId\n"
            + "        WHERE m.categoryId = ?\n"
            + "          AND (\n"
            + "            (IFNULL(b.isVolume, 0) = 1 AND IFNULL(b.bookGroupKey, '') != '')\n"
            + "            OR\n"
            + "            (IFNULL(b.isVolume, 0) = 0 AND IFNULL(b.bookGroupKey, '') = '')\n"
            + "          )\n"
            + "          AND (? = ?)\n"
            + "        ORDER BY b.serialNo ASC, b.bookId ASC\n"
            + "    ";
    // The flow re-runs the query when books or app_book_category_map change. A table added to the
    // SQL must also be listed here, or changes to it will not refresh observers. The false
    // argument runs the block outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books",
        "app_book_category_map"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          _stmt.bindLong(_argIndex, categoryId);
          // Both placeholders of (? = ?) must receive the same value. Binding only one leaves the
          // other NULL, and the comparison then filters out every row.
          _argIndex = 2;
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          _argIndex = 3;
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
          final int _columnIndexOfBookTitleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_en");
          final int _columnIndexOfBookTitleBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_bn");
          final int _columnIndexOfBookTitleAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_ar");
          final int _columnIndexOfBookUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookUrl");
          final int _columnIndexOfBookImageLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book_image_link");
          // Only b.* is selected, so this is the book's own categoryId column, not the map's. It
          // can differ from the categoryId argument that matched the row through
          // app_book_category_map.
          final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
          final int _columnIndexOfWriterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerId");
          final int _columnIndexOfWriterNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerName_bn");
          final int _columnIndexOfWriterNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerName_ar");
          final int _columnIndexOfWriterNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerName_en");
          final int _columnIndexOfPublisherNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisherName_bn");
          final int _columnIndexOfPublisherNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisherName_ar");
          final int _columnIndexOfPublisherNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisherName_en");
          final int _columnIndexOfBookGroupKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookGroupKey");
          final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
          final int _columnIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDownloaded");
          final int _columnIndexOfIsVolume = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isVolume");
          final int _columnIndexOfBookLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookLang");
          final int _columnIndexOfBookType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookType");
          final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
          final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
          final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
          final int _columnIndexOfParentBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentBookId");
          final int _columnIndexOfIsNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isNote");
          final int _columnIndexOfIsMultiPrint = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMultiPrint");
          final int _columnIndexOfPrintKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printKey");
          final int _columnIndexOfNoteSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "noteSerialNo");
          final int _columnIndexOfPrintSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printSerialNo");
          final int _columnIndexOfDownloadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadCount");
          final int _columnIndexOfPdfAccess = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pdfAccess");
          final int _columnIndexOfPreviewUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "previewUrl");
          final int _columnIndexOfOwnerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerId");
          final int _columnIndexOfOwnerShare = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerShare");
          final int _columnIndexOfLibraryShare = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "libraryShare");
          final int _columnIndexOfOwnerFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerFree");
          final List<Book> _result = new ArrayList<Book>();
          // Each step advances one row. The loop ends when step returns false, after the last row
          // or at once for an empty result.
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
            final String _tmpBookTitle_en;
            if (_stmt.isNull(_columnIndexOfBookTitleEn)) {
              _tmpBookTitle_en = null;
            } else {
              _tmpBookTitle_en = _stmt.getText(_columnIndexOfBookTitleEn);
            }
            final String _tmpBookTitle_bn;
            if (_stmt.isNull(_columnIndexOfBookTitleBn)) {
              _tmpBookTitle_bn = null;
            } else {
              _tmpBookTitle_bn = _stmt.getText(_columnIndexOfBookTitleBn);
            }
            final String _tmpBookTitle_ar;
            if (_stmt.isNull(_columnIndexOfBookTitleAr)) {
              _tmpBookTitle_ar = null;
            } else {
              _tmpBookTitle_ar = _stmt.getText(_columnIndexOfBookTitleAr);
            }
            final String _tmpBookUrl;
            if (_stmt.isNull(_columnIndexOfBookUrl)) {
              _tmpBookUrl = null;
            } else {
              _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl);
            }
            final String _tmpBook_image_link;
            if (_stmt.isNull(_columnIndexOfBookImageLink)) {
              _tmpBook_image_link = null;
            } else {
              _tmpBook_image_link = _stmt.getText(_columnIndexOfBookImageLink);
            }
            final int _tmpCategoryId;
            _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
            final Integer _tmpWriterId;
            if (_stmt.isNull(_columnIndexOfWriterId)) {
              _tmpWriterId = null;
            } else {
              _tmpWriterId = (int) (_stmt.getLong(_columnIndexOfWriterId));
            }
            final String _tmpWriterName_bn;
            if (_stmt.isNull(_columnIndexOfWriterNameBn)) {
              _tmpWriterName_bn = null;
            } else {
              _tmpWriterName_bn = _stmt.getText(_columnIndexOfWriterNameBn);
            }
            final String _tmpWriterName_ar;
            if (_stmt.isNull(_columnIndexOfWriterNameAr)) {
              _tmpWriterName_ar = null;
            } else {
              _tmpWriterName_ar = _stmt.getText(_columnIndexOfWriterNameAr);
            }
            final String _tmpWriterName_en;
            if (_stmt.isNull(_columnIndexOfWriterNameEn)) {
              _tmpWriterName_en = null;
            } else {
              _tmpWriterName_en = _stmt.getText(_columnIndexOfWriterNameEn);
            }
            final String _tmpPublisherName_bn;
            if (_stmt.isNull(_columnIndexOfPublisherNameBn)) {
              _tmpPublisherName_bn = null;
            } else {
              _tmpPublisherName_bn = _stmt.getText(_columnIndexOfPublisherNameBn);
            }
            final String _tmpPublisherName_ar;
            if (_stmt.isNull(_columnIndexOfPublisherNameAr)) {
              _tmpPublisherName_ar = null;
            } else {
              _tmpPublisherName_ar = _stmt.getText(_columnIndexOfPublisherNameAr);
            }
            final String _tmpPublisherName_en;
            if (_stmt.isNull(_columnIndexOfPublisherNameEn)) {
              _tmpPublisherName_en = null;
            } else {
              _tmpPublisherName_en = _stmt.getText(_columnIndexOfPublisherNameEn);
            }
            final String _tmpBookGroupKey;
            if (_stmt.isNull(_columnIndexOfBookGroupKey)) {
              _tmpBookGroupKey = null;
            } else {
              _tmpBookGroupKey = _stmt.getText(_columnIndexOfBookGroupKey);
            }
            // On Book, serialNo and the flag columns are nullable. A SQL NULL stays null here
            // instead of becoming 0.
            final Integer _tmpSerialNo;
            if (_stmt.isNull(_columnIndexOfSerialNo)) {
              _tmpSerialNo = null;
            } else {
              _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
            }
            final Integer _tmpIsDownloaded;
            if (_stmt.isNull(_columnIndexOfIsDownloaded)) {
              _tmpIsDownloaded = null;
            } else {
              _tmpIsDownloaded = (int) (_stmt.getLong(_columnIndexOfIsDownloaded));
            }
            final Integer _tmpIsVolume;
            if (_stmt.isNull(_columnIndexOfIsVolume)) {
              _tmpIsVolume = null;
            } else {
              _tmpIsVolume = (int) (_stmt.getLong(_columnIndexOfIsVolume));
            }
            final String _tmpBookLang;
            if (_stmt.isNull(_columnIndexOfBookLang)) {
              _tmpBookLang = null;
            } else {
              _tmpBookLang = _stmt.getText(_columnIndexOfBookLang);
            }
            final String _tmpBookType;
            if (_stmt.isNull(_columnIndexOfBookType)) {
              _tmpBookType = null;
            } else {
              _tmpBookType = _stmt.getText(_columnIndexOfBookType);
            }
            final String _tmpShariahNisab;
            if (_stmt.isNull(_columnIndexOfShariahNisab)) {
              _tmpShariahNisab = null;
            } else {
              _tmpShariahNisab = _stmt.getText(_columnIndexOfShariahNisab);
            }
            final String _tmpMadaniNisab;
            if (_stmt.isNull(_columnIndexOfMadaniNisab)) {
              _tmpMadaniNisab = null;
            } else {
              _tmpMadaniNisab = _stmt.getText(_columnIndexOfMadaniNisab);
            }
            final String _tmpDarseNizami;
            if (_stmt.isNull(_columnIndexOfDarseNizami)) {
              _tmpDarseNizami = null;
            } else {
              _tmpDarseNizami = _stmt.getText(_columnIndexOfDarseNizami);
            }
            final Integer _tmpParentBookId;
            if (_stmt.isNull(_columnIndexOfParentBookId)) {
              _tmpParentBookId = null;
            } else {
              _tmpParentBookId = (int) (_stmt.getLong(_columnIndexOfParentBookId));
            }
            final Integer _tmpIsNote;
            if (_stmt.isNull(_columnIndexOfIsNote)) {
              _tmpIsNote = null;
            } else {
              _tmpIsNote = (int) (_stmt.getLong(_columnIndexOfIsNote));
            }
            final Integer _tmpIsMultiPrint;
            if (_stmt.isNull(_columnIndexOfIsMultiPrint)) {
              _tmpIsMultiPrint = null;
            } else {
              _tmpIsMultiPrint = (int) (_stmt.getLong(_columnIndexOfIsMultiPrint));
            }
            final Integer _tmpPrintKey;
            if (_stmt.isNull(_columnIndexOfPrintKey)) {
              _tmpPrintKey = null;
            } else {
              _tmpPrintKey = (int) (_stmt.getLong(_columnIndexOfPrintKey));
            }
            final Integer _tmpNoteSerialNo;
            if (_stmt.isNull(_columnIndexOfNoteSerialNo)) {
              _tmpNoteSerialNo = null;
            } else {
              _tmpNoteSerialNo = (int) (_stmt.getLong(_columnIndexOfNoteSerialNo));
            }
            final Integer _tmpPrintSerialNo;
            if (_stmt.isNull(_columnIndexOfPrintSerialNo)) {
              _tmpPrintSerialNo = null;
            } else {
              _tmpPrintSerialNo = (int) (_stmt.getLong(_columnIndexOfPrintSerialNo));
            }
            final Integer _tmpDownloadCount;
            if (_stmt.isNull(_columnIndexOfDownloadCount)) {
              _tmpDownloadCount = null;
            } else {
              _tmpDownloadCount = (int) (_stmt.getLong(_columnIndexOfDownloadCount));
            }
            final String _tmpPdfAccess;
            if (_stmt.isNull(_columnIndexOfPdfAccess)) {
              _tmpPdfAccess = null;
            } else {
              _tmpPdfAccess = _stmt.getText(_columnIndexOfPdfAccess);
            }
            final String _tmpPreviewUrl;
            if (_stmt.isNull(_columnIndexOfPreviewUrl)) {
              _tmpPreviewUrl = null;
            } else {
              _tmpPreviewUrl = _stmt.getText(_columnIndexOfPreviewUrl);
            }
            final Integer _tmpOwnerId;
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null;
            } else {
              _tmpOwnerId = (int) (_stmt.getLong(_columnIndexOfOwnerId));
            }
            // The share columns are read as doubles. NULL is kept as null, so callers can tell "no
            // value" from 0.0.
            final Double _tmpOwnerShare;
            if (_stmt.isNull(_columnIndexOfOwnerShare)) {
              _tmpOwnerShare = null;
            } else {
              _tmpOwnerShare = (double) (_stmt.getDouble(_columnIndexOfOwnerShare));
            }
            final Double _tmpLibraryShare;
            if (_stmt.isNull(_columnIndexOfLibraryShare)) {
              _tmpLibraryShare = null;
            } else {
              _tmpLibraryShare = (double) (_stmt.getDouble(_columnIndexOfLibraryShare));
            }
            final Integer _tmpOwnerFree;
            if (_stmt.isNull(_columnIndexOfOwnerFree)) {
              _tmpOwnerFree = null;
            } else {
              _tmpOwnerFree = (int) (_stmt.getLong(_columnIndexOfOwnerFree));
            }
            // Arguments are positional. Their order must match the Book constructor exactly,
            // because adjacent String or Integer fields swapped here would still compile.
            _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          _stmt.close();
        }
    });
  }
}
