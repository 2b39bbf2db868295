package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room-backed implementation of LibraryDao. Every query runs against __db, and each statement is
 * closed in a finally block, so it is released even when reading a row throws.
 */
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  @Override
  public Flow<Integer> getDownloadedBookCount() {
    // Only rows whose isDownloaded equals exactly 1 are counted. Rows with NULL or any other value
    // are excluded.
    final String _sql = "SELECT COUNT(*) FROM books WHERE isDownloaded = 1";
    // The flow re-runs this query whenever the "books" table is invalidated. If the query ever
    // reads another table, that table must be listed here too, or its changes will not re-emit.
    // The false means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) always returns exactly one non-NULL row. For this query the null branches are
        // never reached, and they exist only because the result type is Integer.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            // Narrowing to int would wrap only past Integer.MAX_VALUE rows.
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getBooksByIds(final List<Integer> ids, final Continuation<? super List<Book>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM books WHERE bookId IN (");
    // The number of placeholders is fixed here from ids.size() before the lambda runs. The binding
    // loop then walks the same list, so the list must not change size in between. A very large
    // list can exceed SQLite's cap on bound parameters and fail at prepare time.
    final int _inputSize = ids.size();
    // An empty list yields "IN ()", which SQLite accepts as matching nothing, so the result is an
    // empty list rather than an error.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The true and false mean a read-only connection with no explicit transaction. The SQL string
    // is built outside the block, so only binding and reading happen on the connection.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite bind indices start at 1, not 0.
        int _argIndex = 1;
        for (Integer _item : ids) {
          // A null id binds NULL, and "bookId IN (NULL)" never matches, so null entries add no
          // rows.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // Each column index is resolved once before the row loop. This throws at query time if the
        // table lacks a column that Book maps, for example after a rename in the schema.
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
        // The list is filled in cursor order and returned as built. It holds one Book per matching
        // row.
        final List<Book> _result = new ArrayList<Book>();
        // There is no ORDER BY, so rows do not follow the order of ids. Ids with no matching book
        // are simply absent. Duplicate ids still give one row per book, because IN is a membership
        // test.
        while (_stmt.step()) {
          final Book _item_1;
          final int _tmpBookId;
          // bookId and categoryId are read without a null check because they map to non-null int
          // fields. SQLite returns 0 when getLong reads a NULL.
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
          // The share columns are read as REAL through getDouble. A NULL stays null instead of
          // becoming 0.0.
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
          // The arguments are positional and must match the parameter order of Book's constructor
          // exactly. Adding or moving a column means updating the index lookup, the read block and
          // this call together.
          _item_1 = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}
