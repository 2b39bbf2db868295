package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;

/**
 * Generated Room implementation of {@link LibraryDao}.
 */
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  /**
   * Emits the matching books, and emits again whenever the books table changes. Each emission
   * holds at most 80 rows. A null query or a null viewer makes every row fail its filter, so the
   * result is an empty list rather than an error.
   */
  @Override
  public Flow<List<Book>> searchBooks(final String query, final String viewer) {
    // The first group keeps a row only when its volume flag and group key agree: flag 1 with a
    // non-empty key, or flag 0 or NULL with no key (NULL or ''). A row flagged 1 without a key, or
    // 0 with a key, is never returned. The title test is a substring match on any of the three
    // titles. An empty query therefore matches every row that has a non-null title, and % or _
    // inside the query act as wildcards. "? = ?" compares the viewer with itself: it is true for
    // any non-null viewer and NULL when the viewer is null. There is no ORDER BY, so SQLite does
    // not define which 80 rows are kept when more match.
    final String _sql = "\n    SELECT * FROM books \n    WHERE (\n        (IFNULL(isVolume, 0) = 1 AND IFNULL(bookGroupKey, '') != '')\n        OR\n        (IFNULL(isVolume, 0) = 0 AND IFNULL(bookGroupKey, '') = '')\n      )\n      AND (bookTitle_bn LIKE '%' || ? || '%' \n       OR bookTitle_en LIKE '%' || ? || '%' \n       OR bookTitle_ar LIKE '%' || ? || '%')\n    AND (? = ?)\n    LIMIT 80\n";
    // false runs the read outside a transaction. Listing "books" means only invalidations of that
    // table trigger a re-query.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      // prepare SQL
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // binding arguments
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 3;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 4;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        _argIndex = 5;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        // SELECT * gives no fixed column order, so each column is looked up by name. A column
        // absent from the table throws here, before any row is read.
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_en");
        final int _columnIndexOfBookTitleBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_bn");
        final int _columnIndexOfBookTitleAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_ar");
        final int _columnIndexOfBookUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookUrl");
        final int _columnIndexOfBookImageLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book_image_link");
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
        // No matching rows yields an empty list, never null.
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // Every integer column is read as a long and cast to int, so stored values outside the
          // int range are truncated.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitleEn;
          if (_stmt.isNull(_columnIndexOfBookTitleEn)) {
            _tmpBookTitleEn = null;
          } else {
            _tmpBookTitleEn = _stmt.getText(_columnIndexOfBookTitleEn);
          }
          final String _tmpBookTitleBn;
          if (_stmt.isNull(_columnIndexOfBookTitleBn)) {
            _tmpBookTitleBn = null;
          } else {
            _tmpBookTitleBn = _stmt.getText(_columnIndexOfBookTitleBn);
          }
          final String _tmpBookTitleAr;
          if (_stmt.isNull(_columnIndexOfBookTitleAr)) {
            _tmpBookTitleAr = null;
          } else {
            _tmpBookTitleAr = _stmt.getText(_columnIndexOfBookTitleAr);
          }
          final String _tmpBookUrl;
          if (_stmt.isNull(_columnIndexOfBookUrl)) {
            _tmpBookUrl = null;
          } else {
            _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl);
          }
          final String _tmpBookImageLink;
          if (_stmt.isNull(_columnIndexOfBookImageLink)) {
            _tmpBookImageLink = null;
          } else {
            _tmpBookImageLink = _stmt.getText(_columnIndexOfBookImageLink);
          }
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final Integer _tmpWriterId;
          if (_stmt.isNull(_columnIndexOfWriterId)) {
            _tmpWriterId = null;
          } else {
            _tmpWriterId = (int) (_stmt.getLong(_columnIndexOfWriterId));
          }
          final String _tmpWriterNameBn;
          if (_stmt.isNull(_columnIndexOfWriterNameBn)) {
            _tmpWriterNameBn = null;
          } else {
            _tmpWriterNameBn = _stmt.getText(_columnIndexOfWriterNameBn);
          }
          final String _tmpWriterNameAr;
          if (_stmt.isNull(_columnIndexOfWriterNameAr)) {
            _tmpWriterNameAr = null;
          } else {
            _tmpWriterNameAr = _stmt.getText(_columnIndexOfWriterNameAr);
          }
          final String _tmpWriterNameEn;
          if (_stmt.isNull(_columnIndexOfWriterNameEn)) {
            _tmpWriterNameEn = null;
          } else {
            _tmpWriterNameEn = _stmt.getText(_columnIndexOfWriterNameEn);
          }
          final String _tmpPublisherNameBn;
          if (_stmt.isNull(_columnIndexOfPublisherNameBn)) {
            _tmpPublisherNameBn = null;
          } else {
            _tmpPublisherNameBn = _stmt.getText(_columnIndexOfPublisherNameBn);
          }
          final String _tmpPublisherNameAr;
          if (_stmt.isNull(_columnIndexOfPublisherNameAr)) {
            _tmpPublisherNameAr = null;
          } else {
            _tmpPublisherNameAr = _stmt.getText(_columnIndexOfPublisherNameAr);
          }
          final String _tmpPublisherNameEn;
          if (_stmt.isNull(_columnIndexOfPublisherNameEn)) {
            _tmpPublisherNameEn = null;
          } else {
            _tmpPublisherNameEn = _stmt.getText(_columnIndexOfPublisherNameEn);
          }
          final String _tmpBookGroupKey;
          if (_stmt.isNull(_columnIndexOfBookGroupKey)) {
            _tmpBookGroupKey = null;
          } else {
            _tmpBookGroupKey = _stmt.getText(_columnIndexOfBookGroupKey);
          }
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
          // ownerShare and libraryShare are read as doubles. A NULL stays null instead of becoming
          // 0.0.
          final Double _tmpOwnerShare;
          if (_stmt.isNull(_columnIndexOfOwnerShare)) {
            _tmpOwnerShare = null;
          } else {
            _tmpOwnerShare = _stmt.getDouble(_columnIndexOfOwnerShare);
          }
          final Double _tmpLibraryShare;
          if (_stmt.isNull(_columnIndexOfLibraryShare)) {
            _tmpLibraryShare = null;
          } else {
            _tmpLibraryShare = _stmt.getDouble(_columnIndexOfLibraryShare);
          }
          final Integer _tmpOwnerFree;
          if (_stmt.isNull(_columnIndexOfOwnerFree)) {
            _tmpOwnerFree = null;
          } else {
            _tmpOwnerFree = (int) (_stmt.getLong(_columnIndexOfOwnerFree));
          }
          // Arguments are positional and must follow the Book constructor's parameter order
          // exactly. Many neighbours share a type (String or Integer), so a swapped pair still
          // compiles.
          _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close();
      }
    });
  }

  /**
   * Suspending query: the list is delivered through the continuation, so the returned Object is
   * either the list or a suspension marker.
   */
  @Override
  public Object listBookIdAccess(final Continuation<? super List<BookIdAccess>> $completion) {
    // IFNULL turns a missing pdfAccess into '', so callers get an empty string for such rows
    // instead of null.
    final String _sql = "SELECT bookId, IFNULL(pdfAccess, '') AS pdfAccess FROM books";
    // true marks the work as read-only, and false runs it outside a transaction. Unlike
    // searchBooks, this runs once and does not re-run when the table changes.
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, List<BookIdAccess>>() {
      @Override
      public List<BookIdAccess> invoke(final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // The SELECT names exactly two columns, so their indices are fixed at 0 and 1 and need
          // no lookup. Changing the SELECT list means changing these indices.
          final int _columnIndexOfBookId = 0;
          final int _columnIndexOfPdfAccess = 1;
          final List<BookIdAccess> _result = new ArrayList<BookIdAccess>();
          while (_stmt.step()) {
            final BookIdAccess _item;
            final int _tmpBookId;
            _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
            final String _tmpPdfAccess;
            if (_stmt.isNull(_columnIndexOfPdfAccess)) {
              _tmpPdfAccess = null;
            } else {
              _tmpPdfAccess = _stmt.getText(_columnIndexOfPdfAccess);
            }
            _item = new BookIdAccess(_tmpBookId,_tmpPdfAccess);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the statement even when a read throws.
          _stmt.close();
        }
      }
    }, $completion);
  }
}
