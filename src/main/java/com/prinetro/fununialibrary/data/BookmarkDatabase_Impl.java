/*
 * Holds the SQLite schema for eighteen tables: bookmarks, reading history, PDF markup, student
 * folders and documents, reading schedules with their daily logs, and routine people. Room opens
 * the file through the delegate built here. On a new database it calls createAllTables. For a
 * destructive reset it calls dropAllTables. On every open it calls onOpen, and on an existing file
 * it calls onValidateSchema to compare the stored shape with the expected one. The same table
 * names appear in the CREATE and DROP statements, in the validation checks, in the invalidation
 * tracker and in clearAllTables, so a table change must be made in each place. The DAO getters
 * lazily build one implementation each and share this database instance.
 */
package com.prinetro.fununialibrary.data;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of BookmarkDatabase, the reader's and the user's own data, in the same
 * generated form as AppDatabase_Impl. Table and column names follow the SQL the DAO
 * implementations run.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDatabase_Impl extends BookmarkDatabase {
  // Cache for the bookmark DAO. It is null until bookmarkDao() first runs and then stays fixed for
  // the life of this database object. The volatile modifier lets the unlocked first read in the
  // getter see an instance that another thread published inside the synchronized block.
  private volatile BookmarkDao _bookmarkDao;

  // This field and the DAO fields below follow the same lazy pattern as _bookmarkDao, one field
  // per DAO getter, each filled at most once under the database lock.
  private volatile HistoryDao _historyDao;

  private volatile HighlightDao _highlightDao;

  private volatile InkStrokeDao _inkStrokeDao;

  private volatile PdfTextDao _pdfTextDao;

  private volatile PdfCommentDao _pdfCommentDao;

  private volatile StudentDocDao _studentDocDao;

  private volatile ReadingScheduleDao _readingScheduleDao;

  private volatile RoutineStudentDao _routineStudentDao;

  private volatile RoutineMentorDao _routineMentorDao;

  // Builds the delegate Room drives while opening the file. It creates tables on a new database,
  // drops them for a destructive reset, runs per-connection setup in onOpen and checks the stored
  // schema in onValidateSchema. The anonymous class keeps no fields of its own, so every method
  // works only on the connection it is given.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Changing any table, column, index or foreign key requires changing the CREATE statements,
    // the expected TableInfo in onValidateSchema and this identity hash together. The hash also
    // appears in the room_master_table insert. The leading 1 is the schema version.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "a48e540c6eb0b2b2a7e34686c145b928", "5c0a2246d65e2a409f4b51ebcfab5a51") {
      // Runs on an empty database. Every statement uses IF NOT EXISTS, so a table or index that
      // already exists is left as it is instead of raising an error. Each index follows its table,
      // and student_folders is created before student_docs, the one table with a foreign key.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // page is the only nullable column here. It differs from admin_bookmarks, where page is
        // NOT NULL, and the matching validation entry must carry the same nullability or the open
        // fails. AUTOINCREMENT makes SQLite never reuse an id after a row is deleted; the last id
        // is kept in sqlite_sequence.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookName` TEXT NOT NULL, `title` TEXT NOT NULL, `page` INTEGER, `parentId` INTEGER NOT NULL, `isFolder` INTEGER NOT NULL)");
        // Same columns as bookmarks, but page must be set, so inserting a row whose page is null
        // fails with a NOT NULL constraint error.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `admin_bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookName` TEXT NOT NULL, `title` TEXT NOT NULL, `page` INTEGER NOT NULL, `parentId` INTEGER NOT NULL, `isFolder` INTEGER NOT NULL)");
        // id has no AUTOINCREMENT, so the value given on insert becomes the key. Inserting a
        // second row with the same id hits the primary key constraint unless the statement itself
        // resolves the conflict.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `downloaded_bookmarks` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `page` INTEGER NOT NULL, `bookName` TEXT NOT NULL, `isDownloaded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by fileName, so each file has at most one history row. bookId is not unique, so
        // two file names may carry the same bookId.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `history` (`fileName` TEXT NOT NULL, `bookId` INTEGER NOT NULL, `lastReadTime` INTEGER NOT NULL, `lastPage` INTEGER NOT NULL, `totalPages` INTEGER NOT NULL, `readDurationMs` INTEGER NOT NULL, `readCount` INTEGER NOT NULL, PRIMARY KEY(`fileName`))");
        // The four edges are REAL columns, so fractional page coordinates are kept. color is an
        // INTEGER and opacity a REAL, and there is no CHECK constraint, so any range is accepted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `highlights` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `pageIndex` INTEGER NOT NULL, `left` REAL NOT NULL, `top` REAL NOT NULL, `right` REAL NOT NULL, `bottom` REAL NOT NULL, `color` INTEGER NOT NULL, `opacity` REAL NOT NULL)");
        // Composite index in the order bookId, fileName, pageIndex. SQLite can use it for lookups
        // that fix bookId alone, bookId and fileName, or all three. It cannot use it for a lookup
        // by fileName or pageIndex alone.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_highlights_bookId_fileName_pageIndex` ON `highlights` (`bookId`, `fileName`, `pageIndex`)");
        // points holds a stroke's whole point list in one TEXT value. The schema does not check
        // its contents, so reading a stroke back depends on the format the writing code used.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ink_strokes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `pageIndex` INTEGER NOT NULL, `tool` TEXT NOT NULL, `color` INTEGER NOT NULL, `thickness` REAL NOT NULL, `opacity` REAL NOT NULL, `points` TEXT NOT NULL)");
        // Covers bookId and fileName but not pageIndex, unlike the highlights index. A per-page
        // lookup narrows by the first two columns through the index and then scans the matching
        // rows for the page.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_ink_strokes_bookId_fileName` ON `ink_strokes` (`bookId`, `fileName`)");
        // No index, so lookups by book, file or page scan the whole table. x, y, size, opacity and
        // boxWidth are REAL, and color is INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pdf_texts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `pageIndex` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `text` TEXT NOT NULL, `font` TEXT NOT NULL, `size` REAL NOT NULL, `color` INTEGER NOT NULL, `opacity` REAL NOT NULL, `boxWidth` REAL NOT NULL)");
        // Shaped like pdf_texts but with boxColor in place of color, and without opacity and
        // boxWidth. It also has no index.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pdf_comments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `pageIndex` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `text` TEXT NOT NULL, `boxColor` INTEGER NOT NULL, `font` TEXT NOT NULL, `size` REAL NOT NULL)");
        // parent_id is NOT NULL and has no foreign key, so folder nesting rests only on the values
        // the code writes. Deleting a folder removes its documents through the cascade on
        // student_docs, but child folders that point at it stay in place.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `student_folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL)");
        // Deleting a folder cascades to its documents. SQLite enforces this only while
        // PRAGMA foreign_keys is ON, which onOpen sets on every connection.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `student_docs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `book_id` INTEGER NOT NULL, `title` TEXT NOT NULL, FOREIGN KEY(`folder_id`) REFERENCES `student_folders`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique over the pair, so one book can sit in many folders but only once in each.
        // Inserting folder 3 with book 7 twice fails the second time unless the insert resolves
        // the conflict. Its leading folder_id column also lets the cascade find a folder's
        // documents without a full scan.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_student_docs_folder_id_book_id` ON `student_docs` (`folder_id`, `book_id`)");
        // Every one of the 23 columns is NOT NULL with no DEFAULT, so each insert must supply
        // every value. hour and minute have no CHECK constraint, so their ranges are not enforced
        // here, and text columns such as repeatMode and weekDays accept any string.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reading_schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `bookTitle` TEXT NOT NULL, `bookWriter` TEXT NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `repeatMode` TEXT NOT NULL, `weekDays` TEXT NOT NULL, `durationMinutes` INTEGER NOT NULL, `note` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `onceDateMillis` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `readMethod` TEXT NOT NULL, `setterRole` TEXT NOT NULL, `guardianPassword` TEXT NOT NULL, `guardianEmail` TEXT NOT NULL, `guardianToken` TEXT NOT NULL, `serverId` INTEGER NOT NULL, `creatorEmail` TEXT NOT NULL, `clientKey` TEXT NOT NULL, `permissionStatus` TEXT NOT NULL, `assignReadMs` INTEGER NOT NULL)");
        // No unique constraint or index, so the schema allows several rows for one scheduleId and
        // dayKey. Whether a day already counts as complete is decided by the queries that read
        // this table.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reading_completions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `dayKey` TEXT NOT NULL, `completedAt` INTEGER NOT NULL)");
        // Composite primary key, so there is at most one row per book per day key. For example,
        // book 5 has a single row for a given dayKey however many times it is written, and a plain
        // insert for an existing pair conflicts.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reading_day_logs` (`bookId` INTEGER NOT NULL, `dayKey` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `dayKey`))");
        // Unlike reading_day_logs, this table keeps a separate row with its own id for each slice,
        // so one book and day can hold many deltaMs rows.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reading_day_slices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `dayKey` TEXT NOT NULL, `atMs` INTEGER NOT NULL, `deltaMs` INTEGER NOT NULL)");
        // Ordered by bookId, then dayKey, then atMs, so the index can serve a read of one book's
        // slices for one day in time order without a separate sort.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_reading_day_slices_bookId_dayKey_atMs` ON `reading_day_slices` (`bookId`, `dayKey`, `atMs`)");
        // scheduleId and bookId have no foreign keys, so deleting a schedule leaves its routine
        // days in place unless a query removes them too.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reading_routine_days` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookTitle` TEXT NOT NULL, `dayKey` TEXT NOT NULL, `targetMinutes` INTEGER NOT NULL, `readMethod` TEXT NOT NULL, `completed` INTEGER NOT NULL, `readMinutes` INTEGER NOT NULL)");
        // Index on scheduleId alone, which serves lookups and deletes filtered by schedule without
        // scanning the table.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_reading_routine_days_scheduleId` ON `reading_routine_days` (`scheduleId`)");
        // One running total per book: INSERT OR REPLACE in ReadingScheduleDao_Impl.upsertCursor
        // replaces the row with the same bookId.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `reading_total_cursors` (`bookId` INTEGER NOT NULL, `totalMs` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        // bookIds and bookTitles are single TEXT columns, so a student's books are stored as one
        // string per field rather than as rows in a link table, and the schema does not check that
        // the two stay in step.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `routine_students` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentCode` TEXT NOT NULL, `studentName` TEXT NOT NULL, `className` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `address` TEXT NOT NULL, `gmail` TEXT NOT NULL, `bookIds` TEXT NOT NULL, `bookTitles` TEXT NOT NULL, `routineSetterRole` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        // A standalone table with no key linking it to routine_students or to any schedule.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `routine_mentor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serialNo` TEXT NOT NULL, `name` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `gmail` TEXT NOT NULL, `mobile` TEXT NOT NULL, `address` TEXT NOT NULL, `relation` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        // Room reads this table to compare the stored identity hash with the one passed to the
        // delegate. It is not an entity table, so dropAllTables, the invalidation tracker and
        // clearAllTables all leave it out.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps one row, so running this again overwrites the
        // stored hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a48e540c6eb0b2b2a7e34686c145b928')");
      }

      // Drops the eighteen entity tables so that createAllTables can rebuild them. Dropping a
      // table also drops its indices, so the four CREATE INDEX statements need no DROP line.
      // room_master_table is not dropped.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Each DROP uses IF EXISTS, so a database that is missing some tables can still be reset
        // without an error. A new table needs a line here as well as its CREATE, or a destructive
        // reset leaves it behind with its old rows.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `bookmarks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `admin_bookmarks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `downloaded_bookmarks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `history`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `highlights`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `ink_strokes`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pdf_texts`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pdf_comments`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `student_folders`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `student_docs`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reading_schedules`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reading_completions`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reading_day_logs`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reading_day_slices`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reading_routine_days`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `reading_total_cursors`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `routine_students`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `routine_mentor`");
      }

      // Runs once a new database has its tables. Nothing is inserted here, so a fresh database
      // starts with every entity table empty.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Foreign keys are off by default in SQLite, so they are turned on for each connection
      // before the invalidation tracker is set up.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection, so that writes to the tables named
        // in createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(connection);
      }

      // Called before migrations run on an existing database.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes the triggers Room keeps for FTS tables, so a migration can alter tables without
        // them firing. No CREATE statement in this schema makes an FTS table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Empty: there are no FTS triggers or views to rebuild once a migration has finished.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Runs when an existing database is opened. For each table it builds the expected TableInfo
      // and reads the actual one with TableInfo.read. If columns, foreign keys or indices differ,
      // it returns false with a message, and Room then refuses the open. Returning true lets the
      // open go ahead.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each table is checked in turn, and the first mismatch is returned at once.
        final Map<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(6);
        // The TableInfo.Column arguments are the column name, declared type, notNull flag,
        // position in the primary key (1 for the first key column, 0 for none), expected default
        // (null, matching no DEFAULT clause) and where the expectation came from.
        _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("bookName", new TableInfo.Column("bookName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false matches the nullable page column in the bookmarks CREATE statement. Making page
        // NOT NULL in only one of the two places would fail this check on the next open.
        _columnsBookmarks.put("page", new TableInfo.Column("page", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("parentId", new TableInfo.Column("parentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("isFolder", new TableInfo.Column("isFolder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets still count in the comparison: a foreign key found on disk but not listed
        // here makes the two TableInfo values unequal.
        final Set<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read(connection, "bookmarks");
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          // The message gives the table name, then the entity class in parentheses, then the
          // expected and the found descriptions on separate lines, so a maintainer can compare
          // them directly.
          return new RoomOpenDelegate.ValidationResult(false, "bookmarks(com.prinetro.fununialibrary.data.BookmarkEntity).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        final Map<String, TableInfo.Column> _columnsAdminBookmarks = new HashMap<String, TableInfo.Column>(6);
        _columnsAdminBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdminBookmarks.put("bookName", new TableInfo.Column("bookName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdminBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // true matches the NOT NULL page column of admin_bookmarks. This is the one column where
        // the two bookmark tables differ.
        _columnsAdminBookmarks.put("page", new TableInfo.Column("page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdminBookmarks.put("parentId", new TableInfo.Column("parentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdminBookmarks.put("isFolder", new TableInfo.Column("isFolder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysAdminBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesAdminBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdminBookmarks = new TableInfo("admin_bookmarks", _columnsAdminBookmarks, _foreignKeysAdminBookmarks, _indicesAdminBookmarks);
        final TableInfo _existingAdminBookmarks = TableInfo.read(connection, "admin_bookmarks");
        if (!_infoAdminBookmarks.equals(_existingAdminBookmarks)) {
          return new RoomOpenDelegate.ValidationResult(false, "admin_bookmarks(com.prinetro.fununialibrary.data.AdminBookmarkEntity).\n"
                  + " Expected:\n" + _infoAdminBookmarks + "\n"
                  + " Found:\n" + _existingAdminBookmarks);
        }
        final Map<String, TableInfo.Column> _columnsDownloadedBookmarks = new HashMap<String, TableInfo.Column>(5);
        // id is key position 1 even though it has no AUTOINCREMENT. TableInfo records which
        // columns form the key, not how their values are produced.
        _columnsDownloadedBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedBookmarks.put("page", new TableInfo.Column("page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedBookmarks.put("bookName", new TableInfo.Column("bookName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedBookmarks.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDownloadedBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDownloadedBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadedBookmarks = new TableInfo("downloaded_bookmarks", _columnsDownloadedBookmarks, _foreignKeysDownloadedBookmarks, _indicesDownloadedBookmarks);
        final TableInfo _existingDownloadedBookmarks = TableInfo.read(connection, "downloaded_bookmarks");
        if (!_infoDownloadedBookmarks.equals(_existingDownloadedBookmarks)) {
          return new RoomOpenDelegate.ValidationResult(false, "downloaded_bookmarks(com.prinetro.fununialibrary.data.OnlineBookmarkEntity).\n"
                  + " Expected:\n" + _infoDownloadedBookmarks + "\n"
                  + " Found:\n" + _existingDownloadedBookmarks);
        }
        final Map<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(7);
        // fileName, a TEXT column, is the primary key here, so it carries key position 1, and the
        // table has no id column.
        _columnsHistory.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("lastReadTime", new TableInfo.Column("lastReadTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("lastPage", new TableInfo.Column("lastPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("totalPages", new TableInfo.Column("totalPages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("readDurationMs", new TableInfo.Column("readDurationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("readCount", new TableInfo.Column("readCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(connection, "history");
        if (!_infoHistory.equals(_existingHistory)) {
          return new RoomOpenDelegate.ValidationResult(false, "history(com.prinetro.fununialibrary.data.HistoryEntity).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Ten columns and one non-unique index, matching the highlights CREATE statement and its
        // index.
        final Map<String, TableInfo.Column> _columnsHighlights = new HashMap<String, TableInfo.Column>(10);
        _columnsHighlights.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("left", new TableInfo.Column("left", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("top", new TableInfo.Column("top", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("right", new TableInfo.Column("right", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("bottom", new TableInfo.Column("bottom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("opacity", new TableInfo.Column("opacity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHighlights = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHighlights = new HashSet<TableInfo.Index>(1);
        // The TableInfo.Index arguments are the name, the unique flag, the columns in order and
        // the sort order of each column. The name must equal the one in CREATE INDEX, and the
        // column order must match, or the index is treated as different.
        _indicesHighlights.add(new TableInfo.Index("index_highlights_bookId_fileName_pageIndex", false, Arrays.asList("bookId", "fileName", "pageIndex"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoHighlights = new TableInfo("highlights", _columnsHighlights, _foreignKeysHighlights, _indicesHighlights);
        final TableInfo _existingHighlights = TableInfo.read(connection, "highlights");
        if (!_infoHighlights.equals(_existingHighlights)) {
          return new RoomOpenDelegate.ValidationResult(false, "highlights(com.prinetro.fununialibrary.data.HighlightEntity).\n"
                  + " Expected:\n" + _infoHighlights + "\n"
                  + " Found:\n" + _existingHighlights);
        }
        final Map<String, TableInfo.Column> _columnsInkStrokes = new HashMap<String, TableInfo.Column>(9);
        _columnsInkStrokes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("tool", new TableInfo.Column("tool", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("thickness", new TableInfo.Column("thickness", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("opacity", new TableInfo.Column("opacity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInkStrokes.put("points", new TableInfo.Column("points", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysInkStrokes = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesInkStrokes = new HashSet<TableInfo.Index>(1);
        // Two columns only, matching index_ink_strokes_bookId_fileName. Adding pageIndex to the
        // CREATE INDEX means adding it to both lists here.
        _indicesInkStrokes.add(new TableInfo.Index("index_ink_strokes_bookId_fileName", false, Arrays.asList("bookId", "fileName"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoInkStrokes = new TableInfo("ink_strokes", _columnsInkStrokes, _foreignKeysInkStrokes, _indicesInkStrokes);
        final TableInfo _existingInkStrokes = TableInfo.read(connection, "ink_strokes");
        if (!_infoInkStrokes.equals(_existingInkStrokes)) {
          return new RoomOpenDelegate.ValidationResult(false, "ink_strokes(com.prinetro.fununialibrary.data.InkStrokeEntity).\n"
                  + " Expected:\n" + _infoInkStrokes + "\n"
                  + " Found:\n" + _existingInkStrokes);
        }
        // Twelve columns and no index. Every column except id has key position 0.
        final Map<String, TableInfo.Column> _columnsPdfTexts = new HashMap<String, TableInfo.Column>(12);
        _columnsPdfTexts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("font", new TableInfo.Column("font", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("size", new TableInfo.Column("size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("opacity", new TableInfo.Column("opacity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTexts.put("boxWidth", new TableInfo.Column("boxWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPdfTexts = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPdfTexts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfTexts = new TableInfo("pdf_texts", _columnsPdfTexts, _foreignKeysPdfTexts, _indicesPdfTexts);
        final TableInfo _existingPdfTexts = TableInfo.read(connection, "pdf_texts");
        if (!_infoPdfTexts.equals(_existingPdfTexts)) {
          return new RoomOpenDelegate.ValidationResult(false, "pdf_texts(com.prinetro.fununialibrary.data.PdfTextEntity).\n"
                  + " Expected:\n" + _infoPdfTexts + "\n"
                  + " Found:\n" + _existingPdfTexts);
        }
        // Ten columns. boxColor is INTEGER and size is REAL, as in the pdf_comments CREATE
        // statement.
        final Map<String, TableInfo.Column> _columnsPdfComments = new HashMap<String, TableInfo.Column>(10);
        _columnsPdfComments.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("x", new TableInfo.Column("x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("y", new TableInfo.Column("y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("boxColor", new TableInfo.Column("boxColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("font", new TableInfo.Column("font", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfComments.put("size", new TableInfo.Column("size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPdfComments = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPdfComments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfComments = new TableInfo("pdf_comments", _columnsPdfComments, _foreignKeysPdfComments, _indicesPdfComments);
        final TableInfo _existingPdfComments = TableInfo.read(connection, "pdf_comments");
        if (!_infoPdfComments.equals(_existingPdfComments)) {
          return new RoomOpenDelegate.ValidationResult(false, "pdf_comments(com.prinetro.fununialibrary.data.PdfCommentEntity).\n"
                  + " Expected:\n" + _infoPdfComments + "\n"
                  + " Found:\n" + _existingPdfComments);
        }
        // parent_id and sort_order are plain NOT NULL integers with no foreign key, so the foreign
        // key set below stays empty.
        final Map<String, TableInfo.Column> _columnsStudentFolders = new HashMap<String, TableInfo.Column>(4);
        _columnsStudentFolders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentFolders.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentFolders.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentFolders.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysStudentFolders = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesStudentFolders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentFolders = new TableInfo("student_folders", _columnsStudentFolders, _foreignKeysStudentFolders, _indicesStudentFolders);
        final TableInfo _existingStudentFolders = TableInfo.read(connection, "student_folders");
        if (!_infoStudentFolders.equals(_existingStudentFolders)) {
          return new RoomOpenDelegate.ValidationResult(false, "student_folders(com.prinetro.fununialibrary.data.StudentFolderEntity).\n"
                  + " Expected:\n" + _infoStudentFolders + "\n"
                  + " Found:\n" + _existingStudentFolders);
        }
        final Map<String, TableInfo.Column> _columnsStudentDocs = new HashMap<String, TableInfo.Column>(4);
        _columnsStudentDocs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentDocs.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentDocs.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentDocs.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysStudentDocs = new HashSet<TableInfo.ForeignKey>(1);
        // The TableInfo.ForeignKey arguments are the referenced table, the ON DELETE action, the
        // ON UPDATE action, the local columns and the referenced columns. CASCADE and NO ACTION
        // must match the student_docs CREATE statement, or validation fails.
        _foreignKeysStudentDocs.add(new TableInfo.ForeignKey("student_folders", "CASCADE", "NO ACTION", Arrays.asList("folder_id"), Arrays.asList("id")));
        final Set<TableInfo.Index> _indicesStudentDocs = new HashSet<TableInfo.Index>(1);
        // The unique flag is true, matching CREATE UNIQUE INDEX. A plain index with the same name
        // and columns would not be equal to this one.
        _indicesStudentDocs.add(new TableInfo.Index("index_student_docs_folder_id_book_id", true, Arrays.asList("folder_id", "book_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoStudentDocs = new TableInfo("student_docs", _columnsStudentDocs, _foreignKeysStudentDocs, _indicesStudentDocs);
        final TableInfo _existingStudentDocs = TableInfo.read(connection, "student_docs");
        if (!_infoStudentDocs.equals(_existingStudentDocs)) {
          return new RoomOpenDelegate.ValidationResult(false, "student_docs(com.prinetro.fununialibrary.data.StudentDocEntity).\n"
                  + " Expected:\n" + _infoStudentDocs + "\n"
                  + " Found:\n" + _existingStudentDocs);
        }
        // Map sized for the 23 columns of reading_schedules. Adding a column means adding it to
        // the CREATE statement and adding a put here.
        final Map<String, TableInfo.Column> _columnsReadingSchedules = new HashMap<String, TableInfo.Column>(23);
        _columnsReadingSchedules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("bookTitle", new TableInfo.Column("bookTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("bookWriter", new TableInfo.Column("bookWriter", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("repeatMode", new TableInfo.Column("repeatMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("weekDays", new TableInfo.Column("weekDays", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("onceDateMillis", new TableInfo.Column("onceDateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("readMethod", new TableInfo.Column("readMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("setterRole", new TableInfo.Column("setterRole", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("guardianPassword", new TableInfo.Column("guardianPassword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("guardianEmail", new TableInfo.Column("guardianEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("guardianToken", new TableInfo.Column("guardianToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("creatorEmail", new TableInfo.Column("creatorEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("clientKey", new TableInfo.Column("clientKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("permissionStatus", new TableInfo.Column("permissionStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingSchedules.put("assignReadMs", new TableInfo.Column("assignReadMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReadingSchedules = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReadingSchedules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingSchedules = new TableInfo("reading_schedules", _columnsReadingSchedules, _foreignKeysReadingSchedules, _indicesReadingSchedules);
        final TableInfo _existingReadingSchedules = TableInfo.read(connection, "reading_schedules");
        if (!_infoReadingSchedules.equals(_existingReadingSchedules)) {
          return new RoomOpenDelegate.ValidationResult(false, "reading_schedules(com.prinetro.fununialibrary.data.ReadingScheduleEntity).\n"
                  + " Expected:\n" + _infoReadingSchedules + "\n"
                  + " Found:\n" + _existingReadingSchedules);
        }
        // Five columns, with no index and no foreign key, matching the reading_completions CREATE
        // statement.
        final Map<String, TableInfo.Column> _columnsReadingCompletions = new HashMap<String, TableInfo.Column>(5);
        _columnsReadingCompletions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingCompletions.put("scheduleId", new TableInfo.Column("scheduleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingCompletions.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingCompletions.put("dayKey", new TableInfo.Column("dayKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingCompletions.put("completedAt", new TableInfo.Column("completedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReadingCompletions = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReadingCompletions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingCompletions = new TableInfo("reading_completions", _columnsReadingCompletions, _foreignKeysReadingCompletions, _indicesReadingCompletions);
        final TableInfo _existingReadingCompletions = TableInfo.read(connection, "reading_completions");
        if (!_infoReadingCompletions.equals(_existingReadingCompletions)) {
          return new RoomOpenDelegate.ValidationResult(false, "reading_completions(com.prinetro.fununialibrary.data.ReadingCompletionEntity).\n"
                  + " Expected:\n" + _infoReadingCompletions + "\n"
                  + " Found:\n" + _existingReadingCompletions);
        }
        final Map<String, TableInfo.Column> _columnsReadingDayLogs = new HashMap<String, TableInfo.Column>(3);
        // Key positions 1 and 2 mark bookId and dayKey as the first and second columns of the
        // composite key. Swapping them would no longer match PRIMARY KEY(bookId, dayKey).
        _columnsReadingDayLogs.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDayLogs.put("dayKey", new TableInfo.Column("dayKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDayLogs.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReadingDayLogs = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReadingDayLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingDayLogs = new TableInfo("reading_day_logs", _columnsReadingDayLogs, _foreignKeysReadingDayLogs, _indicesReadingDayLogs);
        final TableInfo _existingReadingDayLogs = TableInfo.read(connection, "reading_day_logs");
        if (!_infoReadingDayLogs.equals(_existingReadingDayLogs)) {
          return new RoomOpenDelegate.ValidationResult(false, "reading_day_logs(com.prinetro.fununialibrary.data.ReadingDayLogEntity).\n"
                  + " Expected:\n" + _infoReadingDayLogs + "\n"
                  + " Found:\n" + _existingReadingDayLogs);
        }
        final Map<String, TableInfo.Column> _columnsReadingDaySlices = new HashMap<String, TableInfo.Column>(5);
        _columnsReadingDaySlices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDaySlices.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDaySlices.put("dayKey", new TableInfo.Column("dayKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDaySlices.put("atMs", new TableInfo.Column("atMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDaySlices.put("deltaMs", new TableInfo.Column("deltaMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReadingDaySlices = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReadingDaySlices = new HashSet<TableInfo.Index>(1);
        // Three ascending columns in the same order as the CREATE INDEX. Reordering them on either
        // side breaks validation.
        _indicesReadingDaySlices.add(new TableInfo.Index("index_reading_day_slices_bookId_dayKey_atMs", false, Arrays.asList("bookId", "dayKey", "atMs"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoReadingDaySlices = new TableInfo("reading_day_slices", _columnsReadingDaySlices, _foreignKeysReadingDaySlices, _indicesReadingDaySlices);
        final TableInfo _existingReadingDaySlices = TableInfo.read(connection, "reading_day_slices");
        if (!_infoReadingDaySlices.equals(_existingReadingDaySlices)) {
          return new RoomOpenDelegate.ValidationResult(false, "reading_day_slices(com.prinetro.fununialibrary.data.ReadingDaySliceEntity).\n"
                  + " Expected:\n" + _infoReadingDaySlices + "\n"
                  + " Found:\n" + _existingReadingDaySlices);
        }
        final Map<String, TableInfo.Column> _columnsReadingRoutineDays = new HashMap<String, TableInfo.Column>(9);
        _columnsReadingRoutineDays.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("scheduleId", new TableInfo.Column("scheduleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("bookTitle", new TableInfo.Column("bookTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("dayKey", new TableInfo.Column("dayKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("targetMinutes", new TableInfo.Column("targetMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("readMethod", new TableInfo.Column("readMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingRoutineDays.put("readMinutes", new TableInfo.Column("readMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReadingRoutineDays = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReadingRoutineDays = new HashSet<TableInfo.Index>(1);
        // A single-column, non-unique index on scheduleId.
        _indicesReadingRoutineDays.add(new TableInfo.Index("index_reading_routine_days_scheduleId", false, Arrays.asList("scheduleId"), Arrays.asList("ASC")));
        final TableInfo _infoReadingRoutineDays = new TableInfo("reading_routine_days", _columnsReadingRoutineDays, _foreignKeysReadingRoutineDays, _indicesReadingRoutineDays);
        final TableInfo _existingReadingRoutineDays = TableInfo.read(connection, "reading_routine_days");
        if (!_infoReadingRoutineDays.equals(_existingReadingRoutineDays)) {
          return new RoomOpenDelegate.ValidationResult(false, "reading_routine_days(com.prinetro.fununialibrary.data.ReadingRoutineDayEntity).\n"
                  + " Expected:\n" + _infoReadingRoutineDays + "\n"
                  + " Found:\n" + _existingReadingRoutineDays);
        }
        final Map<String, TableInfo.Column> _columnsReadingTotalCursors = new HashMap<String, TableInfo.Column>(2);
        // bookId is the only key column, matching PRIMARY KEY(bookId) in createAllTables.
        _columnsReadingTotalCursors.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingTotalCursors.put("totalMs", new TableInfo.Column("totalMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReadingTotalCursors = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReadingTotalCursors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingTotalCursors = new TableInfo("reading_total_cursors", _columnsReadingTotalCursors, _foreignKeysReadingTotalCursors, _indicesReadingTotalCursors);
        final TableInfo _existingReadingTotalCursors = TableInfo.read(connection, "reading_total_cursors");
        if (!_infoReadingTotalCursors.equals(_existingReadingTotalCursors)) {
          return new RoomOpenDelegate.ValidationResult(false, "reading_total_cursors(com.prinetro.fununialibrary.data.ReadingTotalCursorEntity).\n"
                  + " Expected:\n" + _infoReadingTotalCursors + "\n"
                  + " Found:\n" + _existingReadingTotalCursors);
        }
        // Eleven columns, all NOT NULL. bookIds and bookTitles are checked only as TEXT, not for
        // their contents.
        final Map<String, TableInfo.Column> _columnsRoutineStudents = new HashMap<String, TableInfo.Column>(11);
        _columnsRoutineStudents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("studentCode", new TableInfo.Column("studentCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("studentName", new TableInfo.Column("studentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("className", new TableInfo.Column("className", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("imagePath", new TableInfo.Column("imagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("gmail", new TableInfo.Column("gmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("bookIds", new TableInfo.Column("bookIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("bookTitles", new TableInfo.Column("bookTitles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("routineSetterRole", new TableInfo.Column("routineSetterRole", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineStudents.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoutineStudents = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoutineStudents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutineStudents = new TableInfo("routine_students", _columnsRoutineStudents, _foreignKeysRoutineStudents, _indicesRoutineStudents);
        final TableInfo _existingRoutineStudents = TableInfo.read(connection, "routine_students");
        if (!_infoRoutineStudents.equals(_existingRoutineStudents)) {
          return new RoomOpenDelegate.ValidationResult(false, "routine_students(com.prinetro.fununialibrary.data.RoutineStudentEntity).\n"
                  + " Expected:\n" + _infoRoutineStudents + "\n"
                  + " Found:\n" + _existingRoutineStudents);
        }
        // Nine columns, all NOT NULL, with no foreign keys or indices.
        final Map<String, TableInfo.Column> _columnsRoutineMentor = new HashMap<String, TableInfo.Column>(9);
        _columnsRoutineMentor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("serialNo", new TableInfo.Column("serialNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("imagePath", new TableInfo.Column("imagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("gmail", new TableInfo.Column("gmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("mobile", new TableInfo.Column("mobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("relation", new TableInfo.Column("relation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutineMentor.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoutineMentor = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoutineMentor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutineMentor = new TableInfo("routine_mentor", _columnsRoutineMentor, _foreignKeysRoutineMentor, _indicesRoutineMentor);
        final TableInfo _existingRoutineMentor = TableInfo.read(connection, "routine_mentor");
        if (!_infoRoutineMentor.equals(_existingRoutineMentor)) {
          return new RoomOpenDelegate.ValidationResult(false, "routine_mentor(com.prinetro.fununialibrary.data.RoutineMentorEntity).\n"
                  + " Expected:\n" + _infoRoutineMentor + "\n"
                  + " Found:\n" + _existingRoutineMentor);
        }
        // Reached only after all eighteen tables have matched. A success result needs no message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  // Names every table that observers may watch. A table left out of this list never triggers a
  // refresh for the queries that read it.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty, because no FTS table needs mapping to a content table.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty, because the schema declares no views.
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmarks", "admin_bookmarks", "downloaded_bookmarks", "history", "highlights", "ink_strokes", "pdf_texts", "pdf_comments", "student_folders", "student_docs", "reading_schedules", "reading_completions", "reading_day_logs", "reading_day_slices", "reading_routine_days", "reading_total_cursors", "routine_students", "routine_mentor");
  }

  // true: student_docs has a foreign key, so the clear runs with foreign key enforcement handled
  // by Room.
  @Override
  public void clearAllTables() {
    // Deletes the rows of every listed table and keeps the tables themselves. A new table must be
    // added here too, or its rows survive a clear.
    super.performClear(true, "bookmarks", "admin_bookmarks", "downloaded_bookmarks", "history", "highlights", "ink_strokes", "pdf_texts", "pdf_comments", "student_folders", "student_docs", "reading_schedules", "reading_completions", "reading_day_logs", "reading_day_slices", "reading_routine_days", "reading_total_cursors", "routine_students", "routine_mentor");
  }

  // Maps each DAO interface to the converter classes its implementation reports needing. Room uses
  // this map to match them with the converters supplied when the database is built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HighlightDao.class, HighlightDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InkStrokeDao.class, InkStrokeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PdfTextDao.class, PdfTextDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PdfCommentDao.class, PdfCommentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StudentDocDao.class, StudentDocDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReadingScheduleDao.class, ReadingScheduleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoutineStudentDao.class, RoutineStudentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoutineMentorDao.class, RoutineMentorDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: this database declares no auto-migration specs.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations are supplied here. With schema version 1 there is no earlier version, and
    // a later version change needs migrations from some other source.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy init, as in AppDatabase_Impl: every caller gets the same DAO instance.
  @Override
  public BookmarkDao bookmarkDao() {
    // Fast path with no lock once the DAO exists. The volatile read returns the fully built
    // instance that another thread may have stored.
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      // Locks on this database object, so that two threads racing on the first call build only one
      // BookmarkDao_Impl.
      synchronized(this) {
        // Second check inside the lock, because another thread may have set the field while this
        // one was waiting.
        if(_bookmarkDao == null) {
          // The DAO is given this database instance, the same one every other DAO getter here
          // passes on.
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public HistoryDao historyDao() {
    // Same double-checked pattern as bookmarkDao. Only the field and the implementation class
    // differ.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  @Override
  public HighlightDao highlightDao() {
    if (_highlightDao != null) {
      return _highlightDao;
    } else {
      synchronized(this) {
        if(_highlightDao == null) {
          _highlightDao = new HighlightDao_Impl(this);
        }
        return _highlightDao;
      }
    }
  }

  @Override
  public InkStrokeDao inkStrokeDao() {
    // Same pattern. The returned InkStrokeDao is shared by all callers.
    if (_inkStrokeDao != null) {
      return _inkStrokeDao;
    } else {
      synchronized(this) {
        if(_inkStrokeDao == null) {
          _inkStrokeDao = new InkStrokeDao_Impl(this);
        }
        return _inkStrokeDao;
      }
    }
  }

  @Override
  public PdfTextDao pdfTextDao() {
    if (_pdfTextDao != null) {
      return _pdfTextDao;
    } else {
      synchronized(this) {
        if(_pdfTextDao == null) {
          _pdfTextDao = new PdfTextDao_Impl(this);
        }
        return _pdfTextDao;
      }
    }
  }

  @Override
  public PdfCommentDao pdfCommentDao() {
    if (_pdfCommentDao != null) {
      return _pdfCommentDao;
    } else {
      synchronized(this) {
        if(_pdfCommentDao == null) {
          _pdfCommentDao = new PdfCommentDao_Impl(this);
        }
        return _pdfCommentDao;
      }
    }
  }

  @Override
  public StudentDocDao studentDocDao() {
    // Same pattern. Every caller gets the same StudentDocDao instance, which works over both
    // student tables.
    if (_studentDocDao != null) {
      return _studentDocDao;
    } else {
      synchronized(this) {
        if(_studentDocDao == null) {
          _studentDocDao = new StudentDocDao_Impl(this);
        }
        return _studentDocDao;
      }
    }
  }

  // Same pattern. Because the instance is shared by every caller, it must keep no per-call state.
  @Override
  public ReadingScheduleDao readingScheduleDao() {
    if (_readingScheduleDao != null) {
      return _readingScheduleDao;
    } else {
      synchronized(this) {
        if(_readingScheduleDao == null) {
          _readingScheduleDao = new ReadingScheduleDao_Impl(this);
        }
        return _readingScheduleDao;
      }
    }
  }

  @Override
  public RoutineStudentDao routineStudentDao() {
    if (_routineStudentDao != null) {
      return _routineStudentDao;
    } else {
      synchronized(this) {
        if(_routineStudentDao == null) {
          _routineStudentDao = new RoutineStudentDao_Impl(this);
        }
        return _routineStudentDao;
      }
    }
  }

  @Override
  public RoutineMentorDao routineMentorDao() {
    // Last of the ten getters. Like the others, it never returns null, since the field is filled
    // inside the lock before the return.
    if (_routineMentorDao != null) {
      return _routineMentorDao;
    } else {
      synchronized(this) {
        if(_routineMentorDao == null) {
          _routineMentorDao = new RoutineMentorDao_Impl(this);
        }
        return _routineMentorDao;
      }
    }
  }
}
