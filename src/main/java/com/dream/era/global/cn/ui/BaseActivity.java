package com.dream.era.global.cn.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the account, VIP and pay pages of the global SDK, and of the WeChat callback pages.
 */
public class BaseActivity extends AppCompatActivity {
}
