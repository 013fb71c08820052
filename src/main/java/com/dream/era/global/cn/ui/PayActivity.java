/*
 * Order confirmation screen where the user picks one of two payment methods. The choice lives only
 * in the selected state of two check images, and WeiXin starts selected. Tapping either row
 * selects its image and clears the other, so exactly one is selected at any time. The back icon
 * closes the screen.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.sound.record.R;

/**
 * 订单确认
 */
public class PayActivity extends BaseActivity {

    public ImageView ivBack;
    public TextView tvOk;
    public RelativeLayout rlWxPay;
    public RelativeLayout rlZhifubaoPay;
    public ImageView ivWxSelected;
    public ImageView ivZfbSelected;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        rlWxPay = (RelativeLayout) findViewById(R.id.rl_wx_pay);
        rlZhifubaoPay = (RelativeLayout) findViewById(R.id.rl_zhifubao_pay);
        ivWxSelected = (ImageView) findViewById(R.id.iv_wx_selected);
        ivZfbSelected = (ImageView) findViewById(R.id.iv_zfb_selected);

        // WeiXin is the default choice until the user taps the other row.
        ivWxSelected.setSelected(true);
        ivZfbSelected.setSelected(false);

        rlWxPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Each row sets its own image and clears the other, which keeps the two choices
                // mutually exclusive.
                ivWxSelected.setSelected(true);
                ivZfbSelected.setSelected(false);
            }
        });
        rlZhifubaoPay.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ivZfbSelected.setSelected(true);
                ivWxSelected.setSelected(false);
            }
        });
        tvOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
            }
        });
        ivBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                finish();
            }
        });
    }

    /**
     * The two values match the two payment rows on this screen, WeiXin and ZhiFuBao.
     */
    public enum PayType {
        WeiXin, ZhiFuBao
    }

}
