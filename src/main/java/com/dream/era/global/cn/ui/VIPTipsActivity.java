/*
 * Static tips screen that inflates its layout and closes itself when the back icon is tapped; it
 * keeps no state and starts no work.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.garlerix.sound.record.R;

public class VIPTipsActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_tips);
        ImageView backView = findViewById(R.id.iv_back);

        backView.setOnClickListener(view -> {
                finish();
        });
    }


}
