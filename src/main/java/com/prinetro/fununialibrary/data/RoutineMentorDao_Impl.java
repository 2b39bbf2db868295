/*
 * Stores and reads mentor contact rows in the routine_mentor table through a Room database. The
 * constructor builds one insert adapter that every insert call reuses. The suspending reads and
 * the delete each prepare their own statement, bind the arguments, step it and close it in a
 * finally block. Reads map each result row into a RoutineMentorEntity: they look up column indices
 * by name once per query and turn SQL NULL text into Java null. observeAll returns a Flow that
 * reruns its query whenever routine_mentor changes, while getById and getByGmail answer once and
 * yield null when no row matches.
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
 * Room-style DAO for the routine_mentor table. Every column is a long or text, so no type
 * converters are involved.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutineMentorDao_Impl implements RoutineMentorDao {
  // Every statement in this class runs against this database. The insert adapter, the reads and
  // the delete all go through connections it hands out.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each insert call. Its createQuery and bind must
  // list the same nine columns in the same order.
  private final EntityInsertAdapter<RoutineMentorEntity> __insertAdapterOfRoutineMentorEntity;

  // Only stores the database and builds the adapter; no SQL runs until a method is called.
  public RoutineMentorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRoutineMentorEntity = new EntityInsertAdapter<RoutineMentorEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif turns an id of 0 into NULL, so the database assigns the key. OR REPLACE
        // overwrites the row that already holds a non-zero id.
        return "INSERT OR REPLACE INTO `routine_mentor` (`id`,`serialNo`,`name`,`imagePath`,`gmail`,`mobile`,`address`,`relation`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final RoutineMentorEntity entity) {
        // The raw id goes in slot 1 even when it is 0, and the nullif in the query turns that 0
        // into an assigned key. Slots 1 to 9 follow the column list of createQuery, so adding a
        // column means changing both.
        statement.bindLong(1, entity.getId());
        // Each nullable text field is bound as SQL NULL when it is null, because bindText takes
        // only a non-null string. The same pattern repeats for slots 2 to 8.
        if (entity.getSerialNo() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSerialNo());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getImagePath());
        }
        if (entity.getGmail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getGmail());
        }
        if (entity.getMobile() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getMobile());
        }
        if (entity.getAddress() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getAddress());
        }
        if (entity.getRelation() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getRelation());
        }
        // createdAt is a primitive long, so it is bound directly with no null check.
        statement.bindLong(9, entity.getCreatedAt());
      }
    };
  }

  @Override
  public Object insert(final RoutineMentorEntity item,
      final Continuation<? super Long> $completion) {
    // A null item fails here, before any connection or transaction is opened.
    if (item == null) throw new NullPointerException();
    // The false flag asks for a writable connection and the true flag for a transaction. The
    // Object return follows the Kotlin suspend contract: it holds either the result or a
    // suspension marker, and a suspended result is delivered through $completion.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Returns the rowid of the written row, so a caller that passed id 0 learns the key the
      // database chose.
      return __insertAdapterOfRoutineMentorEntity.insertAndReturnId(_connection, item);
    }, $completion);
  }

  @Override
  public Flow<List<RoutineMentorEntity>> observeAll() {
    // Rows come newest id first, so ids 3, 7 and 5 come back as 7, 5, 3.
    final String _sql = "SELECT * FROM routine_mentor ORDER BY id DESC";
    // The table array names what the Flow watches. Any write to routine_mentor, including insert
    // and deleteById here, makes it run the query again and emit a fresh list. The false argument
    // runs the query without a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"routine_mentor"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name rather than assumed from SELECT *.
        // getColumnIndexOrThrow fails if a column is missing from the result.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfGmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gmail");
        final int _columnIndexOfMobile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mobile");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfRelation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relation");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<RoutineMentorEntity> _result = new ArrayList<RoutineMentorEntity>();
        // step returns false once the rows run out, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          final RoutineMentorEntity _item;
          final long _tmpId;
          // id and createdAt are primitive longs in the entity, so they are read without an isNull
          // check.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = _stmt.getText(_columnIndexOfSerialNo);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          final String _tmpGmail;
          if (_stmt.isNull(_columnIndexOfGmail)) {
            _tmpGmail = null;
          } else {
            _tmpGmail = _stmt.getText(_columnIndexOfGmail);
          }
          final String _tmpMobile;
          if (_stmt.isNull(_columnIndexOfMobile)) {
            _tmpMobile = null;
          } else {
            _tmpMobile = _stmt.getText(_columnIndexOfMobile);
          }
          final String _tmpAddress;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress);
          }
          final String _tmpRelation;
          if (_stmt.isNull(_columnIndexOfRelation)) {
            _tmpRelation = null;
          } else {
            _tmpRelation = _stmt.getText(_columnIndexOfRelation);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          // Arguments reach the constructor in table column order, the same order that bind writes
          // them.
          _item = new RoutineMentorEntity(_tmpId,_tmpSerialNo,_tmpName,_tmpImagePath,_tmpGmail,_tmpMobile,_tmpAddress,_tmpRelation,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when mapping throws, for example from
        // getColumnIndexOrThrow.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getById(final long id,
      final Continuation<? super RoutineMentorEntity> $completion) {
    // LIMIT 1 stops after the first match, so at most one row is mapped.
    final String _sql = "SELECT * FROM routine_mentor WHERE id=? LIMIT 1";
    // Uses a read-only connection without a transaction, the reverse of the flags used by insert
    // and deleteById.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding starts at index 1 to match the single ? placeholder.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfGmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gmail");
        final int _columnIndexOfMobile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mobile");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfRelation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relation");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final RoutineMentorEntity _result;
        // A single step decides the outcome: a row becomes the entity, and no row gives null
        // rather than an exception.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = _stmt.getText(_columnIndexOfSerialNo);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          final String _tmpGmail;
          if (_stmt.isNull(_columnIndexOfGmail)) {
            _tmpGmail = null;
          } else {
            _tmpGmail = _stmt.getText(_columnIndexOfGmail);
          }
          final String _tmpMobile;
          if (_stmt.isNull(_columnIndexOfMobile)) {
            _tmpMobile = null;
          } else {
            _tmpMobile = _stmt.getText(_columnIndexOfMobile);
          }
          final String _tmpAddress;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress);
          }
          final String _tmpRelation;
          if (_stmt.isNull(_columnIndexOfRelation)) {
            _tmpRelation = null;
          } else {
            _tmpRelation = _stmt.getText(_columnIndexOfRelation);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result = new RoutineMentorEntity(_tmpId,_tmpSerialNo,_tmpName,_tmpImagePath,_tmpGmail,_tmpMobile,_tmpAddress,_tmpRelation,_tmpCreatedAt);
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
  public Object getByGmail(final String gmail,
      final Continuation<? super RoutineMentorEntity> $completion) {
    final String _sql = "SELECT * FROM routine_mentor WHERE LOWER(gmail)=LOWER(?) LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument binds SQL NULL. LOWER(NULL)=LOWER(NULL) is NULL, not true, so the query
        // finds no row and the method returns null. Rows whose gmail is NULL never match either.
        if (gmail == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, gmail);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfGmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gmail");
        final int _columnIndexOfMobile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mobile");
        final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
        final int _columnIndexOfRelation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "relation");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final RoutineMentorEntity _result;
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = _stmt.getText(_columnIndexOfSerialNo);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          final String _tmpGmail;
          if (_stmt.isNull(_columnIndexOfGmail)) {
            _tmpGmail = null;
          } else {
            _tmpGmail = _stmt.getText(_columnIndexOfGmail);
          }
          final String _tmpMobile;
          if (_stmt.isNull(_columnIndexOfMobile)) {
            _tmpMobile = null;
          } else {
            _tmpMobile = _stmt.getText(_columnIndexOfMobile);
          }
          final String _tmpAddress;
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress);
          }
          final String _tmpRelation;
          if (_stmt.isNull(_columnIndexOfRelation)) {
            _tmpRelation = null;
          } else {
            _tmpRelation = _stmt.getText(_columnIndexOfRelation);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result = new RoutineMentorEntity(_tmpId,_tmpSerialNo,_tmpName,_tmpImagePath,_tmpGmail,_tmpMobile,_tmpAddress,_tmpRelation,_tmpCreatedAt);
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
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    // Deletes at most the row with that key. An id with no row changes nothing and raises no
    // error.
    final String _sql = "DELETE FROM routine_mentor WHERE id=?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // A single step runs the DELETE, since a write statement returns no rows to iterate.
        _stmt.step();
        // Unit.INSTANCE is the Kotlin Unit result that the Continuation<? super Unit> expects.
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
