/*
 * Prompt dialog for signing in. The close image just finishes it, while the text view opens
 * WXLoginActivity and then finishes, so the prompt is not left behind on the back stack.
 */
package com.garlerix.sound.record.ui.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerix.sound.record.R;
import com.garlerix.sound.record.ui.WXLoginActivity;

import listener.ViewClickListener;
import widget.BaseDialog;

/**
 *
 * GuideWXLoginDialog
 * 引导微信登录Dialog
 *
 */
public class GuideWXLoginDialog extends BaseDialog {
    
    public ImageView closeButton;
    public TextView loginButton;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_guide_login;
    }

    @Override
    public void initViews() {
        closeButton = findViewById(R.id.close_image);
        // The login action is bound to the message_text view, not to a separate button id.
        loginButton = findViewById(R.id.message_text);
    }

    @Override
    public void initListeners() {
        closeButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });

        loginButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                startActivity(new Intent(GuideWXLoginDialog.this, WXLoginActivity.class));
                finish();
            }
        });
    }
}
