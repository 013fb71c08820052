/*
 * Calls a() on the held SupportSQLiteQuery, then c.a() on the QueryInterceptorDatabase, in that
 * order for every value of a.
 */
package androidx.room

import androidx.sqlite.db.SupportSQLiteQuery

class c_2(
    @JvmField val b: QueryInterceptorDatabase,
    @JvmField val c: SupportSQLiteQuery,
    @JvmField val d: QueryInterceptorProgram,
    @JvmField val a: Int
) : Runnable {

    override fun run() {
        val queryInterceptorDatabase = this.b
        when (this.a) {
            0 -> {
                this.c.a()
                queryInterceptorDatabase.c.a()
            }
            else -> {
                this.c.a()
                queryInterceptorDatabase.c.a()
            }
        }
    }
}
