/*
 * Stores and reads text comments placed on PDF pages in the pdf_comments table. The constructor
 * builds one insert adapter that binds an entity's ten fields in column order, and insertComment
 * reuses it to return the row id. updateCommentText, updateCommentPosition and deleteCommentById
 * each prepare one statement keyed by id, bind by position, step once and close it, on a writable
 * connection inside a transaction. getComments returns a Flow that re-queries whenever
 * pdf_comments changes, so those writes reach observers without a manual refresh, while getAllOnce
 * reads the whole table a single time.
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
 * Room-style DAO for the pdf_comments table. Comments are keyed by a generated id and looked up by
 * book and file name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PdfCommentDao_Impl implements PdfCommentDao {
  // Database shared by every call here; the Flow from getComments watches its pdf_comments table
  // for changes.
  private final RoomDatabase __db;

  // Created once in the constructor and reused for each insertComment, keeping the INSERT text and
  // its bind order together.
  private final EntityInsertAdapter<PdfCommentEntity> __insertAdapterOfPdfCommentEntity;

  public PdfCommentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPdfCommentEntity = new EntityInsertAdapter<PdfCommentEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif turns an id of 0 into NULL, so a new comment gets a key from the database. OR
        // REPLACE overwrites the row that already holds a non-zero id.
        return "INSERT OR REPLACE INTO `pdf_comments` (`id`,`bookId`,`fileName`,`pageIndex`,`x`,`y`,`text`,`boxColor`,`font`,`size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Binds the ten placeholders in createQuery's column order, ending with size at position 10;
      // reordering either list alone would shift values into the wrong columns. A null fileName,
      // text or font goes in as SQL NULL, x, y and size widen from float to double, and boxColor
      // is bound as an integer.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PdfCommentEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFileName());
        }
        statement.bindLong(4, entity.getPageIndex());
        statement.bindDouble(5, entity.getX());
        statement.bindDouble(6, entity.getY());
        if (entity.getText() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getText());
        }
        statement.bindLong(8, entity.getBoxColor());
        if (entity.getFont() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getFont());
        }
        statement.bindDouble(10, entity.getSize());
      }
    };
  }

  @Override
  public Object insertComment(final PdfCommentEntity item,
      final Continuation<? super Long> $completion) {
    // A null item fails before any connection or transaction is taken.
    if (item == null) throw new NullPointerException();
    // A writable connection in a transaction; a replace rewrites every column from the entity, not
    // only the changed ones, and the continuation gets the row id from insertAndReturnId.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfPdfCommentEntity.insertAndReturnId(_connection, item);
    }, $completion);
  }

  @Override
  public Flow<List<PdfCommentEntity>> getComments(final int bookId, final String fileName) {
    // A null fileName binds NULL, which the = test never matches, so the result is empty; with no
    // ORDER BY, list order is left to SQLite.
    final String _sql = "SELECT * FROM pdf_comments WHERE bookId = ? AND fileName = ?";
    // Room re-runs this block after each change to pdf_comments, so inserts, text edits, moves and
    // deletes all emit a new list; false means no transaction around the read.
    return FlowUtil.createFlow(__db, false, new String[] {"pdf_comments"}, (_connection) -> {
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
        // Each column is found by name once before the row loop, so column order in SELECT * does
        // not matter; a missing one throws and the statement is still closed.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "x");
        final int _columnIndexOfY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "y");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfBoxColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boxColor");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final List<PdfCommentEntity> _result = new ArrayList<PdfCommentEntity>();
        while (_stmt.step()) {
          final PdfCommentEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          // Integers read as long are cast to int, keeping only the low 32 bits: 4294967301 would
          // become 5. pageIndex and boxColor are read the same way.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final int _tmpPageIndex;
          _tmpPageIndex = (int) (_stmt.getLong(_columnIndexOfPageIndex));
          final float _tmpX;
          // x, y and size come back as doubles and are cast to float, matching the float fields
          // they were written from.
          _tmpX = (float) (_stmt.getDouble(_columnIndexOfX));
          final float _tmpY;
          _tmpY = (float) (_stmt.getDouble(_columnIndexOfY));
          final String _tmpText;
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText);
          }
          final int _tmpBoxColor;
          _tmpBoxColor = (int) (_stmt.getLong(_columnIndexOfBoxColor));
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          final float _tmpSize;
          _tmpSize = (float) (_stmt.getDouble(_columnIndexOfSize));
          _item = new PdfCommentEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpX,_tmpY,_tmpText,_tmpBoxColor,_tmpFont,_tmpSize);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement on each run, even if reading a row throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object updateCommentText(final long id, final String text,
      final Continuation<? super Unit> $completion) {
    // Only the text column changes; position, boxColor, font and size stay. A null text is stored
    // as SQL NULL, and an id with no row updates nothing.
    final String _sql = "UPDATE pdf_comments SET text = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (text == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, text);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // One step runs the UPDATE; rows affected are not checked, so Unit comes back either way.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteCommentById(final long id, final Continuation<? super Unit> $completion) {
    // Deletes at most one row since id is the key; an unknown id changes nothing and still
    // completes with Unit.
    final String _sql = "DELETE FROM pdf_comments WHERE id = ?";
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
  public Object getAllOnce(final Continuation<? super List<PdfCommentEntity>> $completion) {
    final String _sql = "SELECT * FROM pdf_comments";
    // A read-only connection with no transaction; the table is read once into a list, empty when
    // there are no comments, and later changes are not delivered.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "x");
        final int _columnIndexOfY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "y");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfBoxColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boxColor");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final List<PdfCommentEntity> _result = new ArrayList<PdfCommentEntity>();
        while (_stmt.step()) {
          final PdfCommentEntity _item;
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
          final float _tmpX;
          _tmpX = (float) (_stmt.getDouble(_columnIndexOfX));
          final float _tmpY;
          _tmpY = (float) (_stmt.getDouble(_columnIndexOfY));
          final String _tmpText;
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText);
          }
          final int _tmpBoxColor;
          _tmpBoxColor = (int) (_stmt.getLong(_columnIndexOfBoxColor));
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          final float _tmpSize;
          _tmpSize = (float) (_stmt.getDouble(_columnIndexOfSize));
          _item = new PdfCommentEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpX,_tmpY,_tmpText,_tmpBoxColor,_tmpFont,_tmpSize);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateCommentPosition(final long id, final float x, final float y,
      final Continuation<? super Unit> $completion) {
    // Moves the comment by rewriting x and y only; the other columns stay, and an id with no row
    // updates nothing. Both floats widen to double when bound.
    final String _sql = "UPDATE pdf_comments SET x = ?, y = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, x);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, y);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every field binds as a long, double or String, so no type converter class is
    // required.
    return Collections.emptyList();
  }
}
