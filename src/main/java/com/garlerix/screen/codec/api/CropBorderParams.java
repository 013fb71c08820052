package com.garlerix.screen.codec.api;

/**
 * The screen region to record: its borders in pixels on a canvas of canvasWidth x canvasHeight,
 * and the orientation it was chosen in.
 */
public class CropBorderParams {
    public final int top;
    public final int right;
    public final int bottom;
    public final int left;
    public final int canvasWidth;
    public final int canvasHeight;
    public final boolean isPortrait;

    private CropBorderParams(Builder builder) {
        this.top = builder.top;
        this.right = builder.right;
        this.bottom = builder.bottom;
        this.left = builder.left;
        this.canvasWidth = builder.canvasWidth;
        this.canvasHeight = builder.canvasHeight;
        this.isPortrait = builder.isPortrait;
    }

    public static class Builder {
        public int top;
        public int right;
        public int bottom;
        public int left;
        public int canvasWidth;
        public int canvasHeight;
        public boolean isPortrait;

        public CropBorderParams build() {
            return new CropBorderParams(this);
        }
    }
}
