/*
 * Reads and updates the writers and books tables of a Room database for AuthorDao. Each method
 * prepares one SQL string on the connection Room supplies, binds arguments by their 1-based
 * position, steps through the rows and copies each column into a result object or value such as
 * Author, Book or WriterDownload. Flow methods re-run this whenever Room invalidates a table they
 * name. Every Flow here watches books, so the write in updateDownloadStatus makes each of them
 * emit a fresh list. Suspending methods run once through Room's coroutine support, and List
 * methods block the calling thread. The RoomDatabase given to the constructor is the only shared
 * state.
 */
package com.prinetro.fununialibrary;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.prinetro.fununialibrary.data.Book;
import com.prinetro.fununialibrary.ui.Author;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Keeps no mutable fields: each call prepares, uses and closes its own statement, so one call's
 * statement state is never visible to another call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthorDao_Impl implements AuthorDao {
  // Database handle passed to every FlowUtil and DBUtil call. Those helpers obtain the connection
  // from it and, for the Flow methods, follow its invalidation of the named tables.
  private final RoomDatabase __db;

  // Stores the database and does no I/O. The first statement is prepared only when a method's
  // query actually runs, which for a Flow means when it is collected.
  public AuthorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  // Lists published writers for display in the language lang. Each writer comes with a name and
  // religion chosen for lang, an image link, a count of distinct works and three plain text
  // fields. The Flow names both writers and books, so an edit to either table re-runs the whole
  // query and emits a new list.
  @Override
  @NonNull
  public Flow<List<Author>> getAuthorsByLang(@NonNull final String lang,
      @NonNull final String viewer) {
    // The name CASE tries the column for lang first and then falls back. NULLIF turns an empty
    // string into NULL, so IFNULL moves past it as if the value were missing. Example: lang 'ar',
    // writerName_ar '' and writerName_bn 'X' gives 'X'; if writerName_bn is also '', the literal
    // 'Unknown_Author_Key' is returned. The 'bn' branch falls straight to the literal, and any
    // lang other than 'bn' or 'ar' takes the writerName_en path before trying writerName_bn.
    final String _sql = "\n"
            + "    SELECT\n"
            + "        w.writerId AS writerId,\n"
            + "        CASE\n"
            + "            WHEN ? = 'bn' THEN IFNULL(NULLIF(w.writerName_bn, ''), 'Unknown_Author_Key')\n"
            + "            WHEN ? = 'ar' THEN IFNULL(NULLIF(w.writerName_ar, ''), IFNULL(NULLIF(w.writerName_bn, ''), 'Unknown_Author_Key'))\n"
            + "            ELSE IFNULL(NULLIF(w.writerName_en, ''), IFNULL(NULLIF(w.writerName_bn, ''), 'Unknown_Author_Key'))\n"
            + "        END AS name,\n"
            + "        w.writer_image_link AS imageLink,\n"
            + "        COUNT(DISTINCT CASE\n"
            + "            WHEN b.bookId IS NULL THEN NULL\n"
            + "            WHEN TRIM(IFNULL(b.bookGroupKey, '')) != '' THEN TRIM(b.bookGroupKey)\n"
            + "            ELSE CAST(b.bookId AS TEXT)\n"
            + "        END) AS bookCount,\n"
            + "        CASE\n"
            + "            WHEN ? = 'bn' THEN IFNULL(NULLIF(w.religion_bn, ''), '')\n"
            + "            WHEN ? = 'ar' THEN IFNULL(NULLIF(w.religion_ar, ''), IFNULL(NULLIF(w.religion_bn, ''), ''))\n"
            + "            ELSE IFNULL(NULLIF(w.religion_en, ''), IFNULL(NULLIF(w.religion_bn, ''), ''))\n"
            + "        END AS religion,\n"
            + "        IFNULL(NULLIF(w.shakha, ''), '') AS shakha,\n"
            + "        IFNULL(NULLIF(w.mazhab, ''), '') AS mazhab,\n"
            + "        IFNULL(NULLIF(w.dhara, ''), '') AS dhara\n"
            + "    FROM writers w\n"
            + "    LEFT JOIN books b ON b.writerId = w.writerId\n"
            + "        AND (? = ?)\n"
            + "    WHERE IFNULL(NULLIF(TRIM(w.status), ''), 'Published') = 'Published'\n"
            + "    GROUP BY w.writerId, w.writerName_bn, w.writerName_ar, w.writerName_en, w.writer_image_link,\n"
            + "        w.religion_bn, w.religion_ar, w.religion_en, w.shakha, w.mazhab, w.dhara, w.status, w.serialNo\n"
            + "    ORDER BY w.serialNo ASC, name ASC\n"
            + "";
    // Returns a cold Flow: the lambda below runs on each collection and again after any committed
    // change to writers or books. Dropping a table from this array would leave the emitted list
    // stale when that table changes.
    return FlowUtil.createFlow(__db, false, new String[] {"writers",
        "books"}, (_connection) -> {
      // A fresh statement is prepared for every run, so the bindings below are applied again each
      // time the Flow re-queries.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are numbered by their order in the SQL text: 1 and 2 belong to the name
        // CASE, 3 and 4 to the religion CASE, and 5 and 6 to the join condition. lang fills all of
        // the first four because each CASE tests it twice. If a placeholder were added ahead of
        // the join, viewer would no longer sit at 5 and 6, and these indexes would have to move
        // with it.
        int _argIndex = 1;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        _argIndex = 2;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        _argIndex = 3;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        _argIndex = 4;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        // Positions 5 and 6 both take viewer and sit in the LEFT JOIN's ON clause, so (? = ?) is
        // true for any non-null viewer and every matching book joins. A null viewer would make the
        // comparison NULL. Then no book would join, and each writer would still appear with a
        // bookCount of 0 because the join is LEFT.
        _argIndex = 5;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        _argIndex = 6;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        // Rows come back only for writers whose trimmed status is 'Published', blank or NULL,
        // since a blank or missing status is replaced by 'Published' before the test; 'published'
        // in lower case does not match. Rows are ordered by serialNo and then by the chosen name,
        // and SQLite places a NULL serialNo before any number in ascending order.
        final List<Author> _result = new ArrayList<Author>();
        while (_stmt.step()) {
          final Author _item;
          final int _tmpWriterId;
          // Columns here are read by fixed position in the SELECT list, from 0 for writerId to 7
          // for dhara, not looked up by name. The select order and this read order must therefore
          // change together. The long is narrowed to int, keeping only its low 32 bits.
          _tmpWriterId = (int) (_stmt.getLong(0));
          final String _tmpName;
          // Every branch of the name CASE ends in a non-null literal, so column 1 is always text
          // for this query and the null branch only guards the read.
          if (_stmt.isNull(1)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(1);
          }
          final String _tmpImageLink;
          // writer_image_link is selected without any fallback, so a writer with no image gives a
          // null imageLink on the Author.
          if (_stmt.isNull(2)) {
            _tmpImageLink = null;
          } else {
            _tmpImageLink = _stmt.getText(2);
          }
          final int _tmpBookCount;
          // bookCount counts distinct keys, not rows. A book with a non-blank bookGroupKey
          // contributes its trimmed key, other books contribute their bookId as text, and unjoined
          // rows contribute NULL, which COUNT skips. Example: books 7 (no key), 8 (' g1 ') and 9
          // ('g1') give the keys '7', 'g1' and 'g1', so the count is 2. Notes and volumes are not
          // filtered out.
          _tmpBookCount = (int) (_stmt.getLong(3));
          final String _tmpReligion;
          // religion follows the same fallback order as the name but ends in '' instead of a
          // literal key. It is therefore never null here, though an Author can carry an empty
          // religion.
          if (_stmt.isNull(4)) {
            _tmpReligion = null;
          } else {
            _tmpReligion = _stmt.getText(4);
          }
          final String _tmpShakha;
          // shakha, mazhab and dhara are IFNULL-wrapped in the query, so NULL and '' both arrive
          // as '', and the null branches for columns 5 to 7 do not trigger for this query.
          if (_stmt.isNull(5)) {
            _tmpShakha = null;
          } else {
            _tmpShakha = _stmt.getText(5);
          }
          final String _tmpMazhab;
          if (_stmt.isNull(6)) {
            _tmpMazhab = null;
          } else {
            _tmpMazhab = _stmt.getText(6);
          }
          final String _tmpDhara;
          if (_stmt.isNull(7)) {
            _tmpDhara = null;
          } else {
            _tmpDhara = _stmt.getText(7);
          }
          // Author takes its arguments by position. Swapping two String columns, such as shakha
          // and mazhab, would still compile but put each value into the other's field.
          _item = new Author(_tmpWriterId,_tmpName,_tmpImageLink,_tmpBookCount,_tmpReligion,_tmpShakha,_tmpMazhab,_tmpDhara);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when stepping or reading throws, so a
        // failed run does not leave it open on the connection.
        _stmt.close();
      }
    });
  }

  // Emits one download total per writer, summed over that writer's books that are neither notes
  // nor volumes. Only books is watched, so a change to writers alone does not re-emit.
  @Override
  @NonNull
  public Flow<List<WriterDownload>> getWriterDownloadTotals(@NonNull final String viewer) {
    // Only books whose isNote and isVolume are both 0 or NULL are summed, with a NULL
    // downloadCount taken as 0. Example: writer 5 with counts 10, NULL and 4 on such books totals
    // 14, and a volume row with 100 is ignored. A writer with no qualifying book produces no row
    // at all rather than a row with 0, and rows with a NULL writerId are dropped before grouping.
    final String _sql = "\n"
            + "        SELECT b.writerId AS writerId, SUM(IFNULL(b.downloadCount, 0)) AS downloadTotal\n"
            + "        FROM books b\n"
            + "        WHERE b.writerId IS NOT NULL\n"
            + "            AND IFNULL(b.isNote, 0) = 0\n"
            + "            AND IFNULL(b.isVolume, 0) = 0\n"
            + "            AND (? = ?)\n"
            + "        GROUP BY b.writerId\n"
            + "    ";
    // Watches books only, which is the single table this query reads.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Both placeholders take viewer, and (? = ?) holds for any non-null value, so the WHERE
        // clause is decided by the writerId, isNote and isVolume tests alone.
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
        // The query has no ORDER BY, so the list follows whatever order SQLite's grouping yields;
        // no particular writer order is promised by the SQL.
        final List<WriterDownload> _result = new ArrayList<WriterDownload>();
        while (_stmt.step()) {
          final WriterDownload _item;
          final int _tmpWriterId;
          // writerId cannot be NULL here because the WHERE clause excludes it, so it is read
          // straight into an int.
          _tmpWriterId = (int) (_stmt.getLong(0));
          final int _tmpDownloadTotal;
          // SUM over integer counts returns an integer. Narrowing to int keeps the low 32 bits, so
          // a total above 2147483647 would wrap to a negative number.
          _tmpDownloadTotal = (int) (_stmt.getLong(1));
          _item = new WriterDownload(_tmpWriterId,_tmpDownloadTotal);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits every (writerId, bookId) pair in books that has a writer, for any non-null viewer, with
  // no filtering of notes or volumes and no ordering.
  @Override
  @NonNull
  public Flow<List<WriterBookRef>> writerBooks(@NonNull final String viewer) {
    // Unlike getWriterDownloadTotals, this keeps every kind of book row, so a writer with three
    // books of any type yields three pairs.
    final String _sql = "\n"
            + "        SELECT writerId AS writerId, bookId AS bookId\n"
            + "        FROM books\n"
            + "        WHERE writerId IS NOT NULL\n"
            + "            AND (? = ?)\n"
            + "    ";
    // Re-runs on any books change, including a download flag changed by updateDownloadStatus, even
    // though those columns are not selected, because invalidation is tracked per table.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        // One entry per book row, so the list size equals the number of books with a non-null
        // writerId.
        final List<WriterBookRef> _result = new ArrayList<WriterBookRef>();
        while (_stmt.step()) {
          final WriterBookRef _item;
          final int _tmpWriterId;
          _tmpWriterId = (int) (_stmt.getLong(0));
          final int _tmpBookId;
          // bookId is read into a primitive int without a null check; SQLite reads a NULL integer
          // as 0, so a NULL bookId would appear as 0 rather than be skipped.
          _tmpBookId = (int) (_stmt.getLong(1));
          _item = new WriterBookRef(_tmpWriterId,_tmpBookId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits one row per book that has a writer, carrying the group key, the note flag and pdfAccess
  // alongside the two ids. No grouping or counting is done in the query.
  @Override
  @NonNull
  public Flow<List<WriterBookCountRow>> writerBookCountRows(@NonNull final String viewer) {
    // isNote defaults to 0 and pdfAccess to '' through IFNULL, while bookGroupKey is passed
    // through as stored, so only the key can come back null. Example: a row with isNote, pdfAccess
    // and bookGroupKey all NULL maps to isNote 0, pdfAccess '' and a null key.
    final String _sql = "\n"
            + "        SELECT writerId AS writerId,\n"
            + "               bookId AS bookId,\n"
            + "               bookGroupKey AS bookGroupKey,\n"
            + "               IFNULL(isNote, 0) AS isNote,\n"
            + "               IFNULL(pdfAccess, '') AS pdfAccess\n"
            + "        FROM books\n"
            + "        WHERE writerId IS NOT NULL\n"
            + "            AND (? = ?)\n"
            + "    ";
    // Watches books only, so changes to writer details do not cause a new emission.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        // No ORDER BY is given, so rows arrive in the order SQLite scans them.
        final List<WriterBookCountRow> _result = new ArrayList<WriterBookCountRow>();
        while (_stmt.step()) {
          final WriterBookCountRow _item;
          final int _tmpWriterId;
          _tmpWriterId = (int) (_stmt.getLong(0));
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(1));
          final String _tmpBookGroupKey;
          // bookGroupKey is the only column here without a fallback, which is why this read keeps
          // its null branch; an empty key and a missing key stay distinguishable.
          if (_stmt.isNull(2)) {
            _tmpBookGroupKey = null;
          } else {
            _tmpBookGroupKey = _stmt.getText(2);
          }
          final int _tmpIsNote;
          // IFNULL guarantees a number, so a primitive int is enough and no null check is made.
          _tmpIsNote = (int) (_stmt.getLong(3));
          final String _tmpPdfAccess;
          // pdfAccess is IFNULL-wrapped to '', so this null branch does not trigger for this
          // query.
          if (_stmt.isNull(4)) {
            _tmpPdfAccess = null;
          } else {
            _tmpPdfAccess = _stmt.getText(4);
          }
          _item = new WriterBookCountRow(_tmpWriterId,_tmpBookId,_tmpBookGroupKey,_tmpIsNote,_tmpPdfAccess);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the ids of every book whose writerId equals writerId; no note or volume filter applies
  // and no order is set.
  @Override
  @NonNull
  public Flow<List<Integer>> bookIdsByWriter(final int writerId, @NonNull final String viewer) {
    // Three placeholders: the writer id first, then viewer twice for (? = ?), which holds for any
    // non-null viewer. A writerId with no books gives an empty list, not null.
    final String _sql = "\n"
            + "        SELECT bookId FROM books\n"
            + "        WHERE writerId = ?\n"
            + "            AND (? = ?)\n"
            + "    ";
    // Watches books, so adding a book for this writer, or moving one to another writer, re-emits
    // the list.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // writerId is bound as a long; there is no null case because the parameter is a primitive
        // int.
        _stmt.bindLong(_argIndex, writerId);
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
        // The element type is Integer, so the null check below can place a null element in the
        // list.
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          // A NULL bookId becomes a null element instead of 0, unlike the primitive bookId reads
          // in writerBooks and writerBookCountRows.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the books listed under an author name in the given language, keeping grouped-volume rows
  // and ungrouped books, sorted by bookTitle_ar.
  @Override
  @NonNull
  public Flow<List<Book>> getBooksByAuthor(@NonNull final String authorName,
      @NonNull final String lang, @NonNull final String viewer) {
    // The name test picks one column by lang: 'bn' compares writerName_bn, 'ar' writerName_ar and
    // 'en' writerName_en. Any other lang matches nothing and the list is empty. The comparison is
    // exact and case-sensitive under SQLite's default collation, and a NULL name column never
    // matches.
    final String _sql = "\n"
            + "    SELECT * FROM books \n"
            + "    WHERE \n"
            + "        ((? = 'bn' AND writerName_bn = ?) OR \n"
            + "        (? = 'ar' AND writerName_ar = ?) OR \n"
            + "        (? = 'en' AND writerName_en = ?))\n"
            + "             AND (\n"
            + "        (isVolume = 1 AND bookGroupKey IS NOT NULL) \n"
            + "        OR \n"
            + "        (isVolume = 0 AND bookGroupKey = '')\n"
            + "        )\n"
            + "        AND (? = ?)\n"
            + "        ORDER BY bookTitle_ar ASC \n"
            + "";
    // Watches books only. The author name is compared with name columns stored on each book row,
    // so renaming a writer in writers alone does not re-emit.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions 1 to 6 alternate lang and authorName, one pair per language branch, and 7 and
        // 8 take viewer. Binding authorName where lang is expected would compare a name with 'bn',
        // 'ar' and 'en' and return nothing.
        int _argIndex = 1;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        _argIndex = 2;
        if (authorName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, authorName);
        }
        _argIndex = 3;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        _argIndex = 4;
        if (authorName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, authorName);
        }
        _argIndex = 5;
        if (lang == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lang);
        }
        _argIndex = 6;
        if (authorName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, authorName);
        }
        // (? = ?) with viewer on both sides holds for any non-null viewer, so it does not narrow
        // the rows; a null viewer would make it NULL and empty the result.
        _argIndex = 7;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        _argIndex = 8;
        if (viewer == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, viewer);
        }
        // SELECT * gives no fixed column order, so each index is looked up by name once per run
        // rather than once per row. getColumnIndexOrThrow fails the run if any of the 36 names is
        // absent, before any row is read.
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
        // The grouping filter keeps a row when isVolume is 1 and bookGroupKey is not NULL, or
        // isVolume is 0 and the key is exactly ''. Example: (1, 'g1') is kept, (0, 'g1') dropped,
        // (0, '') kept, (0, NULL) dropped because NULL = '' is not true, and (1, '') kept. A row
        // with NULL isVolume fails both tests and is dropped.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId and categoryId are the only primitive int fields read for Book; every other
          // numeric column goes through an isNull check into an Integer or Double.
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
          // categoryId has no null check, so a NULL categoryId reaches Book as 0, since SQLite
          // reads NULL as integer 0.
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          // writerId is read into an Integer, so a NULL stays null rather than becoming 0.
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
          // ownerShare and libraryShare are read with getDouble into Double, so fractional values
          // are kept and NULL stays null.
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
          // Book takes 36 positional arguments in the same order as the column lookups above.
          // Adding a column means adding a lookup, a read and an argument at matching positions,
          // or values shift into the wrong fields.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Runs even if a column lookup throws, so a table that lacks an expected column does not
        // leave the statement open.
        _stmt.close();
      }
    });
  }

  // Emits the listed books of one writer by id, with the same grouping filter and bookTitle_ar
  // ordering as getBooksByAuthor but without depending on any name column.
  @Override
  @NonNull
  public Flow<List<Book>> getBooksByWriterId(final int writerId, @NonNull final String viewer) {
    // Matching on writerId finds a book whatever its stored writer names say. The grouping rule
    // keeps (isVolume 1, key not NULL) and (isVolume 0, key '') rows only, as in getBooksByAuthor.
    final String _sql = "\n"
            + "    SELECT * FROM books\n"
            + "    WHERE writerId = ?\n"
            + "        AND (\n"
            + "            (isVolume = 1 AND bookGroupKey IS NOT NULL)\n"
            + "            OR\n"
            + "            (isVolume = 0 AND bookGroupKey = '')\n"
            + "        )\n"
            + "        AND (? = ?)\n"
            + "    ORDER BY bookTitle_ar ASC\n"
            + "";
    // Watches books only, so moving a book to another writerId re-emits for collectors of both the
    // old and the new writer.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // writerId goes to position 1 as a long, then viewer to 2 and 3; the SQL puts writerId = ?
        // first, which fixes that order.
        _stmt.bindLong(_argIndex, writerId);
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
        // Column indexes are resolved by name once per run. If books gains a column, SELECT *
        // returns it but it is simply not read.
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
        // Rows are sorted by bookTitle_ar ascending with NULL titles first; ties keep whatever
        // order SQLite produces.
        final List<Book> _result = new ArrayList<Book>();
        while (_stmt.step()) {
          final Book _item;
          final int _tmpBookId;
          // bookId is narrowed from long to int, so ids above 2147483647 would wrap.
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
          // A NULL categoryId becomes 0 here, since this read has no null check.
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
          // Rows are built and appended in step order, so the list keeps the SQL ordering.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Released in finally both on success and when any read throws.
        _stmt.close();
      }
    });
  }

  // Looks up one writer's image link by id as a one-shot suspending read. Returns null both when
  // no writer has that id and when the link column is NULL, so the result alone does not tell the
  // two apart.
  @Override
  @Nullable
  public Object writerImage(final int id, @NonNull final Continuation<? super String> $completion) {
    // LIMIT 1 stops after the first match; if several rows had this writerId, only the first
    // produced would be returned.
    final String _sql = "SELECT writer_image_link FROM writers WHERE writerId = ? LIMIT 1";
    // Read-only and outside a transaction. Being a suspending call seen from Java, it returns
    // either the link or the coroutine suspension marker, which is why the signature returns
    // Object.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final String _result;
        // step() is true only when a row exists; an unknown id leaves it false and the result
        // null.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Fetches the full profile of one writer by id as a one-shot suspending read, and returns null
  // when no writer has that id.
  @Override
  @Nullable
  public Object writerAbout(final int id,
      @NonNull final Continuation<? super WriterAboutRow> $completion) {
    // Every text column falls back to '' and every year to 0 through IFNULL, so a found writer
    // never yields null fields, and a stored NULL year and a stored 0 both come back as 0. Unlike
    // getAuthorsByLang, empty strings are not replaced from another language; each language's
    // value is returned as stored.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            IFNULL(writerName_bn, '') AS nameBn,\n"
            + "            IFNULL(writerName_ar, '') AS nameAr,\n"
            + "            IFNULL(writerName_en, '') AS nameEn,\n"
            + "            IFNULL(birthYear, 0) AS birthYear,\n"
            + "            IFNULL(deathYear, 0) AS deathYear,\n"
            + "            IFNULL(birthHijri, 0) AS birthHijri,\n"
            + "            IFNULL(deathHijri, 0) AS deathHijri,\n"
            + "            IFNULL(lang_bn, '') AS langBn,\n"
            + "            IFNULL(lang_ar, '') AS langAr,\n"
            + "            IFNULL(lang_en, '') AS langEn,\n"
            + "            IFNULL(country_bn, '') AS countryBn,\n"
            + "            IFNULL(country_ar, '') AS countryAr,\n"
            + "            IFNULL(country_en, '') AS countryEn,\n"
            + "            IFNULL(religion_bn, '') AS religionBn,\n"
            + "            IFNULL(religion_ar, '') AS religionAr,\n"
            + "            IFNULL(religion_en, '') AS religionEn,\n"
            + "            IFNULL(intro_bn, '') AS introBn,\n"
            + "            IFNULL(intro_ar, '') AS introAr,\n"
            + "            IFNULL(intro_en, '') AS introEn,\n"
            + "            IFNULL(shakha, '') AS shakha,\n"
            + "            IFNULL(mazhab, '') AS mazhab,\n"
            + "            IFNULL(dhara, '') AS dhara\n"
            + "        FROM writers\n"
            + "        WHERE writerId = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    // Read-only and outside a transaction, like writerImage; the statement is prepared and closed
    // within this single call.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final WriterAboutRow _result;
        // Only the first row is read, and LIMIT 1 already restricts the query to one.
        if (_stmt.step()) {
          final String _tmpNameBn;
          // Because of the IFNULL wrappers, the null branches in this mapping do not trigger for
          // this query; text fields come back as '' at worst.
          if (_stmt.isNull(0)) {
            _tmpNameBn = null;
          } else {
            _tmpNameBn = _stmt.getText(0);
          }
          final String _tmpNameAr;
          if (_stmt.isNull(1)) {
            _tmpNameAr = null;
          } else {
            _tmpNameAr = _stmt.getText(1);
          }
          final String _tmpNameEn;
          if (_stmt.isNull(2)) {
            _tmpNameEn = null;
          } else {
            _tmpNameEn = _stmt.getText(2);
          }
          final int _tmpBirthYear;
          // The four year columns are read straight into int with no null check, which matches the
          // query because IFNULL has already turned NULL into 0.
          _tmpBirthYear = (int) (_stmt.getLong(3));
          final int _tmpDeathYear;
          _tmpDeathYear = (int) (_stmt.getLong(4));
          final int _tmpBirthHijri;
          _tmpBirthHijri = (int) (_stmt.getLong(5));
          final int _tmpDeathHijri;
          _tmpDeathHijri = (int) (_stmt.getLong(6));
          final String _tmpLangBn;
          if (_stmt.isNull(7)) {
            _tmpLangBn = null;
          } else {
            _tmpLangBn = _stmt.getText(7);
          }
          final String _tmpLangAr;
          if (_stmt.isNull(8)) {
            _tmpLangAr = null;
          } else {
            _tmpLangAr = _stmt.getText(8);
          }
          final String _tmpLangEn;
          if (_stmt.isNull(9)) {
            _tmpLangEn = null;
          } else {
            _tmpLangEn = _stmt.getText(9);
          }
          final String _tmpCountryBn;
          if (_stmt.isNull(10)) {
            _tmpCountryBn = null;
          } else {
            _tmpCountryBn = _stmt.getText(10);
          }
          final String _tmpCountryAr;
          if (_stmt.isNull(11)) {
            _tmpCountryAr = null;
          } else {
            _tmpCountryAr = _stmt.getText(11);
          }
          final String _tmpCountryEn;
          if (_stmt.isNull(12)) {
            _tmpCountryEn = null;
          } else {
            _tmpCountryEn = _stmt.getText(12);
          }
          final String _tmpReligionBn;
          if (_stmt.isNull(13)) {
            _tmpReligionBn = null;
          } else {
            _tmpReligionBn = _stmt.getText(13);
          }
          final String _tmpReligionAr;
          if (_stmt.isNull(14)) {
            _tmpReligionAr = null;
          } else {
            _tmpReligionAr = _stmt.getText(14);
          }
          final String _tmpReligionEn;
          if (_stmt.isNull(15)) {
            _tmpReligionEn = null;
          } else {
            _tmpReligionEn = _stmt.getText(15);
          }
          final String _tmpIntroBn;
          if (_stmt.isNull(16)) {
            _tmpIntroBn = null;
          } else {
            _tmpIntroBn = _stmt.getText(16);
          }
          final String _tmpIntroAr;
          if (_stmt.isNull(17)) {
            _tmpIntroAr = null;
          } else {
            _tmpIntroAr = _stmt.getText(17);
          }
          final String _tmpIntroEn;
          if (_stmt.isNull(18)) {
            _tmpIntroEn = null;
          } else {
            _tmpIntroEn = _stmt.getText(18);
          }
          final String _tmpShakha;
          if (_stmt.isNull(19)) {
            _tmpShakha = null;
          } else {
            _tmpShakha = _stmt.getText(19);
          }
          final String _tmpMazhab;
          if (_stmt.isNull(20)) {
            _tmpMazhab = null;
          } else {
            _tmpMazhab = _stmt.getText(20);
          }
          final String _tmpDhara;
          if (_stmt.isNull(21)) {
            _tmpDhara = null;
          } else {
            _tmpDhara = _stmt.getText(21);
          }
          // WriterAboutRow takes 22 positional arguments in select order: three names, four years,
          // then the language, country, religion and intro triples in bn, ar, en order, then
          // shakha, mazhab and dhara.
          _result = new WriterAboutRow(_tmpNameBn,_tmpNameAr,_tmpNameEn,_tmpBirthYear,_tmpDeathYear,_tmpBirthHijri,_tmpDeathHijri,_tmpLangBn,_tmpLangAr,_tmpLangEn,_tmpCountryBn,_tmpCountryAr,_tmpCountryEn,_tmpReligionBn,_tmpReligionAr,_tmpReligionEn,_tmpIntroBn,_tmpIntroAr,_tmpIntroEn,_tmpShakha,_tmpMazhab,_tmpDhara);
        } else {
          // No matching writer gives a null result rather than a row of empty values.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Emits the member books of one group, sorted by serialNo. For a non-empty key these are rows
  // the author and writer listings drop: isVolume 0 with a matching key.
  @Override
  @NonNull
  public Flow<List<Book>> getVolumesByGroupKey(@NonNull final String groupKey) {
    // Neither a viewer condition nor an isNote filter appears here, so notes in the group are
    // returned too. Example: members with serialNo 3, NULL and 1 come out as NULL, 1, 3, because
    // SQLite sorts NULL first in ascending order.
    final String _sql = "SELECT * FROM books WHERE bookGroupKey = ?  AND isVolume = 0 ORDER BY serialNo ASC";
    // Watches books, so adding a member to the group or renumbering serialNo re-emits the list.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null groupKey binds SQL NULL, and bookGroupKey = NULL is never true, so the list is
        // empty; an empty groupKey instead matches rows whose key is ''.
        if (groupKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupKey);
        }
        // Looked up by name because of SELECT *; this query needs the same 36 names as the other
        // Book queries.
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
        // Filled in query order, so the serialNo sort is kept in the emitted list.
        final List<Book> _result = new ArrayList<Book>();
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
          // Built with the same argument order as every other Book mapping in this class; a change
          // to Book's constructor has to be mirrored in each of the seven.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns, on the calling thread, the notebook rows attached to a parent book. The SQL and
  // ordering are the same as in getNotebooksByParent and, as a Flow, getBooksBybookParentId.
  @Override
  @NonNull
  public List<Book> getBooksWithNotes(final int parentId, @NonNull final String viewer) {
    // Keeps rows whose parentBookId equals parentId and whose bookType is exactly 'notebook',
    // case-sensitive. Sorting treats a missing noteSerialNo or serialNo as 0 and ends with bookId.
    // Example: notes with noteSerialNo 2, NULL and 1 come out NULL (as 0), 1, 2, and two notes
    // both at 1 are then ordered by serialNo, then bookId.
    final String _sql = "\n"
            + "        SELECT * FROM books \n"
            + "        WHERE parentBookId = ? \n"
            + "        AND bookType = 'notebook'\n"
            + "        AND (? = ?)\n"
            + "        ORDER BY IFNULL(noteSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n"
            + "    ";
    // performBlocking runs the read on the calling thread and returns the list directly, read-only
    // and outside a transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // parentId fills position 1, matching parentBookId = ? as the first condition; a parent
        // with no notebooks gives an empty list.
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
        // Lookups happen after binding and before stepping; getColumnIndexOrThrow needs only the
        // prepared statement's column names, not a current row.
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
          // Every Book returned here has bookType 'notebook' and parentBookId equal to parentId,
          // as the WHERE clause requires.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same query and mapping as getBooksWithNotes, blocking on the calling thread. The two SQL
  // strings are separate literals, so editing one leaves the other unchanged.
  @Override
  @NonNull
  public List<Book> getNotebooksByParent(final int parentId, @NonNull final String viewer) {
    // Same filter as getBooksWithNotes: parentBookId match, bookType 'notebook' and viewer
    // compared with itself, sorted by noteSerialNo, serialNo and bookId with NULL sorted as 0.
    final String _sql = "\n"
            + "        SELECT * FROM books \n"
            + "        WHERE parentBookId = ? \n"
            + "        AND bookType = 'notebook'\n"
            + "        AND (? = ?)\n"
            + "        ORDER BY IFNULL(noteSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n"
            + "    ";
    // Blocking, read-only and outside a transaction; with no Flow, later changes to books are not
    // pushed to the caller.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // parentId is the first placeholder because parentBookId = ? comes first in the WHERE
        // clause; viewer follows at 2 and 3.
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
        // Resolved once per call rather than once per row, one lookup for each of the 36 Book
        // fields.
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
          // Same 36-argument Book order as in getBooksWithNotes; each row is appended in sorted
          // order.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Flow form of the notebook query: emits the parent's notebook rows on collection and again
  // after any change to books.
  @Override
  @NonNull
  public Flow<List<Book>> getBooksBybookParentId(final int parentId,
      @NonNull final String viewer) {
    // Same condition and ORDER BY as getBooksWithNotes; the extra whitespace in this string does
    // not change the SQL. Example: a notebook with noteSerialNo 0 sorts together with those whose
    // noteSerialNo is NULL, then by serialNo and bookId.
    final String _sql = "\n"
            + "        SELECT * FROM books WHERE \n"
            + "            parentBookId = ? \n"
            + "            AND bookType = 'notebook'\n"
            + "            AND (? = ?)\n"
            + "            ORDER BY IFNULL(noteSerialNo, 0) ASC, IFNULL(serialNo, 0) ASC, bookId ASC\n"
            + "            ";
    // Watches books, so inserting or deleting a notebook under this parent re-emits the list.
    return FlowUtil.createFlow(__db, false, new String[] {"books"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // parentId is bound as a long at position 1, and viewer at 2 and 3.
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
          // Rows are appended in query order, so the emitted list is already sorted.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns a compact projection of every row in books, blocking on the calling thread, with no
  // filter and no ordering.
  @Override
  @NonNull
  public List<PublisherBookHit> publisherBookHits() {
    // bookGroupKey is passed through as stored, while isVolume and isNote default to 0, and
    // pdfAccess and the three publisher names default to ''. Example: a row with all three
    // publisher names NULL maps to bn, ar and en values of ''.
    final String _sql = "\n"
            + "        SELECT bookId,\n"
            + "            bookGroupKey,\n"
            + "            IFNULL(isVolume, 0) AS isVolume,\n"
            + "            IFNULL(pdfAccess, '') AS pdfAccess,\n"
            + "            IFNULL(publisherName_bn, '') AS bn,\n"
            + "            IFNULL(publisherName_ar, '') AS ar,\n"
            + "            IFNULL(publisherName_en, '') AS en,\n"
            + "            IFNULL(isNote, 0) AS isNote\n"
            + "        FROM books\n"
            + "        ";
    // Blocking, read-only call with no bindings at all, since this SQL has no placeholders.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One PublisherBookHit per book row, so the list grows with the whole table.
        final List<PublisherBookHit> _result = new ArrayList<PublisherBookHit>();
        while (_stmt.step()) {
          final PublisherBookHit _item;
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(0));
          final String _tmpBookGroupKey;
          // Only bookGroupKey can come back null here, so this is the one text read whose null
          // branch can trigger.
          if (_stmt.isNull(1)) {
            _tmpBookGroupKey = null;
          } else {
            _tmpBookGroupKey = _stmt.getText(1);
          }
          final int _tmpIsVolume;
          // isVolume and isNote are IFNULL-wrapped, so reading them into primitive ints gives 0
          // for missing values.
          _tmpIsVolume = (int) (_stmt.getLong(2));
          final String _tmpPdfAccess;
          if (_stmt.isNull(3)) {
            _tmpPdfAccess = null;
          } else {
            _tmpPdfAccess = _stmt.getText(3);
          }
          final String _tmpBn;
          if (_stmt.isNull(4)) {
            _tmpBn = null;
          } else {
            _tmpBn = _stmt.getText(4);
          }
          final String _tmpAr;
          if (_stmt.isNull(5)) {
            _tmpAr = null;
          } else {
            _tmpAr = _stmt.getText(5);
          }
          final String _tmpEn;
          if (_stmt.isNull(6)) {
            _tmpEn = null;
          } else {
            _tmpEn = _stmt.getText(6);
          }
          final int _tmpIsNote;
          _tmpIsNote = (int) (_stmt.getLong(7));
          // PublisherBookHit arguments follow the select order: id, key, isVolume, pdfAccess, the
          // bn, ar and en names, and isNote.
          _item = new PublisherBookHit(_tmpBookId,_tmpBookGroupKey,_tmpIsVolume,_tmpPdfAccess,_tmpBn,_tmpAr,_tmpEn,_tmpIsNote);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns, blocking, the books of a publisher known by up to three names, excluding notes and
  // applying a different volume rule from the author queries.
  @Override
  @NonNull
  public List<Book> booksForPublisher(@NonNull final String bn, @NonNull final String ar,
      @NonNull final String en) {
    // Each of bn, ar and en is tried against all three publisher columns, but only when it is not
    // ''. Example: bn 'X', ar '' and en 'Y' return books whose publisher name in any column equals
    // 'X' or 'Y'; with all three '', nothing matches. A null argument makes its ? <> '' test NULL,
    // which also disables that branch.
    final String _sql = "\n"
            + "        SELECT * FROM books WHERE\n"
            + "        (\n"
            + "            (? <> '' AND (\n"
            + "                IFNULL(publisherName_bn, '') = ?\n"
            + "                OR IFNULL(publisherName_ar, '') = ?\n"
            + "                OR IFNULL(publisherName_en, '') = ?\n"
            + "            ))\n"
            + "            OR (? <> '' AND (\n"
            + "                IFNULL(publisherName_bn, '') = ?\n"
            + "                OR IFNULL(publisherName_ar, '') = ?\n"
            + "                OR IFNULL(publisherName_en, '') = ?\n"
            + "            ))\n"
            + "            OR (? <> '' AND (\n"
            + "                IFNULL(publisherName_bn, '') = ?\n"
            + "                OR IFNULL(publisherName_ar, '') = ?\n"
            + "                OR IFNULL(publisherName_en, '') = ?\n"
            + "            ))\n"
            + "        )\n"
            + "        AND (\n"
            + "            (IFNULL(isVolume, 0) = 1 AND bookGroupKey IS NOT NULL AND bookGroupKey <> '')\n"
            + "            OR (IFNULL(isVolume, 0) = 0 AND (bookGroupKey IS NULL OR bookGroupKey = ''))\n"
            + "        )\n"
            + "        AND IFNULL(isNote, 0) = 0\n"
            + "        ORDER BY bookTitle_bn ASC\n"
            + "        ";
    // Blocking, read-only and outside a transaction, so the result reflects books only at the
    // moment of the call.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions 1 to 4 all take bn: the first feeds the <> '' guard and the next three the
        // column comparisons.
        int _argIndex = 1;
        if (bn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bn);
        }
        _argIndex = 2;
        if (bn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bn);
        }
        _argIndex = 3;
        if (bn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bn);
        }
        _argIndex = 4;
        if (bn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bn);
        }
        // Positions 5 to 8 repeat the same pattern for ar.
        _argIndex = 5;
        if (ar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ar);
        }
        _argIndex = 6;
        if (ar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ar);
        }
        _argIndex = 7;
        if (ar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ar);
        }
        _argIndex = 8;
        if (ar == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ar);
        }
        // Positions 9 to 12 repeat it for en, giving twelve bindings for the twelve placeholders.
        _argIndex = 9;
        if (en == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, en);
        }
        _argIndex = 10;
        if (en == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, en);
        }
        _argIndex = 11;
        if (en == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, en);
        }
        _argIndex = 12;
        if (en == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, en);
        }
        // Looked up by name for SELECT *; a missing column stops the call before any row is read.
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
        // Volume rule here: isVolume, with NULL read as 0, of 1 needs a non-empty key, and 0 needs
        // a NULL or empty key. Example: (0, NULL) is kept here though the author queries drop it,
        // and (1, '') is dropped here though they keep it. Rows are sorted by bookTitle_bn, NULL
        // titles first.
        final List<Book> _result = new ArrayList<Book>();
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
          // Same 36-argument Book layout as the other book queries; isNote is always 0 or NULL
          // here because of the isNote filter.
          _item = new Book(_tmpBookId,_tmpBookTitle_en,_tmpBookTitle_bn,_tmpBookTitle_ar,_tmpBookUrl,_tmpBook_image_link,_tmpCategoryId,_tmpWriterId,_tmpWriterName_bn,_tmpWriterName_ar,_tmpWriterName_en,_tmpPublisherName_bn,_tmpPublisherName_ar,_tmpPublisherName_en,_tmpBookGroupKey,_tmpSerialNo,_tmpIsDownloaded,_tmpIsVolume,_tmpBookLang,_tmpBookType,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami,_tmpParentBookId,_tmpIsNote,_tmpIsMultiPrint,_tmpPrintKey,_tmpNoteSerialNo,_tmpPrintSerialNo,_tmpDownloadCount,_tmpPdfAccess,_tmpPreviewUrl,_tmpOwnerId,_tmpOwnerShare,_tmpLibraryShare,_tmpOwnerFree);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sets isDownloaded to status for one book, as a suspending write. Because books changes, every
  // Flow in this class re-queries after the write commits.
  @Override
  @Nullable
  public Object updateDownloadStatus(final int id, final int status,
      @NonNull final Continuation<? super Unit> $completion) {
    // status binds to position 1 in SET and id to position 2 in WHERE; swapping them would write
    // the id into isDownloaded of whichever book has the status value as its bookId.
    final String _sql = "UPDATE books SET isDownloaded = ? WHERE bookId = ?";
    // isReadOnly is false and inTransaction true, so the update runs inside a write transaction,
    // and Room's invalidation of books follows its commit.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // step() executes the update; an UPDATE produces no rows, so its return value is not
        // checked. An id that matches no book changes nothing and raises no error.
        _stmt.step();
        // Unit.INSTANCE is the Kotlin value a suspend function returns when it has no result.
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reports the type converters this DAO needs. The list is empty because every value read here
  // comes from the statement's own text, long or double getters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
