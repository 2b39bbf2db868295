/*
 * Implements LibraryDao on top of a Room database, turning SQL rows from the sections, categories,
 * books and app category tables into Section, Category, Book, BookIdAccess, AppBookCategory and
 * AppBookCategoryMap objects. Each read prepares its own statement on a connection Room supplies,
 * binds arguments in placeholder order, looks up column positions by name and walks the rows,
 * turning SQL NULLs into Java nulls for boxed fields. Flow-returning methods pass
 * FlowUtil.createFlow the tables they read, so the query re-runs and a fresh list is emitted after
 * any change to those tables. Suspending methods return one result through
 * DBUtil.performSuspending, and one method blocks its caller. The three UPDATE methods run in a
 * write transaction. The RoomDatabase given to the constructor is the only shared state, and every
 * statement is closed in a finally block.
 */
package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.util.StringUtil;
import java.util.Collections;
import kotlin.Unit;

/**
 * Holds nothing but the database handle. Each query method builds its SQL string and statement per
 * execution and keeps no statement, cursor or result list between calls, so one call cannot see
 * another call's bindings or partial results. The suppressed warnings cover unchecked generic
 * casts and library calls that are marked deprecated or scheduled for removal. The class is final
 * and cannot be subclassed.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class LibraryDao_Impl implements LibraryDao {
  // The database every statement runs against. FlowUtil and DBUtil use it to obtain a connection
  // for each execution. FlowUtil also uses it to learn which tables changed, so that Flows can
  // re-run their queries. It is assigned once in the constructor and never reassigned.
  private final RoomDatabase __db;

  // Receives the database that owns this DAO and stores it. No SQL runs here and no statement is
  // prepared. All work waits until a query method is called or a returned Flow is collected.
  public LibraryDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  // Emits the sections ordered by serialNo ascending, capped at the first 20 rows. With 25
  // sections stored, only the 20 with the lowest serialNo are emitted and the other five never
  // appear. The Flow re-runs, and emits a new list, whenever the sections table changes.
  @Override
  public Flow<List<Section>> getAllSections() {
    // SQLite sorts NULL before every number in ascending order. Sections whose serialNo is NULL
    // therefore come first and count toward the 20-row limit, and they can push numbered sections
    // past the cap.
    final String _sql = "SELECT * FROM sections ORDER BY serialNo ASC LIMIT 20";
    // The false argument means the block is not wrapped in a transaction. The string array names
    // the tables Room watches for this Flow. If this query ever joined another table, that table
    // would also have to be listed here, or changes to it would not trigger a new emission.
    return FlowUtil.createFlow(__db, false, new String[] {"sections"}, _connection -> {
        // The statement is prepared inside the lambda, so every emission prepares, runs and closes
        // a fresh statement instead of reusing one across runs of the Flow.
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Column positions are resolved by name rather than assumed from SELECT *, so the
          // mapping still works if the table's column order differs. getColumnIndexOrThrow throws
          // when a named column is missing. That surfaces as an error in the Flow instead of
          // quietly reading the wrong column.
          final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
          final int _columnIndexOfSectionNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_bn");
          final int _columnIndexOfSectionNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_ar");
          final int _columnIndexOfSectionNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_en");
          final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
          final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
          final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
          final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
          // A new list is built on every run of the query. When the table is empty the loop body
          // never runs, and an empty list is emitted rather than null.
          final List<Section> _result = new ArrayList<Section>();
          // step() moves to the next result row and returns false once the rows are exhausted.
          // Each iteration therefore reads exactly one section.
          while (_stmt.step()) {
            final Section _item;
            final int _tmpSectionId;
            // sectionId is read without a NULL check and narrowed from long to int. SQLite's
            // integer getter reads NULL as 0. A stored value beyond int range wraps around:
            // 4294967297 becomes 1 after the cast.
            _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
            final String _tmpSectionNameBn;
            // Each text column follows the same pattern. isNull is tested first, so a SQL NULL
            // becomes a Java null, and getText is only called when a value is present.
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
            // serialNo is boxed into an Integer so that a NULL can stay null. sectionId, by
            // contrast, is a primitive and cannot hold null.
            final Integer _tmpSerialNo;
            if (_stmt.isNull(_columnIndexOfSerialNo)) {
              _tmpSerialNo = null;
            } else {
              _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
            }
            // The three flag columns are kept as raw strings. getSectionsByNisab compares them
            // against the literal 'yes', but this method passes them through unchanged, so a
            // caller sees values such as 'yes', 'no' or null as stored.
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
            // Arguments are passed by position, so their order must match the Section constructor:
            // id, then the names in bn, ar, en order, then serialNo, then the shariah, madani and
            // darse flags. Section names run bn, ar, en, while Book titles run en, bn, ar, so the
            // two mappings cannot be copied across blindly.
            _item = new Section(_tmpSectionId,_tmpSectionNameBn,_tmpSectionNameAr,_tmpSectionNameEn,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
            _result.add(_item);
          }
          // The finished list is returned from the lambda, and FlowUtil emits it to the collector.
          return _result;
        } finally {
          // Closing in finally releases the native statement even when a column lookup or a row
          // conversion throws. The exception still propagates to the Flow after the close.
          _stmt.close();
        }
    });
  }

  // Emits every book whose category belongs to section sId. Books are found by joining books to
  // categories on categoryId. The inner join drops books whose categoryId has no matching category
  // row. There is no ORDER BY, so the emitted order is whatever SQLite's query plan produces and
  // may differ between runs.
  @Override
  public Flow<List<Book>> getBooksBySection(final int sId, final String viewer) {
    // The SQL has three placeholders: the section id, then both sides of (? = ?). Binding viewer
    // to both sides makes the comparison true for any non-null viewer, for example 'abc' = 'abc'.
    // For a null viewer the comparison is NULL = NULL, which SQL evaluates to NULL rather than
    // true, so every row is filtered out and the list is empty.
    final String _sql = "\n"
            + "        SELECT books.* FROM books \n"
            + "        INNER JOIN categories ON books.categoryId = categories.categoryId\n"
            + "        WHERE categories.sectionId = ?\n"
            + "        AND (? = ?)\n"
            + "    ";
    // Both books and categories are watched because the join reads both. Moving a category into or
    // out of this section re-emits the list even though no book row changed.
    return FlowUtil.createFlow(__db, false, new String[] {"books", "categories"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // SQLite placeholders are numbered from 1, so the first ? in the SQL takes index 1.
          int _argIndex = 1;
          // sId is widened from int to long for bindLong, with no loss of value.
          _stmt.bindLong(_argIndex, sId);
          _argIndex = 2;
          // A null viewer is bound with bindNull instead of bindText. This is what makes the (? =
          // ?) gate evaluate to NULL for a null viewer.
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          // Index 3 is the right-hand side of (? = ?). It must receive the same value as index 2.
          // Two different strings on the two sides would make the condition false and exclude
          // every book.
          _argIndex = 3;
          if (viewer == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, viewer);
          }
          // Only books.* is selected, so each name looked up here resolves to a books column. The
          // categories table's own categoryId is not part of the result set and cannot shadow the
          // book's categoryId.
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
          // Rows are appended in the order SQLite returns them. A section with no books, or a null
          // viewer, leaves this list empty.
          final List<Book> _result = new ArrayList<Book>();
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId and categoryId are the two book columns read as primitives without a NULL
            // check. A NULL in either is read as 0. Every other column below keeps a NULL as a
            // Java null.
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
            // writerId, the serial numbers, the 0/1 style flags and the counts are boxed Integers
            // narrowed from long. A value beyond int range wraps around: 2147483648 becomes
            // -2147483648.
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
            // The two share columns are read with getDouble into Double, so fractional values such
            // as 0.7 are kept. An integer stored there comes back as its double value, so 70
            // becomes 70.0.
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
            // The Book constructor takes 36 values in a fixed order: id, titles in en, bn, ar
            // order, url, image link, categoryId, writer fields, publisher names, group key,
            // serial, flags, language, type, nisab flags, parent, note and print fields, download
            // count, pdfAccess, preview url, owner id, the two shares and ownerFree. Any change to
            // Book must be mirrored in every Book mapping in this class. Neighbouring String or
            // Integer parameters can be swapped without a compile error.
            _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed after the list is built or after a failure. The returned list
          // does not depend on the statement, so closing it here loses no data.
          _stmt.close();
        }
    });
  }

  // Filters sections by nisabType. 'shariah', 'madani' and 'darse' keep sections whose matching
  // flag column equals 'yes'. 'none' keeps every section. Any other value, null included, keeps
  // none. Results are ordered by serialNo ascending with no row limit, unlike getAllSections which
  // stops at 20.
  @Override
  public Flow<List<Section>> getSectionsByNisab(final String nisabType) {
    // Text equality uses SQLite's default binary collation, so the match is case-sensitive: a
    // nisabType of 'Shariah' or a flag stored as 'Yes' does not match. Each of the four OR
    // branches contains its own placeholder, which is why the same nisabType is bound four times.
    final String _sql = "\n"
            + "        SELECT * FROM sections \n"
            + "        WHERE (? = 'shariah' AND shariahNisab = 'yes')\n"
            + "           OR (? = 'madani' AND madaniNisab = 'yes')\n"
            + "           OR (? = 'darse' AND darseNizami = 'yes')\n"
            + "           OR (? = 'none')\n"
            + "        ORDER BY serialNo ASC\n"
            + "    ";
    // Only sections is watched. This Flow re-emits after any change to sections, even when the
    // filtered result is unchanged.
    return FlowUtil.createFlow(__db, false, new String[] {"sections"}, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Placeholders 1 to 4 all receive nisabType. A null nisabType binds NULL to each of them,
        // so every branch evaluates to NULL and no section is returned.
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        // Index 2 feeds the madani branch. It must carry the same nisabType as the other three
        // indexes, or the branches would test different types.
        _argIndex = 2;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 3;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        // Index 4 feeds the 'none' branch. When it holds 'none' the whole WHERE clause is true for
        // every row, whatever the flag columns contain.
        _argIndex = 4;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        // The column set matches getAllSections, so the Section mapping that follows is the same,
        // field by field.
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final int _columnIndexOfSectionNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_bn");
        final int _columnIndexOfSectionNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_ar");
        final int _columnIndexOfSectionNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_en");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        final List<Section> _result = new ArrayList<Section>();
        // Each row becomes one Section. For nisabType 'madani' and three sections whose
        // madaniNisab is 'yes', 'no' and NULL, only the first passes the filter and reaches this
        // loop.
        while (_stmt.step()) {
          final int _tmpSectionId;
          // The id is read as a primitive int narrowed from long, exactly as in getAllSections.
          _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          final String _tmpSectionNameBn;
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
          // The Section arguments keep the positional order id, names bn, ar, en, serialNo, then
          // the three flags.
          final Section _item = new Section(_tmpSectionId,_tmpSectionNameBn,_tmpSectionNameAr,_tmpSectionNameEn,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is released in finally whether the mapping completed or threw.
        _stmt.close();
      }
    });
  }

  // Lists the categories of one section, filtered on the category's own flag columns by the same
  // rules as getSectionsByNisab. 'none' keeps every category of the section, and an unknown or
  // null type keeps none. There is no ORDER BY, so the order of the result is not defined by the
  // query.
  @Override
  public Flow<List<Category>> getCategories(final int sectionId, final String nisabType) {
    // Placeholder 1 is the section id and placeholders 2 to 5 are the four nisabType tests. The
    // extra parentheses around the OR group make AND sectionId apply to every branch. Without
    // them, the 'none' branch would match categories of every section.
    final String _sql = "\n"
            + "        SELECT * FROM categories WHERE sectionId = ?\n"
            + "        AND ((? = 'shariah' AND shariahNisab = 'yes')\n"
            + "           OR (? = 'madani' AND madaniNisab = 'yes')\n"
            + "           OR (? = 'darse' AND darseNizami = 'yes')\n"
            + "           OR (? = 'none'))\n"
            + "    ";
    // Only the categories table is watched. A change to sections or books does not re-run this
    // query.
    return FlowUtil.createFlow(__db, false, new String[] {"categories"}, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The section id goes to index 1 as an integer. A section with no categories yields an
        // empty list.
        _stmt.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        // Indexes 2 through 5 each get nisabType. A null nisabType binds NULL throughout, so the
        // filter rejects every category.
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 3;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 4;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 5;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        // Category columns are looked up by name. The Category constructor expects the names in
        // en, bn, ar order, which differs from the bn, ar, en order used for sections.
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final int _columnIndexOfCategoryNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_en");
        final int _columnIndexOfCategoryNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_bn");
        final int _columnIndexOfCategoryNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_ar");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        // A fresh list is built for each emission, so a list a collector already received is not
        // modified later.
        final List<Category> _result = new ArrayList<Category>();
        while (_stmt.step()) {
          final int _tmpCategoryId;
          // categoryId and sectionId are primitives read without a NULL check. SQLite reads a NULL
          // there as 0.
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final int _tmpSectionId;
          _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          final String _tmpCategoryNameEn;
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
          // serialNo is boxed so that a missing serial stays null rather than becoming 0.
          final Integer _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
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
          // Positional order: categoryId, sectionId, names en, bn, ar, serialNo, then the shariah,
          // madani and darse flag strings.
          final Category _item = new Category(_tmpCategoryId,_tmpSectionId,_tmpCategoryNameEn,_tmpCategoryNameBn,_tmpCategoryNameAr,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column is missing and
        // getColumnIndexOrThrow throws.
        _stmt.close();
      }
    });
  }

  /**
   * Generated Room implementation of {@link LibraryDao}.
   */
  @Override
  public Flow<List<Book>> searchBooks(final String query, final String viewer) {
    // Keeps two kinds of rows: standalone books, meaning isVolume 0 or NULL with an empty or NULL
    // group key, and volume rows with isVolume 1 that carry a non-empty group key. A volume
    // without a key, or a non-volume with a key, is excluded. The title must contain the query in
    // at least one of the three language columns. At most 80 rows are returned, in no defined
    // order.
    final String _sql = "\n    SELECT * FROM books \n    WHERE (\n        (IFNULL(isVolume, 0) = 1 AND IFNULL(bookGroupKey, '') != '')\n        OR\n        (IFNULL(isVolume, 0) = 0 AND IFNULL(bookGroupKey, '') = '')\n      )\n      AND (bookTitle_bn LIKE '%' || ? || '%' \n       OR bookTitle_en LIKE '%' || ? || '%' \n       OR bookTitle_ar LIKE '%' || ? || '%')\n    AND (? = ?)\n    LIMIT 80\n";
    // Only books is watched. A download flag or count change re-runs the search and re-emits, even
    // when the matching rows are the same.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      // prepare SQL
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // binding arguments
        int _argIndex = 1;
        // Placeholders 1 to 3 take the query for the bn, en and ar LIKE tests. A null query makes
        // each LIKE NULL and returns nothing. An empty query builds the pattern '%%', which
        // matches every non-NULL title. A % or _ inside the query keeps its wildcard meaning, so
        // 'a_b' also matches 'axb'.
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // Index 2 is the English title test. SQLite's LIKE ignores case only for ASCII letters, so
        // 'quran' matches 'Quran', while Bengali and Arabic text must match exactly.
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // Index 3 is the Arabic title test. A NULL title makes its own LIKE NULL, but the OR still
        // succeeds when another language's title matches.
        _argIndex = 3;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // Indexes 4 and 5 carry the viewer for the (? = ?) gate. It behaves as in
        // getBooksBySection: any non-null viewer passes and a null viewer empties the result.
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
        // SELECT * on books gives the full book column set, so the same 36 lookups as the other
        // book queries apply.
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
        // The list holds at most 80 books because of the LIMIT in the SQL.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          // isDownloaded, isVolume and the other flag-like columns are boxed Integers, so a caller
          // can tell an unset flag (null) from an explicit 0.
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
          // The same 36-argument Book order as the other mappings in this class.
          _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closed in finally so the statement is released even if a mapping step throws partway
        // through the rows.
        _stmt.close();
      }
    });
  }

  // Returns every book's id with its pdfAccess string, once, through suspension, in no defined
  // order. Because it is not a Flow, later changes to books are not delivered to the caller.
  @Override
  public Object listBookIdAccess(final Continuation<? super List<BookIdAccess>> $completion) {
    // IFNULL turns a NULL pdfAccess into the empty string, so a book with no access value comes
    // back with '' rather than null.
    final String _sql = "SELECT bookId, IFNULL(pdfAccess, '') AS pdfAccess FROM books";
    // The block runs read-only and outside a transaction. The anonymous Function1 receives a
    // connection from Room, and its return value resumes $completion.
    return DBUtil.performSuspending(__db, true, false, new Function1<SQLiteConnection, List<BookIdAccess>>() {
      @Override
      public List<BookIdAccess> invoke(final SQLiteConnection _connection) {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Fixed positions 0 and 1 are valid because the SELECT names exactly two columns in that
          // order. Reordering the SELECT list would require swapping these constants.
          final int _columnIndexOfBookId = 0;
          final int _columnIndexOfPdfAccess = 1;
          final List<BookIdAccess> _result = new ArrayList<BookIdAccess>();
          while (_stmt.step()) {
            final BookIdAccess _item;
            final int _tmpBookId;
            // The id is narrowed from long to int as in the other mappings.
            _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
            final String _tmpPdfAccess;
            if (_stmt.isNull(_columnIndexOfPdfAccess)) {
              _tmpPdfAccess = null;
            } else {
              _tmpPdfAccess = _stmt.getText(_columnIndexOfPdfAccess);
            }
            // Each row becomes one BookIdAccess. A table with 300 books yields 300 entries.
            _item = new BookIdAccess(_tmpBookId,_tmpPdfAccess);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed before the list reaches the continuation.
          _stmt.close();
        }
      }
    }, $completion);
  }

  // Searches one title column chosen by lang. 'ar' searches bookTitle_ar, 'en' searches
  // bookTitle_en, and any other value, null included, searches bookTitle_bn. Only non-volume rows,
  // isVolume 0 or NULL, pass. Results are ordered by serialNo and capped at 50.
  @Override
  public Flow<List<Book>> searchBooksForRoutine(final String query, final String lang,
      final String viewer) {
    // CASE picks a single LIKE test per row. With lang 'en' and query 'fiqh', a book whose English
    // title is 'Usul al-Fiqh' matches because ASCII letters compare without case, and its Bengali
    // title is not consulted. IFNULL turns a missing title into '', so a NULL title matches only
    // when the query is empty. Rows with a NULL serialNo sort first.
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
    // Only books is watched, so updates to downloads or flags re-run the search.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Binding follows the placeholders from left to right: 1 lang, 2 query, 3 lang, 4 query,
          // 5 query for the ELSE branch, then 6 and 7 viewer. Reordering the CASE branches would
          // require reordering these binds.
          int _argIndex = 1;
          // A null lang binds NULL. Both WHEN tests then evaluate to NULL, and the CASE falls
          // through to the Bengali branch.
          if (lang == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, lang);
          }
          _argIndex = 2;
          // A null query makes the LIKE for the chosen column NULL, so no row is returned.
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
          // Index 5 is the Bengali branch's query. It is bound on every call, even when lang
          // selects another branch, so all seven placeholders hold a value each time.
          if (query == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, query);
          }
          // Indexes 6 and 7 form the viewer gate. A null viewer yields an empty list whatever the
          // query and lang are.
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
          // Column lookups by name, identical to the other full-row book queries.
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
          // The list holds at most 50 books because of the LIMIT.
          final List<Book> _result = new ArrayList<Book>();
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId is read without a NULL check and narrowed to int.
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
            // The Book constructor receives the same 36 values in the same order as elsewhere.
            _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed in finally after the rows are mapped.
          _stmt.close();
        }
    });
  }

  // Lists the rows that share bookGroupKey and have isVolume equal to 0, ordered by serialNo. A
  // null groupKey binds NULL, and bookGroupKey = NULL is never true, so nothing is returned. No
  // IFNULL is applied, so a row with a NULL isVolume also fails isVolume = 0 and is left out.
  @Override
  public Flow<List<Book>> getVolumesByGroup(final String groupKey, final String viewer) {
    final String _sql = "SELECT * FROM books WHERE bookGroupKey = ? AND isVolume = 0 AND (? = ?) ORDER BY serialNo ASC";
    // Only books is watched. Changing a row's group key re-emits the list.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // _result is declared before try and returned after finally. The statement is closed before
      // the list is handed back. If mapping throws, nothing is returned and the exception
      // propagates to the Flow.
      final List<Book> _result;
      try {
        // groupKey is bound to index 1, and indexes 2 and 3 then take the viewer for the gate.
        int _argIndex = 1;
        if (groupKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupKey);
        }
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
        // Column lookups by name for the full books row.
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
        // The list is created inside try, after the bindings. A failure while binding leaves
        // _result unassigned, but the exception skips the return.
        _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed from long to int.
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
          // The same 36-argument order used by every Book mapping.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
      } finally {
        _stmt.close();
      }
      // Returning after the finally block means the emitted list is complete and the statement is
      // already closed.
      return _result;
    });
  }

  // Emits the number of rows in books. It re-emits after every change to that table, including
  // updates that leave the count unchanged.
  @Override
  public Flow<Integer> getTotalBookCount() {
    final String _sql = "SELECT COUNT(*) FROM books";
    // Only books is watched, and the block runs outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // COUNT(*) always produces one non-NULL row, so a table of 12 books yields 12 and an empty
        // table yields 0. The nested conditionals return null only when step finds no row or the
        // value is NULL.
        return _stmt.step() ? _stmt.isNull(0) ? null : Integer.valueOf((int) _stmt.getLong(0)) : null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the same count as getTotalBookCount, delivered once through suspension, for callers
  // that need a single value rather than a stream.
  @Override
  public Object getTotalBookCountSync(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM books";
    // The lambda form here and the anonymous Function1 in listBookIdAccess both receive a
    // connection and resume the continuation with the block's return value. The flags read as
    // read-only and outside a transaction.
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The count is narrowed to int. It would only wrap if the table held more than 2147483647
        // rows.
        return _stmt.step() ? _stmt.isNull(0) ? null : Integer.valueOf((int) _stmt.getLong(0)) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Emits the most downloaded books (notes and volumes excluded), re-queried whenever the
   * books table changes.
   */
  @Override
  public Flow<List<Book>> getPopularBooks(final int limit, final String viewer) {
    // IFNULL treats a NULL isNote or isVolume as 0, so rows with unset flags count as ordinary
    // books. A NULL downloadCount sorts as 0. Ties, for example two books with 5 downloads each,
    // are broken by the lower bookId, which keeps the order the same between emissions.
    final String _sql = "\n        SELECT * FROM books\n        WHERE IFNULL(isNote, 0) = 0 AND IFNULL(isVolume, 0) = 0\n        AND (? = ?)\n        ORDER BY IFNULL(downloadCount, 0) DESC, bookId ASC\n        LIMIT ?\n    ";
    // Only books is watched. incrementDownloadCount therefore triggers a new emission whose order
    // may change.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Indexes 1 and 2 are the viewer gate and index 3 is the LIMIT. A limit of 0 returns an
          // empty list, and a negative limit removes the cap in SQLite.
          int _argIndex = 1;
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
          // limit is widened to long for the LIMIT placeholder.
          _stmt.bindLong(_argIndex, limit);
          // These _cursorIndexOf variables hold statement column positions, the same as the
          // _columnIndexOf variables in other methods.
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
          // The list is filled in the SQL order: most downloaded first, then by ascending bookId.
          final List<Book> _result = new ArrayList<Book>();
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId is narrowed to int without a NULL check.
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
            // The same 36-argument Book order as the other mappings.
            _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed in finally after every row has been mapped.
          _stmt.close();
        }
    });
  }

  // A one-shot, suspending version of the popular list that also requires at least one download. A
  // book with downloadCount NULL or 0 is excluded here, whereas in getPopularBooks it can still
  // fill the list. There is no viewer gate, so no viewer value affects this result.
  @Override
  @Nullable
  public Object listPopularCandidates(final int limit, @NonNull final Continuation<? super List<Book>> $completion) {
    // The IFNULL inside the > 0 test turns a NULL count into 0, so such books fail the test. The
    // ordering tie-break on bookId matches getPopularBooks.
    final String _sql = "\n"
            + "        SELECT * FROM books\n"
            + "        WHERE IFNULL(isNote, 0) = 0 AND IFNULL(isVolume, 0) = 0\n"
            + "        AND IFNULL(downloadCount, 0) > 0\n"
            + "        ORDER BY IFNULL(downloadCount, 0) DESC, bookId ASC\n"
            + "        LIMIT ?\n"
            + "    ";
    // Read-only and outside a transaction. The list reaches the caller through $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // _argIndex is declared before try. Only index 1 is used, for the LIMIT.
      int _argIndex = 1;
      try {
        // limit is the only bound value. A limit of 0 returns an empty list, and a negative limit
        // lets SQLite return every candidate.
        _stmt.bindLong(_argIndex, limit);
        // Column lookups by name for the full books row.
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
        // The candidates are appended in descending download order.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is read without a NULL check.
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
          // The same 36-argument Book order.
          _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed before the list resumes the caller.
        _stmt.close();
      }
    }, $completion);
  }

  // Counts rows whose isDownloaded is exactly 1. A value of 2, or NULL, is not counted. The count
  // re-emits on any change to books, including those made by updateDownloadStatus and
  // clearDownloadedFlags.
  @Override
  public Flow<Integer> getDownloadedBookCount() {
    final String _sql = "SELECT COUNT(*) FROM books WHERE isDownloaded = 1";
    // Only books is watched, outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // The if/else applies the same rule as the nested conditional in getTotalBookCount: a row
        // with a value yields its int, otherwise null. For three downloaded books this yields 3.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed in finally once the single count has been read.
        _stmt.close();
      }
    });
  }

  // Fetches the books whose bookId appears in ids, once, through suspension. The IN list gets one
  // placeholder per element, so the SQL text depends on the list's size at the moment of the call.
  @Override
  public Object getBooksByIds(final List<Integer> ids, final Continuation<? super List<Book>> $completion) {
    // The SQL is built outside the lambda from ids.size(), while the binding loop iterates ids
    // inside it. The list must not change size between the call and the execution, or the number
    // of placeholders and the number of bound values will disagree.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM books WHERE bookId IN (");
    // ids must be non-null, since size() is called on it directly. SQLite also limits how many
    // placeholders one statement may hold, so a very long list can fail to prepare.
    final int _inputSize = ids.size();
    // appendPlaceholders writes one question mark per element, separated by commas. For ids [3, 7,
    // 9] the statement becomes SELECT * FROM books WHERE bookId IN (?,?,?). An empty list produces
    // IN (), which SQLite accepts and which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Read-only and outside a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Binding starts at index 1 and advances once per element, so the third id lands on index
        // 3.
        int _argIndex = 1;
        for (Integer _item : ids) {
          // A null element binds NULL. NULL never equals a bookId, so it contributes no row.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The result order follows SQLite's scan, not the order of ids. An id listed twice still
        // yields its book once, because IN tests membership. A caller that needs the input order
        // must reorder the results itself.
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
        // Ids that match no book are silently absent, so the list can be shorter than ids.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item_1;
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          // The same 36-argument Book order.
          _item_1 = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        // The statement is closed in finally before the list is delivered.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Generated Room implementation of LibraryDao. The suspending lookup below reads a
   * single book row by its id and maps it to a Book, or yields null when no row matches.
   */
  @Override
  public Object getBookByIdSync(final int id, final Continuation<? super Book> $completion) {
    // LIMIT 1 guarantees at most one row, even if several rows carry the same bookId.
    final String _sql = "SELECT * FROM books WHERE bookId = ? LIMIT 1";
    // Read-only and outside a transaction. A null result is resumed as a normal value, not as an
    // error.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // id is the only bound value.
        _stmt.bindLong(_argIndex, id);
        // Column positions are resolved even when no row matches. A missing column would throw
        // here before any row is read.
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
        // _result is assigned on both branches below, so it is definitely set before the return.
        final Book _result;
        // step() is called once instead of looping. false means no book has that id, and the null
        // result then goes to the continuation.
        if (_stmt.step()) {
          final int _tmpBookId;
          // bookId is narrowed to int.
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
          // The same 36-argument Book order, built for the single matching row.
          _result = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed in finally whether or not a row was found.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Queries that return Flows of books and categories read from the database.
   */
    @Override
    public Flow<List<Book>> getBooksByCategory(final int catId, final String viewer) {
        // Selects every book with the given categoryId behind the viewer gate, with no ordering
        // and no volume or note filter. Volumes and notebooks in the category are therefore
        // included alongside standalone books.
        return FlowUtil.createFlow(__db, false, new String[]{"books"}, connection -> {
            // The SQL is inline, and prepare is called before try. If preparation fails there is
            // no statement to close, and the exception leaves the lambda directly.
            SQLiteStatement stmt = connection.prepare("SELECT * FROM books WHERE categoryId = ? AND (? = ?)");
            int argIndex = 1;
            // catId is widened to long once and passed to bindLong.
            long catIdValue = catId;
            // result is assigned inside try and returned after finally, so the statement is closed
            // before the list is emitted.
            List<Book> result;
            try {
                // Index 1 is the category id. Indexes 2 and 3 then hold the viewer, and a null
                // viewer empties the result.
                stmt.bindLong(argIndex, catIdValue);
                argIndex = 2;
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
                // Column lookups by name, identical in effect to the other full-row book queries.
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
                // A new list is built for each emission.
                result = new ArrayList<>();
                while (stmt.step()) {
                    // bookId and categoryId are read as primitives without a NULL check. SQLite
                    // reads a NULL there as 0.
                    int bookId = (int) stmt.getLong(columnIndexOfBookId);
                    String bookTitleEn;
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
                    int categoryId = (int) stmt.getLong(columnIndexOfCategoryId);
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
                    // The same 36 values in the same order as every other Book mapping in this
                    // class.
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
                // The statement is closed in finally even when a row conversion throws.
                stmt.close();
            }
            return result;
        });
    }

    // Emits every category, unfiltered and unordered, and re-runs when categories changes.
    @Override
    public Flow<List<Category>> getAllCategories() {
        return FlowUtil.createFlow(__db, false, new String[]{"categories"}, connection -> {
            // The SQL has no placeholders, so nothing is bound before reading.
            SQLiteStatement stmt = connection.prepare("SELECT * FROM categories");
            List<Category> result;
            try {
                int columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryId");
                int columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "sectionId");
                int columnIndexOfCategoryNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryName_en");
                int columnIndexOfCategoryNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryName_bn");
                int columnIndexOfCategoryNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "categoryName_ar");
                int columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "serialNo");
                int columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "shariahNisab");
                int columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "madaniNisab");
                int columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "darseNizami");
                // An empty categories table yields an empty list.
                result = new ArrayList<>();
                while (stmt.step()) {
                    // categoryId and sectionId are narrowed to int without NULL checks.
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
                    // Positional order: id, sectionId, names en, bn, ar, serialNo, then the three
                    // flags.
                    Category item = new Category(categoryId, sectionId, categoryNameEn,
                            categoryNameBn, categoryNameAr, serialNo, shariahNisab, madaniNisab,
                            darseNizami);
                    result.add(item);
                }
            } finally {
                // The statement is released in finally.
                stmt.close();
            }
            return result;
        });
    }

  // Unlike getCategories, no nisab filter is applied: every category of sectionId is emitted, in
  // no defined order.
  @Override
  public Flow<List<Category>> getCategoriesBySection(final int sectionId) {
    final String _sql = "SELECT * FROM categories WHERE sectionId = ?";
    // Only categories is watched.
    return FlowUtil.createFlow(__db, false, new String[] {"categories"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The section id is the only bound value.
        _stmt.bindLong(_argIndex, sectionId);
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final int _columnIndexOfCategoryNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_en");
        final int _columnIndexOfCategoryNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_bn");
        final int _columnIndexOfCategoryNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_ar");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        // A section with no categories yields an empty list.
        final List<Category> _result = new ArrayList<Category>();
        while (_stmt.step()) {
          final Category _item;
          final int _tmpCategoryId;
          // categoryId and sectionId are narrowed to int without NULL checks.
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final int _tmpSectionId;
          _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          final String _tmpCategoryNameEn;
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
          // The same Category argument order as getCategories.
          _item = new Category(_tmpCategoryId,_tmpSectionId,_tmpCategoryNameEn,_tmpCategoryNameBn,_tmpCategoryNameAr,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    });
  }

  // Emits rows whose bookType is exactly 'textbook' and that pass one nisabType branch, a volume
  // and group-key rule, and the viewer gate, ordered by serialNo. No IFNULL is used, so a row with
  // a NULL isVolume, or a non-volume row with a NULL bookGroupKey, fails the volume rule and is
  // left out.
  @Override
  public Flow<List<Book>> getBooksByNisabAndCategory(final int catId, final String nisabType,
      final String viewer) {
    // This volume rule differs from searchBooks. A volume with an empty-string group key passes
    // here because only IS NOT NULL is required, while a non-volume needs its key to be exactly
    // ''. bookType is compared case-sensitively.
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
    // Only books is watched, so changes to categories do not re-run this query.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The ten placeholders are bound strictly left to right. Odd indexes 1, 3, 5 and 7 get
        // nisabType, even indexes 2, 4, 6 and 8 get catId, and indexes 9 and 10 get viewer. With
        // nisabType 'none' and catId 12, only the fourth branch can be true, and it selects
        // textbooks whose categoryId is 12.
        int _argIndex = 1;
        // A null nisabType binds NULL to every type test, so no branch is true and the list is
        // empty.
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 2;
        // catId is widened to long and bound to the first even placeholder. The same value is
        // bound again at indexes 4, 6 and 8.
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
        _argIndex = 9;
        // Indexes 9 and 10 form the viewer gate, and a null viewer empties the result.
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
        // Column lookups by name for the full books row.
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
        // Rows arrive ordered by serialNo, with NULL serials first.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          // The same 36-argument Book order.
          _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    });
  }

  // Returns, synchronously, the rows with bookType 'notebook' whose parentBookId is parentId. They
  // are ordered by noteSerialNo, then serialNo, then bookId, with NULL serials sorting as 0. The
  // calling thread waits until the query has run and the list is built.
  @Override
  public List<Book> getNotebooksByParent(final int parentId, final String viewer) {
    // Ordering example: notes with (noteSerialNo, serialNo, bookId) of (2, 1, 9), (NULL, 5, 4) and
    // (1, 1, 3) come out as bookIds 4, 3, 9, because the NULL note serial counts as 0.
    final String _sql = "\n"
            + "        SELECT * FROM books \n"
            + "        WHERE parentBookId = ? \n"
            + "        AND bookType = 'notebook'\n"
            + "        AND (? = ?)\n"
            + "        ORDER BY IFNULL(noteSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n"
            + "    ";
    // performBlocking takes the same read-only, no-transaction flags as the suspending reads, but
    // it returns the block's result directly instead of through a continuation.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // parentId goes to index 1. A parent with no notebooks, or an unknown id, gives an empty
        // list.
        _stmt.bindLong(_argIndex, parentId);
        // The viewer is bound to both sides of the (? = ?) comparison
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
        // Column lookups by name for the full books row.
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
        // The list is returned to the caller once, not streamed. Later changes to books are not
        // reflected in it.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          // The same 36-argument Book order.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally before the list returns to the blocked caller.
        _stmt.close();
      }
    });
  }

  // The Flow counterpart of getNotebooksByParent, with identical SQL, filter and ordering. It
  // re-emits whenever books changes instead of returning once.
  @Override
  public Flow<List<Book>> getBooksByParentId(final int parentId, final String viewer) {
    // The ORDER BY keeps notebooks with equal note serials in a stable order through the serialNo
    // and bookId tie-breakers.
    final String _sql = "\n"
            + "        SELECT * FROM books WHERE \n"
            + "            parentBookId = ? \n"
            + "            AND bookType = 'notebook'\n"
            + "            AND (? = ?)\n"
            + "        ORDER BY IFNULL(noteSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n"
            + "    ";
    // Only books is watched, outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // parentId is bound first, then the viewer twice.
        _stmt.bindLong(_argIndex, parentId);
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
        // Column lookups by name, held in _cursorIndexOf variables.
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
        // A new list is built for each emission.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          _tmpCategoryId = (int) (_stmt.getLong(_cursorIndexOfCategoryId));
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
          // The same 36-argument Book order.
          _item = new Book(_tmpBookId,_tmpBookTitleEn,_tmpBookTitleBn,_tmpBookTitleAr,_tmpBookUrl,_tmpBookImageLink,_tmpCategoryId,_tmpWriterId,_tmpWriterNameBn,_tmpWriterNameAr,_tmpWriterNameEn,_tmpPublisherNameBn,_tmpPublisherNameAr,_tmpPublisherNameEn,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    });
  }

  // Emits the rows that share a non-zero printKey, ordered by printSerialNo, then serialNo, then
  // bookId, with NULL serials sorting as 0.
  @Override
  public Flow<List<Book>> getBooksByPrintKey(final int printKey, final String viewer) {
    // IFNULL maps a NULL printKey to 0, and the separate ? != 0 test rejects a requested key of 0,
    // so rows without a key are never grouped together. Asking for 0 always yields an empty list,
    // and asking for 7 yields exactly the rows whose printKey is 7.
    final String _sql = "\n" +
            "        SELECT * FROM books\n" +
            "        WHERE IFNULL(printKey, 0) = ?\n" +
            "          AND ? != 0\n" +
            "          AND (? = ?)\n" +
            "        ORDER BY IFNULL(printSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n" +
            "    ";
    // Only books is watched, outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // printKey is bound twice: to index 1 for the match and to index 2 for the non-zero test.
        // viewer then goes to indexes 3 and 4.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, printKey);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, printKey);
        _argIndex = 3;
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
        // Column lookups by name for the full books row.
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
        // The list follows the print order from the SQL.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          _tmpCategoryId = (int) _stmt.getLong(_cursorIndexOfCategoryId);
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
          // The same 36-argument Book order.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    });
  }

  // Emits the active app categories, ordered by serialNo and then categoryId. It re-runs when
  // app_book_categories changes.
  @Override
  public Flow<List<AppBookCategory>> getAppBookCategories() {
    // IFNULL(isActive, 1) treats a NULL isActive as active. Only an explicit value other than 1,
    // such as 0, hides a category.
    final String _sql = "\n" +
            "        SELECT * FROM app_book_categories\n" +
            "        WHERE IFNULL(isActive, 1) = 1\n" +
            "        ORDER BY serialNo ASC, categoryId ASC\n" +
            "    ";
    // Only app_book_categories is watched. Changes to the map table do not re-run this query.
    return FlowUtil.createFlow(__db, false, new String[] {"app_book_categories"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column lookups by name for the app category row.
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _cursorIndexOfNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_bn");
        final int _cursorIndexOfNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_ar");
        final int _cursorIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_en");
        final int _cursorIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _cursorIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _cursorIndexOfBookCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookCount");
        // An empty or fully inactive table yields an empty list.
        final List<AppBookCategory> _result = new ArrayList<AppBookCategory>();
        while (_stmt.step()) {
          final AppBookCategory _item;
          final int _tmpCategoryId;
          // categoryId is narrowed to int without a NULL check.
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
          // serialNo, isActive and bookCount are read as primitive ints without a NULL check.
          // SQLite's integer getter reads a NULL there as 0.
          final int _tmpSerialNo;
          _tmpSerialNo = (int) _stmt.getLong(_cursorIndexOfSerialNo);
          final int _tmpIsActive;
          _tmpIsActive = (int) _stmt.getLong(_cursorIndexOfIsActive);
          final int _tmpBookCount;
          _tmpBookCount = (int) _stmt.getLong(_cursorIndexOfBookCount);
          // AppBookCategory takes the id, the names in bn, ar, en order, then serialNo, isActive
          // and bookCount.
          _item = new AppBookCategory(_tmpCategoryId,_tmpName_bn,_tmpName_ar,_tmpName_en,_tmpSerialNo,_tmpIsActive,_tmpBookCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    });
  }

  // Emits every book-to-category link in app_book_category_map, unfiltered and unordered. It
  // re-runs when that table changes.
  @Override
  public Flow<List<AppBookCategoryMap>> getAllAppCategoryMaps() {
    final String _sql = "SELECT * FROM app_book_category_map";
    // Only the map table is watched.
    return FlowUtil.createFlow(__db, false, new String[] {"app_book_category_map"}, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The map row has just two columns, both looked up by name.
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final List<AppBookCategoryMap> _result = new ArrayList<AppBookCategoryMap>();
        while (_stmt.step()) {
          final AppBookCategoryMap _item;
          final int _tmpBookId;
          // Both ids are narrowed to int without NULL checks.
          _tmpBookId = (int) _stmt.getLong(_cursorIndexOfBookId);
          final int _tmpCategoryId;
          _tmpCategoryId = (int) _stmt.getLong(_cursorIndexOfCategoryId);
          // Each link becomes one AppBookCategoryMap. A book linked to two categories produces two
          // entries.
          _item = new AppBookCategoryMap(_tmpBookId,_tmpCategoryId);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    });
  }

  /**
   * Room-backed LibraryDao whose queries return Flows. Each Flow re-reads the database when a table
   * it depends on changes and emits a newly built list.
   */
  // Lists the active categories linked to bookId through app_book_category_map, in serialNo order.
  // An unknown bookId gives an empty list.
  @Override
  public Flow<List<AppBookCategory>> getAppCategoriesForBook(final int bookId) {
    // Selecting only c.* keeps the map's own categoryId and bookId out of the result, so the name
    // lookups below resolve to the category row. If the map holds the same book and category
    // twice, that category is returned twice, because the join does not remove duplicates.
    final String _sql = "\n"
            + "        SELECT c.* FROM app_book_categories c\n"
            + "        INNER JOIN app_book_category_map m ON m.categoryId = c.categoryId\n"
            + "        WHERE m.bookId = ?\n"
            + "          AND IFNULL(c.isActive, 1) = 1\n"
            + "        ORDER BY c.serialNo ASC, c.categoryId ASC\n"
            + "    ";
    // Both joined tables are watched. Linking or unlinking a book re-emits the list even when no
    // category row changed.
    return FlowUtil.createFlow(__db, false, new String[] {"app_book_categories",
        "app_book_category_map"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          // bookId is the only bound value.
          _stmt.bindLong(_argIndex, bookId);
          // Column lookups by name for the category columns.
          final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
          final int _columnIndexOfNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_bn");
          final int _columnIndexOfNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_ar");
          final int _columnIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name_en");
          final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
          final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
          final int _columnIndexOfBookCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookCount");
          // A new list is built for each emission.
          final List<AppBookCategory> _result = new ArrayList<AppBookCategory>();
          while (_stmt.step()) {
            final AppBookCategory _item;
            final int _tmpCategoryId;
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
            final int _tmpSerialNo;
            // serialNo, isActive and bookCount are primitives. A NULL isActive passes the IFNULL
            // filter but is then read as 0 here.
            _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
            final int _tmpIsActive;
            _tmpIsActive = (int) (_stmt.getLong(_columnIndexOfIsActive));
            final int _tmpBookCount;
            _tmpBookCount = (int) (_stmt.getLong(_columnIndexOfBookCount));
            // Same AppBookCategory argument order as getAppBookCategories.
            _item = new AppBookCategory(_tmpCategoryId,_tmpName_bn,_tmpName_ar,_tmpName_en,_tmpSerialNo,_tmpIsActive,_tmpBookCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed in finally.
          _stmt.close();
        }
    });
  }

  // Emits the books linked to an app category through app_book_category_map, behind the viewer
  // gate, ordered by serialNo then bookId. Standalone books and grouped volumes are kept using the
  // same rule as searchBooks.
  @Override
  public Flow<List<Book>> getBooksByAppCategory(final int categoryId, final String viewer) {
    // Selecting only b.* means m.categoryId, the app category, is not returned. The categoryId
    // read below is therefore the book's own categoryId column, not the app category passed in.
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
    // This watches books and the map but not app_book_categories, which the query does not read.
    return FlowUtil.createFlow(__db, false, new String[] {"books",
        "app_book_category_map"}, _connection -> {
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          int _argIndex = 1;
          // The app category id goes to index 1, and the viewer fills indexes 2 and 3.
          _stmt.bindLong(_argIndex, categoryId);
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
          // Column lookups by name for the full books row.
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
          // A book mapped twice to the same category would appear twice, since the join is not
          // de-duplicated.
          final List<Book> _result = new ArrayList<Book>();
          while (_stmt.step()) {
            final Book _item;
            final int _tmpBookId;
            // bookId is narrowed to int without a NULL check.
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
              // getDouble already returns a double, so the cast leaves the value unchanged before
              // it is boxed.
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
            // The same 36-argument Book order.
            _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed in finally.
          _stmt.close();
        }
    });
  }

  // Returns every book once, ordered by its Bengali title, through suspension.
  @Override
  public Object listLinkBooks(final Continuation<? super List<Book>> $completion) {
    // The default binary collation orders titles by their stored bytes, and SQLite puts NULL
    // titles first in ascending order. Books with equal titles have no defined relative order.
    final String _sql = "SELECT * FROM books ORDER BY bookTitle_bn";
    // Read-only and outside a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column lookups by name for the full books row.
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
        // The list holds every row in books, so its size equals the count from
        // getTotalBookCountSync taken at the same moment.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final int _tmpBookId;
          // bookId is narrowed to int without a NULL check.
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
          // The same 36-argument Book order.
          final Book _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    }, $completion);
  }

  // Sets isDownloaded to status for the book with the given id. An id that matches no row changes
  // nothing and raises no error. Flows that watch books, such as getDownloadedBookCount, re-emit
  // after the change.
  @Override
  public Object updateDownloadStatus(final int id, final int status,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE books SET isDownloaded = ? WHERE bookId = ?";
    // The flags read as not read-only and inside a transaction, so the update runs on a connection
    // that can write and within one transaction.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // status goes to index 1 for SET and id goes to index 2 for WHERE, matching their order in
        // the SQL. Swapping them would write the id into isDownloaded.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // A single step executes the UPDATE. It produces no row, so the return value of step is
        // not needed.
        _stmt.step();
        // Unit.INSTANCE is the Kotlin unit value the suspending signature resumes with.
        return Unit.INSTANCE;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    }, $completion);
  }

  // Resets isDownloaded from 1 to 0 on every row that has it set. Rows holding other values, such
  // as 2 or NULL, are left unchanged.
  @Override
  public Object clearDownloadedFlags(final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE books SET isDownloaded = 0 WHERE isDownloaded = 1";
    // Runs in a write transaction, the same as updateDownloadStatus.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The UPDATE has no placeholders, so it executes directly with one step.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    }, $completion);
  }

  // Adds one to downloadCount for the given book. IFNULL makes a NULL count start from 0, so the
  // first call on a NULL count stores 1, and a count of 41 becomes 42. This count drives the
  // ordering in getPopularBooks and listPopularCandidates.
  @Override
  public Object incrementDownloadCount(final int id, final Continuation<? super Unit> $completion) {
    // Reading and writing the count happen in one UPDATE statement, so no separate read of the old
    // value is needed. An id that matches no row changes nothing.
    final String _sql = "UPDATE books SET downloadCount = IFNULL(downloadCount, 0) + 1 WHERE bookId = ?";
    // Runs in a write transaction. Watching Flows re-emit afterwards.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // id is the only bound value.
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // The statement is closed in finally.
        _stmt.close();
      }
    }, $completion);
  }

  // Reports that this DAO needs no type converters. Every column is read with the built-in
  // integer, double and text getters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
