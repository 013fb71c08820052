/*
 * When run, calls c.a() on the held QueryInterceptorDatabase, and the outcome is the same for
 * every value of a.
 */
package androidx.room

class d_2(
    @JvmField val b: QueryInterceptorDatabase,
    @JvmField val c: String,
    @JvmField val a: Int
) : Runnable {

    override fun run() {
        val queryInterceptorDatabase = this.b
        when (this.a) {
            1 -> queryInterceptorDatabase.c.a()
            else -> queryInterceptorDatabase.c.a()
        }
    }
}
