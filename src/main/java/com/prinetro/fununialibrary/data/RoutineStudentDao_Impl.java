/*
 * Stores and reads student routine records in the routine_students table of a Room database. Every
 * method works through the single RoomDatabase passed to the constructor. Inserts go through an
 * adapter that is built once and reused, and insert and delete run as suspending writes inside a
 * transaction. getById is a suspending read, and observeAll returns a Flow that queries the table
 * again whenever it changes. Each read maps a row to a RoutineStudentEntity by finding column
 * indexes by name, turning SQL NULL text into Java null and reading id and createdAt as longs.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutineStudentDao_Impl implements RoutineStudentDao {
  // The one database handle that every query, insert and delete in this class runs against.
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insert, so the SQL text and the binding
  // logic are defined in one place.
  private final EntityInsertAdapter<RoutineStudentEntity> __insertAdapterOfRoutineStudentEntity;

  public RoutineStudentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRoutineStudentEntity = new EntityInsertAdapter<RoutineStudentEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns a fresh key. For
        // example, id 0 is stored as a new row with an assigned id such as 7. OR REPLACE means
        // that a nonzero id already in the table, such as 5, overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `routine_students` (`id`,`studentCode`,`studentName`,`className`,`imagePath`,`address`,`gmail`,`bookIds`,`bookTitles`,`routineSetterRole`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RoutineStudentEntity entity) {
        // Bind positions 1 to 11 follow the column list in createQuery exactly. Reordering either
        // the list or these calls would put values into the wrong columns.
        statement.bindLong(1, entity.getId());
        // Each nullable text field is bound as SQL NULL when it is null and as text otherwise. The
        // same pattern repeats for positions 2 through 10.
        if (entity.getStudentCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getStudentCode());
        }
        if (entity.getStudentName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getStudentName());
        }
        if (entity.getClassName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getClassName());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getImagePath());
        }
        if (entity.getAddress() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getAddress());
        }
        if (entity.getGmail() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getGmail());
        }
        if (entity.getBookIds() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getBookIds());
        }
        if (entity.getBookTitles() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getBookTitles());
        }
        if (entity.getRoutineSetterRole() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getRoutineSetterRole());
        }
        // createdAt fills the last placeholder as a plain long, so it is never stored as NULL.
        statement.bindLong(11, entity.getCreatedAt());
      }
    };
  }

  @Override
  public Object insert(final RoutineStudentEntity item, final Continuation<? super Long> $completion) {
    // A null item is rejected here, before any database work is scheduled.
    if (item == null) throw new NullPointerException();
    // The false/true flags request a writable connection inside a transaction. The result is
    // delivered through $completion, not returned directly.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The row id produced by the insert is returned. When a new key is assigned through nullif,
      // this is how the caller learns what it is.
      return __insertAdapterOfRoutineStudentEntity.insertAndReturnId(_connection, item);
    }, $completion);
  }

  @Override
  public Flow<List<RoutineStudentEntity>> observeAll() {
    // Highest id comes first, so the order stays stable.
    final String _sql = "SELECT * FROM routine_students ORDER BY id DESC";
    // The table-name array is what ties this Flow to invalidation. A change to routine_students
    // makes the lambda run again and emit a fresh list.
    return FlowUtil.createFlow(__db, false, new String[] {"routine_students"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name once per query, before stepping, so the column order of
        // SELECT * does not matter. A missing column throws instead of reading the wrong data.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStudentCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "studentCode");
        final int _columnIndexOfStudentName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "studentName");
        final int _columnIndexOfClassName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "className");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfGmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gmail");
        final int _columnIndexOfBookIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookIds");
        final int _columnIndexOfBookTitles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitles");
        final int _columnIndexOfRoutineSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "routineSetterRole");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        // An empty table yields an empty list, never null.
        final List<RoutineStudentEntity> _result = new ArrayList<RoutineStudentEntity>();
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final RoutineStudentEntity _item;
          final long _tmpId;
          // id and createdAt are read with getLong and no null check, matching how the insert
          // binds them as longs.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpStudentCode;
          if (_stmt.isNull(_columnIndexOfStudentCode)) {
            _tmpStudentCode = null;
          } else {
            _tmpStudentCode = _stmt.getText(_columnIndexOfStudentCode);
          }
          final String _tmpStudentName;
          if (_stmt.isNull(_columnIndexOfStudentName)) {
            _tmpStudentName = null;
          } else {
            _tmpStudentName = _stmt.getText(_columnIndexOfStudentName);
          }
          final String _tmpClassName;
          if (_stmt.isNull(_columnIndexOfClassName)) {
            _tmpClassName = null;
          } else {
            _tmpClassName = _stmt.getText(_columnIndexOfClassName);
          }
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          final String _tmpAddress;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress);
          }
          final String _tmpGmail;
          if (_stmt.isNull(_columnIndexOfGmail)) {
            _tmpGmail = null;
          } else {
            _tmpGmail = _stmt.getText(_columnIndexOfGmail);
          }
          final String _tmpBookIds;
          if (_stmt.isNull(_columnIndexOfBookIds)) {
            _tmpBookIds = null;
          } else {
            _tmpBookIds = _stmt.getText(_columnIndexOfBookIds);
          }
          final String _tmpBookTitles;
          if (_stmt.isNull(_columnIndexOfBookTitles)) {
            _tmpBookTitles = null;
          } else {
            _tmpBookTitles = _stmt.getText(_columnIndexOfBookTitles);
          }
          final String _tmpRoutineSetterRole;
          if (_stmt.isNull(_columnIndexOfRoutineSetterRole)) {
            _tmpRoutineSetterRole = null;
          } else {
            _tmpRoutineSetterRole = _stmt.getText(_columnIndexOfRoutineSetterRole);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          // The constructor arguments must stay in this order, the same order used by the insert
          // binding.
          _item = new RoutineStudentEntity(_tmpId,_tmpStudentCode,_tmpStudentName,_tmpClassName,_tmpImagePath,_tmpAddress,_tmpGmail,_tmpBookIds,_tmpBookTitles,_tmpRoutineSetterRole,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally so it is released even if reading a column throws
        // partway through.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super RoutineStudentEntity> $completion) {
    // LIMIT 1 makes the query return at most one row, and only the first step is used.
    final String _sql = "SELECT * FROM routine_students WHERE id = ? LIMIT 1";
    // The true/false flags request a read-only connection without a transaction, since nothing is
    // written.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The requested id fills the single placeholder at index 1.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfStudentCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "studentCode");
        final int _columnIndexOfStudentName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "studentName");
        final int _columnIndexOfClassName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "className");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfGmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gmail");
        final int _columnIndexOfBookIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookIds");
        final int _columnIndexOfBookTitles = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitles");
        final int _columnIndexOfRoutineSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "routineSetterRole");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final RoutineStudentEntity _result;
        // Only one step is taken. A matching row is mapped, and no row takes the else branch.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpStudentCode;
          if (_stmt.isNull(_columnIndexOfStudentCode)) {
            _tmpStudentCode = null;
          } else {
            _tmpStudentCode = _stmt.getText(_columnIndexOfStudentCode);
          }
          final String _tmpStudentName;
          if (_stmt.isNull(_columnIndexOfStudentName)) {
            _tmpStudentName = null;
          } else {
            _tmpStudentName = _stmt.getText(_columnIndexOfStudentName);
          }
          final String _tmpClassName;
          if (_stmt.isNull(_columnIndexOfClassName)) {
            _tmpClassName = null;
          } else {
            _tmpClassName = _stmt.getText(_columnIndexOfClassName);
          }
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          final String _tmpAddress;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress);
          }
          final String _tmpGmail;
          if (_stmt.isNull(_columnIndexOfGmail)) {
            _tmpGmail = null;
          } else {
            _tmpGmail = _stmt.getText(_columnIndexOfGmail);
          }
          final String _tmpBookIds;
          if (_stmt.isNull(_columnIndexOfBookIds)) {
            _tmpBookIds = null;
          } else {
            _tmpBookIds = _stmt.getText(_columnIndexOfBookIds);
          }
          final String _tmpBookTitles;
          if (_stmt.isNull(_columnIndexOfBookTitles)) {
            _tmpBookTitles = null;
          } else {
            _tmpBookTitles = _stmt.getText(_columnIndexOfBookTitles);
          }
          final String _tmpRoutineSetterRole;
          if (_stmt.isNull(_columnIndexOfRoutineSetterRole)) {
            _tmpRoutineSetterRole = null;
          } else {
            _tmpRoutineSetterRole = _stmt.getText(_columnIndexOfRoutineSetterRole);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result = new RoutineStudentEntity(_tmpId,_tmpStudentCode,_tmpStudentName,_tmpClassName,_tmpImagePath,_tmpAddress,_tmpGmail,_tmpBookIds,_tmpBookTitles,_tmpRoutineSetterRole,_tmpCreatedAt);
        } else {
          // An id not found in the table gives a null result instead of an exception, so callers
          // must handle null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM routine_students WHERE id = ?";
    // Runs as a write in a transaction, with the same flags as insert.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // A single step executes the DELETE. If no row has this id, nothing is deleted, Unit is
        // still returned, and the affected count is not reported.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are required, because every column binds and reads directly as long or
    // text.
    return Collections.emptyList();
  }
}
