/*
 * Shows a single indefinite snackbar whose stock text and action are hidden and replaced by an
 * inflated title-and-message layout, and dismisses it when a permission request is denied or
 * finishes. The one object holds the current bar, so each new show first dismisses the previous
 * one. After building and showing the bar, showTopSnackbar hands itself to the listener's onOk as
 * the permission callback.
 */
package com.garlerix.screen.record.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.dream.era.common.utils.UIUtils
import com.google.android.material.snackbar.Snackbar
import com.garlerix.screen.record.permission.PermissionManager
import com.garlerix.screen.record.ui.dialog.IPermissionListener
import com.garlerix.sound.record.R

object PermissionTopSnackBarFactory : PermissionManager.OnRequestPermissionsCallback {
    private var snackbar: Snackbar? = null

    private fun dismissSnackbar() {
        if (snackbar?.isShown() == true) {
            // dismiss() sends dismiss event 3: manual dismissal
            snackbar?.dismiss()
        }
    }

    override fun onPermissionDenied(permission: String) {
        dismissSnackbar()
    }

    override fun onRequestFinished(requestCode: Int) {
        dismissSnackbar()
    }

    fun showTopSnackbar(activity: AppCompatActivity, title: String, tips: String, listener: IPermissionListener) {
        dismissSnackbar()
        val bar = try {
            val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
            // The app name text is hidden below, so only the inflated layout is seen.
            val snackbar = Snackbar.make(decorView, UIUtils.getString(R.string.app_name), Snackbar.LENGTH_INDEFINITE)
            val layout = snackbar.view as Snackbar.SnackbarLayout
            layout.setBackgroundColor(Color.TRANSPARENT)
            layout.setPadding(0, 0, 0, 0)
            layout.findViewById<View>(R.id.snackbar_text).visibility = View.INVISIBLE
            layout.findViewById<View>(R.id.snackbar_action).visibility = View.INVISIBLE
            LayoutInflater.from(activity)
                .inflate(R.layout.customer_snackbar_top, layout).apply {
                    findViewById<AppCompatTextView>(R.id.tv_snack_title).text = title
                    findViewById<AppCompatTextView>(R.id.tv_snack_message).text = tips
                    (layoutParams as FrameLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    layout.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                }
            snackbar
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        snackbar = bar
        snackbar?.show()
        listener.onOk(this)
    }
}
