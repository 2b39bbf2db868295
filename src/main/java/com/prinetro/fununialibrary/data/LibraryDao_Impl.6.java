package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO implementation of LibraryDao. Each query maps rows of the books table onto Book.
 */
public final class LibraryDao_Impl implements LibraryDao {
  /**
   * The database that supplies connections and drives invalidation of the observed flow.
   */
  private final RoomDatabase __db;

  /**
   * Emits the most downloaded books (notes and volumes excluded), re-queried whenever the
   * books table changes.
   */
  @Override
  public Flow<List<Book>> getPopularBooks(final int limit, final String viewer) {
    // Both placeholders get the same viewer, so for any non-null viewer the test is always true
    // and every row passes. For a null viewer, NULL = NULL gives NULL, which SQLite treats as
    // false, so the flow emits only empty lists. IFNULL makes a missing isNote or isVolume count
    // as 0, so those rows are kept. A missing downloadCount ranks as 0. bookId breaks ties so
    // equal counts keep a stable order: two books with 5 downloads and ids 7 and 3 come out as 3,
    // then 7. In SQLite a negative LIMIT means no limit, and 0 gives an empty list.
    final String _sql = "\n        SELECT * FROM books\n        WHERE IFNULL(isNote, 0) = 0 AND IFNULL(isVolume, 0) = 0\n        AND (? = ?)\n        ORDER BY IFNULL(downloadCount, 0) DESC, bookId ASC\n        LIMIT ?\n    ";
    // The query runs outside a transaction (false), and only the books table is watched. A write
    // that touches only other tables does not re-run it.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
        // A fresh statement is prepared on every emission and closed in the finally block below,
        // so nothing is held between emissions.
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Parameter indices are 1-based and follow placeholder order in the SQL: two viewer
          // slots, then the limit.
          int _argIndex = 1;
          // A null viewer must go through bindNull. The same value is bound again at index 2 so
          // both sides of (? = ?) carry an identical value.
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          _argIndex = 2;
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          _argIndex = 3;
          _stmt.bindLong(_argIndex, limit);
          // Columns are looked up by name because SELECT * gives no fixed order. A column missing
          // from the table throws here, before any row is read, instead of yielding a partial
          // list.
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
          // Every emission builds a new list. No matching rows gives an empty list, never null.
          final List<Book> _result = new ArrayList<Book>();
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId and categoryId are read without a null check, and SQLite returns 0 for a NULL
            // read as an integer. The cast to int keeps only the low 32 bits, so a stored value
            // above Integer.MAX_VALUE would wrap.
            _tmpBookId = (int) (_stmt.getLong(_cursorIndexOfBookId));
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
            _tmpCategoryId = (int) (_stmt.getLong(_cursorIndexOfCategoryId));
            // Nullable columns map to boxed types so that a SQL NULL stays null instead of
            // becoming 0 or an empty string.
            final Integer _tmpWriterId;
            if (_stmt.isNull(_cursorIndexOfWriterId)) {
              _tmpWriterId = null;
            } else {
              _tmpWriterId = (int) (_stmt.getLong(_cursorIndexOfWriterId));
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
              _tmpSerialNo = (int) (_stmt.getLong(_cursorIndexOfSerialNo));
            }
            final Integer _tmpIsDownloaded;
            if (_stmt.isNull(_cursorIndexOfIsDownloaded)) {
              _tmpIsDownloaded = null;
            } else {
              _tmpIsDownloaded = (int) (_stmt.getLong(_cursorIndexOfIsDownloaded));
            }
            final Integer _tmpIsVolume;
            if (_stmt.isNull(_cursorIndexOfIsVolume)) {
              _tmpIsVolume = null;
            } else {
              _tmpIsVolume = (int) (_stmt.getLong(_cursorIndexOfIsVolume));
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
              _tmpParentBookId = (int) (_stmt.getLong(_cursorIndexOfParentBookId));
            }
            final Integer _tmpIsNote;
            if (_stmt.isNull(_cursorIndexOfIsNote)) {
              _tmpIsNote = null;
            } else {
              _tmpIsNote = (int) (_stmt.getLong(_cursorIndexOfIsNote));
            }
            final Integer _tmpIsMultiPrint;
            if (_stmt.isNull(_cursorIndexOfIsMultiPrint)) {
              _tmpIsMultiPrint = null;
            } else {
              _tmpIsMultiPrint = (int) (_stmt.getLong(_cursorIndexOfIsMultiPrint));
            }
            final Integer _tmpPrintKey;
            if (_stmt.isNull(_cursorIndexOfPrintKey)) {
              _tmpPrintKey = null;
            } else {
              _tmpPrintKey = (int) (_stmt.getLong(_cursorIndexOfPrintKey));
            }
            final Integer _tmpNoteSerialNo;
            if (_stmt.isNull(_cursorIndexOfNoteSerialNo)) {
              _tmpNoteSerialNo = null;
            } else {
              _tmpNoteSerialNo = (int) (_stmt.getLong(_cursorIndexOfNoteSerialNo));
            }
            final Integer _tmpPrintSerialNo;
            if (_stmt.isNull(_cursorIndexOfPrintSerialNo)) {
              _tmpPrintSerialNo = null;
            } else {
              _tmpPrintSerialNo = (int) (_stmt.getLong(_cursorIndexOfPrintSerialNo));
            }
            final Integer _tmpDownloadCount;
            if (_stmt.isNull(_cursorIndexOfDownloadCount)) {
              _tmpDownloadCount = null;
            } else {
              _tmpDownloadCount = (int) (_stmt.getLong(_cursorIndexOfDownloadCount));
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
              _tmpOwnerId = (int) (_stmt.getLong(_cursorIndexOfOwnerId));
            }
            // The share columns are read as doubles, and SQLite converts an integer stored there.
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
              _tmpOwnerFree = (int) (_stmt.getLong(_cursorIndexOfOwnerFree));
            }
            // Arguments are positional and must follow the Book constructor's order exactly.
            // Neighbours of the same type, such as the three title languages, would be swapped
            // without any error if reordered.
            _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          // This runs even when a column lookup or row read throws, so the statement is released
          // on every path.
          _stmt.close();
        }
    });
  }
}
