package com.garlerix.screen.record.ui.view.draw;

/**
 * Told how many strokes the drawing holds after one is added or taken back.
 */
public interface IPaintDataListCallback {
    void onPaintDataSizeChanged(int size);
}
