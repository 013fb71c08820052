/*
 * Handles clicks on a drawing toolbar by matching the clicked view's id against one resource id
 * per tool, from brush and shapes to mosaic, camera, eraser, undo and colour.
 */
package com.garlerix.screen.record.recorder.helper;

import android.view.View;

import com.garlerix.sound.record.R;

public class XBBrushMenuViewHelper implements View.OnClickListener {

    public interface ICallback {

    }

    @Override
    public void onClick(View v) {
        // Ids are compared in order and at most one branch runs; an unlisted id matches none.
        if (v.getId() == R.id.iv_brush) {  // 画笔

        } else if (v.getId() == R.id.iv_square) {  // 矩形

        } else if (v.getId() == R.id.iv_circle) { // 圆形

        } else if (v.getId() == R.id.iv_arrow) { // 箭头

        } else if (v.getId() == R.id.iv_mosaic) { // 马赛克

        } else if (v.getId() == R.id.iv_camera) { // 摄像头

        } else if (v.getId() == R.id.iv_eraser) { // 橡皮擦

        } else if (v.getId() == R.id.iv_revoked) {  // 回退

        } else if (v.getId() == R.id.iv_colour) { // 颜色

        }
    }

    public static final class Singleton {
    }

}
