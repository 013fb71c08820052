package com.garlerix.screen.record.recorder.model;

/**
 * 屏幕录制器状态
 *
 */
public enum ScrRecorderStatus {

    /**
     * 普通状态
     */
    NORMAL,

    /**
     * 录制中
     */
    RECORDING,

    /**
     * 暂停
     */
    PAUSE,

    /**
     * 录制完成
     */
    FINISH,

    /**
     * 错误，录制失败
     */
    ERROR,

    /**
     * 权限错误
     */
    PERMISSION_ERROR,

    /**
     * 通知关闭
     */
    NOTIFY_CLOSE,

    /**
     * 取消录制
     */
    CANCELED,

}
