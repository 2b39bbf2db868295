package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the categories and books tables. Each query returns a Flow that runs the
 * SELECT again and emits a new list whenever a watched table changes.
 */
public final class LibraryDao_Impl implements LibraryDao {
  /**
   * Database that both flows read from and watch for changes. Each emission opens a connection
   * from it and prepares its statement again.
   */
  private final RoomDatabase __db;

  /**
   * Lists the categories whose sectionId equals the argument. The SQL has no ORDER BY, so row
   * order is up to SQLite. An unknown section emits an empty list, not null.
   */
  @Override
  public Flow<List<Category>> getCategoriesBySection(final int sectionId) {
    final String _sql = "SELECT * FROM categories WHERE sectionId = ?";
    // Only the categories table is watched, so changes to books do not re-run this query. The
    // false flag means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"categories"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionId);
        // Columns are looked up once by name before stepping. If SELECT * no longer yields one of
        // these names, the lookup throws and the flow fails instead of reading the wrong column.
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final int _columnIndexOfCategoryNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_en");
        final int _columnIndexOfCategoryNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_bn");
        final int _columnIndexOfCategoryNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_ar");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        final List<Category> _result = new ArrayList<Category>();
        while (_stmt.step()) {
          final Category _item;
          final int _tmpCategoryId;
          // The id is read without a null check, so a NULL here would arrive as 0. Casting to int
          // keeps only the low 32 bits: 4294967297 becomes 1.
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final int _tmpSectionId;
          _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          final String _tmpCategoryNameEn;
          // The null check comes first because reading a NULL text or number gives no way to tell
          // it from a real value. Nullable fields keep SQL NULL as Java null.
          if (_stmt.isNull(_columnIndexOfCategoryNameEn)) {
            _tmpCategoryNameEn = null;
          } else {
            _tmpCategoryNameEn = _stmt.getText(_columnIndexOfCategoryNameEn);
          }
          final String _tmpCategoryNameBn;
          if (_stmt.isNull(_columnIndexOfCategoryNameBn)) {
            _tmpCategoryNameBn = null;
          } else {
            _tmpCategoryNameBn = _stmt.getText(_columnIndexOfCategoryNameBn);
          }
          final String _tmpCategoryNameAr;
          if (_stmt.isNull(_columnIndexOfCategoryNameAr)) {
            _tmpCategoryNameAr = null;
          } else {
            _tmpCategoryNameAr = _stmt.getText(_columnIndexOfCategoryNameAr);
          }
          final Integer _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            // The value is boxed into Integer so a NULL serial stays null instead of becoming 0.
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
          _item = new Category(_tmpCategoryId,_tmpSectionId,_tmpCategoryNameEn,_tmpCategoryNameBn,_tmpCategoryNameAr,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally frees the statement even if a lookup or step throws partway through
        // the rows.
        _stmt.close();
      }
    });
  }

  /**
   * Lists the textbook rows for one nisab type and id, ordered by serialNo. The nisabType argument
   * chooses which column is compared with catId. Only 'shariah', 'madani', 'darse' and 'none'
   * match a branch. Any other value, or null, gives an empty list.
   */
  @Override
  public Flow<List<Book>> getBooksByNisabAndCategory(final int catId, final String nisabType,
      final String viewer) {
    // The "? = ?" term receives viewer on both sides. It is true for any non-null viewer and NULL
    // for a null one, and a NULL filter drops every row. Grouped volumes need a non-null
    // bookGroupKey. Single books need an empty-string key, so a single book with a NULL key, or a
    // row with NULL isVolume, is left out. In ascending order SQLite puts NULL serialNo rows
    // first.
    final String _sql = "\n"
            + "    SELECT * FROM books \n"
            + "    WHERE \n"
            + "        ((? = 'shariah' AND shariahNisab = ?) OR \n"
            + "        (? = 'madani' AND madaniNisab = ?) OR \n"
            + "        (? = 'darse' AND darseNizami = ?) OR\n"
            + "        (? = 'none' AND categoryId = ?))\n"
            + "        AND (\n"
            + "        (isVolume = 1 AND bookGroupKey IS NOT NULL) \n"
            + "        OR \n"
            + "        (isVolume = 0 AND bookGroupKey = '')\n"
            + "        )\n"
            + "       AND bookType = 'textbook'\n"
            + "       AND (? = ?)\n"
            + "    ORDER BY serialNo ASC\n"
            + "";
    // Only the books table is watched. Changing categories does not re-emit, even though catId may
    // refer to one.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Bind positions follow the placeholders from left to right. Odd positions 1, 3, 5 and 7
        // take nisabType, even positions 2, 4, 6 and 8 take catId, and 9 and 10 take viewer.
        // Reordering the SQL terms means renumbering these binds.
        int _argIndex = 1;
        // A null nisabType is bound as SQL NULL. Every "? = 'shariah'" style test is then NULL, so
        // no branch matches.
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, catId);
        _argIndex = 3;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, catId);
        _argIndex = 5;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, catId);
        _argIndex = 7;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 8;
        _stmt.bindLong(_argIndex, catId);
        // Both viewer slots get the same value, so the equality depends only on whether viewer is
        // null.
        _argIndex = 9;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        _argIndex = 10;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        // Each name must appear in the books table's SELECT * output. A renamed or dropped column
        // makes this lookup throw before any row is read.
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
        // Stepping stops after the last row. With no match the flow still emits an empty list.
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId and categoryId are read as plain ints, so NULL becomes 0 and values beyond int
          // range wrap.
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
            // A NULL key and an empty key stay distinct here, matching the SQL, which treats them
            // differently for volumes and single books.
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
          final Double _tmpOwnerShare;
          if (_stmt.isNull(_columnIndexOfOwnerShare)) {
            _tmpOwnerShare = null;
          } else {
            // The shares are read as doubles, and the Double box keeps NULL apart from 0.0.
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
          // Constructor arguments are positional and must stay in the order that Book declares its
          // fields. Swapping two same-typed values, such as two titles, would still compile.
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
