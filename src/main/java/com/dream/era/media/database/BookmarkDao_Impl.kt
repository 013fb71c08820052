/*
 * Implements BookmarkDao with Room, mapping Bookmark objects to rows of the `Bookmark` table with
 * the columns id, pathName, positionMs, mark and addTimeMs. The constructor builds one adapter per
 * write statement, and each adapter binds entity fields to numbered placeholders. insert and
 * delete run an adapter inside a transaction that commits only when the adapter call returns
 * normally. findByPathName runs a pooled one-argument query and rebuilds each cursor row as a
 * Bookmark. Every shown method blocks the calling thread and first asserts that it is not inside a
 * suspending transaction.
 */
package com.dream.era.media.database

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class BookmarkDao_Impl(
  __db: AudioRoomDatabase,
) : BookmarkDao {
  /**
   * Database handle that every adapter and statement below is built against, also used directly
   * for transactions and cursor queries.
   */
  private val __db: RoomDatabase

  private val __insertionAdapterOfBookmark: EntityInsertionAdapter<Bookmark>

  private val __updateAdapterOfBookmark: EntityDeletionOrUpdateAdapter<Bookmark>

  private val __upsertAdapterOfBookmark: EntityUpsertionAdapter<Bookmark>

  private val __deleteAdapterOfBookmark: EntityDeletionOrUpdateAdapter<Bookmark>

  private val __preparedStmtOfDelete: SharedSQLiteStatement

  init {
    this.__db = __db
    // With INSERT OR REPLACE, a key conflict makes SQLite delete the existing row and insert the
    // new one, so this adapter never fails on a duplicate id.
    this.__insertionAdapterOfBookmark = object : EntityInsertionAdapter<Bookmark>(__db) {
        public override fun createQuery(): String {
          return "INSERT OR REPLACE INTO `Bookmark` (`id`,`pathName`,`positionMs`,`mark`,`addTimeMs`) VALUES (?,?,?,?,?)"
        }

        // Placeholder positions follow the column list order, and the nullable strings need
        // bindNull because bindString does not accept null.
        public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
          statement.bindLong(1, entity.id)
          if (entity.pathName == null) {
            statement.bindNull(2)
          } else {
            statement.bindString(2, entity.pathName)
          }
          statement.bindLong(3, entity.positionMs)
          if (entity.mark == null) {
            statement.bindNull(4)
          } else {
            statement.bindString(4, entity.mark)
          }
          statement.bindLong(5, entity.addTimeMs)
        }
      }
    // With UPDATE OR ABORT, a constraint conflict aborts the statement and raises an error instead
    // of replacing a row.
    this.__updateAdapterOfBookmark = object : EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
        protected override fun createQuery(): String {
          return "UPDATE OR ABORT `Bookmark` SET `id` = ?,`pathName` = ?,`positionMs` = ?,`mark` = ?,`addTimeMs` = ? WHERE `id` = ?"
        }

        public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
          statement.bindLong(1, entity.id)
          if (entity.pathName == null) {
            statement.bindNull(2)
          } else {
            statement.bindString(2, entity.pathName)
          }
          statement.bindLong(3, entity.positionMs)
          if (entity.mark == null) {
            statement.bindNull(4)
          } else {
            statement.bindString(4, entity.mark)
          }
          statement.bindLong(5, entity.addTimeMs)
          // Slot 6 feeds the WHERE clause, and slot 1 writes the same id back, so the row key
          // never changes.
          statement.bindLong(6, entity.id)
        }
      }
    // The upsert pair first tries a plain INSERT, and if that fails on a unique constraint it runs
    // the UPDATE by id instead.
    this.__upsertAdapterOfBookmark = EntityUpsertionAdapter<Bookmark>(object :
        EntityInsertionAdapter<Bookmark>(__db) {
        public override fun createQuery(): String {
          return "INSERT INTO `Bookmark` (`id`,`pathName`,`positionMs`,`mark`,`addTimeMs`) VALUES (?,?,?,?,?)"
        }

        public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
          statement.bindLong(1, entity.id)
          if (entity.pathName == null) {
            statement.bindNull(2)
          } else {
            statement.bindString(2, entity.pathName)
          }
          statement.bindLong(3, entity.positionMs)
          if (entity.mark == null) {
            statement.bindNull(4)
          } else {
            statement.bindString(4, entity.mark)
          }
          statement.bindLong(5, entity.addTimeMs)
        }
      }, object : EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
        protected override fun createQuery(): String {
          return "UPDATE `Bookmark` SET `id` = ?,`pathName` = ?,`positionMs` = ?,`mark` = ?,`addTimeMs` = ? WHERE `id` = ?"
        }

        public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
          statement.bindLong(1, entity.id)
          if (entity.pathName == null) {
            statement.bindNull(2)
          } else {
            statement.bindString(2, entity.pathName)
          }
          statement.bindLong(3, entity.positionMs)
          if (entity.mark == null) {
            statement.bindNull(4)
          } else {
            statement.bindString(4, entity.mark)
          }
          statement.bindLong(5, entity.addTimeMs)
          statement.bindLong(6, entity.id)
        }
      })
    // Rows are matched by id alone, so the other fields of the passed Bookmark have no effect on
    // what gets deleted.
    this.__deleteAdapterOfBookmark = object : EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
        protected override fun createQuery(): String {
          return "DELETE FROM `Bookmark` WHERE `id` = ?"
        }

        public override fun bind(statement: SupportSQLiteStatement, entity: Bookmark) {
          statement.bindLong(1, entity.id)
        }
      }
    // A compiled delete-by-id statement that SharedSQLiteStatement reuses across calls by
    // acquiring and releasing it.
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
        public override fun createQuery(): String {
          val _query: String = "delete from Bookmark where id=?"
          return _query
        }
      }
  }

  public override fun insert(bookmark: Bookmark): Long {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // Room's upsertAndReturnId returns the new row id, or -1 when the id already existed and the
      // row was updated instead.
      val _result: Long = __upsertAdapterOfBookmark.upsertAndReturnId(bookmark)
      // Marked successful only after the upsert returns, so if it throws, endTransaction in the
      // finally block rolls the write back.
      __db.openHelper.writableDatabase.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  public override fun findByPathName(pathName: String?): ArrayList<Bookmark> {
    // Results come back sorted by positionMs. A null pathName binds NULL, and since `=` never
    // matches NULL in SQL, that call returns an empty list.
    val _sql: String = "select * from Bookmark where pathName=? ORDER BY positionMs ASC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (pathName == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, pathName)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfPathName: Int = getColumnIndexOrThrow(_cursor, "pathName")
      val _cursorIndexOfPositionMs: Int = getColumnIndexOrThrow(_cursor, "positionMs")
      val _cursorIndexOfMark: Int = getColumnIndexOrThrow(_cursor, "mark")
      val _cursorIndexOfAddTimeMs: Int = getColumnIndexOrThrow(_cursor, "addTimeMs")
      // The list is presized to the cursor's row count, so adding rows does not cause any
      // reallocation.
      val _result: ArrayList<Bookmark> = ArrayList<Bookmark>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Bookmark
        val _tmpId: Long
        _tmpId = _cursor.getLong(_cursorIndexOfId)
        val _tmpPathName: String?
        if (_cursor.isNull(_cursorIndexOfPathName)) {
          _tmpPathName = null
        } else {
          _tmpPathName = _cursor.getString(_cursorIndexOfPathName)
        }
        val _tmpPositionMs: Long
        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs)
        val _tmpMark: String?
        if (_cursor.isNull(_cursorIndexOfMark)) {
          _tmpMark = null
        } else {
          _tmpMark = _cursor.getString(_cursorIndexOfMark)
        }
        val _tmpAddTimeMs: Long
        _tmpAddTimeMs = _cursor.getLong(_cursorIndexOfAddTimeMs)
        // The Bookmark constructor takes (pathName, mark, id, positionMs, addTimeMs), which is a
        // different order from the table's columns.
        _item = Bookmark(_tmpPathName,_tmpMark,_tmpId,_tmpPositionMs,_tmpAddTimeMs)
        _result.add(_item)
      }
      return _result
    } finally {
      // Both cleanups sit in finally, so a missing column thrown by getColumnIndexOrThrow still
      // closes the cursor and returns the query to the pool.
      _cursor.close()
      _statement.release()
    }
  }

  public override fun delete(vararg bookmark: Bookmark): Int {
    var _result: Int = 0
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // handleMultiple runs the delete once per bookmark and sums the affected rows. For example,
      // three bookmarks where one id is absent return 2, and an empty vararg returns 0.
      _result = __deleteAdapterOfBookmark.handleMultiple(bookmark)
      __db.openHelper.writableDatabase.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  @Suppress("NULLABILITY_ANNOTATION_EXPECTED_ON_INTERFACE_METHOD")
  public class ThrowingCallable : Callable<Any> {
    @Throws(NullPointerException::class)
    protected fun finalize() {
      throw NullPointerException()
    }

    @Throws(NullPointerException::class)
    public override fun call(): Any {
      throw NullPointerException()
    }
  }
}
