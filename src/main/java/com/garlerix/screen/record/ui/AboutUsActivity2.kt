/*
 * Sets up the about screen. onCreate inflates the layout, caches its views in nullable fields and
 * hides the feedback row and ICP label for overseas builds, then calls init to wire everything
 * else. In debug builds init shows the ad-type picker, the debug container and two switches whose
 * state lives in shared preferences or the global SDK; in other builds it hides them. The feedback
 * and contact rows copy their label text to the clipboard and show a toast. The privacy, service
 * and ICP rows share one listener class, told apart by an integer code.
 */
package com.garlerix.screen.record.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.manager.DependManager
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.ad.ADCodeUtils
import com.garlerix.screen.record.settings.UMSettingsManager
import com.garlerix.screen.record.utils.SystemShareUtils
import com.garlerix.sound.record.R

/**
 * 关于我们界面
 */
class AboutUsActivity2 : BaseActivity() {
    companion object {
        /**
         * Passed both as the ICP row's code for AboutUsClickListener and as the second argument to
         * XBToast.makeToast.
         */
        const val ZERO = 0
    }

    /**
     * Holds the QQ group label whose text init builds and the feedback row later copies.
     */
    var qqGroupText: TextView? = null
    var feedbackLayout: RelativeLayout? = null
    var contactUsLayout: RelativeLayout? = null
    var contactEmailText: TextView? = null
    var privacyLayout: RelativeLayout? = null
    var serviceLayout: RelativeLayout? = null
    var forbidAdLayout: RelativeLayout? = null
    var forbidAdSwitch: ImageView? = null
    var forceVipLayout: RelativeLayout? = null
    var forceVipSwitch: ImageView? = null
    var adTypeLayout: RelativeLayout? = null
    var adTypeGroup: RadioGroup? = null
    var debugContainer: LinearLayout? = null
    var icpNoText: TextView? = null

    /**
     * All views are looked up before init runs, since init reads every field. The ICP listener is
     * attached even when the label is hidden for overseas builds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        qqGroupText = findViewById(R.id.tv_feedback)
        contactEmailText = findViewById(R.id.tv_contact_us)
        feedbackLayout = findViewById(R.id.rl_feedback)
        contactUsLayout = findViewById(R.id.rl_contact_us)
        if (AppUtils.isOverseas()) {
            feedbackLayout?.visibility = View.GONE
        }
        privacyLayout = findViewById(R.id.rl_privacy)
        serviceLayout = findViewById(R.id.rl_service)
        debugContainer = findViewById(R.id.ll_debug_container)
        forbidAdLayout = findViewById(R.id.rl_forbid_ad)
        forbidAdSwitch = findViewById(R.id.iv_sw_forbid_ad)
        forceVipLayout = findViewById(R.id.rl_force_vip)
        forceVipSwitch = findViewById(R.id.iv_sw_force_vip)
        adTypeLayout = findViewById(R.id.rl_ad_type)
        adTypeGroup = findViewById(R.id.rg_ad_type)
        icpNoText = findViewById(R.id.tv_app_icp_no)
        if (AppUtils.isOverseas()) {
            icpNoText?.visibility = View.GONE
        }
        icpNoText?.setOnClickListener(AboutUsClickListener(this, ZERO))
        init()
    }

    private fun init() {
        if (AppUtils.isDebug()) {
            Logger.d("AboutUsActivity", "init() debug模式，展示广告模式设置")
            adTypeLayout?.visibility = View.VISIBLE
            // The listener is attached before check(), so the initial selection below is also
            // delivered to it.
            adTypeGroup?.setOnCheckedChangeListener(AdTypeCheckedListener(this))
            adTypeGroup?.check(
                when (ADCodeUtils.getDebugAdType()) {
                    2 -> {
                        R.id.rb_ad_huawei_online
                    }
                    0 -> {
                        R.id.rb_ad_test
                    }
                    1 -> {
                        R.id.rb_ad_common_online
                    }
                    else -> {
                        R.id.rb_ad_huawei_test
                    }
                }
            )
        } else {
            adTypeLayout?.visibility = View.GONE
        }

        if (AppUtils.isDebug()) {
            debugContainer?.visibility = View.VISIBLE
        } else {
            debugContainer?.visibility = View.GONE
        }

        // 关于广告的功能只在debug下可见
        if (AppUtils.isDebug()) {
            // These !! calls require activity_about_us to contain the forbid-ad and force-VIP
            // views. A missing id throws in the debug branch here, or in the else branch that
            // hides the row in other builds.
            forbidAdLayout!!.visibility = View.VISIBLE
            forbidAdSwitch!!.isSelected = SharePrefHelper.getInstance().getBoolean("debug_forbid_ad", false)
            forbidAdSwitch!!.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    // The new state is the inverse of the stored preference, not of the view, so a
                    // stored true becomes false on click and the view is then made to match.
                    val isSelected = !SharePrefHelper.getInstance().getBoolean("debug_forbid_ad", false)
                    forbidAdSwitch!!.isSelected = isSelected
                    SharePrefHelper.getInstance().putBoolean("debug_forbid_ad", isSelected)
                }
            })
        } else {
            forbidAdLayout!!.visibility = View.GONE
        }

        if (AppUtils.isDebug()) {
            forceVipLayout!!.visibility = View.VISIBLE
            // When DependManager returns no global SDK, the switch starts unselected.
            forceVipSwitch!!.isSelected = DependManager.getGlobalSDKApi()?.isVipByDebug() ?: false
            forceVipSwitch!!.setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(v: View) {
                    val isSelected =
                        !(DependManager.getGlobalSDKApi()?.isVipByDebug() ?: false)
                    forceVipSwitch!!.isSelected = isSelected
                    DependManager.getGlobalSDKApi()?.setForceVipByDebug(isSelected)
                }
            })
        } else {
            forceVipLayout!!.visibility = View.GONE
        }

        // The label shows the qq_group string followed by the QQ value from UMSettingsManager.
        qqGroupText?.text =
            UIUtils.getString(R.string.qq_group) + UMSettingsManager.getInstance().getFeedbackQq()

        // Codes 1 and 2 let the shared AboutUsClickListener tell the privacy and service rows
        // apart from the ICP row's 0.
        privacyLayout?.setOnClickListener(AboutUsClickListener(this, 1))
        serviceLayout?.setOnClickListener(AboutUsClickListener(this, 2))

        feedbackLayout?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // Copies the label's full displayed text, prefix included, after trimming leading
                // and trailing characters at or below a space, then confirms with a toast.
                SystemShareUtils.copyToClipboard(qqGroupText?.text.toString().trim { it <= ' ' })
                XBToast.makeToast(
                    this@AboutUsActivity2,
                    ZERO,
                    UIUtils.getString(R.string.copy_to_qq)
                ).show()
            }
        })

        contactUsLayout?.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // Follows the same copy-and-toast pattern for the contact email label.
                SystemShareUtils.copyToClipboard(contactEmailText?.text.toString().trim { it <= ' ' })
                XBToast.makeToast(
                    this@AboutUsActivity2,
                    ZERO,
                    UIUtils.getString(R.string.copy_email)
                ).show()
            }
        })

        // The safe call skips wiring the back button if findViewById finds no iv_back.
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(object :
            DebouncingOnClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })
    }
}
