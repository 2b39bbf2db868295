/*
 * Maps BookmarkEntity objects to rows of the bookmarks table on a Room database and back. Writes
 * go through two adapters built once in the constructor. One is an insert-or-replace adapter that
 * binds all six columns, and the other is a delete adapter that binds only the id. Each write runs
 * as a suspending call inside a transaction. The per-book read returns a Flow that runs its query
 * again whenever the bookmarks table changes.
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

public final class BookmarkDao_Impl implements BookmarkDao {
  /**
   * The database every method uses; both adapters and every query run on connections taken from
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertAdapter<BookmarkEntity> __insertAdapterOfBookmarkEntity;

  private final EntityDeleteOrUpdateAdapter<BookmarkEntity> __deleteAdapterOfBookmarkEntity;

  public BookmarkDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Parameter positions 1 to 6 follow the column order in createQuery, so adding or moving a
    // column means changing both places together.
    this.__insertAdapterOfBookmarkEntity = new EntityInsertAdapter<BookmarkEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final BookmarkEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getBookName() == null) {
          // Nullable fields get an explicit NULL, because bindText and bindLong need a non-null
          // value.
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getBookName());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTitle());
        }
        if (entity.getPage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getPage());
        }
        statement.bindLong(5, entity.getParentId());
        // The folder flag is stored as an integer, 1 for true and 0 for false, and the read path
        // treats any nonzero value as true.
        final int _tmp = entity.isFolder() ? 1 : 0;
        statement.bindLong(6, _tmp);
      }

      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a fresh key. A nonzero id that
        // already exists replaces the old row instead of making the insert fail.
        return "INSERT OR REPLACE INTO `bookmarks` (`id`,`bookName`,`title`,`page`,`parentId`,`isFolder`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfBookmarkEntity = new EntityDeleteOrUpdateAdapter<BookmarkEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final BookmarkEntity entity) {
        // Only the id is bound, so a delete matches by key alone, and an entity whose id has no
        // row deletes nothing.
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `bookmarks` WHERE `id` = ?";
      }
    };
  }

  @Override
  public Object insertBookmark(final BookmarkEntity bookmark,
      final Continuation<? super Unit> $completion) {
    if (bookmark == null) throw new NullPointerException();
    // Passing false and then true asks Room for a writable connection inside a transaction. The
    // returned Object is either Unit or the coroutine suspension marker.
    return performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfBookmarkEntity.insert(_connection, bookmark);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertAll(final List<BookmarkEntity> bookmarks,
      final Continuation<? super Unit> $completion) {
    if (bookmarks == null) throw new NullPointerException();
    return performSuspending(__db, false, true, (_connection) -> {
      // The whole list is written in one transaction, so a failure partway rolls back the rows
      // already inserted from it.
      __insertAdapterOfBookmarkEntity.insert(_connection, bookmarks);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteBookmark(final BookmarkEntity bookmark,
      final Continuation<? super Unit> $completion) {
    if (bookmark == null) throw new NullPointerException();
    return performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfBookmarkEntity.handle(_connection, bookmark);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<BookmarkEntity>> getBookmarksByBook(final String bookName) {
    final String _sql = "SELECT * FROM bookmarks WHERE bookName = ? ORDER BY page ASC";
    // Listing the bookmarks table makes the Flow run this block again after any write to that
    // table. The false means the query is not wrapped in a transaction.
    return createFlow(__db, false, new String[] {"bookmarks"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (bookName == null) {
          // A null bookName binds NULL, and since bookName = NULL is never true in SQL, the
          // emitted list is then always empty.
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bookName);
        }
        // Columns are found by name rather than by position, so the column order of SELECT * does
        // not matter, and a missing column throws here before any row is read.
        final int _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookName = getColumnIndexOrThrow(_stmt, "bookName");
        final int _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfPage = getColumnIndexOrThrow(_stmt, "page");
        final int _columnIndexOfParentId = getColumnIndexOrThrow(_stmt, "parentId");
        final int _columnIndexOfIsFolder = getColumnIndexOrThrow(_stmt, "isFolder");
        final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>();
        while (_stmt.step()) {
          final BookmarkEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpBookName;
          if (_stmt.isNull(_columnIndexOfBookName)) {
            _tmpBookName = null;
          } else {
            _tmpBookName = _stmt.getText(_columnIndexOfBookName);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final Integer _tmpPage;
          if (_stmt.isNull(_columnIndexOfPage)) {
            _tmpPage = null;
          } else {
            // page is read as a long and narrowed to int, so a stored value outside the int range
            // would wrap.
            _tmpPage = (int) (_stmt.getLong(_columnIndexOfPage));
          }
          final long _tmpParentId;
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId);
          final boolean _tmpIsFolder;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsFolder));
          _tmpIsFolder = _tmp != 0;
          _item = new BookmarkEntity(_tmpId,_tmpBookName,_tmpTitle,_tmpPage,_tmpParentId,_tmpIsFolder);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when step or a getter throws.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive, an Integer or a
    // String.
    return Collections.emptyList();
  }
}
