/*
 * Package-private Runnable whose run method always ends by throwing an exception.
 */
package com.dream.era.media;

class AudioMergeHelperRunnable implements Runnable {
    @Override
    public final void run() {
        throw null;
    }
}
