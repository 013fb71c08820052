/*
 * Callback contract reporting either an error code with message, or completion.
 */
package com.dream.era.media.listener

interface IProcessListener {
    fun onError(errorCode: Int, msg: String)
    fun onComplete()
}
