/*
 * Static information screen that inflates activity_vip_tips and wires only its back icon, to
 * VipTipsCloseListener.
 */
package com.garlerix.sound.record.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.garlerix.sound.record.R;

import g.BaseActivity;

import h6.VipTipsCloseListener;

public class VIPTipsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_tips);

        ImageView backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new VipTipsCloseListener(this));
    }

}
