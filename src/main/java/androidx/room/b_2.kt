/*
 * Calls c.a() on the held QueryInterceptorDatabase when run, for any value of a.
 */
package androidx.room

class b_2(
    @JvmField val b: QueryInterceptorDatabase,
    @JvmField val a: Int
) : Runnable {

    override fun run() {
        val queryInterceptorDatabase = this.b
        when (this.a) {
            2 -> queryInterceptorDatabase.c.a()
            else -> queryInterceptorDatabase.c.a()
        }
    }
}
