/*
 * Controls and displays the Wi-Fi sharing service held by the WifiShareHelper singleton. Every
 * view update goes through updateShareState, which uses three states: -1 means no Wi-Fi, 0 means
 * connected but not running, and 1 means running. When running, it shows the http URL, the SSID
 * and a QR code of the URL. onCreate wires the buttons, starts the service if the launch intent
 * asks for it, and queries the local address on a ThreadPlus worker. onResume re-derives the state
 * every time the screen returns. Back navigation goes through confirmQuit, which asks for
 * confirmation only while the service runs. Finishing never stops the service.
 */
package com.garlerix.screen.record.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.tools.WifiShareHelper;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.Hashtable;

public class WiFiShareActivity extends BaseActivity {

    private static final String TAG = "WiFiShareActivity";

    public static final int DEFAULT_VALUE = 0;
    public TextView shareView;
    public TextView ipTextView;
    public TextView wifiNameView;
    public TextView switchView;
    public ImageView backButton;
    public ImageView shareCodeView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_share);
        backButton = findViewById(R.id.iv_back);
        ipTextView = findViewById(R.id.tv_ip);
        wifiNameView = findViewById(R.id.tv_wifi_name);
        shareView = findViewById(R.id.tv_share);
        switchView = findViewById(R.id.tv_switch);
        FrameLayout flContainer = findViewById(R.id.fl_ad_container);
        shareCodeView = findViewById(R.id.iv_share_code);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });

        // 分享
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                String localIp = ipTextView.getText().toString();
                // The share button is visible only in state 1, when this text holds the http URL.
                // The empty check skips the share call if the text is blank.
                if (!TextUtils.isEmpty(localIp)) {
                    String shareContent = UIUtils.getString(R.string.app_name) + " " + UIUtils.getString(R.string.wifi_share) + " " + localIp;
                    SystemShareUtils.shareText(WiFiShareActivity.this,
                            shareContent,
                            shareContent,
                            shareContent, "");
                }

            }
        });

        // 复制
        ipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localIp = ipTextView.getText().toString();
                // Copies whatever the label shows, trimmed. In state 1 that is the URL; in other
                // states it is a status message.
                SystemShareUtils.copyToClipboard(localIp.trim());
                XBToast.makeToast(WiFiShareActivity.this,
                        Toast.LENGTH_SHORT,
                        UIUtils.getString(R.string.copy_goto_browser)).show();

            }
        });

        // 开关
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outcomes of a click: connected and running stops the service and moves to state
                // 0. Connected and idle tries startService2 and moves to state 1. Not connected
                // stops the service and moves to -1. Only the start path can make result false.
                boolean result = true;
                int state = 0;
                boolean isConnected = WifiShareHelper.isWifiConnected(WiFiShareActivity.this);
                if (isConnected) {
                    boolean wifiRun = WifiShareHelper.getInstance().running;
                    if (wifiRun) {
                        WifiShareHelper.getInstance().stopService();
                        state = 0;
                        result = true;
                    } else {
                        //开启
                        result = WifiShareHelper.getInstance().startService2(WiFiShareActivity.this);
                        state = 1;
                    }
                } else {
                    WifiShareHelper.getInstance().stopService();
                    state = -1;
                    result = true;
                }
                // A failed start falls back to state 0 and shows a toast rather than state 1. For
                // example, startService2 returning false leaves the switch showing "start".
                if (result) {
                    updateShareState(state);
                } else {
                    updateShareState(0);
                    //给出提示
                    XBToast.makeToast(WiFiShareActivity.this,
                            Toast.LENGTH_SHORT,
                            UIUtils.getString(R.string.start_failed_check_wifi)).show();
                }
            }
        });

        // Auto-start happens only when the extra equals key_status_open, Wi-Fi is connected and
        // the service is idle. If it is already running, nothing is done here, and onResume, which
        // follows onCreate, renders state 1.
        if (getIntent() != null && "key_status_open".equals(getIntent().getStringExtra("key_default_status"))) { //默认开启
            //wifi 能够使用
            boolean wifiUseable = WifiShareHelper.isWifiConnected(this);
            if (wifiUseable) {
                Logger.d(TAG, "wifi能够使用");
                final boolean wifiRun = WifiShareHelper.getInstance().running;
                if (!wifiRun) {
                    Logger.d(TAG, "当前没有打开");
                    boolean result = WifiShareHelper.getInstance().startService2(this);
                    if (result) {
                        updateShareState(1);
                    } else {
                        updateShareState(0);
                        XBToast.makeToast(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.start_failed_check_wifi)).show();
                    }
                }
            }
        }

        // The address lookup with true runs on a ThreadPlus worker, not on the UI thread. The
        // later lookup inside state 1 passes false.
        ThreadPlus.execute(new Runnable() {
            @Override
            public void run() {
                WifiShareHelper.getInstance().getLocalIpAddress2(WiFiShareActivity.this, true);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rechecked on every resume, because Wi-Fi or the service may have changed while the
        // screen was hidden. Losing Wi-Fi stops the service before state -1 is drawn.
        boolean isWifiUsable = WifiShareHelper.isWifiConnected(this);
        int state = 0;
        if (isWifiUsable) {
            boolean wifiRun = WifiShareHelper.getInstance().running;
            state = wifiRun ? 1 : 0;
        } else {
            WifiShareHelper.getInstance().stopService();
            state = -1;
        }
        updateShareState(state);
    }

    /**
     * Fully redraws the switch, address label, SSID label, QR code and share button for the given
     * state. Values other than -1, 0 and 1 change nothing.
     */
    public final void updateShareState(int state) {
        switch (state) {
            case -1:
                // State -1 makes the switch unclickable, so its listener cannot fire until
                // onResume sees Wi-Fi again. State 0 restores clicks but uses the same start text.
                switchView.setClickable(false);
                //设置开关选中状态
                switchView.setSelected(false);
                switchView.setText(UIUtils.getString(R.string.wifi_share_start_share));
                ipTextView.setText(UIUtils.getString(R.string.wifi_share_disconnect));
                wifiNameView.setText(UIUtils.getString(R.string.wifi_share_name));
                //清空二维码
                shareCodeView.setImageBitmap(null);
                shareCodeView.setVisibility(View.GONE);
                //隐藏
                shareView.setVisibility(View.GONE);
                break;

            case 0:
                switchView.setClickable(true);
                //设置开关选中状态
                switchView.setSelected(true);
                switchView.setText(UIUtils.getString(R.string.wifi_share_start_share));
                ipTextView.setText(UIUtils.getString(R.string.wifi_share_not_start));
                wifiNameView.setText(UIUtils.getString(R.string.wifi_share_name));
                //清空二维码
                shareCodeView.setImageBitmap(null);
                shareCodeView.setVisibility(View.GONE);
                //隐藏
                shareView.setVisibility(View.GONE);
                break;
            case 1: {
                switchView.setClickable(true);
                //设置开关选中状态
                switchView.setSelected(true);
                switchView.setText(UIUtils.getString(R.string.wifi_share_stop));
                String localIp = "http://" + WifiShareHelper.getInstance().getLocalIpAddress2(this, false) + ":12345";
                ipTextView.setText(localIp);

                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // A null connection info yields an empty SSID label instead of a crash.
                String ssid = connectionInfo != null ? connectionInfo.getSSID() : "";
                wifiNameView.setText(ssid);

                //二维码的宽和高
                int codeWidth = 0, codeHeight = 0;
                // Width and height come from the same 140 dp value, so the QR bitmap is square.
                codeWidth = (int) UIUtils.dp2px(this, 140.0F);
                codeHeight = (int) UIUtils.dp2px(this, 140.0F);
                Bitmap codeBitmap;
                // A bitmap is built only for a non-empty URL and non-negative sizes. Otherwise
                // codeBitmap stays null and the image is hidden below.
                if (!TextUtils.isEmpty(localIp) && codeWidth >= 0 && codeHeight >= 0) {
                    try {
                        // The hints are UTF-8 text, error correction level H (the highest, which
                        // tolerates the most damage) and a quiet-zone margin of 2 modules.
                        // QRCodeWriter scales the matrix to the requested pixel size.
                        Hashtable hints = new Hashtable();
                        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
                        hints.put(EncodeHintType.MARGIN, "2");
                        BitMatrix bitMatrix = new QRCodeWriter().encode(localIp, BarcodeFormat.QR_CODE, codeWidth, codeHeight, hints);
                        // 按二维码矩阵逐点填充黑白像素
                        int[] pixels = new int[codeWidth * codeHeight];
                        for (int y = 0; y < codeHeight; y++) {
                            for (int x = 0; x < codeWidth; x++) {
                                // Set bits become opaque black and clear bits opaque white.
                                if (bitMatrix.get(x, y)) {
                                    pixels[y * codeWidth + x] = 0xff000000;
                                } else {
                                    pixels[y * codeWidth + x] = 0xffffffff;
                                }
                            }
                        }
                        // ARGB_8888 matches the packed 0xAARRGGBB ints written above. setPixels
                        // copies rows using codeWidth as the stride.
                        codeBitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
                        codeBitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
                    } catch (WriterException e) {
                        e.printStackTrace();
                        codeBitmap = null;
                    }
                } else {
                    codeBitmap = null;
                }
                if (codeBitmap != null) {
                    shareCodeView.setImageBitmap(codeBitmap);
                    shareCodeView.setVisibility(View.VISIBLE);
                } else {
                    shareCodeView.setImageBitmap(null);
                    shareCodeView.setVisibility(View.GONE);
                }
                //显示
                shareView.setVisibility(View.VISIBLE);

                //曝光事件
                XBEventUtils.logButtonClick(1, "wifi_share_open", "WiFiShareActivity");

            }
            break;

        }
    }

    @Override
    public final void onBackPressed() {
        confirmQuit();
    }

    public final void confirmQuit() {
        // While the service runs, leaving needs confirmation. Confirm finishes, and cancel keeps
        // the screen. When idle, the screen finishes at once.
        boolean wifiRun = WifiShareHelper.getInstance().running;
        if (wifiRun) {
            //二次确认
            new ConfirmDialog(WiFiShareActivity.this,
                    UIUtils.getString(R.string.sure_quit),
                    UIUtils.getString(R.string.is_not_close_sure_quite),
                    new ICallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            finish();

                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The BACK key is consumed here and routed to confirmQuit. onBackPressed routes to the
        // same method, so either path asks before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

}
