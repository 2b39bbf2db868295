/*
 * Stores and reads pen strokes in the ink_strokes table through Room's connection and statement
 * APIs. The constructor builds one insert adapter that binds an entity's nine fields in column
 * order, and insertStroke uses it to return the row id. updateStrokeShape, deleteStrokeById and
 * deleteLast each prepare one statement, bind by position, step once and close it, all on a
 * writable connection inside a transaction. getStrokes returns a Flow that re-queries whenever
 * ink_strokes changes, so those writes reach observers without a manual refresh. getAllOnce reads
 * the whole table a single time.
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
 * Room-style DAO for the ink_strokes table. Strokes are keyed by a generated id and looked up by
 * book and file name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InkStrokeDao_Impl implements InkStrokeDao {
  // Database every call in this class runs against; the Flow from getStrokes also watches its
  // ink_strokes table for changes.
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insertStroke call, so the INSERT text and
  // its binding order stay together.
  private final EntityInsertAdapter<InkStrokeEntity> __insertAdapterOfInkStrokeEntity;

  public InkStrokeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfInkStrokeEntity = new EntityInsertAdapter<InkStrokeEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif turns an id of 0 into NULL, so the database assigns the key. OR ABORT makes an
        // insert with an id that already exists throw.
        return "INSERT OR ABORT INTO `ink_strokes` (`id`,`bookId`,`fileName`,`pageIndex`,`tool`,`color`,`thickness`,`opacity`,`points`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binds the nine placeholders in the same order as the column list in createQuery, from id
      // at 1 to points at 9; moving an entry in one list without the other would write values into
      // the wrong columns. A null fileName, tool or points is stored as SQL NULL, and thickness
      // and opacity widen from float to double when bound.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final InkStrokeEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFileName());
        }
        statement.bindLong(4, entity.getPageIndex());
        if (entity.getTool() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTool());
        }
        statement.bindLong(6, entity.getColor());
        statement.bindDouble(7, entity.getThickness());
        statement.bindDouble(8, entity.getOpacity());
        if (entity.getPoints() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getPoints());
        }
      }
    };
  }

  @Override
  public Object insertStroke(final InkStrokeEntity stroke,
      final Continuation<? super Long> $completion) {
    // A null stroke fails here, before a connection is taken or a transaction opened.
    if (stroke == null) throw new NullPointerException();
    // The arguments false, true ask for a writable connection inside a transaction; the
    // continuation resumes with the row id from insertAndReturnId, for example the key the
    // database picked when the stroke's id was 0.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfInkStrokeEntity.insertAndReturnId(_connection, stroke);
    }, $completion);
  }

  @Override
  public Flow<List<InkStrokeEntity>> getStrokes(final int bookId, final String fileName) {
    // A null fileName is bound as NULL, and fileName = NULL is never true in SQL, so that call
    // yields an empty list. With no ORDER BY, list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM ink_strokes WHERE bookId = ? AND fileName = ?";
    // Room re-runs this block after each change to ink_strokes, so every insert, update or delete
    // through this DAO emits a fresh list; false means the read runs without a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"ink_strokes"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 2;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        // Column positions are looked up by name once per run, before the row loop, so SELECT *
        // may return columns in any order; a missing column throws and the finally block still
        // closes the statement.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfTool = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tool");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfThickness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thickness");
        final int _columnIndexOfOpacity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "opacity");
        final int _columnIndexOfPoints = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "points");
        final List<InkStrokeEntity> _result = new ArrayList<InkStrokeEntity>();
        while (_stmt.step()) {
          final InkStrokeEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          // Integer columns come back as long and the cast keeps only the low 32 bits: a stored
          // 4294967301 would read as 5. pageIndex and color are read the same way.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpPageIndex;
          _tmpPageIndex = (int) (_stmt.getLong(_columnIndexOfPageIndex));
          final String _tmpTool;
          if (_stmt.isNull(_columnIndexOfTool)) {
            _tmpTool = null;
          } else {
            _tmpTool = _stmt.getText(_columnIndexOfTool);
          }
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          final float _tmpThickness;
          // Thickness and opacity are stored as doubles and cast to float, matching the float
          // fields they were written from.
          _tmpThickness = (float) (_stmt.getDouble(_columnIndexOfThickness));
          final float _tmpOpacity;
          _tmpOpacity = (float) (_stmt.getDouble(_columnIndexOfOpacity));
          final String _tmpPoints;
          if (_stmt.isNull(_columnIndexOfPoints)) {
            _tmpPoints = null;
          } else {
            _tmpPoints = _stmt.getText(_columnIndexOfPoints);
          }
          _item = new InkStrokeEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpTool,_tmpColor,_tmpThickness,_tmpOpacity,_tmpPoints);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally frees the prepared statement on every run, including one that throws
        // partway through the rows.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getAllOnce(final Continuation<? super List<InkStrokeEntity>> $completion) {
    final String _sql = "SELECT * FROM ink_strokes";
    // The arguments true, false ask for a read-only connection without a transaction; the rows are
    // read once, and later changes are not delivered.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfTool = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tool");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfThickness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thickness");
        final int _columnIndexOfOpacity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "opacity");
        final int _columnIndexOfPoints = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "points");
        final List<InkStrokeEntity> _result = new ArrayList<InkStrokeEntity>();
        while (_stmt.step()) {
          final InkStrokeEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpPageIndex;
          _tmpPageIndex = (int) (_stmt.getLong(_columnIndexOfPageIndex));
          final String _tmpTool;
          if (_stmt.isNull(_columnIndexOfTool)) {
            _tmpTool = null;
          } else {
            _tmpTool = _stmt.getText(_columnIndexOfTool);
          }
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          final float _tmpThickness;
          _tmpThickness = (float) (_stmt.getDouble(_columnIndexOfThickness));
          final float _tmpOpacity;
          _tmpOpacity = (float) (_stmt.getDouble(_columnIndexOfOpacity));
          final String _tmpPoints;
          if (_stmt.isNull(_columnIndexOfPoints)) {
            _tmpPoints = null;
          } else {
            _tmpPoints = _stmt.getText(_columnIndexOfPoints);
          }
          // Each row builds a new entity; an empty table gives an empty list, not null.
          _item = new InkStrokeEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpTool,_tmpColor,_tmpThickness,_tmpOpacity,_tmpPoints);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Only points and thickness change; an id with no row updates nothing.
  @Override
  public Object updateStrokeShape(final long id, final String points, final float thickness,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE ink_strokes SET points = ?, thickness = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null points is written as SQL NULL, replacing whatever shape the row held.
        if (points == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, points);
        }
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, thickness);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        // One step executes the UPDATE; the count of changed rows is not read, so the caller gets
        // Unit either way.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteStrokeById(final long id, final Continuation<? super Unit> $completion) {
    // Removes at most one row since id is the key; an unknown id leaves the table as it was and
    // still completes with Unit.
    final String _sql = "DELETE FROM ink_strokes WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Each named parameter appears twice in the SQL, so bookId and fileName are bound at 1-2 and
  // again at 3-4.
  @Override
  public Object deleteLast(final int bookId, final String fileName,
      final Continuation<? super Unit> $completion) {
    // The subquery picks the highest id among the rows for this book and file, and the outer
    // filter repeats the book and file. For matching ids 3, 7 and 9 the call deletes 9. With no
    // matching rows the subquery yields NULL, id = NULL matches nothing, and nothing is deleted; a
    // null fileName also deletes nothing.
    final String _sql = "DELETE FROM ink_strokes WHERE bookId = ? AND fileName = ? AND id = (SELECT id FROM ink_strokes WHERE bookId = ? AND fileName = ? ORDER BY id DESC LIMIT 1)";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 2;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 4;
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column binds directly as a long, double or String, so no type converter
    // class is needed.
    return Collections.emptyList();
  }
}
