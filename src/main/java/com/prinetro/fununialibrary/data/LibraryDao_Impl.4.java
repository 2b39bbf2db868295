package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  /**
   * Emits the books whose title, in the column chosen by lang, contains query, skipping volume
   * rows. The list is ordered by serialNo and capped at 50. A new list is emitted whenever Room
   * invalidates the books table.
   */
  @Override
  public Flow<List<Book>> searchBooksForRoutine(final String query, final String lang,
      final String viewer) {
    // The seven placeholders are, in order: lang, query, lang, query, query, viewer, viewer. lang
    // is unknown or null, so neither WHEN holds and the Bengali title is searched. IFNULL turns a
    // missing title into '', so an empty query matches every row, while a non-empty one never
    // matches a null title. A rows-with-NULL isVolume count as non-volumes. In SQLite, NULL
    // serialNo values sort first. Percent and underscore in query act as LIKE wildcards, not
    // literal characters.
    final String _sql = "\n"
            + "        SELECT * FROM books\n"
            + "        WHERE (\n"
            + "            CASE\n"
            + "                WHEN ? = 'ar' THEN IFNULL(bookTitle_ar, '') LIKE '%' || ? || '%'\n"
            + "                WHEN ? = 'en' THEN IFNULL(bookTitle_en, '') LIKE '%' || ? || '%'\n"
            + "                ELSE IFNULL(bookTitle_bn, '') LIKE '%' || ? || '%'\n"
            + "            END\n"
            + "        )\n"
            + "        AND IFNULL(isVolume, 0) = 0\n"
            + "        AND (? = ?)\n"
            + "        ORDER BY serialNo ASC\n"
            + "        LIMIT 50\n"
            + "        ";
    // Passing false means the query does not run in a transaction. The table list {"books"} is
    // what triggers re-emission, so it must name every table the SQL reads.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Binding positions must follow the placeholder order in the SQL text. If the CASE
          // branches are reordered or changed, these indexes have to move with them.
          int _argIndex = 1;
          // A null lang is bound as SQL NULL. Comparing NULL with 'ar' or 'en' is never true, so
          // the search falls through to the ELSE branch.
          if (lang == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, lang);
          }
          _argIndex = 2;
          // A null query makes the LIKE pattern NULL, because concatenating NULL yields NULL. No
          // row matches then, which differs from an empty string, where every row matches.
          if (query == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, query);
          }
          _argIndex = 3;
          if (lang == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, lang);
          }
          _argIndex = 4;
          if (query == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, query);
          }
          _argIndex = 5;
          if (query == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, query);
          }
          // Both sides of (? = ?) receive the same viewer. Any non-null value passes the filter. A
          // null viewer gives NULL = NULL, which is not true, so the flow emits an empty list.
          _argIndex = 6;
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          _argIndex = 7;
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          // Column positions are resolved once by name, because SELECT * gives no fixed order. If
          // the books table lacks any of these columns, this throws before any row is read.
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
          // An empty list, never null, is returned when nothing matches.
          final List<Book> _result = new ArrayList<Book>();
          // Each step() advances one row, and returns false once the rows, at most 50, are
          // exhausted.
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId and categoryId are read without a null check. The 64-bit value is narrowed to
            // int, so anything outside the int range wraps around.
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
            // Nullable columns map to boxed Integer, String or Double, so SQL NULL reaches Book as
            // null rather than as 0.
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
            // The share columns are read as REAL into Double, with no narrowing.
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
            // The arguments are positional and must match the Book constructor's parameter order
            // exactly. Many neighbours share a type, such as the three titles or the String and
            // Integer runs, so a swap would still compile.
            _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed even if binding, a column lookup or row mapping throws, so
          // each emission prepares and then releases its own statement.
          _stmt.close();
        }
    });
  }
}
