package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Each query below is exposed as a Flow that reruns its SQL whenever Room reports a change to the
 * table named in its createFlow call. Each run rebuilds the whole result list.
 */
public final class LibraryDao_Impl implements LibraryDao {
  /**
   * Every flow connects through and watches for changes on this database. None of the methods
   * opens a transaction (the false passed to createFlow).
   */
  private final RoomDatabase __db;

  @Override
  public Flow<List<Book>> getBooksByPrintKey(final int printKey, final String viewer) {
    // Bind order matters: printKey fills slots 1 and 2, and viewer fills slots 3 and 4. The "? !=
    // 0" test means a printKey of 0 always yields an empty list, even though rows with a NULL
    // printKey compare as 0. The "(? = ?)" test compares viewer with itself. It is true for any
    // non-null viewer, but NULL = NULL is NULL in SQL, so a null viewer also yields an empty list.
    final String _sql = "\n" +
            "        SELECT * FROM books\n" +
            "        WHERE IFNULL(printKey, 0) = ?\n" +
            "          AND ? != 0\n" +
            "          AND (? = ?)\n" +
            "        ORDER BY IFNULL(printSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n" +
            "    ";
    // Only the books table is watched. If this query ever joins another table, that table must be
    // added here, or the flow will not refresh when it changes.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Slot 1 is compared with IFNULL(printKey, 0).
        _stmt.bindLong(_argIndex, printKey);
        _argIndex = 2;
        // Slot 2 feeds the "? != 0" guard, so it must carry the same value as slot 1.
        _stmt.bindLong(_argIndex, printKey);
        _argIndex = 3;
        // Slots 3 and 4 must receive the same viewer value. Binding NULL here makes the "(? = ?)"
        // test fail for every row.
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        _argIndex = 4;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        // Columns are resolved by name once per run, before the row loop. A renamed or dropped
        // column throws here rather than returning partial rows.
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfBookTitleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_en");
        final int _cursorIndexOfBookTitleBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_bn");
        final int _cursorIndexOfBookTitleAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle_ar");
        final int _cursorIndexOfBookUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookUrl");
        final int _cursorIndexOfBookImageLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book_image_link");
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _cursorIndexOfWriterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerId");
        final int _cursorIndexOfWriterNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerName_bn");
        final int _cursorIndexOfWriterNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerName_ar");
        final int _cursorIndexOfWriterNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "writerName_en");
        final int _cursorIndexOfPublisherNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisherName_bn");
        final int _cursorIndexOfPublisherNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisherName_ar");
        final int _cursorIndexOfPublisherNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publisherName_en");
        final int _cursorIndexOfBookGroupKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookGroupKey");
        final int _cursorIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _cursorIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDownloaded");
        final int _cursorIndexOfIsVolume = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isVolume");
        final int _cursorIndexOfBookLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookLang");
        final int _cursorIndexOfBookType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookType");
        final int _cursorIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _cursorIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _cursorIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        final int _cursorIndexOfParentBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentBookId");
        final int _cursorIndexOfIsNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isNote");
        final int _cursorIndexOfIsMultiPrint = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isMultiPrint");
        final int _cursorIndexOfPrintKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printKey");
        final int _cursorIndexOfNoteSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "noteSerialNo");
        final int _cursorIndexOfPrintSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printSerialNo");
        final int _cursorIndexOfDownloadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadCount");
        final int _cursorIndexOfPdfAccess = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pdfAccess");
        final int _cursorIndexOfPreviewUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "previewUrl");
        final int _cursorIndexOfOwnerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerId");
        final int _cursorIndexOfOwnerShare = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerShare");
        final int _cursorIndexOfLibraryShare = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "libraryShare");
        final int _cursorIndexOfOwnerFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerFree");
        // Rows arrive ordered by printSerialNo, then serialNo, then bookId. A NULL serial sorts as
        // 0, so it lands before serial 1. The bookId tie-break keeps the order stable between
        // emissions.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is read with no NULL check, so a NULL would come through as 0. The cast keeps
          // only the low 32 bits, so a stored 4294967301 becomes 5.
          _tmpBookId = (int) _stmt.getLong(_cursorIndexOfBookId);
          final String _tmpBookTitle_en;
          if (_stmt.isNull(_cursorIndexOfBookTitleEn)) {
            _tmpBookTitle_en = null;
          } else {
            _tmpBookTitle_en = _stmt.getText(_cursorIndexOfBookTitleEn);
          }
          final String _tmpBookTitle_bn;
          if (_stmt.isNull(_cursorIndexOfBookTitleBn)) {
            _tmpBookTitle_bn = null;
          } else {
            _tmpBookTitle_bn = _stmt.getText(_cursorIndexOfBookTitleBn);
          }
          final String _tmpBookTitle_ar;
          if (_stmt.isNull(_cursorIndexOfBookTitleAr)) {
            _tmpBookTitle_ar = null;
          } else {
            _tmpBookTitle_ar = _stmt.getText(_cursorIndexOfBookTitleAr);
          }
          final String _tmpBookUrl;
          if (_stmt.isNull(_cursorIndexOfBookUrl)) {
            _tmpBookUrl = null;
          } else {
            _tmpBookUrl = _stmt.getText(_cursorIndexOfBookUrl);
          }
          final String _tmpBook_image_link;
          if (_stmt.isNull(_cursorIndexOfBookImageLink)) {
            _tmpBook_image_link = null;
          } else {
            _tmpBook_image_link = _stmt.getText(_cursorIndexOfBookImageLink);
          }
          final int _tmpCategoryId;
          // categoryId is also read with no NULL check. A NULL becomes 0 here, not null.
          _tmpCategoryId = (int) _stmt.getLong(_cursorIndexOfCategoryId);
          // Nullable columns are mapped to null rather than 0 from here on, so callers can tell a
          // missing value from a stored zero.
          final Integer _tmpWriterId;
          if (_stmt.isNull(_cursorIndexOfWriterId)) {
            _tmpWriterId = null;
          } else {
            _tmpWriterId = (int) _stmt.getLong(_cursorIndexOfWriterId);
          }
          final String _tmpWriterName_bn;
          if (_stmt.isNull(_cursorIndexOfWriterNameBn)) {
            _tmpWriterName_bn = null;
          } else {
            _tmpWriterName_bn = _stmt.getText(_cursorIndexOfWriterNameBn);
          }
          final String _tmpWriterName_ar;
          if (_stmt.isNull(_cursorIndexOfWriterNameAr)) {
            _tmpWriterName_ar = null;
          } else {
            _tmpWriterName_ar = _stmt.getText(_cursorIndexOfWriterNameAr);
          }
          final String _tmpWriterName_en;
          if (_stmt.isNull(_cursorIndexOfWriterNameEn)) {
            _tmpWriterName_en = null;
          } else {
            _tmpWriterName_en = _stmt.getText(_cursorIndexOfWriterNameEn);
          }
          final String _tmpPublisherName_bn;
          if (_stmt.isNull(_cursorIndexOfPublisherNameBn)) {
            _tmpPublisherName_bn = null;
          } else {
            _tmpPublisherName_bn = _stmt.getText(_cursorIndexOfPublisherNameBn);
          }
          final String _tmpPublisherName_ar;
          if (_stmt.isNull(_cursorIndexOfPublisherNameAr)) {
            _tmpPublisherName_ar = null;
          } else {
            _tmpPublisherName_ar = _stmt.getText(_cursorIndexOfPublisherNameAr);
          }
          final String _tmpPublisherName_en;
          if (_stmt.isNull(_cursorIndexOfPublisherNameEn)) {
            _tmpPublisherName_en = null;
          } else {
            _tmpPublisherName_en = _stmt.getText(_cursorIndexOfPublisherNameEn);
          }
          final String _tmpBookGroupKey;
          if (_stmt.isNull(_cursorIndexOfBookGroupKey)) {
            _tmpBookGroupKey = null;
          } else {
            _tmpBookGroupKey = _stmt.getText(_cursorIndexOfBookGroupKey);
          }
          final Integer _tmpSerialNo;
          if (_stmt.isNull(_cursorIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = (int) _stmt.getLong(_cursorIndexOfSerialNo);
          }
          final Integer _tmpIsDownloaded;
          if (_stmt.isNull(_cursorIndexOfIsDownloaded)) {
            _tmpIsDownloaded = null;
          } else {
            _tmpIsDownloaded = (int) _stmt.getLong(_cursorIndexOfIsDownloaded);
          }
          final Integer _tmpIsVolume;
          if (_stmt.isNull(_cursorIndexOfIsVolume)) {
            _tmpIsVolume = null;
          } else {
            _tmpIsVolume = (int) _stmt.getLong(_cursorIndexOfIsVolume);
          }
          final String _tmpBookLang;
          if (_stmt.isNull(_cursorIndexOfBookLang)) {
            _tmpBookLang = null;
          } else {
            _tmpBookLang = _stmt.getText(_cursorIndexOfBookLang);
          }
          final String _tmpBookType;
          if (_stmt.isNull(_cursorIndexOfBookType)) {
            _tmpBookType = null;
          } else {
            _tmpBookType = _stmt.getText(_cursorIndexOfBookType);
          }
          final String _tmpShariahNisab;
          if (_stmt.isNull(_cursorIndexOfShariahNisab)) {
            _tmpShariahNisab = null;
          } else {
            _tmpShariahNisab = _stmt.getText(_cursorIndexOfShariahNisab);
          }
          final String _tmpMadaniNisab;
          if (_stmt.isNull(_cursorIndexOfMadaniNisab)) {
            _tmpMadaniNisab = null;
          } else {
            _tmpMadaniNisab = _stmt.getText(_cursorIndexOfMadaniNisab);
          }
          final String _tmpDarseNizami;
          if (_stmt.isNull(_cursorIndexOfDarseNizami)) {
            _tmpDarseNizami = null;
          } else {
            _tmpDarseNizami = _stmt.getText(_cursorIndexOfDarseNizami);
          }
          final Integer _tmpParentBookId;
          if (_stmt.isNull(_cursorIndexOfParentBookId)) {
            _tmpParentBookId = null;
          } else {
            _tmpParentBookId = (int) _stmt.getLong(_cursorIndexOfParentBookId);
          }
          final Integer _tmpIsNote;
          if (_stmt.isNull(_cursorIndexOfIsNote)) {
            _tmpIsNote = null;
          } else {
            _tmpIsNote = (int) _stmt.getLong(_cursorIndexOfIsNote);
          }
          final Integer _tmpIsMultiPrint;
          if (_stmt.isNull(_cursorIndexOfIsMultiPrint)) {
            _tmpIsMultiPrint = null;
          } else {
            _tmpIsMultiPrint = (int) _stmt.getLong(_cursorIndexOfIsMultiPrint);
          }
          final Integer _tmpPrintKey;
          if (_stmt.isNull(_cursorIndexOfPrintKey)) {
            _tmpPrintKey = null;
          } else {
            _tmpPrintKey = (int) _stmt.getLong(_cursorIndexOfPrintKey);
          }
          final Integer _tmpNoteSerialNo;
          if (_stmt.isNull(_cursorIndexOfNoteSerialNo)) {
            _tmpNoteSerialNo = null;
          } else {
            _tmpNoteSerialNo = (int) _stmt.getLong(_cursorIndexOfNoteSerialNo);
          }
          final Integer _tmpPrintSerialNo;
          if (_stmt.isNull(_cursorIndexOfPrintSerialNo)) {
            _tmpPrintSerialNo = null;
          } else {
            _tmpPrintSerialNo = (int) _stmt.getLong(_cursorIndexOfPrintSerialNo);
          }
          final Integer _tmpDownloadCount;
          if (_stmt.isNull(_cursorIndexOfDownloadCount)) {
            _tmpDownloadCount = null;
          } else {
            _tmpDownloadCount = (int) _stmt.getLong(_cursorIndexOfDownloadCount);
          }
          final String _tmpPdfAccess;
          if (_stmt.isNull(_cursorIndexOfPdfAccess)) {
            _tmpPdfAccess = null;
          } else {
            _tmpPdfAccess = _stmt.getText(_cursorIndexOfPdfAccess);
          }
          final String _tmpPreviewUrl;
          if (_stmt.isNull(_cursorIndexOfPreviewUrl)) {
            _tmpPreviewUrl = null;
          } else {
            _tmpPreviewUrl = _stmt.getText(_cursorIndexOfPreviewUrl);
          }
          final Integer _tmpOwnerId;
          if (_stmt.isNull(_cursorIndexOfOwnerId)) {
            _tmpOwnerId = null;
          } else {
            _tmpOwnerId = (int) _stmt.getLong(_cursorIndexOfOwnerId);
          }
          // The shares are read as doubles with no rounding, so a stored 0.7 arrives as the
          // nearest double value.
          final Double _tmpOwnerShare;
          if (_stmt.isNull(_cursorIndexOfOwnerShare)) {
            _tmpOwnerShare = null;
          } else {
            _tmpOwnerShare = _stmt.getDouble(_cursorIndexOfOwnerShare);
          }
          final Double _tmpLibraryShare;
          if (_stmt.isNull(_cursorIndexOfLibraryShare)) {
            _tmpLibraryShare = null;
          } else {
            _tmpLibraryShare = _stmt.getDouble(_cursorIndexOfLibraryShare);
          }
          final Integer _tmpOwnerFree;
          if (_stmt.isNull(_cursorIndexOfOwnerFree)) {
            _tmpOwnerFree = null;
          } else {
            _tmpOwnerFree = (int) _stmt.getLong(_cursorIndexOfOwnerFree);
          }
          // Arguments are passed by position, and they must follow Book's constructor order
          // exactly. Swapping two neighbours of the same type, such as the title strings or the
          // Integer flags, still compiles but fills the wrong fields.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed even when a column lookup or the row mapping throws. The flow
        // then sees the exception instead of a partial list.
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<AppBookCategory>> getAppBookCategories() {
    // A NULL isActive counts as active. serialNo has no IFNULL, so rows with a NULL serialNo sort
    // first in SQLite's ascending order. categoryId breaks ties.
    final String _sql = "\n" +
            "        SELECT * FROM app_book_categories\n" +
            "        WHERE IFNULL(isActive, 1) = 1\n" +
            "        ORDER BY serialNo ASC, categoryId ASC\n" +
            "    ";
    return FlowUtil.createFlow(__db, false, new String[] {"app_book_categories"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // As in getBooksByPrintKey, a missing column throws here, before any rows are read.
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _cursorIndexOfNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_bn");
        final int _cursorIndexOfNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_ar");
        final int _cursorIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_en");
        final int _cursorIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _cursorIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _cursorIndexOfBookCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookCount");
        final List<AppBookCategory> _result = new ArrayList<AppBookCategory>();
        while (_stmt.step()) {
          final AppBookCategory _item;
          final int _tmpCategoryId;
          _tmpCategoryId = (int) _stmt.getLong(_cursorIndexOfCategoryId);
          final String _tmpName_bn;
          if (_stmt.isNull(_cursorIndexOfNameBn)) {
            _tmpName_bn = null;
          } else {
            _tmpName_bn = _stmt.getText(_cursorIndexOfNameBn);
          }
          final String _tmpName_ar;
          if (_stmt.isNull(_cursorIndexOfNameAr)) {
            _tmpName_ar = null;
          } else {
            _tmpName_ar = _stmt.getText(_cursorIndexOfNameAr);
          }
          final String _tmpName_en;
          if (_stmt.isNull(_cursorIndexOfNameEn)) {
            _tmpName_en = null;
          } else {
            _tmpName_en = _stmt.getText(_cursorIndexOfNameEn);
          }
          final int _tmpSerialNo;
          // serialNo, isActive and bookCount are read with no NULL check, so a NULL arrives as 0.
          _tmpSerialNo = (int) _stmt.getLong(_cursorIndexOfSerialNo);
          final int _tmpIsActive;
          // A row kept because isActive is NULL reaches AppBookCategory with isActive 0, even
          // though the filter treated it as 1.
          _tmpIsActive = (int) _stmt.getLong(_cursorIndexOfIsActive);
          final int _tmpBookCount;
          _tmpBookCount = (int) _stmt.getLong(_cursorIndexOfBookCount);
          _item = new AppBookCategory(_tmpCategoryId,_tmpName_bn,_tmpName_ar,_tmpName_en,_tmpSerialNo,_tmpIsActive,_tmpBookCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<AppBookCategoryMap>> getAllAppCategoryMaps() {
    // There is no ORDER BY, so callers must not rely on row order. An empty table emits an empty
    // list, not null.
    final String _sql = "SELECT * FROM app_book_category_map";
    // Only app_book_category_map is watched. Changes to books or app_book_categories do not make
    // this flow emit again.
    return FlowUtil.createFlow(__db, false, new String[] {"app_book_category_map"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final List<AppBookCategoryMap> _result = new ArrayList<AppBookCategoryMap>();
        while (_stmt.step()) {
          final AppBookCategoryMap _item;
          final int _tmpBookId;
          // Both ids are read with no NULL check, so a NULL becomes 0. Values beyond the int range
          // keep only their low 32 bits.
          _tmpBookId = (int) _stmt.getLong(_cursorIndexOfBookId);
          final int _tmpCategoryId;
          _tmpCategoryId = (int) _stmt.getLong(_cursorIndexOfCategoryId);
          _item = new AppBookCategoryMap(_tmpBookId,_tmpCategoryId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

}
