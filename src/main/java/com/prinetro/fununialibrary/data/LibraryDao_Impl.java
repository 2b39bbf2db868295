package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Reads sections and books as Flows that emit a freshly built list each time an observed table
 * changes.
 */
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  public LibraryDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Flow<List<Section>> getAllSections() {
    // SQLite sorts NULL before every number in ascending order. Sections with a null serialNo
    // therefore come first and count toward the limit of 20, and any row past the twentieth in
    // this order never appears.
    final String _sql = "SELECT * FROM sections ORDER BY serialNo ASC LIMIT 20";
    // The table array decides which writes re-run this query and emit a new list. A table left out
    // would leave the list stale after its rows change. The false argument runs the read outside a
    // transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"sections"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Column indices are resolved once per query, before stepping through rows. A renamed or
          // dropped column throws here instead of reading the wrong field.
          final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
          final int _columnIndexOfSectionNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_bn");
          final int _columnIndexOfSectionNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_ar");
          final int _columnIndexOfSectionNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_en");
          final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
          final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
          final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
          final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
          // A new list is built for every emission. A query with no matching rows yields an empty
          // list, never null.
          final List<Section> _result = new ArrayList<Section>();
          while (_stmt.step()) {
            final Section _item;
            final int _tmpSectionId;
            // sectionId is read without a null check, so a NULL value arrives as 0. The cast keeps
            // only the low 32 bits, so 4294967297 becomes 1.
            _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
            final String _tmpSectionNameBn;
            // The isNull test must come before the read. getLong or getText on a NULL column
            // cannot be told apart from a stored value such as 0, so each nullable column keeps
            // null distinct this way.
            if (_stmt.isNull(_columnIndexOfSectionNameBn)) {
              _tmpSectionNameBn = null;
            } else {
              _tmpSectionNameBn = _stmt.getText(_columnIndexOfSectionNameBn);
            }
            final String _tmpSectionNameAr;
            if (_stmt.isNull(_columnIndexOfSectionNameAr)) {
              _tmpSectionNameAr = null;
            } else {
              _tmpSectionNameAr = _stmt.getText(_columnIndexOfSectionNameAr);
            }
            final String _tmpSectionNameEn;
            if (_stmt.isNull(_columnIndexOfSectionNameEn)) {
              _tmpSectionNameEn = null;
            } else {
              _tmpSectionNameEn = _stmt.getText(_columnIndexOfSectionNameEn);
            }
            final Integer _tmpSerialNo;
            if (_stmt.isNull(_columnIndexOfSerialNo)) {
              _tmpSerialNo = null;
            } else {
              // Unlike sectionId, serialNo keeps null as null rather than 0. This matches the
              // ordering in the query, where null serial numbers sort first.
              _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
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
            // Arguments are positional and must follow the order of Section's constructor
            // parameters. The three name strings sit side by side, so swapping them compiles
            // without error.
            _item = new Section(_tmpSectionId,_tmpSectionNameBn,_tmpSectionNameAr,_tmpSectionNameEn,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the statement even when a column lookup or a row read throws.
          _stmt.close();
        }
    });
  }

  @Override
  public Flow<List<Book>> getBooksBySection(final int sId, final String viewer) {
    // The viewer is bound to both placeholders of (? = ?). For any non-null viewer this compares a
    // string with itself and is always true, so it filters nothing. For a null viewer, NULL = NULL
    // yields NULL in SQL, the WHERE clause fails, and the flow emits only empty lists.
    final String _sql = "\n"
            + "        SELECT books.* FROM books \n"
            + "        INNER JOIN categories ON books.categoryId = categories.categoryId\n"
            + "        WHERE categories.sectionId = ?\n"
            + "        AND (? = ?)\n"
            + "    ";
    // Both tables are observed because the join reads categories as well. A change to a category's
    // sectionId must re-run the query even when no book row changed. Only books.* is selected, so
    // every column name below, including categoryId, resolves to the books table.
    return FlowUtil.createFlow(__db, false, new String[] {"books", "categories"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Bind indices start at 1. sId goes to 1 and viewer to both 2 and 3, matching the
          // placeholder order in _sql.
          int _argIndex = 1;
          _stmt.bindLong(_argIndex, sId);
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
          // Indices are looked up by name, so they stay correct if the books table gains or
          // reorders columns. A name missing from books throws before any row is read.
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
          // A new list is built for every emission. An unknown sId, or a null viewer, yields an
          // empty list.
          final List<Book> _result = new ArrayList<Book>();
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId and categoryId are also read without a null check. NULL reads as 0, and
            // values beyond the int range wrap on the cast.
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
            // ownerShare and libraryShare are read with getDouble. Nothing here checks their range
            // or how they relate to each other.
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
            // The 36 arguments are positional and must follow the order of Book's constructor
            // parameters. Many neighbours share a type (String next to String, Integer next to
            // Integer), so a swapped pair still compiles and silently puts values in the wrong
            // fields.
            _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          _stmt.close();
        }
    });
  }

}
