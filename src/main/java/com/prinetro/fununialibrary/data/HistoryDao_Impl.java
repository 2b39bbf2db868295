/*
 * Maps rows of the history table to HistoryEntity and BookReadSum objects, and writes entities
 * back through one insert adapter that the constructor builds. Each query method follows the same
 * path. It prepares its SQL on a connection that Room hands in, binds any argument at position 1,
 * looks up column indexes by name, steps through rows into new objects, and closes the statement
 * in a finally block. Methods that return Flow register history as the observed table, so they
 * re-query after insertHistory, deleteAll or deleteByFileName changes it. The suspending methods
 * run once and resume the caller's continuation, with reads on read-only connections and writes in
 * a transaction.
 */
package com.prinetro.fununialibrary.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room-style DAO for the history table, keyed by fileName. Flow queries re-run whenever history
 * changes; one-shot reads use a read-only connection, and every write runs in a transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDao_Impl implements HistoryDao {
  // The database passed to DBUtil or FlowUtil by every method; those helpers choose the connection
  // and thread, so no method here opens or keeps a connection of its own.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertHistory call; it holds the INSERT text
  // and the mapping from entity getters to its seven placeholders.
  private final EntityInsertAdapter<HistoryEntity> __insertAdapterOfHistoryEntity;

  // Only stores the database and builds the adapter; no SQL runs here, and the first statement is
  // prepared when a DAO method is called.
  public HistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHistoryEntity = new EntityInsertAdapter<HistoryEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // fileName is the primary key and is bound as given, so a second row for the same file
        // replaces the first.
        return "INSERT OR REPLACE INTO `history` (`fileName`,`bookId`,`lastReadTime`,`lastPage`,`totalPages`,`readDurationMs`,`readCount`) VALUES (?,?,?,?,?,?,?)";
      }

      // Placeholder positions are 1-based and follow the column list in createQuery, so reordering
      // one side means reordering the other; an entity with bookId 7 and lastPage 12 binds 7 at
      // position 2 and 12 at position 4.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final HistoryEntity entity) {
        // A null fileName is bound as SQL NULL instead of being passed to bindText.
        if (entity.getFileName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getFileName());
        }
        // The int fields are widened to long for bindLong, so each value is stored exactly; the
        // read methods narrow them back with an int cast.
        statement.bindLong(2, entity.getBookId());
        statement.bindLong(3, entity.getLastReadTime());
        statement.bindLong(4, entity.getLastPage());
        statement.bindLong(5, entity.getTotalPages());
        statement.bindLong(6, entity.getReadDurationMs());
        statement.bindLong(7, entity.getReadCount());
      }
    };
  }

  @Override
  public Object insertHistory(final HistoryEntity history,
      final Continuation<? super Unit> $completion) {
    // A null argument fails at once with NullPointerException, before any coroutine work or
    // connection is involved.
    if (history == null) throw new NullPointerException();
    // false marks the work as a write and true wraps it in a transaction, so the insert, including
    // its replacement of an older row for the same fileName, commits as one step before observing
    // flows re-query.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfHistoryEntity.insert(_connection, history);
      // Unit completes the suspend call as the Kotlin signature requires; the caller receives no
      // row id or count.
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<HistoryEntity>> getAllHistory() {
    // Newest reads come first because lastReadTime is sorted descending; an empty table gives an
    // empty list, never null.
    final String _sql = "SELECT * FROM history ORDER BY lastReadTime DESC";
    // false means the query runs without a transaction; the array names history as the only table
    // whose changes make the flow run this lambda again.
    return FlowUtil.createFlow(__db, false, new String[] {"history"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are resolved by name once, before stepping, because SELECT * fixes no column
        // order in this code; a missing column throws here instead of reading the wrong field.
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        // Rows are added in the order they are stepped, so the list keeps the descending
        // lastReadTime order from the SQL.
        final List<HistoryEntity> _result = new ArrayList<HistoryEntity>();
        // step returns false once rows run out, so an empty result skips the loop body entirely.
        while (_stmt.step()) {
          final HistoryEntity _item;
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          // Integer columns are read as 64-bit values and narrowed to int; a stored value outside
          // the int range keeps only its low 32 bits.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          // Constructor arguments follow the column order of the INSERT, with fileName first and
          // readCount last.
          _item = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or the
        // mapping throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getAllHistoryOnce(final Continuation<? super List<HistoryEntity>> $completion) {
    final String _sql = "SELECT * FROM history ORDER BY lastReadTime DESC";
    // Same SQL and mapping as getAllHistory, but run once: true asks for a read-only connection
    // and false skips the transaction, and the list is returned through the continuation instead
    // of being emitted again on later changes.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        // A new list is built on each call, so a caller that keeps one result is not affected by
        // later reads.
        final List<HistoryEntity> _result = new ArrayList<HistoryEntity>();
        while (_stmt.step()) {
          final HistoryEntity _item;
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _item = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // The SQL is the @Query declared on HistoryDao.readSums: one row per book with its read time.
  @Override
  public Object readSums(final Continuation<? super List<BookReadSum>> $completion) {
    // The alias readDurationMs lets the column lookup below find the sum under the stored column's
    // name; rows (4, 1200), (4, 800) and (9, 300) give two results, book 4 with 2000 and book 9
    // with 300.
    final String _sql = "SELECT bookId, SUM(readDurationMs) AS readDurationMs FROM history GROUP BY bookId";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The result has only these two columns, so only two indexes are looked up.
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final List<BookReadSum> _result = new ArrayList<BookReadSum>();
        while (_stmt.step()) {
          final BookReadSum _item;
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          // The total is read as long, so a sum larger than the int range is kept whole in
          // BookReadSum.
          _item = new BookReadSum(_tmpBookId,_tmpReadDurationMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // bookId is not the key, so several rows may match; the first row is emitted, or null.
  @Override
  public Flow<HistoryEntity> getHistoryByBookId(final int id) {
    final String _sql = "SELECT * FROM history WHERE bookId = ?";
    // Each change to history runs this lambda again with the same id, so the flow emits null once
    // the matching rows are gone and emits the new first row after they are rewritten.
    return FlowUtil.createFlow(__db, false, new String[] {"history"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int id is widened and bound at placeholder 1 inside the lambda, so every re-run
        // binds it again on a newly prepared statement.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        final HistoryEntity _result;
        // A single step is taken, and closing the statement afterwards discards any further
        // matching rows without reading them.
        if (_stmt.step()) {
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _result = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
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
  public Flow<HistoryEntity> getHistoryByFileName(final String fileName) {
    // LIMIT 1 stops the scan at the first match; because fileName is the key, at most one row can
    // match anyway.
    final String _sql = "SELECT * FROM history WHERE fileName = ? LIMIT 1";
    return FlowUtil.createFlow(__db, false, new String[] {"history"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null fileName binds NULL, and because NULL never compares equal in SQL, the flow then
        // emits null on every run.
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        final HistoryEntity _result;
        if (_stmt.step()) {
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _result = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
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
  public Object getHistoryByFileNameOnce(final String fileName,
      final Continuation<? super HistoryEntity> $completion) {
    final String _sql = "SELECT * FROM history WHERE fileName = ? LIMIT 1";
    // One-shot form of getHistoryByFileName: same SQL and binding, run once on a read-only
    // connection without a transaction, resuming the caller with the row or null.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        final HistoryEntity _result;
        if (_stmt.step()) {
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _result = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getHistoryOnce(final int id,
      final Continuation<? super HistoryEntity> $completion) {
    // LIMIT 1 lets the database return one of the rows that share this bookId; with no ORDER BY,
    // which of them it returns is not fixed by the SQL.
    final String _sql = "SELECT * FROM history WHERE bookId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        final HistoryEntity _result;
        if (_stmt.step()) {
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _result = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Only fileName appears in the SQL; id and title are accepted and not bound.
  @Override
  public Object getHistoryForBook(final int id, final String fileName, final String title,
      final Continuation<? super HistoryEntity> $completion) {
    // Gives the same result as getHistoryByFileNameOnce for the same fileName, including null when
    // fileName is null or has no row.
    final String _sql = "SELECT * FROM history WHERE fileName = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        final HistoryEntity _result;
        if (_stmt.step()) {
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _result = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object latestHistory(final Continuation<? super HistoryEntity> $completion) {
    // Sorting by lastReadTime descending and keeping one row gives the most recently read entry;
    // an empty table resumes the caller with null.
    final String _sql = "SELECT * FROM history ORDER BY lastReadTime DESC LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfLastReadTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReadTime");
        final int _columnIndexOfLastPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastPage");
        final int _columnIndexOfTotalPages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPages");
        final int _columnIndexOfReadDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readDurationMs");
        final int _columnIndexOfReadCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readCount");
        final HistoryEntity _result;
        if (_stmt.step()) {
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpLastReadTime;
          _tmpLastReadTime = _stmt.getLong(_columnIndexOfLastReadTime);
          final int _tmpLastPage;
          _tmpLastPage = (int) (_stmt.getLong(_columnIndexOfLastPage));
          final int _tmpTotalPages;
          _tmpTotalPages = (int) (_stmt.getLong(_columnIndexOfTotalPages));
          final long _tmpReadDurationMs;
          _tmpReadDurationMs = _stmt.getLong(_columnIndexOfReadDurationMs);
          final int _tmpReadCount;
          _tmpReadCount = (int) (_stmt.getLong(_columnIndexOfReadCount));
          _result = new HistoryEntity(_tmpFileName,_tmpBookId,_tmpLastReadTime,_tmpLastPage,_tmpTotalPages,_tmpReadDurationMs,_tmpReadCount);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM history";
    // Runs as a write inside a transaction, so flows on history re-query afterwards and
    // getAllHistory emits an empty list.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step executes the DELETE; it yields no rows, so the boolean that step returns is
        // ignored.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteByFileName(final String fileName,
      final Continuation<? super Unit> $completion) {
    // Deletes at most one row because fileName is the key; a fileName with no row, or null,
    // deletes nothing and the call still completes normally.
    final String _sql = "DELETE FROM history WHERE fileName = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Null when no row has this bookId, or when the first matching row stores NULL.
  @Override
  public Object getReadDurationMs(final int id, final Continuation<? super Long> $completion) {
    final String _sql = "SELECT readDurationMs FROM history WHERE bookId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final Long _result;
        if (_stmt.step()) {
          // Index 0 is readDurationMs, the only selected column, so no lookup by name is needed;
          // isNull is checked first so a stored NULL becomes a null Long instead of a number.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getLong(0);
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

  // The list is empty because every column here is bound and read as text or an integer directly,
  // and this class calls no converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
