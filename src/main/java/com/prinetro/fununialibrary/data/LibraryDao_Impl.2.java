package com.prinetro.fununialibrary.data;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Reads library sections and categories, each filtered by a nisab type and emitted as a Flow that
 * re-queries when its table changes.
 */
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  /**
   * Returns sections whose flag for the given nisab type is exactly 'yes'; 'none' returns every
   * section. A null or unrecognised type emits an empty list, because no OR branch can be true.
   */
  @Override
  public Flow<List<Section>> getSectionsByNisab(final String nisabType) {
    // Each '?' is a separate parameter, so the same value is bound four times. Reordering or
    // adding placeholders shifts every bind index below.
    final String _sql = "\n"
            + "        SELECT * FROM sections \n"
            + "        WHERE (? = 'shariah' AND shariahNisab = 'yes')\n"
            + "           OR (? = 'madani' AND madaniNisab = 'yes')\n"
            + "           OR (? = 'darse' AND darseNizami = 'yes')\n"
            + "           OR (? = 'none')\n"
            + "        ORDER BY serialNo ASC\n"
            + "    ";
    // Only writes to "sections" trigger a re-query. False means the read is not wrapped in a
    // transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"sections"}, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL makes every comparison NULL rather than true, so a null nisabType emits an
        // empty list instead of failing.
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 2;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 3;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 4;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        // Throws if the table lacks any of these columns, so a schema rename fails here rather
        // than yielding silent nulls.
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final int _columnIndexOfSectionNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_bn");
        final int _columnIndexOfSectionNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_ar");
        final int _columnIndexOfSectionNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionName_en");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        final List<Section> _result = new ArrayList<Section>();
        // A table with no matching rows leaves the loop at once and emits an empty list, never
        // null.
        while (_stmt.step()) {
          final int _tmpSectionId;
          // sectionId is read as a 64-bit value and narrowed to int, so values outside the int
          // range wrap.
          _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          final String _tmpSectionNameBn;
          if (_stmt.isNull(_columnIndexOfSectionNameBn)) {
            _tmpSectionNameBn = null;
          } else {
            _tmpSectionNameBn = _stmt.getText(_columnIndexOfSectionNameBn);
          }
          final String _tmpSectionNameAr;
          if (_stmt.isNull(_columnIndexOfSectionNameAr)) {
            _tmpSectionNameAr = null;
          } else {
            _tmpSectionNameAr = _stmt.getText(_columnIndexOfSectionNameAr);
          }
          final String _tmpSectionNameEn;
          if (_stmt.isNull(_columnIndexOfSectionNameEn)) {
            _tmpSectionNameEn = null;
          } else {
            _tmpSectionNameEn = _stmt.getText(_columnIndexOfSectionNameEn);
          }
          // serialNo may be NULL and stays null in the Section. SQLite sorts NULLs first under
          // ORDER BY ASC.
          final Integer _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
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
          // Section takes names in Bengali, Arabic, English order, unlike Category.
          final Section _item = new Section(_tmpSectionId,_tmpSectionNameBn,_tmpSectionNameAr,_tmpSectionNameEn,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closes the statement even when binding, a column lookup or a row read throws.
        _stmt.close();
      }
    });
  }

  /**
   * Returns categories of one section whose nisab flag is 'yes', or all of them for 'none'.
   * Results have no ORDER BY, so row order is whatever SQLite returns.
   */
  @Override
  public Flow<List<Category>> getCategories(final int sectionId, final String nisabType) {
    final String _sql = "\n"
            + "        SELECT * FROM categories WHERE sectionId = ?\n"
            + "        AND ((? = 'shariah' AND shariahNisab = 'yes')\n"
            + "           OR (? = 'madani' AND madaniNisab = 'yes')\n"
            + "           OR (? = 'darse' AND darseNizami = 'yes')\n"
            + "           OR (? = 'none'))\n"
            + "    ";
    // Only changes to "categories" re-emit. Edits to the sections table do not refresh this Flow.
    return FlowUtil.createFlow(__db, false, new String[] {"categories"}, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // sectionId occupies slot 1, so the nisab placeholders are 2 to 5 here, not 1 to 4.
        _stmt.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 3;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 4;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        _argIndex = 5;
        if (nisabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, nisabType);
        }
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryId");
        final int _columnIndexOfSectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sectionId");
        final int _columnIndexOfCategoryNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_en");
        final int _columnIndexOfCategoryNameBn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_bn");
        final int _columnIndexOfCategoryNameAr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categoryName_ar");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfShariahNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shariahNisab");
        final int _columnIndexOfMadaniNisab = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "madaniNisab");
        final int _columnIndexOfDarseNizami = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darseNizami");
        final List<Category> _result = new ArrayList<Category>();
        while (_stmt.step()) {
          final int _tmpCategoryId;
          _tmpCategoryId = (int) (_stmt.getLong(_columnIndexOfCategoryId));
          final int _tmpSectionId;
          _tmpSectionId = (int) (_stmt.getLong(_columnIndexOfSectionId));
          final String _tmpCategoryNameEn;
          if (_stmt.isNull(_columnIndexOfCategoryNameEn)) {
            _tmpCategoryNameEn = null;
          } else {
            _tmpCategoryNameEn = _stmt.getText(_columnIndexOfCategoryNameEn);
          }
          final String _tmpCategoryNameBn;
          if (_stmt.isNull(_columnIndexOfCategoryNameBn)) {
            _tmpCategoryNameBn = null;
          } else {
            _tmpCategoryNameBn = _stmt.getText(_columnIndexOfCategoryNameBn);
          }
          final String _tmpCategoryNameAr;
          if (_stmt.isNull(_columnIndexOfCategoryNameAr)) {
            _tmpCategoryNameAr = null;
          } else {
            _tmpCategoryNameAr = _stmt.getText(_columnIndexOfCategoryNameAr);
          }
          final Integer _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = (int) (_stmt.getLong(_columnIndexOfSerialNo));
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
          // Category takes names in English, Bengali, Arabic order. Swapping arguments would
          // compile silently since all three are String.
          final Category _item = new Category(_tmpCategoryId,_tmpSectionId,_tmpCategoryNameEn,_tmpCategoryNameBn,_tmpCategoryNameAr,_tmpSerialNo,_tmpShariahNisab,_tmpMadaniNisab,_tmpDarseNizami);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

}
