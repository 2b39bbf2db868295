/*
 * Stores, reads, moves, edits and deletes rows of the pdf_texts table, where each row is a
 * positioned, styled text item tied to a bookId, a fileName and a page index. The constructor
 * builds one insert adapter that binds all twelve columns in a fixed order, and insertText reuses
 * that adapter for every insert. Each suspending method hands its SQL to DBUtil.performSuspending
 * on the shared RoomDatabase. Writes run in a transaction on a writable connection, and getAllOnce
 * reads without one. getTexts instead returns a Flow that reruns its query whenever pdf_texts is
 * reported as changed, so inserts, moves, edits and deletes made through the other methods reach
 * its collectors.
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
public final class PdfTextDao_Impl implements PdfTextDao {
  // The one database every method runs its SQL through. It is set once in the constructor and
  // never replaced.
  private final RoomDatabase __db;

  // Built once in the constructor. Its query text and its bind method must list the columns in the
  // same order, or values land in the wrong columns.
  private final EntityInsertAdapter<PdfTextEntity> __insertAdapterOfPdfTextEntity;

  public PdfTextDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPdfTextEntity = new EntityInsertAdapter<PdfTextEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity built with id 0 lets the database
        // assign the key. Any other id is inserted as given. OR REPLACE makes a key clash replace
        // the existing row with the new values.
        return "INSERT OR REPLACE INTO `pdf_texts` (`id`,`bookId`,`fileName`,`pageIndex`,`x`,`y`,`text`,`font`,`size`,`color`,`opacity`,`boxWidth`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PdfTextEntity entity) {
        // The bind indexes follow the column list of the INSERT. Index 1 is the id that nullif
        // checks: an entity with id 0 gets a database-assigned key, while one with id 7 replaces
        // any existing row 7.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        // fileName, text and font are the only nullable strings, so each one binds NULL explicitly
        // instead of passing null to bindText.
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFileName());
        }
        statement.bindLong(4, entity.getPageIndex());
        // Float fields widen to double here. The read methods narrow them back with a float cast,
        // so a value written from a float reads back unchanged.
        statement.bindDouble(5, entity.getX());
        statement.bindDouble(6, entity.getY());
        if (entity.getText() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getText());
        }
        if (entity.getFont() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getFont());
        }
        statement.bindDouble(9, entity.getSize());
        // Color is stored as an integer and read back with an int cast. Sign extension and
        // truncation cancel out, so an int such as -16777216 comes back as -16777216.
        statement.bindLong(10, entity.getColor());
        statement.bindDouble(11, entity.getOpacity());
        statement.bindDouble(12, entity.getBoxWidth());
      }
    };
  }

  @Override
  public Object insertText(final PdfTextEntity item,
      final Continuation<? super Long> $completion) {
    // A null item fails at once, before any connection is taken.
    if (item == null) throw new NullPointerException();
    // The first flag is false for a writable connection and the second is true for a transaction.
    // insertAndReturnId yields the row id of the inserted row, which is also the new row's id when
    // OR REPLACE overwrote an existing one.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfPdfTextEntity.insertAndReturnId(_connection, item);
    }, $completion);
  }

  @Override
  public Object getAllOnce(final Continuation<? super List<PdfTextEntity>> $completion) {
    // Rows come back in ascending id order, whatever book or file they belong to.
    final String _sql = "SELECT * FROM pdf_texts ORDER BY id ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once per query, so the column order of SELECT *
        // doesn't matter. A missing column throws here, before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "x");
        final int _columnIndexOfY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "y");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfOpacity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "opacity");
        final int _columnIndexOfBoxWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boxWidth");
        // When the table is empty, the loop never runs and the caller gets an empty list, not
        // null.
        final List<PdfTextEntity> _result = new ArrayList<PdfTextEntity>();
        while (_stmt.step()) {
          final PdfTextEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          // bookId is stored as a long but narrowed to int, so only the low 32 bits of a stored
          // value survive.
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
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          final float _tmpSize;
          _tmpSize = (float) (_stmt.getDouble(_columnIndexOfSize));
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          final float _tmpOpacity;
          _tmpOpacity = (float) (_stmt.getDouble(_columnIndexOfOpacity));
          final float _tmpBoxWidth;
          _tmpBoxWidth = (float) (_stmt.getDouble(_columnIndexOfBoxWidth));
          // The constructor arguments follow the entity's field order, which matches the order the
          // insert adapter binds.
          _item = new PdfTextEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpX,_tmpY,_tmpText,_tmpFont,_tmpSize,_tmpColor,_tmpOpacity,_tmpBoxWidth);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The finally block closes the statement even when a column lookup or a read throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<PdfTextEntity>> getTexts(final int bookId, final String fileName) {
    // A null fileName is bound as NULL. In SQL, fileName = NULL is never true, so that call always
    // yields an empty list rather than rows whose fileName is null.
    final String _sql = "SELECT * FROM pdf_texts WHERE bookId = ? AND fileName = ? ORDER BY id ASC";
    // The false flag means the query runs outside a transaction. The table list makes the Flow
    // requery after any write to pdf_texts, including writes to rows of other books or files.
    return FlowUtil.createFlow(__db, false, new String[] {"pdf_texts"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int bookId is bound as a long, which matches how the column is read back.
        _stmt.bindLong(_argIndex, bookId);
        _argIndex = 2;
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileName);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
        final int _columnIndexOfX = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "x");
        final int _columnIndexOfY = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "y");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfFont = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "font");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfOpacity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "opacity");
        final int _columnIndexOfBoxWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boxWidth");
        final List<PdfTextEntity> _result = new ArrayList<PdfTextEntity>();
        // Each run builds a new list, so a collector never sees an earlier emission change in
        // place.
        while (_stmt.step()) {
          final PdfTextEntity _item;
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
          final String _tmpFont;
          if (_stmt.isNull(_columnIndexOfFont)) {
            _tmpFont = null;
          } else {
            _tmpFont = _stmt.getText(_columnIndexOfFont);
          }
          final float _tmpSize;
          _tmpSize = (float) (_stmt.getDouble(_columnIndexOfSize));
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          final float _tmpOpacity;
          _tmpOpacity = (float) (_stmt.getDouble(_columnIndexOfOpacity));
          final float _tmpBoxWidth;
          _tmpBoxWidth = (float) (_stmt.getDouble(_columnIndexOfBoxWidth));
          _item = new PdfTextEntity(_tmpId,_tmpBookId,_tmpFileName,_tmpPageIndex,_tmpX,_tmpY,_tmpText,_tmpFont,_tmpSize,_tmpColor,_tmpOpacity,_tmpBoxWidth);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteTextById(final long id, final Continuation<? super Unit> $completion) {
    // Deleting an id that doesn't exist changes nothing and doesn't throw.
    final String _sql = "DELETE FROM pdf_texts WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // A single step runs the DELETE. The number of changed rows is not read, so callers can't
        // tell whether a row was removed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateTextContent(final long id, final String text, final float boxWidth,
      final Continuation<? super Unit> $completion) {
    // Only text and boxWidth change. Position, page, font, size, color and opacity keep their
    // stored values.
    final String _sql = "UPDATE pdf_texts SET text = ?, boxWidth = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null text is written as NULL, which clears the column rather than leaving the old text
        // in place.
        if (text == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, text);
        }
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, boxWidth);
        _argIndex = 3;
        // The id is bound last because its placeholder comes last in the SQL, after the SET
        // values.
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateTextPosition(final long id, final float x, final float y,
      final Continuation<? super Unit> $completion) {
    // Only the coordinates change. An unknown id updates no rows and returns normally.
    final String _sql = "UPDATE pdf_texts SET x = ?, y = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, x);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, y);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        // As with the other updates, the changed-row count is not checked before Unit is returned.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a primitive or a String, so no
  // type converter classes are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
