/*
 * Builds and checks the SQLite database behind AudioRoomDatabase. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates the Bookmark and master tables, validates the Bookmark
 * schema against the entity, and forwards create, open and destructive-migration events to the
 * registered RoomDatabase callbacks. The invalidation tracker watches Bookmark so observers learn
 * of writes, and bookmarkDao hands out one lazily built BookmarkDao_Impl.
 */
package com.dream.era.media.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.lang.Class
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlin.Any
import kotlin.Lazy
import kotlin.String
import kotlin.Suppress
import kotlin.collections.List
import kotlin.collections.Map
import kotlin.collections.MutableList
import kotlin.collections.Set

/**
 * Room database implementation that Room.databaseBuilder loads by name. Schema version 1 holds
 * the single Bookmark table.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class AudioRoomDatabase_Impl : AudioRoomDatabase() {
  /**
   * lazy builds the DAO on the first bookmarkDao call and returns that same instance afterwards.
   */
  private val _bookmarkDao: Lazy<BookmarkDao> = lazy {
    BookmarkDao_Impl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Delegate(1) is the schema version and must match version = 1 on AudioRoomDatabase; the two
    // hash strings passed after the delegate are what Room compares with the one stored in
    // room_master_table.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Primitive long fields become INTEGER NOT NULL and String fields become nullable TEXT; id
        // is the primary key, with no autoincrement.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Bookmark` (`id` INTEGER NOT NULL, `pathName` TEXT, `positionMs` INTEGER NOT NULL, `mark` TEXT, `addTimeMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single master row, rewriting it rather than duplicating it
        // when the tables are created again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf2820d5d11871f245812d41c538ad0c')")
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Callbacks hear onDestructiveMigration only after the table has been dropped.
        db.execSQL("DROP TABLE IF EXISTS `Bookmark`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so an onOpen
        // callback can already query through Room.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // With no FTS tables in this schema, there are no sync triggers for this call to drop.
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      public override fun onValidateSchema(db: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // Expected columns: each entry gives the name, SQL type, NOT NULL flag and primary-key
        // position, so id is the only key column, at position 1.
        val _columnsBookmark: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
        _columnsBookmark.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("pathName", TableInfo.Column("pathName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("positionMs", TableInfo.Column("positionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("mark", TableInfo.Column("mark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmark.put("addTimeMs", TableInfo.Column("addTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookmark: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesBookmark: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoBookmark: TableInfo = TableInfo("Bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark)
        // read inspects the live table's structure; any difference from the entity-derived
        // TableInfo fails validation, and the message carries both descriptions.
        val _existingBookmark: TableInfo = read(db, "Bookmark")
        if (!_infoBookmark.equals(_existingBookmark)) {
          return RoomOpenHelper.ValidationResult(false, """
              |Bookmark(com.dream.era.media.database.Bookmark).
              | Expected:
              |""".trimMargin() + _infoBookmark + """
              |
              | Found:
              |""".trimMargin() + _existingBookmark)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "cf2820d5d11871f245812d41c538ad0c", "cf2820d5d11871f245812d41c538ad0c")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only Bookmark is tracked, with no shadow or view tables mapped.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Bookmark")
  }

  public override fun clearAllTables() {
    // Deleting runs inside a transaction and must not happen on the main thread; the WAL
    // checkpoint and VACUUM afterwards return the freed pages to the file.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `Bookmark`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    // BookmarkDao needs no type converters.
    _typeConvertersMap.put(BookmarkDao::class.java, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    // No auto-migrations: version 1 has nothing to migrate from.
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  public override fun bookmarkDao(): BookmarkDao = _bookmarkDao.value
}
