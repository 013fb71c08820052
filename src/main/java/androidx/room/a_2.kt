/*
 * Runs one of two calls on a MultiInstanceInvalidationClient. With a at 0 and f non-null, it
 * stores f.b(g, a) in d, then calls b.a(e), and a RemoteException is logged and dropped. Any other
 * a runs b.c(e).
 */
package androidx.room

import android.os.RemoteException
import android.util.Log

class a_2(
    @JvmField val b: MultiInstanceInvalidationClient,
    // 0 registers the invalidation callback, anything else removes the observer
    @JvmField val a: Int
) : Runnable {

    override fun run() {
        val client = this.b
        if (this.a != 0) {
            client.b.c(client.e)
            return
        }
        try {
            val service = client.f
            if (service != null) {
                client.d = service.b(client.g, client.a)
                client.b.a(client.e)
            }
        } catch (e: RemoteException) {
            Log.w("ROOM", "Cannot register multi-instance invalidation callback", e)
        }
    }
}
