/*
 * Callback with a single no-argument notification that an image is available.
 */
package com.garlerix.screen.record.recorder.api;

public interface IGetImageCallback {

    void onImageAvailable();
}
