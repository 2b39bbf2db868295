/*
 * Implements the reading-schedule data access interface on a Room database, turning each call into
 * SQL over six tables: schedules, completions, day logs, day slices, total cursors and routine
 * days. Writes go through insert adapters built once in the constructor, plus one UPDATE adapter
 * for schedules; each adapter pairs its statement with a bind routine that copies entity getters
 * into numbered parameters. One-shot reads and writes are suspending calls that run a lambda
 * through DBUtil.performSuspending and hand the result to the coroutine continuation. Observing
 * methods return Flows that rerun their query whenever Room reports a change to the named table.
 * Every reader finds column indexes by name and copies each column into an entity, turning SQL
 * NULL into Java null for text and any nonzero integer into true for flags.
 */
package com.prinetro.fununialibrary.data;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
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
 * Final, and every field is final and assigned once in the constructor, so an instance carries no
 * per-call state; everything a call needs is either captured in its lambda or created and closed
 * inside it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadingScheduleDao_Impl implements ReadingScheduleDao {
  // Database handle passed to every DBUtil and FlowUtil call; those helpers obtain and release the
  // connections, so the methods here only prepare, step and close their own statements on the
  // connection they are lent.
  private final RoomDatabase __db;

  // Used only by insert, which needs the stored row id back; updates of the same entity go through
  // the separate update adapter, whose statement keys on id instead of replacing a conflicting
  // row.
  private final EntityInsertAdapter<ReadingScheduleEntity> __insertAdapterOfReadingScheduleEntity;

  // Adapter for completion rows; its statement uses the same id-zero rule as the schedule insert,
  // so a completion built with id 0 is stored under a key the table chooses rather than under 0.
  private final EntityInsertAdapter<ReadingCompletionEntity> __insertAdapterOfReadingCompletionEntity;

  // Adapter for per-book, per-day duration rows; its statement has no id column at all, so whether
  // a second write for the same book and day replaces the first depends on the table's own unique
  // constraints.
  private final EntityInsertAdapter<ReadingDayLogEntity> __insertAdapterOfReadingDayLogEntity;

  // Adapter for timestamped slices of reading time; insertDaySlice is its only caller and returns
  // the new row id from it.
  private final EntityInsertAdapter<ReadingDaySliceEntity> __insertAdapterOfReadingDaySliceEntity;

  // Adapter for one running total per book; like the day-log adapter it writes no id, so
  // replacement on conflict depends on the table's unique constraints.
  private final EntityInsertAdapter<ReadingTotalCursorEntity> __insertAdapterOfReadingTotalCursorEntity;

  // Adapter for routine-day rows; it is always driven with a whole list by upsertRoutineDays,
  // never with a single entity.
  private final EntityInsertAdapter<ReadingRoutineDayEntity> __insertAdapterOfReadingRoutineDayEntity;

  // Update adapter for schedules; unlike the insert adapter it never turns id 0 into NULL, so it
  // can only change a row whose id already equals the entity's id.
  private final EntityDeleteOrUpdateAdapter<ReadingScheduleEntity> __updateAdapterOfReadingScheduleEntity;

  // Creates each adapter with its SQL text and bind routine; no statement is prepared here,
  // because the adapters prepare, bind and run their SQL only when a method hands them a
  // connection inside performSuspending.
  public ReadingScheduleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfReadingScheduleEntity = new EntityInsertAdapter<ReadingScheduleEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a new entity with the default id 0 is not
        // stored under key 0, and with a rowid-style key SQLite assigns a fresh one; a nonzero id
        // is kept, and OR REPLACE then deletes any existing row that conflicts on a unique
        // constraint before inserting. Example: id 0 becomes a new row, id 7 replaces row 7
        // wholesale.
        return "INSERT OR REPLACE INTO `reading_schedules` (`id`,`bookId`,`bookTitle`,`bookWriter`,`hour`,`minute`,`repeatMode`,`weekDays`,`durationMinutes`,`note`,`enabled`,`onceDateMillis`,`createdAt`,`readMethod`,`setterRole`,`guardianPassword`,`guardianEmail`,`guardianToken`,`serverId`,`creatorEmail`,`clientKey`,`permissionStatus`,`assignReadMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter numbers follow the column list in the statement above one for one, from 1 for id
      // to 23 for assignReadMs; reordering a column there without renumbering here would silently
      // write values into the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingScheduleEntity entity) {
        // The raw id goes in as parameter 1 and the statement itself applies the zero-to-NULL
        // rule, so callers never need to special-case new entities.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        // bindText is only called with non-null text, so each nullable string is checked first and
        // stored as SQL NULL; the readers later test isNull and restore null, so a null title
        // round-trips as null rather than as an empty string.
        if (entity.getBookTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getBookTitle());
        }
        if (entity.getBookWriter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBookWriter());
        }
        // Hour and minute are bound as plain integers with no range check; whatever the entity
        // holds is stored and later drives the sort order in observeAll.
        statement.bindLong(5, entity.getHour());
        statement.bindLong(6, entity.getMinute());
        if (entity.getRepeatMode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getRepeatMode());
        }
        if (entity.getWeekDays() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getWeekDays());
        }
        statement.bindLong(9, entity.getDurationMinutes());
        if (entity.getNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getNote());
        }
        // SQLite has no boolean type, so enabled is stored as 1 or 0; this is the value getEnabled
        // filters on with enabled = 1.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp);
        // Both timestamps are bound as raw longs with no unit conversion; the readers return them
        // unchanged, so their meaning is entirely whatever the entity holds.
        statement.bindLong(12, entity.getOnceDateMillis());
        statement.bindLong(13, entity.getCreatedAt());
        if (entity.getReadMethod() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getReadMethod());
        }
        if (entity.getSetterRole() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getSetterRole());
        }
        // The guardian fields are bound as text like every other nullable string, each
        // independently NULL when its getter returns null.
        if (entity.getGuardianPassword() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getGuardianPassword());
        }
        if (entity.getGuardianEmail() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getGuardianEmail());
        }
        if (entity.getGuardianToken() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getGuardianToken());
        }
        // serverId is a non-null long, so it is always bound as a number;
        // updatePermissionForCreator later selects only rows where it is greater than 0.
        statement.bindLong(19, entity.getServerId());
        if (entity.getCreatorEmail() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getCreatorEmail());
        }
        if (entity.getClientKey() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getClientKey());
        }
        // permissionStatus is written here in full on insert, and can later be rewritten in bulk
        // by updatePermissionForCreator without touching the other columns.
        if (entity.getPermissionStatus() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getPermissionStatus());
        }
        // assignReadMs fills the last placeholder, 23, matching the final column in the
        // statement's list.
        statement.bindLong(23, entity.getAssignReadMs());
      }
    };
    this.__insertAdapterOfReadingCompletionEntity = new EntityInsertAdapter<ReadingCompletionEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // Same id-zero convention as schedules: a completion with id 0 gets a table-chosen key,
        // while a nonzero id replaces the row holding that key.
        return "INSERT OR REPLACE INTO `reading_completions` (`id`,`scheduleId`,`bookId`,`dayKey`,`completedAt`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingCompletionEntity entity) {
        // Parameters 1 to 5 follow the column order id, scheduleId, bookId, dayKey, completedAt.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getScheduleId());
        statement.bindLong(3, entity.getBookId());
        // A null dayKey is stored as NULL, which later matches no lookup, because SQL comparisons
        // with NULL are never true.
        if (entity.getDayKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDayKey());
        }
        statement.bindLong(5, entity.getCompletedAt());
      }
    };
    this.__insertAdapterOfReadingDayLogEntity = new EntityInsertAdapter<ReadingDayLogEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // No nullif here because this table's statement has no id column; OR REPLACE deletes any
        // row that conflicts on a unique constraint and inserts the new one, which is what makes
        // upsertDayLog an upsert when such a constraint covers the book and day.
        return "INSERT OR REPLACE INTO `reading_day_logs` (`bookId`,`dayKey`,`durationMs`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingDayLogEntity entity) {
        statement.bindLong(1, entity.getBookId());
        if (entity.getDayKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getDayKey());
        }
        // The duration is written as given, not added to what is stored: when an existing row for
        // the same key is replaced and held 3000, writing 5000 leaves 5000, not 8000, so callers
        // must pass the new total.
        statement.bindLong(3, entity.getDurationMs());
      }
    };
    this.__insertAdapterOfReadingDaySliceEntity = new EntityInsertAdapter<ReadingDaySliceEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // Slices keep their own generated id, so many slices may share the same book and day; only
        // an explicit nonzero id can replace an existing slice.
        return "INSERT OR REPLACE INTO `reading_day_slices` (`id`,`bookId`,`dayKey`,`atMs`,`deltaMs`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingDaySliceEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        if (entity.getDayKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDayKey());
        }
        // atMs and deltaMs are stored as raw longs; getDaySlices later sorts by atMs, so this
        // value sets a slice's place in that list.
        statement.bindLong(4, entity.getAtMs());
        statement.bindLong(5, entity.getDeltaMs());
      }
    };
    this.__insertAdapterOfReadingTotalCursorEntity = new EntityInsertAdapter<ReadingTotalCursorEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // One row per book is the evident intent of the single bookId key in lookups; as with day
        // logs, the total is overwritten rather than accumulated whenever a conflicting row is
        // replaced.
        return "INSERT OR REPLACE INTO `reading_total_cursors` (`bookId`,`totalMs`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingTotalCursorEntity entity) {
        statement.bindLong(1, entity.getBookId());
        statement.bindLong(2, entity.getTotalMs());
      }
    };
    this.__insertAdapterOfReadingRoutineDayEntity = new EntityInsertAdapter<ReadingRoutineDayEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // Nine placeholders in the column order id, scheduleId, bookId, bookTitle, dayKey,
        // targetMinutes, readMethod, completed, readMinutes, with id 0 again turned into NULL.
        return "INSERT OR REPLACE INTO `reading_routine_days` (`id`,`scheduleId`,`bookId`,`bookTitle`,`dayKey`,`targetMinutes`,`readMethod`,`completed`,`readMinutes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingRoutineDayEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getScheduleId());
        statement.bindLong(3, entity.getBookId());
        if (entity.getBookTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBookTitle());
        }
        if (entity.getDayKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDayKey());
        }
        statement.bindLong(6, entity.getTargetMinutes());
        if (entity.getReadMethod() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getReadMethod());
        }
        // The completed flag is stored as 1 or 0; readers turn any nonzero stored value back into
        // true.
        final int _tmp = entity.getCompleted() ? 1 : 0;
        statement.bindLong(8, _tmp);
        // readMinutes is bound as a plain integer next to targetMinutes; nothing here compares
        // them or derives completed from them.
        statement.bindLong(9, entity.getReadMinutes());
      }
    };
    this.__updateAdapterOfReadingScheduleEntity = new EntityDeleteOrUpdateAdapter<ReadingScheduleEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // UPDATE OR ABORT stops the statement and undoes its changes if a constraint fails, and
        // raises an error to the caller. The WHERE clause matches only the entity's current id, so
        // an entity with no stored row updates nothing and raises no error.
        return "UPDATE OR ABORT `reading_schedules` SET `id` = ?,`bookId` = ?,`bookTitle` = ?,`bookWriter` = ?,`hour` = ?,`minute` = ?,`repeatMode` = ?,`weekDays` = ?,`durationMinutes` = ?,`note` = ?,`enabled` = ?,`onceDateMillis` = ?,`createdAt` = ?,`readMethod` = ?,`setterRole` = ?,`guardianPassword` = ?,`guardianEmail` = ?,`guardianToken` = ?,`serverId` = ?,`creatorEmail` = ?,`clientKey` = ?,`permissionStatus` = ?,`assignReadMs` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReadingScheduleEntity entity) {
        // Parameter 1 sets id to the same value the WHERE clause uses, so the key is left
        // unchanged; the following parameters repeat the insert binding column for column.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        if (entity.getBookTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getBookTitle());
        }
        if (entity.getBookWriter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBookWriter());
        }
        statement.bindLong(5, entity.getHour());
        statement.bindLong(6, entity.getMinute());
        if (entity.getRepeatMode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getRepeatMode());
        }
        if (entity.getWeekDays() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getWeekDays());
        }
        statement.bindLong(9, entity.getDurationMinutes());
        if (entity.getNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getNote());
        }
        // Same 1-or-0 encoding as the insert, so a schedule toggled off here drops out of
        // getEnabled on its next call.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp);
        statement.bindLong(12, entity.getOnceDateMillis());
        statement.bindLong(13, entity.getCreatedAt());
        if (entity.getReadMethod() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getReadMethod());
        }
        if (entity.getSetterRole() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getSetterRole());
        }
        if (entity.getGuardianPassword() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getGuardianPassword());
        }
        if (entity.getGuardianEmail() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getGuardianEmail());
        }
        if (entity.getGuardianToken() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getGuardianToken());
        }
        statement.bindLong(19, entity.getServerId());
        if (entity.getCreatorEmail() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getCreatorEmail());
        }
        if (entity.getClientKey() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getClientKey());
        }
        if (entity.getPermissionStatus() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getPermissionStatus());
        }
        // Parameter 23 is the last SET value; the extra parameter after it exists only for the
        // WHERE clause.
        statement.bindLong(23, entity.getAssignReadMs());
        // Parameter 24 binds the id again for WHERE id = ?, which is why this statement has one
        // placeholder more than the insert.
        statement.bindLong(24, entity.getId());
      }
    };
  }

  // Suspending insert of a schedule that resumes with the row id chosen by SQLite, which is the
  // value to keep when the entity was passed with id 0 and a new key was assigned.
  @Override
  public Object insert(final ReadingScheduleEntity item, final Continuation<? super Long> $completion) {
    // The null check throws in the caller's frame before any database work is scheduled, so a null
    // entity never reaches a connection or opens a transaction.
    if (item == null) throw new NullPointerException();
    // The arguments false and true mean a writable connection inside a transaction; Room then
    // reports the change so Flows on reading_schedules, such as observeAll, run their query again.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfReadingScheduleEntity.insertAndReturnId(_connection, item);
    }, $completion);
  }

  // Inserts or replaces one completion and resumes with Unit; the new row id is not returned, so a
  // caller that needs it must read the row back.
  @Override
  public Object insertCompletion(final ReadingCompletionEntity item,
      final Continuation<? super Unit> $completion) {
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insert runs the adapter's statement once with this entity bound; the surrounding
      // transaction means it either commits whole or not at all.
      __insertAdapterOfReadingCompletionEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Writes one day-log row through INSERT OR REPLACE; the upsert behaviour comes from the replace
  // clause, not from a read-then-write sequence, so no separate getDayLog call is needed first.
  @Override
  public Object upsertDayLog(final ReadingDayLogEntity item,
      final Continuation<? super Unit> $completion) {
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // A successful write invalidates reading_day_logs, which makes every collected
      // observeDayLogs Flow re-query, whatever dayKey it was built with.
      __insertAdapterOfReadingDayLogEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Inserts one slice and resumes with its row id; with id 0 on the entity the id comes from the
  // table.
  @Override
  public Object insertDaySlice(final ReadingDaySliceEntity item,
      final Continuation<? super Long> $completion) {
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfReadingDaySliceEntity.insertAndReturnId(_connection, item);
    }, $completion);
  }

  // Stores the running total for a book and resumes with Unit; getCursor reads it back, returning
  // null until the first call for that book.
  @Override
  public Object upsertCursor(final ReadingTotalCursorEntity item,
      final Continuation<? super Unit> $completion) {
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfReadingTotalCursorEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Writes a whole list of routine days in one transaction: every item is bound and run in turn,
  // an empty list writes nothing, and a failure on any item rolls back the items already written
  // in this call.
  @Override
  public Object upsertRoutineDays(final List<ReadingRoutineDayEntity> items,
      final Continuation<? super Unit> $completion) {
    // Only the list itself is checked for null before the work is scheduled.
    if (items == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfReadingRoutineDayEntity.insert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Rewrites every column of the schedule whose id matches the entity's id; resumes with Unit and
  // does not report how many rows changed, so updating an id that is not stored goes unnoticed.
  @Override
  public Object update(final ReadingScheduleEntity item,
      final Continuation<? super Unit> $completion) {
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle binds the entity into the update statement and runs it once on this connection.
      __updateAdapterOfReadingScheduleEntity.handle(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Flow of all schedules, re-queried from scratch on each change to reading_schedules; the query
  // runs only once the Flow is collected, not when this method returns.
  @Override
  public Flow<List<ReadingScheduleEntity>> observeAll() {
    // Sorted by hour, then minute, then id to break ties. Example: rows (7:30, id 5), (7:05, id
    // 9), (7:30, id 2) come out as 7:05 id 9, 7:30 id 2, 7:30 id 5.
    final String _sql = "SELECT * FROM reading_schedules ORDER BY hour ASC, minute ASC, id ASC";
    // The false argument means the query does not run inside a transaction, and the table array
    // lists reading_schedules only, so writes to other tables never cause this Flow to emit.
    return FlowUtil.createFlow(__db, false, new String[] {"reading_schedules"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are resolved by column name once per query, before stepping, so the mapping does
        // not depend on the order SELECT * returns columns; a missing column throws here instead
        // of producing a wrong entity.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfBookWriter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookWriter");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfRepeatMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatMode");
        final int _columnIndexOfWeekDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekDays");
        final int _columnIndexOfDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMinutes");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfOnceDateMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onceDateMillis");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "setterRole");
        final int _columnIndexOfGuardianPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianPassword");
        final int _columnIndexOfGuardianEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianEmail");
        final int _columnIndexOfGuardianToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianToken");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCreatorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorEmail");
        final int _columnIndexOfClientKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientKey");
        final int _columnIndexOfPermissionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissionStatus");
        final int _columnIndexOfAssignReadMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignReadMs");
        final List<ReadingScheduleEntity> _result = new ArrayList<ReadingScheduleEntity>();
        // Each step advances to the next row and returns false after the last one, so an empty
        // table yields an empty list rather than null.
        while (_stmt.step()) {
          final ReadingScheduleEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          // SQLite hands integers back as longs; bookId is narrowed to int to match the entity's
          // field, and the same narrowing is applied to hour, minute and durationMinutes below.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          // isNull is tested before getText so a NULL column becomes a Java null instead of
          // whatever text value the driver would return for NULL.
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpBookWriter;
          if (_stmt.isNull(_columnIndexOfBookWriter)) {
            _tmpBookWriter = null;
          } else {
            _tmpBookWriter = _stmt.getText(_columnIndexOfBookWriter);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final String _tmpRepeatMode;
          if (_stmt.isNull(_columnIndexOfRepeatMode)) {
            _tmpRepeatMode = null;
          } else {
            _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode);
          }
          final String _tmpWeekDays;
          if (_stmt.isNull(_columnIndexOfWeekDays)) {
            _tmpWeekDays = null;
          } else {
            _tmpWeekDays = _stmt.getText(_columnIndexOfWeekDays);
          }
          final int _tmpDurationMinutes;
          _tmpDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDurationMinutes));
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final boolean _tmpEnabled;
          final int _tmp;
          // Any nonzero stored value reads back as enabled; the insert and update binds only ever
          // write 1 or 0.
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final long _tmpOnceDateMillis;
          _tmpOnceDateMillis = _stmt.getLong(_columnIndexOfOnceDateMillis);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final String _tmpSetterRole;
          if (_stmt.isNull(_columnIndexOfSetterRole)) {
            _tmpSetterRole = null;
          } else {
            _tmpSetterRole = _stmt.getText(_columnIndexOfSetterRole);
          }
          final String _tmpGuardianPassword;
          if (_stmt.isNull(_columnIndexOfGuardianPassword)) {
            _tmpGuardianPassword = null;
          } else {
            _tmpGuardianPassword = _stmt.getText(_columnIndexOfGuardianPassword);
          }
          final String _tmpGuardianEmail;
          if (_stmt.isNull(_columnIndexOfGuardianEmail)) {
            _tmpGuardianEmail = null;
          } else {
            _tmpGuardianEmail = _stmt.getText(_columnIndexOfGuardianEmail);
          }
          final String _tmpGuardianToken;
          if (_stmt.isNull(_columnIndexOfGuardianToken)) {
            _tmpGuardianToken = null;
          } else {
            _tmpGuardianToken = _stmt.getText(_columnIndexOfGuardianToken);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final String _tmpCreatorEmail;
          if (_stmt.isNull(_columnIndexOfCreatorEmail)) {
            _tmpCreatorEmail = null;
          } else {
            _tmpCreatorEmail = _stmt.getText(_columnIndexOfCreatorEmail);
          }
          final String _tmpClientKey;
          if (_stmt.isNull(_columnIndexOfClientKey)) {
            _tmpClientKey = null;
          } else {
            _tmpClientKey = _stmt.getText(_columnIndexOfClientKey);
          }
          final String _tmpPermissionStatus;
          if (_stmt.isNull(_columnIndexOfPermissionStatus)) {
            _tmpPermissionStatus = null;
          } else {
            _tmpPermissionStatus = _stmt.getText(_columnIndexOfPermissionStatus);
          }
          final long _tmpAssignReadMs;
          _tmpAssignReadMs = _stmt.getLong(_columnIndexOfAssignReadMs);
          // Arguments are positional and must follow the entity constructor's parameter order
          // exactly; since most neighbours share a type, a swap would still compile but scramble
          // the fields.
          _item = new ReadingScheduleEntity(_tmpId,_tmpBookId,_tmpBookTitle,_tmpBookWriter,_tmpHour,_tmpMinute,_tmpRepeatMode,_tmpWeekDays,_tmpDurationMinutes,_tmpNote,_tmpEnabled,_tmpOnceDateMillis,_tmpCreatedAt,_tmpReadMethod,_tmpSetterRole,_tmpGuardianPassword,_tmpGuardianEmail,_tmpGuardianToken,_tmpServerId,_tmpCreatorEmail,_tmpClientKey,_tmpPermissionStatus,_tmpAssignReadMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a row
        // conversion throws partway through.
        _stmt.close();
      }
    });
  }

  // One-shot read of every schedule whose enabled column equals 1, with no ORDER BY, so row order
  // is whatever SQLite produces and callers must not rely on it.
  @Override
  public Object getEnabled(final Continuation<? super List<ReadingScheduleEntity>> $completion) {
    // The filter matches exactly 1, not any nonzero value; because the binds write only 1 or 0 the
    // two interpretations agree for rows written through this class.
    final String _sql = "SELECT * FROM reading_schedules WHERE enabled = 1";
    // The arguments true and false mean a read-only connection outside a transaction, the pattern
    // every one-shot query in this class uses.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfBookWriter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookWriter");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfRepeatMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatMode");
        final int _columnIndexOfWeekDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekDays");
        final int _columnIndexOfDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMinutes");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfOnceDateMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onceDateMillis");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "setterRole");
        final int _columnIndexOfGuardianPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianPassword");
        final int _columnIndexOfGuardianEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianEmail");
        final int _columnIndexOfGuardianToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianToken");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCreatorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorEmail");
        final int _columnIndexOfClientKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientKey");
        final int _columnIndexOfPermissionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissionStatus");
        final int _columnIndexOfAssignReadMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignReadMs");
        // The list is built fresh per call and returned as is, empty when no schedule is enabled.
        final List<ReadingScheduleEntity> _result = new ArrayList<ReadingScheduleEntity>();
        while (_stmt.step()) {
          final ReadingScheduleEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpBookWriter;
          if (_stmt.isNull(_columnIndexOfBookWriter)) {
            _tmpBookWriter = null;
          } else {
            _tmpBookWriter = _stmt.getText(_columnIndexOfBookWriter);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final String _tmpRepeatMode;
          if (_stmt.isNull(_columnIndexOfRepeatMode)) {
            _tmpRepeatMode = null;
          } else {
            _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode);
          }
          final String _tmpWeekDays;
          if (_stmt.isNull(_columnIndexOfWeekDays)) {
            _tmpWeekDays = null;
          } else {
            _tmpWeekDays = _stmt.getText(_columnIndexOfWeekDays);
          }
          final int _tmpDurationMinutes;
          _tmpDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDurationMinutes));
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final boolean _tmpEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final long _tmpOnceDateMillis;
          _tmpOnceDateMillis = _stmt.getLong(_columnIndexOfOnceDateMillis);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final String _tmpSetterRole;
          if (_stmt.isNull(_columnIndexOfSetterRole)) {
            _tmpSetterRole = null;
          } else {
            _tmpSetterRole = _stmt.getText(_columnIndexOfSetterRole);
          }
          final String _tmpGuardianPassword;
          if (_stmt.isNull(_columnIndexOfGuardianPassword)) {
            _tmpGuardianPassword = null;
          } else {
            _tmpGuardianPassword = _stmt.getText(_columnIndexOfGuardianPassword);
          }
          final String _tmpGuardianEmail;
          if (_stmt.isNull(_columnIndexOfGuardianEmail)) {
            _tmpGuardianEmail = null;
          } else {
            _tmpGuardianEmail = _stmt.getText(_columnIndexOfGuardianEmail);
          }
          final String _tmpGuardianToken;
          if (_stmt.isNull(_columnIndexOfGuardianToken)) {
            _tmpGuardianToken = null;
          } else {
            _tmpGuardianToken = _stmt.getText(_columnIndexOfGuardianToken);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final String _tmpCreatorEmail;
          if (_stmt.isNull(_columnIndexOfCreatorEmail)) {
            _tmpCreatorEmail = null;
          } else {
            _tmpCreatorEmail = _stmt.getText(_columnIndexOfCreatorEmail);
          }
          final String _tmpClientKey;
          if (_stmt.isNull(_columnIndexOfClientKey)) {
            _tmpClientKey = null;
          } else {
            _tmpClientKey = _stmt.getText(_columnIndexOfClientKey);
          }
          final String _tmpPermissionStatus;
          if (_stmt.isNull(_columnIndexOfPermissionStatus)) {
            _tmpPermissionStatus = null;
          } else {
            _tmpPermissionStatus = _stmt.getText(_columnIndexOfPermissionStatus);
          }
          final long _tmpAssignReadMs;
          _tmpAssignReadMs = _stmt.getLong(_columnIndexOfAssignReadMs);
          _item = new ReadingScheduleEntity(_tmpId,_tmpBookId,_tmpBookTitle,_tmpBookWriter,_tmpHour,_tmpMinute,_tmpRepeatMode,_tmpWeekDays,_tmpDurationMinutes,_tmpNote,_tmpEnabled,_tmpOnceDateMillis,_tmpCreatedAt,_tmpReadMethod,_tmpSetterRole,_tmpGuardianPassword,_tmpGuardianEmail,_tmpGuardianToken,_tmpServerId,_tmpCreatorEmail,_tmpClientKey,_tmpPermissionStatus,_tmpAssignReadMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Looks up one schedule by its id and resumes with null when no row matches.
  @Override
  public Object getById(final long id, final Continuation<? super ReadingScheduleEntity> $completion) {
    // LIMIT 1 stops after the first match, so at most one entity is ever built.
    final String _sql = "SELECT * FROM reading_schedules WHERE id = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // The id is bound before the column lookups; both must happen before the first step, which
        // is what runs the query.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfBookWriter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookWriter");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfRepeatMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatMode");
        final int _columnIndexOfWeekDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekDays");
        final int _columnIndexOfDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMinutes");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfOnceDateMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onceDateMillis");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "setterRole");
        final int _columnIndexOfGuardianPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianPassword");
        final int _columnIndexOfGuardianEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianEmail");
        final int _columnIndexOfGuardianToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianToken");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCreatorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorEmail");
        final int _columnIndexOfClientKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientKey");
        final int _columnIndexOfPermissionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissionStatus");
        final int _columnIndexOfAssignReadMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignReadMs");
        final ReadingScheduleEntity _result;
        // A single step instead of a loop: true means a row exists and is mapped, false leaves the
        // result null.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpBookWriter;
          if (_stmt.isNull(_columnIndexOfBookWriter)) {
            _tmpBookWriter = null;
          } else {
            _tmpBookWriter = _stmt.getText(_columnIndexOfBookWriter);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final String _tmpRepeatMode;
          if (_stmt.isNull(_columnIndexOfRepeatMode)) {
            _tmpRepeatMode = null;
          } else {
            _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode);
          }
          final String _tmpWeekDays;
          if (_stmt.isNull(_columnIndexOfWeekDays)) {
            _tmpWeekDays = null;
          } else {
            _tmpWeekDays = _stmt.getText(_columnIndexOfWeekDays);
          }
          final int _tmpDurationMinutes;
          _tmpDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDurationMinutes));
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final boolean _tmpEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final long _tmpOnceDateMillis;
          _tmpOnceDateMillis = _stmt.getLong(_columnIndexOfOnceDateMillis);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final String _tmpSetterRole;
          if (_stmt.isNull(_columnIndexOfSetterRole)) {
            _tmpSetterRole = null;
          } else {
            _tmpSetterRole = _stmt.getText(_columnIndexOfSetterRole);
          }
          final String _tmpGuardianPassword;
          if (_stmt.isNull(_columnIndexOfGuardianPassword)) {
            _tmpGuardianPassword = null;
          } else {
            _tmpGuardianPassword = _stmt.getText(_columnIndexOfGuardianPassword);
          }
          final String _tmpGuardianEmail;
          if (_stmt.isNull(_columnIndexOfGuardianEmail)) {
            _tmpGuardianEmail = null;
          } else {
            _tmpGuardianEmail = _stmt.getText(_columnIndexOfGuardianEmail);
          }
          final String _tmpGuardianToken;
          if (_stmt.isNull(_columnIndexOfGuardianToken)) {
            _tmpGuardianToken = null;
          } else {
            _tmpGuardianToken = _stmt.getText(_columnIndexOfGuardianToken);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final String _tmpCreatorEmail;
          if (_stmt.isNull(_columnIndexOfCreatorEmail)) {
            _tmpCreatorEmail = null;
          } else {
            _tmpCreatorEmail = _stmt.getText(_columnIndexOfCreatorEmail);
          }
          final String _tmpClientKey;
          if (_stmt.isNull(_columnIndexOfClientKey)) {
            _tmpClientKey = null;
          } else {
            _tmpClientKey = _stmt.getText(_columnIndexOfClientKey);
          }
          final String _tmpPermissionStatus;
          if (_stmt.isNull(_columnIndexOfPermissionStatus)) {
            _tmpPermissionStatus = null;
          } else {
            _tmpPermissionStatus = _stmt.getText(_columnIndexOfPermissionStatus);
          }
          final long _tmpAssignReadMs;
          _tmpAssignReadMs = _stmt.getLong(_columnIndexOfAssignReadMs);
          _result = new ReadingScheduleEntity(_tmpId,_tmpBookId,_tmpBookTitle,_tmpBookWriter,_tmpHour,_tmpMinute,_tmpRepeatMode,_tmpWeekDays,_tmpDurationMinutes,_tmpNote,_tmpEnabled,_tmpOnceDateMillis,_tmpCreatedAt,_tmpReadMethod,_tmpSetterRole,_tmpGuardianPassword,_tmpGuardianEmail,_tmpGuardianToken,_tmpServerId,_tmpCreatorEmail,_tmpClientKey,_tmpPermissionStatus,_tmpAssignReadMs);
        } else {
          // No match is reported as null, never as an exception, so callers must null-check the
          // result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Finds a schedule by its serverId; when several rows share that value, LIMIT 1 keeps only the
  // first one SQLite returns, and without ORDER BY which one is not defined.
  @Override
  public Object getByServerId(final long serverId,
      final Continuation<? super ReadingScheduleEntity> $completion) {
    final String _sql = "SELECT * FROM reading_schedules WHERE serverId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // serverId is a Java long, so it is always bound as a number and can never be NULL here,
        // unlike the text keys in other lookups.
        _stmt.bindLong(_argIndex, serverId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfBookWriter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookWriter");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfRepeatMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatMode");
        final int _columnIndexOfWeekDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekDays");
        final int _columnIndexOfDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMinutes");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfOnceDateMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onceDateMillis");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "setterRole");
        final int _columnIndexOfGuardianPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianPassword");
        final int _columnIndexOfGuardianEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianEmail");
        final int _columnIndexOfGuardianToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianToken");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCreatorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorEmail");
        final int _columnIndexOfClientKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientKey");
        final int _columnIndexOfPermissionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissionStatus");
        final int _columnIndexOfAssignReadMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignReadMs");
        final ReadingScheduleEntity _result;
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpBookWriter;
          if (_stmt.isNull(_columnIndexOfBookWriter)) {
            _tmpBookWriter = null;
          } else {
            _tmpBookWriter = _stmt.getText(_columnIndexOfBookWriter);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final String _tmpRepeatMode;
          if (_stmt.isNull(_columnIndexOfRepeatMode)) {
            _tmpRepeatMode = null;
          } else {
            _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode);
          }
          final String _tmpWeekDays;
          if (_stmt.isNull(_columnIndexOfWeekDays)) {
            _tmpWeekDays = null;
          } else {
            _tmpWeekDays = _stmt.getText(_columnIndexOfWeekDays);
          }
          final int _tmpDurationMinutes;
          _tmpDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDurationMinutes));
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final boolean _tmpEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final long _tmpOnceDateMillis;
          _tmpOnceDateMillis = _stmt.getLong(_columnIndexOfOnceDateMillis);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final String _tmpSetterRole;
          if (_stmt.isNull(_columnIndexOfSetterRole)) {
            _tmpSetterRole = null;
          } else {
            _tmpSetterRole = _stmt.getText(_columnIndexOfSetterRole);
          }
          final String _tmpGuardianPassword;
          if (_stmt.isNull(_columnIndexOfGuardianPassword)) {
            _tmpGuardianPassword = null;
          } else {
            _tmpGuardianPassword = _stmt.getText(_columnIndexOfGuardianPassword);
          }
          final String _tmpGuardianEmail;
          if (_stmt.isNull(_columnIndexOfGuardianEmail)) {
            _tmpGuardianEmail = null;
          } else {
            _tmpGuardianEmail = _stmt.getText(_columnIndexOfGuardianEmail);
          }
          final String _tmpGuardianToken;
          if (_stmt.isNull(_columnIndexOfGuardianToken)) {
            _tmpGuardianToken = null;
          } else {
            _tmpGuardianToken = _stmt.getText(_columnIndexOfGuardianToken);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final String _tmpCreatorEmail;
          if (_stmt.isNull(_columnIndexOfCreatorEmail)) {
            _tmpCreatorEmail = null;
          } else {
            _tmpCreatorEmail = _stmt.getText(_columnIndexOfCreatorEmail);
          }
          final String _tmpClientKey;
          if (_stmt.isNull(_columnIndexOfClientKey)) {
            _tmpClientKey = null;
          } else {
            _tmpClientKey = _stmt.getText(_columnIndexOfClientKey);
          }
          final String _tmpPermissionStatus;
          if (_stmt.isNull(_columnIndexOfPermissionStatus)) {
            _tmpPermissionStatus = null;
          } else {
            _tmpPermissionStatus = _stmt.getText(_columnIndexOfPermissionStatus);
          }
          final long _tmpAssignReadMs;
          _tmpAssignReadMs = _stmt.getLong(_columnIndexOfAssignReadMs);
          _result = new ReadingScheduleEntity(_tmpId,_tmpBookId,_tmpBookTitle,_tmpBookWriter,_tmpHour,_tmpMinute,_tmpRepeatMode,_tmpWeekDays,_tmpDurationMinutes,_tmpNote,_tmpEnabled,_tmpOnceDateMillis,_tmpCreatedAt,_tmpReadMethod,_tmpSetterRole,_tmpGuardianPassword,_tmpGuardianEmail,_tmpGuardianToken,_tmpServerId,_tmpCreatorEmail,_tmpClientKey,_tmpPermissionStatus,_tmpAssignReadMs);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Finds a schedule by its clientKey text and resumes with null when none matches.
  @Override
  public Object getByClientKey(final String clientKey,
      final Continuation<? super ReadingScheduleEntity> $completion) {
    final String _sql = "SELECT * FROM reading_schedules WHERE clientKey = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null key is bound as NULL, and clientKey = NULL is never true in SQL, so passing null
        // always yields null even when rows with a NULL clientKey exist.
        if (clientKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, clientKey);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfBookWriter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookWriter");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfRepeatMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatMode");
        final int _columnIndexOfWeekDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekDays");
        final int _columnIndexOfDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMinutes");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfOnceDateMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onceDateMillis");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "setterRole");
        final int _columnIndexOfGuardianPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianPassword");
        final int _columnIndexOfGuardianEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianEmail");
        final int _columnIndexOfGuardianToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianToken");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCreatorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorEmail");
        final int _columnIndexOfClientKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientKey");
        final int _columnIndexOfPermissionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissionStatus");
        final int _columnIndexOfAssignReadMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignReadMs");
        final ReadingScheduleEntity _result;
        // The row is mapped field by field exactly as in getById; only the WHERE clause differs.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpBookWriter;
          if (_stmt.isNull(_columnIndexOfBookWriter)) {
            _tmpBookWriter = null;
          } else {
            _tmpBookWriter = _stmt.getText(_columnIndexOfBookWriter);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final String _tmpRepeatMode;
          if (_stmt.isNull(_columnIndexOfRepeatMode)) {
            _tmpRepeatMode = null;
          } else {
            _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode);
          }
          final String _tmpWeekDays;
          if (_stmt.isNull(_columnIndexOfWeekDays)) {
            _tmpWeekDays = null;
          } else {
            _tmpWeekDays = _stmt.getText(_columnIndexOfWeekDays);
          }
          final int _tmpDurationMinutes;
          _tmpDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDurationMinutes));
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final boolean _tmpEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final long _tmpOnceDateMillis;
          _tmpOnceDateMillis = _stmt.getLong(_columnIndexOfOnceDateMillis);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final String _tmpSetterRole;
          if (_stmt.isNull(_columnIndexOfSetterRole)) {
            _tmpSetterRole = null;
          } else {
            _tmpSetterRole = _stmt.getText(_columnIndexOfSetterRole);
          }
          final String _tmpGuardianPassword;
          if (_stmt.isNull(_columnIndexOfGuardianPassword)) {
            _tmpGuardianPassword = null;
          } else {
            _tmpGuardianPassword = _stmt.getText(_columnIndexOfGuardianPassword);
          }
          final String _tmpGuardianEmail;
          if (_stmt.isNull(_columnIndexOfGuardianEmail)) {
            _tmpGuardianEmail = null;
          } else {
            _tmpGuardianEmail = _stmt.getText(_columnIndexOfGuardianEmail);
          }
          final String _tmpGuardianToken;
          if (_stmt.isNull(_columnIndexOfGuardianToken)) {
            _tmpGuardianToken = null;
          } else {
            _tmpGuardianToken = _stmt.getText(_columnIndexOfGuardianToken);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final String _tmpCreatorEmail;
          if (_stmt.isNull(_columnIndexOfCreatorEmail)) {
            _tmpCreatorEmail = null;
          } else {
            _tmpCreatorEmail = _stmt.getText(_columnIndexOfCreatorEmail);
          }
          final String _tmpClientKey;
          if (_stmt.isNull(_columnIndexOfClientKey)) {
            _tmpClientKey = null;
          } else {
            _tmpClientKey = _stmt.getText(_columnIndexOfClientKey);
          }
          final String _tmpPermissionStatus;
          if (_stmt.isNull(_columnIndexOfPermissionStatus)) {
            _tmpPermissionStatus = null;
          } else {
            _tmpPermissionStatus = _stmt.getText(_columnIndexOfPermissionStatus);
          }
          final long _tmpAssignReadMs;
          _tmpAssignReadMs = _stmt.getLong(_columnIndexOfAssignReadMs);
          _result = new ReadingScheduleEntity(_tmpId,_tmpBookId,_tmpBookTitle,_tmpBookWriter,_tmpHour,_tmpMinute,_tmpRepeatMode,_tmpWeekDays,_tmpDurationMinutes,_tmpNote,_tmpEnabled,_tmpOnceDateMillis,_tmpCreatedAt,_tmpReadMethod,_tmpSetterRole,_tmpGuardianPassword,_tmpGuardianEmail,_tmpGuardianToken,_tmpServerId,_tmpCreatorEmail,_tmpClientKey,_tmpPermissionStatus,_tmpAssignReadMs);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Flow of the completions for one day, re-queried on every write to reading_completions; the day
  // key is captured when this method is called and cannot change for the life of the Flow.
  @Override
  public Flow<List<ReadingCompletionEntity>> observeCompletions(final String dayKey) {
    final String _sql = "SELECT * FROM reading_completions WHERE dayKey = ?";
    // Only reading_completions is watched, so deleting a schedule does not by itself re-emit here
    // unless that also changes the completions table.
    return FlowUtil.createFlow(__db, false, new String[] {"reading_completions"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // As with clientKey, a null dayKey binds NULL and matches no row, so the Flow then emits
        // empty lists.
        if (dayKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dayKey);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfScheduleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleId");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedAt");
        final List<ReadingCompletionEntity> _result = new ArrayList<ReadingCompletionEntity>();
        while (_stmt.step()) {
          final ReadingCompletionEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpScheduleId;
          _tmpScheduleId = _stmt.getLong(_columnIndexOfScheduleId);
          final int _tmpBookId;
          // bookId is narrowed to int while scheduleId stays a long, mirroring the entity's field
          // types.
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final long _tmpCompletedAt;
          _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt);
          // The five values are passed positionally in the order id, scheduleId, bookId, dayKey,
          // completedAt.
          _item = new ReadingCompletionEntity(_tmpId,_tmpScheduleId,_tmpBookId,_tmpDayKey,_tmpCompletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Every schedule, unfiltered and unsorted; unlike observeAll this reads once and does not track
  // later changes.
  @Override
  public Object getAll(final Continuation<? super List<ReadingScheduleEntity>> $completion) {
    // No ORDER BY, so compared with observeAll the same rows can arrive in a different order.
    final String _sql = "SELECT * FROM reading_schedules";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfBookWriter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookWriter");
        final int _columnIndexOfHour = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hour");
        final int _columnIndexOfMinute = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "minute");
        final int _columnIndexOfRepeatMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeatMode");
        final int _columnIndexOfWeekDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "weekDays");
        final int _columnIndexOfDurationMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMinutes");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfOnceDateMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onceDateMillis");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfSetterRole = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "setterRole");
        final int _columnIndexOfGuardianPassword = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianPassword");
        final int _columnIndexOfGuardianEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianEmail");
        final int _columnIndexOfGuardianToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "guardianToken");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfCreatorEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creatorEmail");
        final int _columnIndexOfClientKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientKey");
        final int _columnIndexOfPermissionStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permissionStatus");
        final int _columnIndexOfAssignReadMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "assignReadMs");
        final List<ReadingScheduleEntity> _result = new ArrayList<ReadingScheduleEntity>();
        while (_stmt.step()) {
          final ReadingScheduleEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpBookWriter;
          if (_stmt.isNull(_columnIndexOfBookWriter)) {
            _tmpBookWriter = null;
          } else {
            _tmpBookWriter = _stmt.getText(_columnIndexOfBookWriter);
          }
          final int _tmpHour;
          _tmpHour = (int) (_stmt.getLong(_columnIndexOfHour));
          final int _tmpMinute;
          _tmpMinute = (int) (_stmt.getLong(_columnIndexOfMinute));
          final String _tmpRepeatMode;
          if (_stmt.isNull(_columnIndexOfRepeatMode)) {
            _tmpRepeatMode = null;
          } else {
            _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode);
          }
          final String _tmpWeekDays;
          if (_stmt.isNull(_columnIndexOfWeekDays)) {
            _tmpWeekDays = null;
          } else {
            _tmpWeekDays = _stmt.getText(_columnIndexOfWeekDays);
          }
          final int _tmpDurationMinutes;
          _tmpDurationMinutes = (int) (_stmt.getLong(_columnIndexOfDurationMinutes));
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final boolean _tmpEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfEnabled));
          _tmpEnabled = _tmp != 0;
          final long _tmpOnceDateMillis;
          _tmpOnceDateMillis = _stmt.getLong(_columnIndexOfOnceDateMillis);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final String _tmpSetterRole;
          if (_stmt.isNull(_columnIndexOfSetterRole)) {
            _tmpSetterRole = null;
          } else {
            _tmpSetterRole = _stmt.getText(_columnIndexOfSetterRole);
          }
          final String _tmpGuardianPassword;
          if (_stmt.isNull(_columnIndexOfGuardianPassword)) {
            _tmpGuardianPassword = null;
          } else {
            _tmpGuardianPassword = _stmt.getText(_columnIndexOfGuardianPassword);
          }
          final String _tmpGuardianEmail;
          if (_stmt.isNull(_columnIndexOfGuardianEmail)) {
            _tmpGuardianEmail = null;
          } else {
            _tmpGuardianEmail = _stmt.getText(_columnIndexOfGuardianEmail);
          }
          final String _tmpGuardianToken;
          if (_stmt.isNull(_columnIndexOfGuardianToken)) {
            _tmpGuardianToken = null;
          } else {
            _tmpGuardianToken = _stmt.getText(_columnIndexOfGuardianToken);
          }
          final long _tmpServerId;
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId);
          final String _tmpCreatorEmail;
          if (_stmt.isNull(_columnIndexOfCreatorEmail)) {
            _tmpCreatorEmail = null;
          } else {
            _tmpCreatorEmail = _stmt.getText(_columnIndexOfCreatorEmail);
          }
          final String _tmpClientKey;
          if (_stmt.isNull(_columnIndexOfClientKey)) {
            _tmpClientKey = null;
          } else {
            _tmpClientKey = _stmt.getText(_columnIndexOfClientKey);
          }
          final String _tmpPermissionStatus;
          if (_stmt.isNull(_columnIndexOfPermissionStatus)) {
            _tmpPermissionStatus = null;
          } else {
            _tmpPermissionStatus = _stmt.getText(_columnIndexOfPermissionStatus);
          }
          final long _tmpAssignReadMs;
          _tmpAssignReadMs = _stmt.getLong(_columnIndexOfAssignReadMs);
          _item = new ReadingScheduleEntity(_tmpId,_tmpBookId,_tmpBookTitle,_tmpBookWriter,_tmpHour,_tmpMinute,_tmpRepeatMode,_tmpWeekDays,_tmpDurationMinutes,_tmpNote,_tmpEnabled,_tmpOnceDateMillis,_tmpCreatedAt,_tmpReadMethod,_tmpSetterRole,_tmpGuardianPassword,_tmpGuardianEmail,_tmpGuardianToken,_tmpServerId,_tmpCreatorEmail,_tmpClientKey,_tmpPermissionStatus,_tmpAssignReadMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads every completion row once, across all days and schedules, in SQLite's own order.
  @Override
  public Object getAllCompletions(final Continuation<? super List<ReadingCompletionEntity>> $completion) {
    final String _sql = "SELECT * FROM reading_completions";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfScheduleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleId");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfCompletedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completedAt");
        final List<ReadingCompletionEntity> _result = new ArrayList<ReadingCompletionEntity>();
        while (_stmt.step()) {
          final ReadingCompletionEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpScheduleId;
          _tmpScheduleId = _stmt.getLong(_columnIndexOfScheduleId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final long _tmpCompletedAt;
          _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt);
          _item = new ReadingCompletionEntity(_tmpId,_tmpScheduleId,_tmpBookId,_tmpDayKey,_tmpCompletedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads the single log row for a book and day, or null when none exists; a null dayKey always
  // gives null because NULL never compares equal.
  @Override
  public Object getDayLog(final int bookId, final String dayKey,
      final Continuation<? super ReadingDayLogEntity> $completion) {
    final String _sql = "SELECT * FROM reading_day_logs WHERE bookId = ? AND dayKey = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, bookId);
        // Placeholders are bound by position: 1 is bookId and 2 is dayKey, matching their order in
        // the WHERE clause.
        _argIndex = 2;
        if (dayKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dayKey);
        }
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMs");
        final ReadingDayLogEntity _result;
        // At most one row is read; when duplicates exist for a book and day, which one comes back
        // is not defined.
        if (_stmt.step()) {
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final long _tmpDurationMs;
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
          _result = new ReadingDayLogEntity(_tmpBookId,_tmpDayKey,_tmpDurationMs);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads every day-log row once across all books and days, with no ordering.
  @Override
  public Object getAllDayLogs(final Continuation<? super List<ReadingDayLogEntity>> $completion) {
    final String _sql = "SELECT * FROM reading_day_logs";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMs");
        final List<ReadingDayLogEntity> _result = new ArrayList<ReadingDayLogEntity>();
        while (_stmt.step()) {
          final ReadingDayLogEntity _item;
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final long _tmpDurationMs;
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
          _item = new ReadingDayLogEntity(_tmpBookId,_tmpDayKey,_tmpDurationMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Flow of all books' logs for one day; any write to reading_day_logs, for any day, makes it
  // query again and emit the list for this day.
  @Override
  public Flow<List<ReadingDayLogEntity>> observeDayLogs(final String dayKey) {
    final String _sql = "SELECT * FROM reading_day_logs WHERE dayKey = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"reading_day_logs"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null dayKey binds NULL, so the Flow keeps emitting empty lists.
        if (dayKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dayKey);
        }
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMs");
        final List<ReadingDayLogEntity> _result = new ArrayList<ReadingDayLogEntity>();
        while (_stmt.step()) {
          final ReadingDayLogEntity _item;
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final long _tmpDurationMs;
          // durationMs is returned as stored, which is the last value written for that row, not a
          // sum of writes.
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs);
          _item = new ReadingDayLogEntity(_tmpBookId,_tmpDayKey,_tmpDurationMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Lists the slices recorded for one book on one day, oldest first by atMs.
  @Override
  public Object getDaySlices(final int bookId, final String dayKey,
      final Continuation<? super List<ReadingDaySliceEntity>> $completion) {
    // Ties on atMs are broken by id. Example: slices (atMs 1000, id 4), (atMs 500, id 7), (atMs
    // 1000, id 2) come back as 500/7, 1000/2, 1000/4.
    final String _sql = "SELECT * FROM reading_day_slices WHERE bookId = ? AND dayKey = ? ORDER BY atMs ASC, id ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, bookId);
        // bookId takes placeholder 1 and dayKey placeholder 2; a null dayKey matches nothing and
        // yields an empty list.
        _argIndex = 2;
        if (dayKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dayKey);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "atMs");
        final int _columnIndexOfDeltaMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deltaMs");
        final List<ReadingDaySliceEntity> _result = new ArrayList<ReadingDaySliceEntity>();
        while (_stmt.step()) {
          final ReadingDaySliceEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final long _tmpAtMs;
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs);
          final long _tmpDeltaMs;
          _tmpDeltaMs = _stmt.getLong(_columnIndexOfDeltaMs);
          // Each slice keeps its own id, so callers can tell apart slices that share a time.
          _item = new ReadingDaySliceEntity(_tmpId,_tmpBookId,_tmpDayKey,_tmpAtMs,_tmpDeltaMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads the stored total for one book, or null when upsertCursor has never written one for it.
  @Override
  public Object getCursor(final int bookId,
      final Continuation<? super ReadingTotalCursorEntity> $completion) {
    final String _sql = "SELECT * FROM reading_total_cursors WHERE bookId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, bookId);
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfTotalMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalMs");
        final ReadingTotalCursorEntity _result;
        if (_stmt.step()) {
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final long _tmpTotalMs;
          _tmpTotalMs = _stmt.getLong(_columnIndexOfTotalMs);
          // totalMs is returned exactly as last written; nothing here adds slices or day logs into
          // it.
          _result = new ReadingTotalCursorEntity(_tmpBookId,_tmpTotalMs);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Flow of every routine-day row, unfiltered and unsorted, re-queried after each write to
  // reading_routine_days, including upsertRoutineDays and deleteRoutineDay.
  @Override
  public Flow<List<ReadingRoutineDayEntity>> observeRoutineDays() {
    final String _sql = "SELECT * FROM reading_routine_days";
    return FlowUtil.createFlow(__db, false, new String[] {"reading_routine_days"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfScheduleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleId");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfTargetMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetMinutes");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfCompleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completed");
        final int _columnIndexOfReadMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMinutes");
        final List<ReadingRoutineDayEntity> _result = new ArrayList<ReadingRoutineDayEntity>();
        while (_stmt.step()) {
          final ReadingRoutineDayEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpScheduleId;
          _tmpScheduleId = _stmt.getLong(_columnIndexOfScheduleId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final int _tmpTargetMinutes;
          _tmpTargetMinutes = (int) (_stmt.getLong(_columnIndexOfTargetMinutes));
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final boolean _tmpCompleted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfCompleted));
          // Same flag rule as for schedules: any nonzero stored value reads back as completed.
          _tmpCompleted = _tmp != 0;
          final int _tmpReadMinutes;
          _tmpReadMinutes = (int) (_stmt.getLong(_columnIndexOfReadMinutes));
          _item = new ReadingRoutineDayEntity(_tmpId,_tmpScheduleId,_tmpBookId,_tmpBookTitle,_tmpDayKey,_tmpTargetMinutes,_tmpReadMethod,_tmpCompleted,_tmpReadMinutes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot read of every routine-day row with the same mapping as observeRoutineDays but without
  // change tracking.
  @Override
  public Object getAllRoutineDays(final Continuation<? super List<ReadingRoutineDayEntity>> $completion) {
    final String _sql = "SELECT * FROM reading_routine_days";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfScheduleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scheduleId");
        final int _columnIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _columnIndexOfBookTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookTitle");
        final int _columnIndexOfDayKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dayKey");
        final int _columnIndexOfTargetMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetMinutes");
        final int _columnIndexOfReadMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMethod");
        final int _columnIndexOfCompleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completed");
        final int _columnIndexOfReadMinutes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "readMinutes");
        final List<ReadingRoutineDayEntity> _result = new ArrayList<ReadingRoutineDayEntity>();
        while (_stmt.step()) {
          final ReadingRoutineDayEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpScheduleId;
          _tmpScheduleId = _stmt.getLong(_columnIndexOfScheduleId);
          final int _tmpBookId;
          _tmpBookId = (int) (_stmt.getLong(_columnIndexOfBookId));
          final String _tmpBookTitle;
          if (_stmt.isNull(_columnIndexOfBookTitle)) {
            _tmpBookTitle = null;
          } else {
            _tmpBookTitle = _stmt.getText(_columnIndexOfBookTitle);
          }
          final String _tmpDayKey;
          if (_stmt.isNull(_columnIndexOfDayKey)) {
            _tmpDayKey = null;
          } else {
            _tmpDayKey = _stmt.getText(_columnIndexOfDayKey);
          }
          final int _tmpTargetMinutes;
          _tmpTargetMinutes = (int) (_stmt.getLong(_columnIndexOfTargetMinutes));
          final String _tmpReadMethod;
          if (_stmt.isNull(_columnIndexOfReadMethod)) {
            _tmpReadMethod = null;
          } else {
            _tmpReadMethod = _stmt.getText(_columnIndexOfReadMethod);
          }
          final boolean _tmpCompleted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfCompleted));
          _tmpCompleted = _tmp != 0;
          final int _tmpReadMinutes;
          _tmpReadMinutes = (int) (_stmt.getLong(_columnIndexOfReadMinutes));
          _item = new ReadingRoutineDayEntity(_tmpId,_tmpScheduleId,_tmpBookId,_tmpBookTitle,_tmpDayKey,_tmpTargetMinutes,_tmpReadMethod,_tmpCompleted,_tmpReadMinutes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the schedule with this id; an id with no row deletes nothing and raises no error. The
  // statement itself names only reading_schedules, so completions and routine days for the
  // schedule are removed by their own calls, deleteCompletions and deleteRoutineDay.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM reading_schedules WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, id);
        // A DELETE returns no rows, so one step runs it to completion and its boolean result is
        // ignored.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets permissionStatus on every schedule that has the given creatorEmail, whose guardianEmail
  // equals the studentEmail argument and whose serverId is positive; other columns are untouched
  // and the number of rows changed is not reported.
  @Override
  public Object updatePermissionForCreator(final String creatorEmail, final String studentEmail,
      final String status, final Continuation<? super Unit> $completion) {
    // serverId > 0 leaves out rows whose serverId is 0 or negative, so only rows carrying a
    // positive server id can have their status changed here.
    final String _sql = "UPDATE reading_schedules SET permissionStatus = ? WHERE creatorEmail = ? AND guardianEmail = ? AND serverId > 0";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // Placeholders follow the SQL, not the parameter list: status is 1, creatorEmail is 2 and
        // studentEmail is 3, even though the method takes creatorEmail first.
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 2;
        if (creatorEmail == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, creatorEmail);
        }
        _argIndex = 3;
        // The studentEmail argument is compared with the guardianEmail column; a null value binds
        // NULL and matches no row, so nothing is updated.
        if (studentEmail == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, studentEmail);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes every completion recorded for a schedule across all days; a scheduleId with no
  // completions deletes nothing.
  @Override
  public Object deleteCompletions(final long scheduleId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM reading_completions WHERE scheduleId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, scheduleId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes only the completions for one schedule on one day; a null dayKey matches no row, so
  // nothing is deleted in that case.
  @Override
  public Object clearCompletion(final long scheduleId, final String dayKey,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM reading_completions WHERE scheduleId = ? AND dayKey = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // scheduleId takes placeholder 1 and dayKey placeholder 2, in the order of the WHERE
        // clause.
        _stmt.bindLong(_argIndex, scheduleId);
        _argIndex = 2;
        if (dayKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dayKey);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the routine-day rows for one schedule on one day; because the statement targets
  // reading_routine_days, observeRoutineDays collectors re-query after it runs.
  @Override
  public Object deleteRoutineDay(final long scheduleId, final String dayKey,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM reading_routine_days WHERE scheduleId = ? AND dayKey = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        _stmt.bindLong(_argIndex, scheduleId);
        _argIndex = 2;
        if (dayKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dayKey);
        }
        // As with the other DML statements, a single step executes the delete and no affected-row
        // count is returned.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column here maps straight to a long, an int, a boolean
  // stored as 1 or 0, or text, so no type converter is needed to read or write them.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
