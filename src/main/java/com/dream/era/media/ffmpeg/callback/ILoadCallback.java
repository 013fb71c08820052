/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.dream.era.media.ffmpeg.callback;

public interface ILoadCallback {
}
