/*
 * Builds cursors for an SQLiteDatabase through one factory whose behavior is fixed by the integer
 * type given at construction. The target is cast to whatever that branch expects, so a type paired
 * with the wrong kind of target throws ClassCastException only when a cursor is first requested.
 */
package androidx.sqlite.db.framework

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.jvm.functions.Function4

class a_2(
    val type: Int,
    val target: Any,
) : SQLiteDatabase.CursorFactory {

    // type 0 binds the query's arguments before building the cursor; any other type delegates to a callback
    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?,
    ): Cursor = when (type) {
        0 -> {
            val supportQuery = target as SupportSQLiteQuery
            // The query!! throws if no query is passed; arguments are bound into the same query
            // object that the cursor then wraps.
            supportQuery.bindTo(FrameworkSQLiteProgram(query!!))
            SQLiteCursor(masterQuery, editTable, query)
        }
        else -> {
            val invoke = target as Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?, Cursor>
            invoke.invoke(db, masterQuery, editTable, query)
        }
    }
}
