/*
 * Loading this class loads the native xbaudio library once, and it declares an empty listener
 * interface.
 */
package com.dream.era.media;

/**
 * <p>音频格式转换的 Native 接口</p>
 */
public class Mp3ConvertUtil {
    static {
        System.loadLibrary("xbaudio");
    }

    public interface ConvertListener {
    }

    public static class SimpleConvertListener implements ConvertListener {
    }
}
