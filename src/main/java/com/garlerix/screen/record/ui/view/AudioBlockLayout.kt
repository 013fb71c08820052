/*
 * Shows one audio clip as a block with its number, formatted duration and file name, and can draw
 * a playhead over it. When the play bar is enabled, onDraw places a red line, a circle and a time
 * label at curTime / duration of the inner width, offset by the side padding. Touch handling turns
 * a press near the playhead into a drag. The drag changes playTime directly and reports it through
 * IChangeListener. During a drag, the curTime setter ignores outside updates, so playback progress
 * does not fight the finger. setAudioInfo must run before the play bar is enabled or dragged,
 * because both paths dereference videoInfo with !!.
 */
package com.garlerix.screen.record.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.RelativeLayout
import android.widget.TextView

import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.sound.record.R

import app.text.StringLogUtils

import kotlin.math.abs

/**
 * A null context throws at construction because of the !! conversion.
 */
class AudioBlockLayout(
    context: Context?,
    attrs: AttributeSet?
) : RelativeLayout(context!!, attrs) {

    private val linePaint = Paint().apply {
        color = UIUtils.getColor(R.color.red_e5342f)
        strokeWidth = UIUtils.dp2px(this@AudioBlockLayout.context, 2f)
        isAntiAlias = true
    }
    private val textPaint = Paint().apply {
        color = UIUtils.getColor(R.color.gray_1C1B1F)
        // Converts 14sp to whole pixels with rounding; for example, a scaledDensity of 3 gives 14
        // * 3 + 0.5 = 42.5, which truncates to 42 px.
        textSize = (14 * this@AudioBlockLayout.context.resources.displayMetrics.scaledDensity + 0.5f).toInt().toFloat()
        textAlign  = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val circleRadius = UIUtils.dp2px(this.context, 5f)

    // 当前播放位置，拖动时直接修改，不经过 curTime 的 setter
    private var playTime = 0L

    /**
     * Reads return the live playTime, including values set mid-drag; writes go through the drag
     * guard below.
     */
    var curTime: Long
        get() = playTime
        set(value) {
            if (isDragging) {
                //拖动中，不响应更新
                Logger.d(TAG, "拖动中，return")
                return
            }
            playTime = value
            // The value is stored even when the play bar is off, but a redraw is requested only
            // when it is on.
            if (enablePlayBar) {
                updatePlayerBar()
            }
        }

    private val topMargin: Float
    private val containerHeight: Float

    private var videoInfo: VideoInfo? = null
    private var changeListener: IChangeListener? = null

    private var enablePlayBar = false

    private var playX = 0f
    private var lastTouchX = 0f
    private var isDragging = false
    private val touchSlop = UIUtils.dp2px(this.context, 12f)

    private val container: RelativeLayout
    private var numberView: TextView? = null
    private var totalTimeView: TextView? = null
    private var titleView: TextView? = null
    private var number = 1

    init {
        // Styleable index 1 supplies the container's top margin (default 20dp), and index 0
        // supplies its height (default 70dp).
        val ta = this.context.obtainStyledAttributes(attrs, com.garlerix.screen.record.R.styleable.attrIdsB)
        topMargin = ta.getDimension(1, UIUtils.dp2px(this.context, 20f))
        containerHeight = ta.getDimension(0, UIUtils.dp2px(this.context, 70f))
        ta.recycle()

        // A ViewGroup skips onDraw by default, so without this the playhead would never be
        // painted.
        setWillNotDraw(false)

        LayoutInflater.from(this.context).inflate(R.layout.layout_audio_block, this, true)

        container = findViewById(R.id.rl_container)
        container.layoutParams = (container.layoutParams as LayoutParams).apply {
            topMargin = this@AudioBlockLayout.topMargin.toInt()
            // Inside apply, topMargin refers to the LayoutParams field that was just assigned, so
            // the bottom margin equals the top margin.
            bottomMargin = topMargin
            height = containerHeight.toInt()
        }

        numberView = findViewById(R.id.tv_number)
        totalTimeView = findViewById(R.id.tv_total_time)
        titleView =  findViewById(R.id.tv_title)
    }

    private fun updateTexts() {
        // Before setAudioInfo, the duration shows as 0 and the title comes from a null path.
        totalTimeView?.text = DateUtils.formatDuration(videoInfo?.durationMs ?: 0L)
        numberView?.text = "$number"
        titleView?.text = IOUtils.getFileName(videoInfo?.filePath, true)
    }

    companion object {
        const val TAG = "AudioBlockLayout"
    }

    /**
     * Padding on each side of the track; getRealWidth subtracts it twice, and playX adds it once.
     */
    private val container_padding =  UIUtils.dp2px(XBApplication.instance, 10f).toInt()
    /**
     * The time label's centre is kept at least this far from either side edge.
     */
    private val edgeMargin = UIUtils.dp2px(this.context, 30f)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!enablePlayBar)
            return
        canvas?.let {
            it.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            // Example: width 1000 px and padding 30 px give a track of 940 px; at curTime 30000 of
            // 60000 ms, playX = 0.5 * 940 + 30 = 500. The result is cached for hit-testing in
            // onTouchEvent.
            playX = curTime * 1f / videoInfo!!.durationMs * getRealWidth() +  container_padding
            //竖线
            it.drawLine(playX,UIUtils.dp2px(context, 16f), playX, height.toFloat(), linePaint)
            //底部圆圈
            it.drawCircle(playX, height - circleRadius, circleRadius, linePaint)
            //当前进度时间
            var x = playX
            // Clamps the centred label into the range from edgeMargin to width - edgeMargin; with
            // a margin of 90 px, a playX of 10 puts the text at 90.
            if (x < edgeMargin)
                x = edgeMargin
            if (x > width - edgeMargin)
                x = width - edgeMargin
            // The baseline y equals the text size, so the label sits at the top edge above the
            // line, which starts at 16dp.
            it.drawText(DateUtils.formatDuration(curTime), x, (14 * context.resources.displayMetrics.scaledDensity + 0.5f).toInt().toFloat(), textPaint)

            it.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        RecordHelper2.logWithPrefix("onTouchEvent() event.action: ", event.action, TAG)
        // onTouchStart runs on every event. Because it returns Unit, the elvis branch runs only
        // when no listener is set, and then the event is refused.
        changeListener?.onTouchStart() ?: let {
            isDragging = false
            Logger.d(TAG, "onTouchEvent() 不能拖动，return")
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //按下
                lastTouchX = event.x
                // A drag starts only if the press lands within touchSlop (12dp) of the last drawn
                // playX; for example, with playX 500 and a slop of 36 px, a press at 520
                // qualifies.
                isDragging = abs(event.x.toInt() - playX) < touchSlop
                if (isDragging) {
                    Logger.d(TAG, "onTouchEvent() 按下，为拖动")
                    changeListener?.onDragStart(playTime)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                //移动
                val moveX = event.x - lastTouchX
                val ratio = moveX * 1.0f / getRealWidth()
                val duration = videoInfo!!.durationMs
                val timeDis = ratio * duration
                lastTouchX = event.x
                if (isDragging) {
                    // toLong truncates each step's fraction. The result is then clamped to the
                    // range 0 to duration and written straight to playTime, bypassing the curTime
                    // setter.
                    playTime += timeDis.toLong()
                    StringLogUtils.logDebugLong("onTouchEvent() 移动，curTime = ", playTime, TAG)
                    if (playTime < 0)
                        playTime = 0
                    if (playTime > duration)
                        playTime = duration
                    invalidate()
                    changeListener?.onProgressChanged(playTime)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL  -> {
                //抬起
                if (isDragging) {
                    StringLogUtils.logDebugLong("onTouchEvent() 抬起，curTime = ", playTime, TAG)
                    isDragging = false
                    invalidate()
                    changeListener?.onDragEnd(playTime)
                }
            }
            else -> {
                //其他事件，都认为是抬起了
                if (isDragging) {
                    StringLogUtils.logDebugLong("onTouchEvent() 其他事件，都认为是抬起了，curTime = ", playTime, TAG)
                    isDragging = false
                    invalidate()
                    changeListener?.onDragEnd(playTime)
                }
            }
        }
        // Returning false on a press away from the playhead means this view gets no further events
        // for that gesture.
        return isDragging
    }

    private fun getRealWidth(): Int {
        return width - container_padding*2
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Refreshes the texts only; the playhead is redrawn on the next invalidate.
     */
    fun setAudioInfo(audioInfo: VideoInfo) {
        this.videoInfo = audioInfo
        updateTexts()
    }

    fun setChangeListener(listener: IChangeListener) {
        changeListener = listener
    }

    /**
     * Does not redraw by itself; the change shows on the next curTime update or invalidate.
     */
    fun setEnablePlayBar(enable: Boolean) {
        enablePlayBar = enable
    }

    private fun updatePlayerBar() {
        // invalidate must be called on the UI thread, so other threads use postInvalidate.
        if (UIUtils.isMainThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    fun setNumber(number: Int) {
        this.number = number
        updateTexts()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Passes the selected state to the inner container so its selector drawables can react.
        container.setSelected(selected)
    }

    /**
     * Call order per gesture: onTouchStart on every event, onDragStart on a qualifying press,
     * onProgressChanged on each move, and onDragEnd on up, cancel or any other action.
     */
    interface IChangeListener {
        //进度变化
        fun onProgressChanged(progress: Long)

        //触摸事件开始，拖动等
        fun onTouchStart()

        //开始拖动
        fun onDragStart(progress: Long)
        //拖动结束后
        fun onDragEnd(progress: Long)
    }

}
