/*
 * Stores highlight rectangles for the pages of a book file in the highlights table of a Room
 * database. Insert and delete by entity go through adapters built once in the constructor. Delete
 * by id and the bounds update instead prepare a fresh statement on each call. Every write runs in
 * a transaction through performSuspending. getAllOnce reads a single snapshot without a
 * transaction, while getHighlights returns a Flow that runs its query again whenever the
 * highlights table changes. Both reads build each HighlightEntity the same way, casting stored
 * longs and doubles back to int and float.
 */
package com.prinetro.fununialibrary.data;

import static androidx.room.coroutines.FlowUtil.createFlow;
import static androidx.room.util.DBUtil.performSuspending;
import static androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class HighlightDao_Impl implements HighlightDao {
  /**
   * The database every method uses; both adapters and every query run on connections taken from
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertAdapter<HighlightEntity> __insertAdapterOfHighlightEntity;

  private final EntityDeleteOrUpdateAdapter<HighlightEntity> __deleteAdapterOfHighlightEntity;

  public HighlightDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Parameter positions 1 to 10 must match the column list in createQuery, and the getters are
    // bound in exactly that order.
    this.__insertAdapterOfHighlightEntity = new EntityInsertAdapter<HighlightEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final HighlightEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFileName());
        }
        // pageIndex and color are ints widened to long. color keeps its sign, so a packed value
        // such as -1 is stored as -1 and the int cast on read returns it unchanged.
        statement.bindLong(4, entity.getPageIndex());
        // The four edges and the opacity are floats widened to double, so the float cast on read
        // gives back the same values.
        statement.bindDouble(5, entity.getLeft());
        statement.bindDouble(6, entity.getTop());
        statement.bindDouble(7, entity.getRight());
        statement.bindDouble(8, entity.getBottom());
        statement.bindLong(9, entity.getColor());
        statement.bindDouble(10, entity.getOpacity());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // REPLACE means an entity whose id already exists replaces the row rather than making the
        // insert throw. nullif turns an id of 0 into NULL so the database assigns the
        // key.
        return "INSERT OR REPLACE INTO `highlights` (`id`,`bookId`,`fileName`,`pageIndex`,`left`,`top`,`right`,`bottom`,`color`,`opacity`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfHighlightEntity = new EntityDeleteOrUpdateAdapter<HighlightEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final HighlightEntity entity) {
        // Only the key is bound, so a delete matches by id alone, and the other fields of the
        // entity are ignored.
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `highlights` WHERE `id` = ?";
      }
    };
  }

  @Override
  public Object insertHighlight(final HighlightEntity highlight,
      final Continuation<? super Long> $completion) {
    if (highlight == null) throw new NullPointerException();
    // Passing false and then true asks for a writable connection inside a transaction.
    return performSuspending(__db, false, true, (_connection) -> {
      // insertAndReturnId yields the row key of the written row. For an entity with id 0, that is
      // the key SQLite just assigned, which is how callers learn the new id.
      return __insertAdapterOfHighlightEntity.insertAndReturnId(_connection, highlight);
    }, $completion);
  }

  @Override
  public Object deleteHighlight(final HighlightEntity highlight,
      final Continuation<? super Unit> $completion) {
    if (highlight == null) throw new NullPointerException();
    return performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfHighlightEntity.handle(_connection, highlight);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getAllOnce(final Continuation<? super List<HighlightEntity>> $completion) {
    final String _sql = "SELECT * FROM highlights ORDER BY id ASC";
    // Passing true and then false asks for a read-only connection without a transaction. The
    // caller gets one list and no later updates, unlike with getHighlights.
    return performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name, so the column order of SELECT * does not matter, and a
        // missing column throws before any row is read.
        final int _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfLeft = getColumnIndexOrThrow(_stmt, "left");
        final int _columnIndexOfTop = getColumnIndexOrThrow(_stmt, "top");
        final int _columnIndexOfRight = getColumnIndexOrThrow(_stmt, "right");
        final int _columnIndexOfBottom = getColumnIndexOrThrow(_stmt, "bottom");
        final int _columnIndexOfColor = getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfOpacity = getColumnIndexOrThrow(_stmt, "opacity");
        final List<HighlightEntity> _result = new ArrayList<HighlightEntity>();
        while (_stmt.step()) {
          final HighlightEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          // bookId and pageIndex are read as long and narrowed to int, which would wrap for stored
          // values outside the int range.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpPageIndex;
          _tmpPageIndex = (int) (_stmt.getLong(_columnIndexOfPageIndex));
          final float _tmpLeft;
          _tmpLeft = (float) (_stmt.getDouble(_columnIndexOfLeft));
          final float _tmpTop;
          _tmpTop = (float) (_stmt.getDouble(_columnIndexOfTop));
          final float _tmpRight;
          _tmpRight = (float) (_stmt.getDouble(_columnIndexOfRight));
          final float _tmpBottom;
          _tmpBottom = (float) (_stmt.getDouble(_columnIndexOfBottom));
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          final float _tmpOpacity;
          _tmpOpacity = (float) (_stmt.getDouble(_columnIndexOfOpacity));
          // Constructor arguments follow column order: id, bookId, fileName, pageIndex, left, top,
          // right, bottom, color, opacity.
          _item = new HighlightEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpLeft,_tmpTop,_tmpRight,_tmpBottom,_tmpColor,_tmpOpacity);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<HighlightEntity>> getHighlights(final int bookId, final String fileName) {
    final String _sql = "SELECT * FROM highlights WHERE bookId = ? AND fileName = ? ORDER BY id ASC";
    // Listing the highlights table makes the Flow run this block again after any write to that
    // table, so edits through the other methods are pushed to collectors.
    return createFlow(__db, false, new String[] {"highlights"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Placeholders are bound in the order they appear in the SQL, bookId at 1 and fileName at
        // 2.
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 2;
        if (fileName == null) {
          // A null fileName binds NULL, and fileName = NULL is never true in SQL, so the Flow then
          // always emits an empty list.
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        // The same lookup by name as in getAllOnce, so both reads build entities from identical
        // column positions.
        final int _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfLeft = getColumnIndexOrThrow(_stmt, "left");
        final int _columnIndexOfTop = getColumnIndexOrThrow(_stmt, "top");
        final int _columnIndexOfRight = getColumnIndexOrThrow(_stmt, "right");
        final int _columnIndexOfBottom = getColumnIndexOrThrow(_stmt, "bottom");
        final int _columnIndexOfColor = getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfOpacity = getColumnIndexOrThrow(_stmt, "opacity");
        final List<HighlightEntity> _result = new ArrayList<HighlightEntity>();
        while (_stmt.step()) {
          final HighlightEntity _item;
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
          final float _tmpLeft;
          _tmpLeft = (float) (_stmt.getDouble(_columnIndexOfLeft));
          final float _tmpTop;
          _tmpTop = (float) (_stmt.getDouble(_columnIndexOfTop));
          final float _tmpRight;
          _tmpRight = (float) (_stmt.getDouble(_columnIndexOfRight));
          final float _tmpBottom;
          _tmpBottom = (float) (_stmt.getDouble(_columnIndexOfBottom));
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          final float _tmpOpacity;
          _tmpOpacity = (float) (_stmt.getDouble(_columnIndexOfOpacity));
          _item = new HighlightEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpLeft,_tmpTop,_tmpRight,_tmpBottom,_tmpColor,_tmpOpacity);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteHighlightById(final long id, final Continuation<? super Unit> $completion) {
    // Deletes by key without needing an entity, and an id with no matching row changes nothing.
    final String _sql = "DELETE FROM highlights WHERE id = ?";
    return performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // A single step runs the DELETE; the statement returns no rows, so its result is not read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateHighlightBounds(final long id, final float left, final float top,
      final float right, final float bottom, final Continuation<? super Unit> $completion) {
    // Only the four edge columns change, and bookId, fileName, pageIndex, color and opacity keep
    // their stored values.
    final String _sql = "UPDATE highlights SET left = ?, top = ?, right = ?, bottom = ? WHERE id = ?";
    return performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Placeholders 1 to 4 are the edges in the order the SET clause lists them, and the id
        // goes last at 5 to match the WHERE clause.
        _stmt.bindDouble(_argIndex, left);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, top);
        _argIndex = 3;
        _stmt.bindDouble(_argIndex, right);
        _argIndex = 4;
        _stmt.bindDouble(_argIndex, bottom);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        // A single step runs the UPDATE, and an id with no row leaves the table unchanged without
        // an error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // Closing in finally releases the statement even when binding or step throws.
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive or a String.
    return Collections.emptyList();
  }
}
