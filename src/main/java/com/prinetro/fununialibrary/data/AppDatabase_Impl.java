/*
 * Defines the concrete Room database for the library app: it creates a seven-table schema, checks
 * an existing database against that schema when it opens, and hands out the two DAO objects. Room
 * asks createOpenDelegate for a delegate, then uses it to build tables in a new database and to
 * validate an existing one. It calls onOpen on each open, which starts the invalidation tracker
 * built by createInvalidationTracker. The same seven table names appear in the CREATE statements,
 * the drop list, the validation checks, the tracker and clearAllTables, so adding or renaming a
 * table means editing all five places. Each DAO getter builds its instance lazily, once, under the
 * database object's own lock.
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

import com.prinetro.fununialibrary.AuthorDao;
import com.prinetro.fununialibrary.AuthorDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Holds the shared LibraryDao instance, which starts null and is filled by libraryDao(); it is
  // volatile so that a thread reading it outside the lock sees a fully built object.
  private volatile LibraryDao _libraryDao;

  // Holds the shared AuthorDao instance, which starts null and is filled by authorDao(); it uses
  // the same volatile double-check pattern as _libraryDao.
  private volatile AuthorDao _authorDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(30, "4520ae6750f921cd42b856b1ed470010", "bac2b63653013232067f0b6242311540") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Every statement uses IF NOT EXISTS, so running it again on a database that already has
        // the table changes nothing. Column names, types, NOT NULL flags and defaults here must
        // agree exactly with the expected TableInfo in onValidateSchema, or the next open will
        // fail validation.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sections` (`sectionId` INTEGER NOT NULL, `sectionName_bn` TEXT, `sectionName_ar` TEXT, `sectionName_en` TEXT, `serialNo` INTEGER, `shariahNisab` TEXT, `madaniNisab` TEXT, `darseNizami` TEXT, PRIMARY KEY(`sectionId`))");
        // Every column that is NOT NULL here is built with notNull true in onValidateSchema. That
        // covers the primary key, sectionId and the three categoryName columns.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `categories` (`categoryId` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `categoryName_en` TEXT NOT NULL, `categoryName_bn` TEXT NOT NULL, `categoryName_ar` TEXT NOT NULL, `serialNo` INTEGER, `shariahNisab` TEXT, `madaniNisab` TEXT, `darseNizami` TEXT, PRIMARY KEY(`categoryId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `books` (`bookId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookTitle_en` TEXT NOT NULL, `bookTitle_bn` TEXT NOT NULL, `bookTitle_ar` TEXT NOT NULL, `bookUrl` TEXT NOT NULL, `book_image_link` TEXT, `categoryId` INTEGER NOT NULL, `writerId` INTEGER, `writerName_bn` TEXT, `writerName_ar` TEXT, `writerName_en` TEXT, `publisherName_bn` TEXT DEFAULT '', `publisherName_ar` TEXT DEFAULT '', `publisherName_en` TEXT DEFAULT '', `bookGroupKey` TEXT, `serialNo` INTEGER DEFAULT 0, `isDownloaded` INTEGER DEFAULT 0, `isVolume` INTEGER DEFAULT 0, `bookLang` TEXT DEFAULT 'bangla', `bookType` TEXT DEFAULT 'textbook', `shariahNisab` TEXT DEFAULT 'no', `madaniNisab` TEXT DEFAULT 'no', `darseNizami` TEXT DEFAULT 'no', `parentBookId` INTEGER DEFAULT 0, `isNote` INTEGER DEFAULT 0, `isMultiPrint` INTEGER DEFAULT 0, `printKey` INTEGER DEFAULT 0, `noteSerialNo` INTEGER DEFAULT 0, `printSerialNo` INTEGER DEFAULT 0, `downloadCount` INTEGER DEFAULT 0, `pdfAccess` TEXT DEFAULT '', `previewUrl` TEXT DEFAULT '', `ownerId` INTEGER, `ownerShare` REAL, `libraryShare` REAL, `ownerFree` INTEGER DEFAULT 0)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_books_bookTitle_bn_bookTitle_en_bookTitle_ar` ON `books` (`bookTitle_bn`, `bookTitle_en`, `bookTitle_ar`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentBookId` INTEGER NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `writers` (`writerId` INTEGER NOT NULL, `writer_image_link` TEXT, `writerName_bn` TEXT NOT NULL, `writerName_ar` TEXT, `writerName_en` TEXT, `birthYear` INTEGER, `deathYear` INTEGER, `birthHijri` INTEGER, `deathHijri` INTEGER, `lang_bn` TEXT, `lang_ar` TEXT, `lang_en` TEXT, `country_bn` TEXT, `country_ar` TEXT, `country_en` TEXT, `religion_bn` TEXT, `religion_ar` TEXT, `religion_en` TEXT, `intro_bn` TEXT, `intro_ar` TEXT, `intro_en` TEXT, `shakha` TEXT, `mazhab` TEXT, `dhara` TEXT, `status` TEXT DEFAULT 'Published', `serialNo` INTEGER DEFAULT 0, PRIMARY KEY(`writerId`))");
        // Unlike the other tables, every column here is NOT NULL and most have defaults; isActive,
        // for example, defaults to 1. Inserts that leave out name_ar, name_en, serialNo, isActive
        // or bookCount get these values instead of failing.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `app_book_categories` (`categoryId` INTEGER NOT NULL, `name_bn` TEXT NOT NULL, `name_ar` TEXT NOT NULL DEFAULT '', `name_en` TEXT NOT NULL DEFAULT '', `serialNo` INTEGER NOT NULL DEFAULT 0, `isActive` INTEGER NOT NULL DEFAULT 1, `bookCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`categoryId`))");
        // A composite primary key, so a book can be linked to many categories but each bookId and
        // categoryId pair can be stored only once. A duplicate insert conflicts on the key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `app_book_category_map` (`bookId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `categoryId`))");
        // room_master_table records the schema identity for later opens. It is created last, after
        // the entity tables and the index.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row, so running createAllTables
        // again overwrites the stored hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4520ae6750f921cd42b856b1ed470010')");
      }

      // Drops the seven entity tables but leaves room_master_table in place. Room calls this when
      // it rebuilds the database from scratch, before it calls createAllTables again.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sections`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `categories`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `books`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `notes`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `writers`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `app_book_categories`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `app_book_category_map`");
      }

      // Nothing extra runs after the tables are first created, so a new database starts empty.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Runs on every open. It hands the connection to the invalidation tracker so that writes to
      // the tracked tables can notify observers of those tables.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      // Runs before any migration step. It removes full-text-search sync triggers through DBUtil,
      // so a migration that alters tables does not run into leftover triggers.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // No extra work is needed once migrations finish; validation is done separately in
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks each table in turn, in the same order as createAllTables. It reads the live
      // structure with TableInfo.read and compares it with an expected TableInfo built from
      // constants. It returns at the first table that differs, so the message names only that
      // table, with its expected and found layouts. It returns success only when all seven tables
      // match.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The map capacities (8, 9, 36, 4, 26, 7, 2) equal each table's column count. They only
        // size the maps, and correctness does not depend on them.
        final Map<String, TableInfo.Column> _columnsSections = new HashMap<String, TableInfo.Column>(8);
        // The TableInfo.Column arguments are name, declared type, notNull, primary-key position
        // and default value. A position of 1 marks the sole primary-key column, and 0 marks a
        // column outside the key.
        _columnsSections.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("sectionName_bn", new TableInfo.Column("sectionName_bn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("sectionName_ar", new TableInfo.Column("sectionName_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("sectionName_en", new TableInfo.Column("sectionName_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("serialNo", new TableInfo.Column("serialNo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("shariahNisab", new TableInfo.Column("shariahNisab", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("madaniNisab", new TableInfo.Column("madaniNisab", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSections.put("darseNizami", new TableInfo.Column("darseNizami", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table must have none either. For example,
        // creating an index on sections by hand would make equals() fail.
        final Set<TableInfo.ForeignKey> _foreignKeysSections = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSections = new TableInfo("sections", _columnsSections, _foreignKeysSections, _indicesSections);
        // Reads the columns, foreign keys and indices of the table as it exists in the open
        // database, and compares them with the expected description below.
        final TableInfo _existingSections = TableInfo.read(connection, "sections");
        if (!_infoSections.equals(_existingSections)) {
          // Returns a failure result that puts the expected layout next to the found layout, so a
          // mismatch can be diagnosed from the message alone.
          return new RoomOpenDelegate.ValidationResult(false, "sections(com.prinetro.fununialibrary.data.Section).\n"
                  + " Expected:\n" + _infoSections + "\n"
                  + " Found:\n" + _existingSections);
        }
        final Map<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(9);
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("categoryName_en", new TableInfo.Column("categoryName_en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("categoryName_bn", new TableInfo.Column("categoryName_bn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("categoryName_ar", new TableInfo.Column("categoryName_ar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("serialNo", new TableInfo.Column("serialNo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("shariahNisab", new TableInfo.Column("shariahNisab", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("madaniNisab", new TableInfo.Column("madaniNisab", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("darseNizami", new TableInfo.Column("darseNizami", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(connection, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenDelegate.ValidationResult(false, "categories(com.prinetro.fununialibrary.data.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // The books table has 36 columns, and it is the only table whose expected description
        // includes an index.
        final Map<String, TableInfo.Column> _columnsBooks = new HashMap<String, TableInfo.Column>(36);
        _columnsBooks.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookTitle_en", new TableInfo.Column("bookTitle_en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookTitle_bn", new TableInfo.Column("bookTitle_bn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookTitle_ar", new TableInfo.Column("bookTitle_ar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookUrl", new TableInfo.Column("bookUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("book_image_link", new TableInfo.Column("book_image_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("writerId", new TableInfo.Column("writerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("writerName_bn", new TableInfo.Column("writerName_bn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("writerName_ar", new TableInfo.Column("writerName_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("writerName_en", new TableInfo.Column("writerName_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("publisherName_bn", new TableInfo.Column("publisherName_bn", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("publisherName_ar", new TableInfo.Column("publisherName_ar", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("publisherName_en", new TableInfo.Column("publisherName_en", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookGroupKey", new TableInfo.Column("bookGroupKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("serialNo", new TableInfo.Column("serialNo", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("isVolume", new TableInfo.Column("isVolume", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookLang", new TableInfo.Column("bookLang", "TEXT", false, 0, "'bangla'", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("bookType", new TableInfo.Column("bookType", "TEXT", false, 0, "'textbook'", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("shariahNisab", new TableInfo.Column("shariahNisab", "TEXT", false, 0, "'no'", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("madaniNisab", new TableInfo.Column("madaniNisab", "TEXT", false, 0, "'no'", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("darseNizami", new TableInfo.Column("darseNizami", "TEXT", false, 0, "'no'", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("parentBookId", new TableInfo.Column("parentBookId", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("isNote", new TableInfo.Column("isNote", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("isMultiPrint", new TableInfo.Column("isMultiPrint", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("printKey", new TableInfo.Column("printKey", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("noteSerialNo", new TableInfo.Column("noteSerialNo", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("printSerialNo", new TableInfo.Column("printSerialNo", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("downloadCount", new TableInfo.Column("downloadCount", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("pdfAccess", new TableInfo.Column("pdfAccess", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("ownerId", new TableInfo.Column("ownerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("ownerShare", new TableInfo.Column("ownerShare", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("libraryShare", new TableInfo.Column("libraryShare", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooks.put("ownerFree", new TableInfo.Column("ownerFree", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBooks = new HashSet<TableInfo.ForeignKey>(0);
        // Both the books index in createAllTables and this expected index are non-unique, list bn,
        // en, ar and sort ascending. Any drift in name, uniqueness, column order or sort order
        // breaks validation.
        final Set<TableInfo.Index> _indicesBooks = new HashSet<TableInfo.Index>(1);
        _indicesBooks.add(new TableInfo.Index("index_books_bookTitle_bn_bookTitle_en_bookTitle_ar", false, Arrays.asList("bookTitle_bn", "bookTitle_en", "bookTitle_ar"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoBooks = new TableInfo("books", _columnsBooks, _foreignKeysBooks, _indicesBooks);
        final TableInfo _existingBooks = TableInfo.read(connection, "books");
        if (!_infoBooks.equals(_existingBooks)) {
          return new RoomOpenDelegate.ValidationResult(false, "books(com.prinetro.fununialibrary.data.Book).\n"
                  + " Expected:\n" + _infoBooks + "\n"
                  + " Found:\n" + _existingBooks);
        }
        // All four notes columns are NOT NULL, so every note must carry a parentBookId, content
        // and timestamp.
        final Map<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(4);
        _columnsNotes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("parentBookId", new TableInfo.Column("parentBookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        final TableInfo _existingNotes = TableInfo.read(connection, "notes");
        if (!_infoNotes.equals(_existingNotes)) {
          return new RoomOpenDelegate.ValidationResult(false, "notes(com.prinetro.fununialibrary.Note).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        // In the writers table only writerId and writerName_bn are NOT NULL. Every other column
        // may be null; status and serialNo differ in having defaults.
        final Map<String, TableInfo.Column> _columnsWriters = new HashMap<String, TableInfo.Column>(26);
        _columnsWriters.put("writerId", new TableInfo.Column("writerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("writer_image_link", new TableInfo.Column("writer_image_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("writerName_bn", new TableInfo.Column("writerName_bn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("writerName_ar", new TableInfo.Column("writerName_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("writerName_en", new TableInfo.Column("writerName_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("birthYear", new TableInfo.Column("birthYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("deathYear", new TableInfo.Column("deathYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("birthHijri", new TableInfo.Column("birthHijri", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("deathHijri", new TableInfo.Column("deathHijri", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("lang_bn", new TableInfo.Column("lang_bn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("lang_ar", new TableInfo.Column("lang_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("lang_en", new TableInfo.Column("lang_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("country_bn", new TableInfo.Column("country_bn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("country_ar", new TableInfo.Column("country_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("country_en", new TableInfo.Column("country_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("religion_bn", new TableInfo.Column("religion_bn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("religion_ar", new TableInfo.Column("religion_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("religion_en", new TableInfo.Column("religion_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("intro_bn", new TableInfo.Column("intro_bn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("intro_ar", new TableInfo.Column("intro_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("intro_en", new TableInfo.Column("intro_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("shakha", new TableInfo.Column("shakha", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("mazhab", new TableInfo.Column("mazhab", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("dhara", new TableInfo.Column("dhara", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("status", new TableInfo.Column("status", "TEXT", false, 0, "'Published'", TableInfo.CREATED_FROM_ENTITY));
        _columnsWriters.put("serialNo", new TableInfo.Column("serialNo", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWriters = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesWriters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWriters = new TableInfo("writers", _columnsWriters, _foreignKeysWriters, _indicesWriters);
        final TableInfo _existingWriters = TableInfo.read(connection, "writers");
        if (!_infoWriters.equals(_existingWriters)) {
          return new RoomOpenDelegate.ValidationResult(false, "writers(com.prinetro.fununialibrary.data.Writer).\n"
                  + " Expected:\n" + _infoWriters + "\n"
                  + " Found:\n" + _existingWriters);
        }
        final Map<String, TableInfo.Column> _columnsAppBookCategories = new HashMap<String, TableInfo.Column>(7);
        _columnsAppBookCategories.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategories.put("name_bn", new TableInfo.Column("name_bn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategories.put("name_ar", new TableInfo.Column("name_ar", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategories.put("name_en", new TableInfo.Column("name_en", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategories.put("serialNo", new TableInfo.Column("serialNo", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategories.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategories.put("bookCount", new TableInfo.Column("bookCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysAppBookCategories = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesAppBookCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppBookCategories = new TableInfo("app_book_categories", _columnsAppBookCategories, _foreignKeysAppBookCategories, _indicesAppBookCategories);
        final TableInfo _existingAppBookCategories = TableInfo.read(connection, "app_book_categories");
        if (!_infoAppBookCategories.equals(_existingAppBookCategories)) {
          return new RoomOpenDelegate.ValidationResult(false, "app_book_categories(com.prinetro.fununialibrary.data.AppBookCategory).\n"
                  + " Expected:\n" + _infoAppBookCategories + "\n"
                  + " Found:\n" + _existingAppBookCategories);
        }
        final Map<String, TableInfo.Column> _columnsAppBookCategoryMap = new HashMap<String, TableInfo.Column>(2);
        _columnsAppBookCategoryMap.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppBookCategoryMap.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysAppBookCategoryMap = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesAppBookCategoryMap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppBookCategoryMap = new TableInfo("app_book_category_map", _columnsAppBookCategoryMap, _foreignKeysAppBookCategoryMap, _indicesAppBookCategoryMap);
        final TableInfo _existingAppBookCategoryMap = TableInfo.read(connection, "app_book_category_map");
        if (!_infoAppBookCategoryMap.equals(_existingAppBookCategoryMap)) {
          return new RoomOpenDelegate.ValidationResult(false, "app_book_category_map(com.prinetro.fununialibrary.data.AppBookCategoryMap).\n"
                  + " Expected:\n" + _infoAppBookCategoryMap + "\n"
                  + " Found:\n" + _existingAppBookCategoryMap);
        }
        // Reached only when all seven tables compared equal. The null message marks success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text-search shadow tables and no views,
    // so the tracker watches only the plain tables listed below.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker is given the same seven table names as the rest of the class. A table missing
    // from this list would not trigger invalidation when it is written.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sections","categories","books","notes","writers","app_book_categories","app_book_category_map");
  }

  @Override
  public void clearAllTables() {
    // Passes false for the foreign-key flag, which agrees with the empty foreign-key sets in
    // onValidateSchema. The seven listed tables are cleared, while room_master_table and its
    // stored hash are kept.
    super.performClear(false, "sections", "categories", "books", "notes", "writers", "app_book_categories", "app_book_category_map");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation reports, so Room can check
    // that those converters were supplied.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LibraryDao.class, LibraryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AuthorDao.class, AuthorDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no auto-migration specification classes are required.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list, so no automatic migrations are supplied to move between schema
    // versions.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public LibraryDao libraryDao() {
    // The fast path reads the volatile field without locking, so callers after the first pay no
    // synchronization cost.
    if (_libraryDao != null) {
      return _libraryDao;
    } else {
      // Locks on the database object; authorDao() uses the same lock, so the two getters serialize
      // against each other only while creating an instance.
      synchronized(this) {
        // The second check is needed because another thread may have created the DAO between the
        // unlocked read and acquiring the lock. Without it, two instances could be built and one
        // would overwrite the other.
        if(_libraryDao == null) {
          _libraryDao = new LibraryDao_Impl(this);
        }
        // Returns from inside the lock, which hands back the instance this thread built or the one
        // another thread stored just before.
        return _libraryDao;
      }
    }
  }

  @Override
  public AuthorDao authorDao() {
    // Same double-checked pattern as libraryDao(): after the first call, callers take the unlocked
    // fast path, and creation happens at most once under the database lock.
    if (_authorDao != null) {
      return _authorDao;
    } else {
      synchronized(this) {
        if(_authorDao == null) {
          _authorDao = new AuthorDao_Impl(this);
        }
        return _authorDao;
      }
    }
  }
}
