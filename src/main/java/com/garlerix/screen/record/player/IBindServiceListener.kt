/*
 * Callbacks for a player service becoming bound or unbound.
 */
package com.garlerix.screen.record.player

interface IBindServiceListener {
    fun onServiceBound()
    fun onServiceUnbound()
}
