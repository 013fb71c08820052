/*
 * Shows the common issue pages in a ViewPager2 linked to a TabLayout, with the back and feedback
 * views wired to CommonIssueClickListener with index 0 and 1. The starting page comes from the
 * shared initialTab. newIntent sets it to 1 before building the intent, onCreate applies it after
 * the adapter is attached, and onDestroy resets it to 0.
 */
package com.garlerix.screen.record.feature.issue

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.dream.era.media.recorder.TabConfigurator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.garlerix.screen.record.BaseActivity
import com.garlerix.sound.record.R
import issue.CommonIssueClickListener

class CommonIssueActivity :BaseActivity() {
    private var ivBack: ImageView? = null
    private var tvFeedback: TextView? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_issue)
        initView()
        initClickListener()
        // Runs after initView so the adapter is already set; an activity not opened through
        // newIntent starts on page 0.
        viewPager!!.currentItem = initialTab
    }

    private fun initView(){

        ivBack = findViewById(R.id.iv_back)
        tvFeedback = findViewById(R.id.tv_feedback)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)

        // 设置适配器
        val adapter = CommonIssuePageAdapter(this)
        viewPager?.adapter = adapter
        // 关联TabLayout和ViewPager2
        TabLayoutMediator(tabLayout!!, viewPager!!, TabConfigurator(2)).attach()

    }

    private fun initClickListener(){
        ivBack?.setOnClickListener(CommonIssueClickListener(this, 0))
        tvFeedback?.setOnClickListener(CommonIssueClickListener(this, 1))

    }

    companion object {

        internal var initialTab = 0

        fun newIntent(appCompatActivity: AppCompatActivity): Intent {
            initialTab = 1
            val intent = Intent(appCompatActivity, CommonIssueActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset so that a later launch not made through newIntent opens on the first tab.
        initialTab = 0
    }
}
