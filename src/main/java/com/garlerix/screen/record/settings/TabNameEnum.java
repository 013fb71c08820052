package com.garlerix.screen.record.settings;

/**
 * 自定义 Tab 的 枚举类型
 */
public enum TabNameEnum {
    /**
     * 工具 Tab
     */
    TAB_TOOLS,

    /**
     * 音频 Tab
     */
    TAB_AUDIO,

    /**
     * 设置 Tab
     */
    TAB_SETTINGS,

}
