/*
 * Manages student folders, nested through parent_id, and the book entries filed in them, over the
 * student_folders and student_docs tables of a Room database. Two insert adapters, built once in
 * the constructor, add new folders and new docs. Every other write prepares one UPDATE or DELETE,
 * binds the new value before the row id, steps once and closes the statement in finally.
 * getFolders, getDocs and getAllDocs return Flows that rerun when their table changes, while
 * foldersByParentOnce and countDoc read once on a read-only connection.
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
 * Room-style DAO for student_folders and student_docs. Deleting a folder removes its documents
 * through the ON DELETE CASCADE foreign key, which needs PRAGMA foreign_keys = ON (set by
 * BookmarkDatabase_Impl on open).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDocDao_Impl implements StudentDocDao {
  // Every statement in this class runs against this database, whether through the insert adapters
  // or directly.
  private final RoomDatabase __db;

  // Reused for every insertFolder call. Its bind fills the four placeholders of its query in
  // column order.
  private final EntityInsertAdapter<StudentFolderEntity> __insertAdapterOfStudentFolderEntity;

  // Reused for every insertDoc call. id, folder_id, book_id and title fill slots 1 to 4.
  private final EntityInsertAdapter<StudentDocEntity> __insertAdapterOfStudentDocEntity;

  public StudentDocDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfStudentFolderEntity = new EntityInsertAdapter<StudentFolderEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif turns an id of 0 into NULL, so the database assigns the key. OR IGNORE skips a
        // row whose id already exists, and insertAndReturnId then returns -1.
        return "INSERT OR IGNORE INTO `student_folders` (`id`,`name`,`sort_order`,`parent_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final StudentFolderEntity entity) {
        // An id of 0 is passed through as is, and the nullif in the query makes it a new assigned
        // key instead of a literal 0.
        statement.bindLong(1, entity.getId());
        // A null name is written as SQL NULL, since bindText needs a non-null string.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // sortOrder is an int widened to long for binding. getFolders narrows it back with an int
        // cast, which keeps the value because it began as an int.
        statement.bindLong(3, entity.getSortOrder());
        // parentId is a primitive long, so it is always bound and has no null case.
        statement.bindLong(4, entity.getParentId());
      }
    };
    this.__insertAdapterOfStudentDocEntity = new EntityInsertAdapter<StudentDocEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // OR IGNORE with the unique (folder_id, book_id) index skips a book already in the folder;
        // insertAndReturnId then returns -1. A folder_id with no folder row fails the foreign
        // key check and throws.
        return "INSERT OR IGNORE INTO `student_docs` (`id`,`folder_id`,`book_id`,`title`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final StudentDocEntity entity) {
        statement.bindLong(1, entity.getId());
        // folderId and bookId are primitives and are always bound. bookId is an int widened to
        // long, and getDocs and getAllDocs read it back with an int cast.
        statement.bindLong(2, entity.getFolderId());
        statement.bindLong(3, entity.getBookId());
        // A null title is stored as SQL NULL.
        if (entity.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTitle());
        }
      }
    };
  }

  @Override
  public Object insertFolder(final StudentFolderEntity folder,
      final Continuation<? super Long> $completion) {
    // A null folder fails here, before any connection is opened.
    if (folder == null) throw new NullPointerException();
    // Runs on a writable connection inside a transaction. The Long result is the new rowid, or -1
    // when OR IGNORE skipped the row.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfStudentFolderEntity.insertAndReturnId(_connection, folder);
    }, $completion);
  }

  @Override
  public Object insertDoc(final StudentDocEntity doc,
      final Continuation<? super Long> $completion) {
    // A null doc fails here. Otherwise the insert runs in a write transaction and returns the new
    // rowid, or -1 when the book is already in that folder.
    if (doc == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfStudentDocEntity.insertAndReturnId(_connection, doc);
    }, $completion);
  }

  @Override
  public Flow<List<StudentFolderEntity>> getFolders() {
    // Folders come back by ascending sort_order, and folders with equal sort_order have no fixed
    // order among themselves. Folders at every level arrive in one flat list.
    final String _sql = "SELECT * FROM student_folders ORDER BY sort_order";
    // Watches only student_folders. It emits again after insertFolder, any updateFolder call or
    // deleteFolder, but not after a doc-only change.
    return FlowUtil.createFlow(__db, false, new String[] {"student_folders"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parent_id");
        final List<StudentFolderEntity> _result = new ArrayList<StudentFolderEntity>();
        // An empty table gives an empty list.
        while (_stmt.step()) {
          final StudentFolderEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpSortOrder;
          // sort_order is read as a long and cast to the entity's int field.
          _tmpSortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          final long _tmpParentId;
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId);
          _item = new StudentFolderEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpParentId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object foldersByParentOnce(final long parentId,
      final Continuation<? super List<StudentFolderEntity>> $completion) {
    // Returns only the direct children of parentId, ordered like getFolders. Grandchildren need
    // another call with each child's id.
    final String _sql = "SELECT * FROM student_folders WHERE parent_id = ? ORDER BY sort_order";
    // A one-shot read on a read-only connection without a transaction, unlike the watching
    // getFolders.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, parentId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parent_id");
        final List<StudentFolderEntity> _result = new ArrayList<StudentFolderEntity>();
        while (_stmt.step()) {
          final StudentFolderEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpSortOrder;
          _tmpSortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          final long _tmpParentId;
          _tmpParentId = _stmt.getLong(_columnIndexOfParentId);
          _item = new StudentFolderEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpParentId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateFolderName(final long id, final String name,
      final Continuation<? super Unit> $completion) {
    // Placeholder 1 is the new name and placeholder 2 the id, so the bind order below must stay
    // name then id.
    final String _sql = "UPDATE student_folders SET name = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null name sets the column to NULL rather than skipping the update.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // An id with no matching row updates nothing and raises no error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateFolderSort(final long id, final int sortOrder,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE student_folders SET sort_order = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Only this one row changes and other folders keep their sort_order. Swapping the folders
        // at orders 1 and 2 therefore takes two calls, one per folder.
        _stmt.bindLong(_argIndex, sortOrder);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateFolderParent(final long id, final long parentId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE student_folders SET parent_id = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Reparenting writes only parent_id. The folder's docs stay attached because their
        // folder_id does not change.
        _stmt.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteFolder(final long id, final Continuation<? super Unit> $completion) {
    // Deletes the folder row with this id directly, and its docs go by the cascade described on
    // the class. A missing id deletes nothing.
    final String _sql = "DELETE FROM student_folders WHERE id = ?";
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

  @Override
  public Flow<List<StudentDocEntity>> getDocs(final long folderId) {
    // There is no ORDER BY, so docs within a folder come back in no guaranteed order.
    final String _sql = "SELECT * FROM student_docs WHERE folder_id = ?";
    // Watches the whole student_docs table, so a change to any folder's docs reruns this query,
    // even when this folder's list stays the same.
    return FlowUtil.createFlow(__db, false, new String[] {"student_docs"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, folderId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final List<StudentDocEntity> _result = new ArrayList<StudentDocEntity>();
        while (_stmt.step()) {
          final StudentDocEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpFolderId;
          _tmpFolderId = _stmt.getLong(_columnIndexOfFolderId);
          final int _tmpBookId;
          // book_id is read as a long and cast to the entity's int field; insertDoc writes it from
          // an int.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item = new StudentDocEntity(_tmpId,_tmpFolderId,_tmpBookId,_tmpTitle);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<StudentDocEntity>> getAllDocs() {
    // Returns all docs across every folder, unordered. A book filed in two folders appears twice,
    // once for each folder row.
    final String _sql = "SELECT * FROM student_docs";
    return FlowUtil.createFlow(__db, false, new String[] {"student_docs"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "book_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final List<StudentDocEntity> _result = new ArrayList<StudentDocEntity>();
        while (_stmt.step()) {
          final StudentDocEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpFolderId;
          _tmpFolderId = _stmt.getLong(_columnIndexOfFolderId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item = new StudentDocEntity(_tmpId,_tmpFolderId,_tmpBookId,_tmpTitle);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The unique (folder_id, book_id) index keeps the count at 0 or 1.
  @Override
  public Object countDoc(final long folderId, final int bookId,
      final Continuation<? super Integer> $completion) {
    // Yields 1 when the book is already in the folder and 0 otherwise. For example, folderId 4
    // with bookId 12 filed there gives 1.
    final String _sql = "SELECT COUNT(*) FROM student_docs WHERE folder_id = ? AND book_id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, folderId);
        _argIndex = 2;
        // bookId is an int bound as a long, the same way bind stores book_id.
        _stmt.bindLong(_argIndex, bookId);
        final int _result;
        // COUNT(*) always returns exactly one row, so the else branch is a fallback that yields 0.
        // Column 0 holds the count.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateDocTitle(final long id, final String title,
      final Continuation<? super Unit> $completion) {
    // The new title fills placeholder 1 and the id placeholder 2. A null title stores NULL.
    final String _sql = "UPDATE student_docs SET title = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, title);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object moveDoc(final long id, final long folderId,
      final Continuation<? super Unit> $completion) {
    // Moves the doc by rewriting folder_id. This UPDATE has no OR IGNORE, so if the target folder
    // already holds the same book, the unique (folder_id, book_id) index rejects it with an error.
    // A target id with no folder row fails the foreign key check.
    final String _sql = "UPDATE student_docs SET folder_id = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, folderId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteDoc(final long id, final Continuation<? super Unit> $completion) {
    // Deletes one doc by its key and leaves its folder and the other docs untouched.
    final String _sql = "DELETE FROM student_docs WHERE id = ?";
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

  @Override
  public Object deleteDocsInFolder(final long folderId,
      final Continuation<? super Unit> $completion) {
    // Empties a folder of its docs but keeps the folder row, unlike deleteFolder, which removes
    // both. A folder with no docs simply loses nothing.
    final String _sql = "DELETE FROM student_docs WHERE folder_id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, folderId);
        _stmt.step();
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
