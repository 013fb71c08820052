/*
 * Shows a guide bubble inside a given RelativeLayout, placed at the end edge just above the view
 * with id rl_start_recorder. The singleton keeps the inflated bubble view and a shown flag in
 * static state, so every caller shares one bubble instance. showTip inflates the view on first use
 * and then moves it into the current root. It then resets the view to transparent at half scale,
 * hands it to a DelayedTipRunnable, and writes false under the key_guide_tip preference.
 */
package com.garlerix.screen.record.ui.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout

import androidx.core.view.animation.PathInterpolatorCompat

import com.dream.era.common.SharePrefHelper
import com.garlerix.sound.record.R

import tips.DelayedTipRunnable

/**
 * The lint suppression is needed because tipView, a View that holds its activity's context, lives
 * in this static object.
 */
@SuppressLint("StaticFieldLeak")
object SRCTipHelper {

    /**
     * Cubic Bezier curve whose first control point has y = 1.3, so values rise past 1 before
     * settling, which gives an overshoot; the control points 0.42, 0, 0.58, 1 below give a
     * symmetric ease-in-out.
     */
    val showInterpolator = PathInterpolatorCompat.create(0.3F, 1.3F, 0.3F, 1.0F)
    val hideInterpolator = PathInterpolatorCompat.create(0.42F, 0.0F, 0.58F, 1.0F)
    private val fadeInterpolator = AccelerateInterpolator(1.5f)

    var tipView: View? = null
    var tipShown: Boolean = false

    @Synchronized
    fun showTip(rootView: RelativeLayout?, activity: Activity?) {
        // Either argument being null makes the call a no-op, and the preference is not written.
        if (rootView == null || activity == null) {
            return
        }
        if (tipShown) {
            //引导气泡已经展示过了，不重复显示了
            return
        }
        // The view is inflated once and reused on later calls, even when a different root layout
        // is passed in; it is dropped when its activity is destroyed.
        if (tipView == null) {
            val rootView1 = LayoutInflater.from(activity)
                .inflate(R.layout.src_guide_tip_layout, rootView, false)
            // The listener clears the cached view only when its activity is destroyed and it is
            // still the cached instance; the removeView and addView pair below also detaches it,
            // and that must not drop the cache.
            rootView1.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    if (activity.isDestroyed && tipView === v) {
                        tipView = null
                    }
                }
            })
            tipView = rootView1
        }
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // For RelativeLayout, -1 is the TRUE value that turns a boolean rule such as
        // ALIGN_PARENT_END on.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1)
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.rl_start_recorder)

        try {
            // Removing first keeps addView from failing when the view is already in this root; if
            // it still sits in another parent, addView throws and the error is only printed.
            rootView.removeView(tipView)
            rootView.addView(tipView, layoutParams)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        tipView?.apply {
            alpha = 0.0f
            scaleX = 0.5f
            scaleY = 0.5f
            visibility = View.VISIBLE
            // The runnable gets the view, 5 * 1000 = 5000 ms, and 0, after the initial alpha and
            // scale are set.
            post(DelayedTipRunnable(this, 5 * 1000L, 0))
        }
        SharePrefHelper.getInstance().putBoolean("key_guide_tip", false)
    }

}
