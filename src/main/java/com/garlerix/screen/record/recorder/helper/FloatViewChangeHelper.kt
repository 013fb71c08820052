/*
 * Watches a floating view's layout and the app's configuration, and refreshes the floats when the
 * screen size in dp changes. Both callbacks read the application's display metrics, convert width
 * and height to dp, and hand them to checkUpdate2. checkUpdate2 compares them with the size stored
 * at construction. On a change it stores the new size and asks XBFloatViewManager to re-add this
 * view type, then removes the menu and delete floats. unregisterListeners detaches both listeners
 * that init registered.
 */
package com.garlerix.screen.record.recorder.helper

import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.graphics.Point
import android.view.View
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.app.XBApplication

/**
 * 对 View 的宽度、高度变化进行监听，然后做对应处理
 */
class FloatViewChangeHelper(val view: View?, val viewType: FloatViewEnum) : View.OnLayoutChangeListener, ComponentCallbacks {

    companion object {
        private const val TAG = "FloatViewChangeHelper"
    }

    // 上次屏幕的尺寸
    private val screenSize = Point(0, 0)

    /**
     * Seeds the stored size so the first callback updates only if the screen differs from
     * construction time; when view is null nothing is registered.
     */
    init {
        val metrics = XBApplication.instance.resources.displayMetrics
        screenSize.x = UIUtils.pxToDp(XBApplication.instance, metrics.widthPixels.toFloat()).toInt()
        screenSize.y = UIUtils.pxToDp(XBApplication.instance, metrics.heightPixels.toFloat()).toInt()
        this.view?.addOnLayoutChangeListener(this)
        view?.context?.registerComponentCallbacks(this)
    }

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // The view's own bounds are ignored, so a layout pass without a screen size change does
        // nothing.
        Logger.d(TAG + viewType, "onLayoutChange() called; ")
        val metrics = XBApplication.instance.resources.displayMetrics
        val newWidth = UIUtils.pxToDp(XBApplication.instance, metrics.widthPixels.toFloat()).toInt()
        val newHeight = UIUtils.pxToDp(XBApplication.instance, metrics.heightPixels.toFloat()).toInt()
        checkUpdate2(newWidth, newHeight)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.d(TAG + viewType, "onConfigurationChanged() check;")
        val metrics = XBApplication.instance.resources.displayMetrics
        val newWidth = UIUtils.pxToDp(XBApplication.instance, metrics.widthPixels.toFloat()).toInt()
        val newHeight = UIUtils.pxToDp(XBApplication.instance, metrics.heightPixels.toFloat()).toInt()
        checkUpdate2(newWidth, newHeight)
    }


    fun checkUpdate2(newWidth: Int, newHeight: Int) {
        // 检查尺寸是否发生变化
        if (newWidth <= 0 || newHeight <= 0) {
            // Zero or negative sizes are skipped and leave the stored size untouched.
            return
        }
        // For example, stored 360x640 and a rotation reporting 640x360 differ, so the update runs
        // once and later calls at 640x360 do nothing.
        if (screenSize.x != newWidth || screenSize.y != newHeight) {
            Logger.d(
                TAG + viewType,
                "checkUpdate() 屏幕尺寸发生变化; newWidth: " + newWidth + ", newHeight: " + newHeight
            )
            screenSize.x = newWidth
            screenSize.y = newHeight
            // 执行更新动作
            updateFloat()
        }
    }

    private fun updateFloat() {
        Logger.d(TAG + viewType, "updateFloat() 执行更新")
        val floatViewManager = XBFloatViewManager.getInstance()
        // 重新添加
        if (floatViewManager.isFloatViewAdded(viewType) && floatViewManager.isFloatViewVisible(viewType)) {
            // Only a float that is both added and visible is removed and re-added; a hidden one is
            // left as is.
            floatViewManager.removeFloatView(viewType)
            floatViewManager.addFloatView(viewType, null)
        }
        // 移除删除按钮和展开界面
        floatViewManager.removeFloatView(FloatViewEnum.RECORDER_FLOAT_MENU_VIEW)
        floatViewManager.removeFloatView(FloatViewEnum.DELETE_FLOAT_VIEW)
    }

    override fun onLowMemory() {

    }

    /**
     * Call this when the view is discarded, since init registered with the view's context.
     */
    fun unregisterListeners() {
        this.view?.removeOnLayoutChangeListener(this)
        this.view?.context?.unregisterComponentCallbacks(this)
    }

}
