/*
 * Item callbacks: a click passes the position and the VideoInfo, and a long click returns a
 * boolean to its caller.
 */
package com.garlerix.screen.record.ui.callback;

import com.garlerix.screen.record.recorder.model.VideoInfo;

public interface OnItemClickListener {
    void onItemClick4(int position,final VideoInfo videoInfo);
    boolean onItemLongClick(final VideoInfo videoInfo);
}
