/*
 * Draws a horizontal row of dots as a ViewPager indicator, painting the dot at selectedIndex with
 * the selected paint and every other dot with the unselected paint. Radius, spacing and both
 * colors come from the OvalIndicator styleable, and default to 8, 8, red and white.
 * setupWithViewPager reads the dot count from the pager's adapter and redraws on each
 * onPageSelected.
 */
package com.garlerix.screen.record.ui.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.garlerix.sound.record.R

class OvalIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var count: Int = 0
    private var selectedIndex: Int = 0
    private var radius: Float = 8.0f
    private var spacing: Float = 8.0f
    private val selectedPaint: Paint = Paint()
    private val unselectedPaint: Paint = Paint()

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OvalIndicator)
        radius = typedArray.getDimension(1, 8.0f)
        spacing = typedArray.getDimension(0, 8.0f)
        val selectedColor = typedArray.getColor(2, Color.RED)
        val unselectedColor = typedArray.getColor(3, Color.WHITE)
        typedArray.recycle()
        selectedPaint.setColor(selectedColor)
        unselectedPaint.setColor(unselectedColor)
        selectedPaint.setAntiAlias(true)
        unselectedPaint.setAntiAlias(true)
    }

    override fun onDraw(canvas: Canvas?) {
        if (null == canvas) {
            return
        }
        if (count < 1) {
            return
        }
        // The dots are centred horizontally. With count 3, radius 8, spacing 8 and width 200,
        // totalWidth is 3*16+2*8=64 and startX is 68, so the dots start at 68, 92 and 116.
        val diameter: Float = radius * 2
        val totalWidth: Float = count * diameter + (count - 1) * spacing
        val startX: Float = (width - totalWidth) / 2
        for (i in 0..<count) {
            val left = startX + i * (diameter + spacing)
            canvas.drawOval(left, height / 2f - radius, left + diameter, height / 2f + radius, (if (i == selectedIndex) selectedPaint else unselectedPaint))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = MeasureSpec.getSize(widthMeasureSpec)
        // The height is fixed at one dot diameter, and the width takes the spec size whatever its
        // mode.
        val height: Int = (radius * 2).toInt()
        setMeasuredDimension(width, height)
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        val adapter: PagerAdapter? = viewPager.adapter
        // The count is read only here, so pages added to the adapter later are not drawn until
        // this runs again. selectedIndex stays 0 until a page is selected.
        var count = 0
        if (null != adapter) {
            count = adapter.count
        }
        this.count = count
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectedIndex = position
                invalidate()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        invalidate()
    }
}
