/*
 * Drawing modes PaintData.draw switches on; isShape marks SQUARE, CIRCLE and ARROWS.
 */
package com.garlerix.screen.record.ui.view.draw;

public enum PaintModelEnum {

    PAINT,
    ERASER,
    SQUARE,
    CIRCLE,
    ARROWS,
    MOSAIC;

    public final boolean isShape() {
        return this == SQUARE || this == CIRCLE || this == ARROWS;
    }
}
