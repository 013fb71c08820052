/*
 * Provides a stepped horizontal slider whose progress runs from 0 to max. It draws progress by
 * widening a selected bar and moving a ball view by whole steps, each step being the content width
 * divided by max. ACTION_DOWN splits gestures: a press on the ball starts a drag that follows
 * every move and reports start and stop tracking, and a press elsewhere is a tap that jumps to the
 * touched step on release. All position changes pass through updateProgress, which clamps the
 * value, ignores unchanged values, moves the thumb and notifies the listener. Content width and
 * step width are cached after their first positive result.
 */
package com.garlerix.screen.record.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.shake.VibrateManager
import com.garlerix.sound.record.R
import kotlin.math.absoluteValue

class XBSeekBarLayout constructor(context: Context?, attributeSet: AttributeSet?) :
    RelativeLayout(context!!, attributeSet) {

    private val container: RelativeLayout?

    // 已选择进度条背景
    private val selectedView: View?

    // 进度文字显示背景
    private val ballView: TextView?
    private val startTextView: TextView?
    private val startIconView: ImageView?
    private val endTextView: TextView?
    private val endIconView: ImageView?

    private var cachedContentWidth = 0
    /**
     * Pixels per progress step; a 600 px content width with max 6 gives 100.
     */
    private var cachedItemSpace = 0f

    var listener: IOnSeekBarChangeListener? = null

    // 进度
    private var progress: Int = 0

    // 最大进度
    var max = 1

    // 用于区分点击和拖动：记录按下时的x坐标
    private var downX: Float = 0f

    // 触摸状态:100-拖动;200-点击
    private var touchState = 0

    // 开始图标
    var startText: String? = null
    /**
     * A value of 0 means no icon; setImageResource is skipped for it here and in setDarkModel.
     */
    var startIcon: Int = 0
    var startIconDark: Int = 0

    // 结束图标
    var endText: String? = null
    var endIcon: Int = 0
    var endIconDark: Int = 0

    /**
     * Attributes are read by raw index into the XBSeekBarLayout styleable array, so that array's
     * order decides which attribute each index reads.
     */
    init {
        initView()
        val typedArray = getContext().obtainStyledAttributes(
            attributeSet,
            com.garlerix.screen.record.R.styleable.XBSeekBarLayout
        )
        startText = typedArray.getString(5)
        startIcon = typedArray.getResourceId(3, 0)
        startIconDark = typedArray.getResourceId(4, 0)
        endText = typedArray.getString(2)
        endIcon = typedArray.getResourceId(0, 0)
        endIconDark = typedArray.getResourceId(1, 0)
        typedArray.recycle()
        LayoutInflater.from(context).inflate(R.layout.layout_seek_bar, this, true)
        container = findViewById(R.id.rl_container)
        selectedView = findViewById(R.id.v_selected)
        ballView = findViewById(R.id.tv_ball)
        startTextView = findViewById(R.id.tv_start)
        startIconView = findViewById(R.id.iv_start)
        endTextView = findViewById(R.id.tv_end)
        endIconView = findViewById(R.id.iv_end)
        // Only the light icons are applied at creation; the dark ones appear only through
        // setDarkModel(true).
        if (null != startTextView) {
            startTextView.text = startText
        }
        if (0 != startIcon) {
            startIconView?.setImageResource(startIcon)
        }

        if (null != endTextView) {
            endTextView.text = endText
        }
        if (0 != endIcon) {
            endIconView?.setImageResource(endIcon)
        }
    }

    /**
     * The thumb is first placed after a layout pass, once width is known. updateThumbPosition
     * fills the width caches through getItemSpace, which turns this check off. If the width still
     * leaves no positive content width, the check stays true and the next layout tries again.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (cachedContentWidth <= 0) {
            updateThumbPosition()
        }
    }

    /**
     * It always returns true, so the view keeps receiving every event of a gesture it has started.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        Logger.d(TAG, "onTouchEvent() event.action: ${event.action}")
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {// 拖动操作
                if (touchState == 100) {
                    Logger.d(TAG, "onTouchEvent() 拖动滑动")
                    setProgressFromX(event)
                }
            }

            MotionEvent.ACTION_UP -> {// 抬起操作
                if (touchState == 100) { // 如果之前是拖动，notify抬起
                    Logger.d(TAG, "onTouchEvent() 抬起")
                    touchState = 0
                    listener?.onStopTracking()
                } else if (touchState == 200) { // 如果之前是点击，手指移开距离小于20，认为是点击，滑到指定位置
                    // A tap moves the thumb only if the release is within 20 px of the press x; a
                    // slide that started off the ball changes nothing.
                    if ((event.x - downX).absoluteValue < 20f) {
                        Logger.d(TAG, "onTouchEvent() 抬起，为点击事件")
                        setProgressFromX(event)
                    }
                }
            }

            // A cancelled drag still reports onStopTracking, so listeners always see a start
            // matched by a stop.
            MotionEvent.ACTION_CANCEL -> {
                if (touchState == 100) {
                    listener?.onStopTracking()
                }
                touchState = 0
            }

            MotionEvent.ACTION_DOWN -> {// 按下操作
                // This local shadows the downX field. A press counts as on the ball when its x
                // lies between the ball's left and right edges; y is not checked.
                val downX = event.x.toInt()
                if (downX < ballView!!.left || downX > ballView.right) {
                    Logger.d(TAG, "onTouchEvent() 按下，为点击")
                    this.downX = event.x
                    touchState = 200
                } else {
                    Logger.d(TAG, "onTouchEvent() 按下，为拖动")
                    touchState = 100
                    listener?.onStartTracking()
                }
            }
        }
        return true
    }

    private fun initView() {
        // A ViewGroup skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false)
    }

    fun createCornerDrawable(color: Int, radius: Float): GradientDrawable {
        return GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            this.cornerRadius = radius
            this.setColor(UIUtils.getColor(color))
        }
    }

    /**
     * GradientDrawable takes eight radii, one x/y pair per corner starting top-left and going
     * clockwise. The callers here round only the top-left and bottom-left corners, so the selected
     * bar is rounded at its start.
     */
    fun createCornerRadiiDrawable(color: Int, radii: FloatArray): GradientDrawable {
        return GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            this.cornerRadii = radii
            this.setColor(UIUtils.getColor(color))
        }
    }

    // 根据触摸位置换算进度（按格子对齐）
    fun setProgressFromX(event: MotionEvent) {
        // Taking 18 px as the converted offset, a width of 636 and max 6 give a step of 100. At
        // x=180, realTouchX is 162, so the step is 1 with a remainder of 62, which is over 9,
        // giving 2. At x=120 the remainder is 2, so the result stays 1.
        val eventX = event.x
        val realTouchX = eventX - UIUtils.dp2px(context, 18f)
        val progress = (realTouchX / getItemSpace()).toInt()
        val realTouchXEnd = realTouchX - progress * getItemSpace()
        val newProgress =
            if (realTouchXEnd > (UIUtils.dp2px(context, 18f) / 2)) progress + 1 else progress // 偏移超过半个滑块宽度时进一格
        updateProgress(newProgress, true)
    }

    /**
     * Values are clamped to 0..max. An unchanged value returns early, so moves within the same
     * step neither vibrate nor call the listener.
     */
    fun updateProgress(newProgress: Int, touch: Boolean) {
        var p = newProgress
        if (p < 0) p = 0
        if (p > max) p = max
        if (progress == p) return
        progress = p
        updateThumbPosition()
        if (touch) VibrateManager.getInstance().vibrate(6)
        listener?.onProgressChanged(progress)
    }

    // 根据进度更新选中条宽度和滑块位置
    fun updateThumbPosition() {
        // 1. 选中条宽度（基于格子宽度）
        val selectedParams = selectedView!!.layoutParams as LayoutParams
        // The width runs from 18 dp at progress 0 to width minus 18 dp at max. With an 18 px
        // offset, width 636, max 6 and progress 3, it is 18+300=318.
        val selectedViewWidth = UIUtils.dp2px(context, 18f) + progress * getItemSpace()
        selectedParams.width = selectedViewWidth.toInt()
        selectedView.layoutParams = selectedParams
        // 2. 滑块位置：对齐格子线
        val ballTextParam = ballView!!.layoutParams as LayoutParams
        // The ball's start margin moves by one step per unit of progress, plus a 0.5 dp inset.
        val ballTextLeft = UIUtils.dp2px(context, 0.5f) + progress * getItemSpace()
        ballTextParam.marginStart = ballTextLeft.toInt()
        ballView.layoutParams = ballTextParam
    }

    fun setDarkModel(darkModel: Boolean) {
        // The same 18 dp radius rounds the whole track and the start corners of the selected bar.
        val radius = UIUtils.dp2px(context, 18f)
        if (darkModel) {
            // 背景（深）
            container?.background = createCornerDrawable(R.color.seek_bar_normal_dark, radius)
            // 选中色（深）
            selectedView?.background = createCornerRadiiDrawable(
                R.color.seek_bar_selected_dark,
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            )
            ballView?.background = GradientDrawable().apply {
                this.shape = GradientDrawable.OVAL
                this.setColor(UIUtils.getColor(R.color.seek_bar_ball_dark))
            }
            // 文字字色（深）
            ballView?.setTextColor(UIUtils.getColor(R.color.seek_bar_ball_text_dark))

            // 图标（深）
            if (0 != startIconDark) {
                startIconView?.setImageResource(startIconDark)
            }
            if (0 != endIconDark) {
                endIconView?.setImageResource(endIconDark)
            }
            // 文字颜色（深）
            startTextView?.setTextColor(UIUtils.getColor(R.color.seek_bar_icon_dark))
            endTextView?.setTextColor(UIUtils.getColor(R.color.seek_bar_icon_dark))
        } else {
            container?.background = createCornerDrawable(R.color.seek_bar_normal, radius)
            selectedView?.background = createCornerRadiiDrawable(
                R.color.seek_bar_selected,
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            )
            ballView?.background = GradientDrawable().apply {
                this.shape = GradientDrawable.OVAL
                this.setColor(UIUtils.getColor(R.color.seek_bar_ball))
            }
            // 文字字色（浅）
            ballView?.setTextColor(UIUtils.getColor(R.color.seek_bar_ball_text))

            // 图标（浅）
            if (0 != startIcon) {
                startIconView?.setImageResource(startIcon)
            }
            if (0 != endIcon) {
                endIconView?.setImageResource(endIcon)
            }
            // 文字颜色（浅）
            startTextView?.setTextColor(UIUtils.getColor(R.color.seek_bar_icon))
            endTextView?.setTextColor(UIUtils.getColor(R.color.seek_bar_icon))
        }
    }

    /**
     * Everything is reset to the light theme first, then only the ball fill is replaced; a later
     * setDarkModel call overwrites that colour.
     */
    fun setSeekBallColor(color: Int) {
        setDarkModel(false)
        ballView!!.background = GradientDrawable().apply {
            this.shape = GradientDrawable.OVAL
            this.setColor(UIUtils.getColor(color))
        }
    }

    /**
     * A programmatic change does not vibrate, but the listener still fires if the value changes.
     */
    fun setProgress(progress: Int) {
        updateProgress(progress, false)
    }

    /**
     * The step is cached once positive, so a later change to max or to the view width does not
     * update it.
     */
    private fun getItemSpace(): Float {
        if (cachedItemSpace > 0) return cachedItemSpace
        cachedItemSpace = getContentWidth() * 1f / max
        return cachedItemSpace
    }

    private fun getContentWidth(): Int {
        if (cachedContentWidth > 0) return cachedContentWidth
        // Before layout, width is 0 and the result is negative. Such a result fails the cache
        // check above and is recomputed on the next call.
        cachedContentWidth = width - (UIUtils.dp2px(context, 18f) * 2).toInt()
        return cachedContentWidth
    }

    /**
     * The ball label is independent of progress; callers must update it themselves.
     */
    fun setProgressText(text: String) {
        ballView!!.text = text
    }

    /**
     * onStartTracking and onStopTracking come only from drags that begin on the ball; taps and
     * setProgress produce only onProgressChanged.
     */
    interface IOnSeekBarChangeListener {
        /**
         * 进度变化
         */
        fun onProgressChanged(progress: Int)

        /**
         * 按在滑块上，开始拖动
         */
        fun onStartTracking()

        /**
         * 拖动结束抬起
         */
        fun onStopTracking()
    }

    companion object {
        private const val TAG = "XBSeekBarLayout"
    }
}
