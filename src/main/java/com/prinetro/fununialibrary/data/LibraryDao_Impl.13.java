package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Room-backed implementation of LibraryDao. Every query borrows a connection from __db and maps
 * each row of books into a Book.
 */
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  @Override
  public Flow<List<Book>> getBooksByParentId(final int parentId, final String viewer) {
    // Rows come back only when viewer is non-null. Both placeholders in (? = ?) receive viewer,
    // and in SQL NULL = NULL yields NULL, so a null viewer gives an empty list on every emission.
    // Any non-null viewer makes the test true, so only parentId and bookType select rows. Ordering
    // treats a missing noteSerialNo or serialNo as 0, so such rows come before those numbered 1 or
    // higher. For example, noteSerialNo values NULL, 2, 1 come out as NULL, 1, 2. bookId breaks
    // the remaining ties so the order stays stable between emissions.
    final String _sql = "\n"
            + "        SELECT * FROM books WHERE \n"
            + "            parentBookId = ? \n"
            + "            AND bookType = 'notebook'\n"
            + "            AND (? = ?)\n"
            + "        ORDER BY IFNULL(noteSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n"
            + "    ";
    // Observing "books" re-runs the whole block and emits a fresh list whenever that table is
    // invalidated. A query that also read another table would need that name listed here to stay
    // current. The false argument means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are numbered from 1 in the order they appear. Slot 1 is parentBookId, and
        // slots 2 and 3 are the two sides of (? = ?).
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, parentId);
        _argIndex = 2;
        // Both viewer slots must get the same value. Leaving one unbound would make it act as
        // NULL, which empties the result regardless of viewer.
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
        // Column positions are looked up by name once per run, before stepping. A renamed or
        // missing column throws here rather than reading the wrong field.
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
        // When no row matches, the caller gets an empty list, never null.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is read without a null check, so a NULL would surface as 0. Narrowing the long
          // to int keeps only the low 32 bits, so a stored 4294967297 reads as 1.
          _tmpBookId = (int) (_stmt.getLong(_cursorIndexOfBookId));
          final String _tmpBookTitleEn;
          if (_stmt.isNull(_cursorIndexOfBookTitleEn)) {
            _tmpBookTitleEn = null;
          } else {
            _tmpBookTitleEn = _stmt.getText(_cursorIndexOfBookTitleEn);
          }
          final String _tmpBookTitleBn;
          if (_stmt.isNull(_cursorIndexOfBookTitleBn)) {
            _tmpBookTitleBn = null;
          } else {
            _tmpBookTitleBn = _stmt.getText(_cursorIndexOfBookTitleBn);
          }
          final String _tmpBookTitleAr;
          if (_stmt.isNull(_cursorIndexOfBookTitleAr)) {
            _tmpBookTitleAr = null;
          } else {
            _tmpBookTitleAr = _stmt.getText(_cursorIndexOfBookTitleAr);
          }
          final String _tmpBookUrl;
          if (_stmt.isNull(_cursorIndexOfBookUrl)) {
            _tmpBookUrl = null;
          } else {
            _tmpBookUrl = _stmt.getText(_cursorIndexOfBookUrl);
          }
          final String _tmpBookImageLink;
          if (_stmt.isNull(_cursorIndexOfBookImageLink)) {
            _tmpBookImageLink = null;
          } else {
            _tmpBookImageLink = _stmt.getText(_cursorIndexOfBookImageLink);
          }
          final int _tmpCategoryId;
          // categoryId is also read without a null check, so a NULL would surface as category 0.
          _tmpCategoryId = (int) (_stmt.getLong(_cursorIndexOfCategoryId));
          // Nullable integer columns are checked with isNull first, because getLong reports a NULL
          // as 0 and the field could not be told apart from a real 0.
          final Integer _tmpWriterId;
          if (_stmt.isNull(_cursorIndexOfWriterId)) {
            _tmpWriterId = null;
          } else {
            _tmpWriterId = (int) (_stmt.getLong(_cursorIndexOfWriterId));
          }
          final String _tmpWriterNameBn;
          if (_stmt.isNull(_cursorIndexOfWriterNameBn)) {
            _tmpWriterNameBn = null;
          } else {
            _tmpWriterNameBn = _stmt.getText(_cursorIndexOfWriterNameBn);
          }
          final String _tmpWriterNameAr;
          if (_stmt.isNull(_cursorIndexOfWriterNameAr)) {
            _tmpWriterNameAr = null;
          } else {
            _tmpWriterNameAr = _stmt.getText(_cursorIndexOfWriterNameAr);
          }
          final String _tmpWriterNameEn;
          if (_stmt.isNull(_cursorIndexOfWriterNameEn)) {
            _tmpWriterNameEn = null;
          } else {
            _tmpWriterNameEn = _stmt.getText(_cursorIndexOfWriterNameEn);
          }
          final String _tmpPublisherNameBn;
          if (_stmt.isNull(_cursorIndexOfPublisherNameBn)) {
            _tmpPublisherNameBn = null;
          } else {
            _tmpPublisherNameBn = _stmt.getText(_cursorIndexOfPublisherNameBn);
          }
          final String _tmpPublisherNameAr;
          if (_stmt.isNull(_cursorIndexOfPublisherNameAr)) {
            _tmpPublisherNameAr = null;
          } else {
            _tmpPublisherNameAr = _stmt.getText(_cursorIndexOfPublisherNameAr);
          }
          final String _tmpPublisherNameEn;
          if (_stmt.isNull(_cursorIndexOfPublisherNameEn)) {
            _tmpPublisherNameEn = null;
          } else {
            _tmpPublisherNameEn = _stmt.getText(_cursorIndexOfPublisherNameEn);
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
          // The share columns are read as doubles, and a NULL stays null instead of becoming 0.0.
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
          // Arguments are matched by position, so their order must follow the Book constructor
          // exactly. Swapping two neighbours of the same type would still compile and would
          // silently mix values.
          _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a lookup or step throws.
        // Each re-run of the flow prepares a new one.
        _stmt.close();
      }
    });
  }
}
