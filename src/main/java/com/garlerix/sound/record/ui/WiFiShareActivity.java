/*
 * Controls a sharing server run by WifiShareManager on the local WiFi network and shows the
 * address that other devices should open, as text and as a QR code. onCreate may start the server
 * at once when the launching intent asks for it. onResume re-reads the WiFi connection and the
 * manager's running flag each time the screen returns. Both paths end in updateState, which takes
 * -1 (no WiFi), 0 (connected but not sharing) or 1 (sharing). Back presses go through confirmExit,
 * which asks before leaving while the server is running.
 */
package com.garlerix.sound.record.ui;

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

import com.garlerix.sound.record.R;

import g.h_2;

import g6.WifiShareManager;

import h6.WifiShareBackClickListener;
import h6.WifiShareToggleClickListener;

import java.util.Hashtable;

import j6.DialogCallback;

import k6.ConfirmDialog;

import p6.Analytics;
import p6.DeviceUtils;
import p6.Logger;
import p6.ToastUtils;

import r4.BarcodeFormat;
import r4.EncodeHintType;
import r4.WriterException;

import s4.BitMatrix;

public class WiFiShareActivity extends h_2 {

    /**
     * The value updateState treats as connected but not sharing; the other two states are passed
     * as the literals 1 and -1.
     */
    public static final int STATE_OFF = 0;
    public ImageView backButton;
    public TextView urlText;
    public TextView ssidText;
    public TextView toggleButton;
    public ImageView qrImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_share);

        this.backButton = (ImageView) findViewById(R.id.wifi_share_back_button);
        this.urlText = (TextView) findViewById(R.id.url_text);
        this.ssidText = (TextView) findViewById(R.id.ssid_text);
        this.toggleButton = (TextView) findViewById(R.id.toggle_btn);

        FrameLayout adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        this.qrImage = (ImageView) findViewById(R.id.qr_img);

        this.backButton.setOnClickListener(new WifiShareBackClickListener(this));
        this.toggleButton.setOnClickListener(new WifiShareToggleClickListener(this));

        // Auto-start needs all four of these: an intent, the extra equal to key_status_open, an
        // active WiFi connection, and a manager that isn't running yet. In any other case nothing
        // is drawn here and onResume draws the screen.
        if (getIntent() != null) {
            String status = getIntent().getStringExtra("key_default_status");
            // 可以连接
            if ("key_status_open".equals(status) && WifiShareManager.isWifiConnected(this)) {
                Logger.d("WiFiShareActivity", "wifi能够使用");
                WifiShareManager manager = WifiShareManager.Holder.INSTANCE;
                // If the server is already running this step is skipped; onResume, which follows
                // onCreate, shows state 1 from the running flag.
                if (!manager.running) {
                    Logger.d("WiFiShareActivity", "当前没有打开");
                    boolean started = manager.start(this);
                    if (started) {
                        // 当前状态为开启状态
                        updateState(1);
                    } else {
                        // 开启失败，重置为关闭
                        updateState(STATE_OFF);

                        Toast toast = ToastUtils.makeText(this, "开启失败，请检查wifi连接后重试", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int state;
        // Runs on every return to the screen. If WiFi dropped while the user was away, the server
        // is stopped and state -1 is shown; with a live connection, 1 or 0 follows the manager's
        // running flag.
        if (WifiShareManager.isWifiConnected(this)) {
            state = WifiShareManager.Holder.INSTANCE.running ? 1 : 0;
        } else {
            // wifi状态为断开
            WifiShareManager.Holder.INSTANCE.stop();
            state = -1;
        }
        updateState(state);
    }

    /**
     * While the server runs, leaving needs confirmation, and the server is not stopped here, so it
     * keeps running after the screen closes. When it isn't running, the screen closes at once.
     */
    public final void confirmExit() {
        if (WifiShareManager.Holder.INSTANCE.running) {
            ConfirmDialog dialog = new ConfirmDialog(this,
                    "确认退出？",
                    "还未关闭，退出将在后台运行。",
                    new DialogCallback() {
                        @Override
                        public void onCancel() {
                            // 不操作
                        }

                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Each accepted state sets the toggle, the address, the SSID and the QR view, so no text or
     * image from an earlier state is left behind. Any other value returns with the views
     * untouched.
     */
    public final void updateState(int i) {
        if (i == -1) {
            // With no WiFi the toggle can't be clicked and is unselected; in state 0 it stays
            // clickable and selected.
            this.toggleButton.setClickable(false);
            this.toggleButton.setSelected(false);
            this.toggleButton.setText("开启共享");
            this.urlText.setText("未连接，请先连接wifi");
            this.ssidText.setText("WiFi名称：");
            this.qrImage.setImageBitmap(null);
            this.qrImage.setVisibility(View.GONE);
            return;
        }
        if (i == 0) {
            this.toggleButton.setClickable(true);
            this.toggleButton.setSelected(true);
            this.toggleButton.setText("开启共享");
            this.urlText.setText("未开启");
            this.ssidText.setText("WiFi名称：");
            this.qrImage.setImageBitmap(null);
            this.qrImage.setVisibility(View.GONE);

            return;
        }
        if (i != 1) {
            return;
        }
        this.toggleButton.setClickable(true);
        this.toggleButton.setSelected(true);
        this.toggleButton.setText("关闭共享");
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(WifiShareManager.getIpAddress(this));
        sb.append(":54321");
        this.urlText.setText(sb.toString());
        WifiInfo connectionInfo = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo();
        // A null connection info leaves the SSID line blank.
        this.ssidText.setText(connectionInfo != null ? connectionInfo.getSSID() : "");

        // 生成访问地址的二维码
        String content = sb.toString();
        // Converts 140dp to pixels for both sides, so the bitmap is square. On a screen where
        // 140dp is 420 px, the pixel array holds 420 * 420 = 176400 entries.
        int width = (int) DeviceUtils.dp2px(this, 140f);
        int height = (int) DeviceUtils.dp2px(this, 140f);
        Bitmap bitmap;
        if (!TextUtils.isEmpty(content) && width >= 0 && height >= 0) {
            try {
                // Encoding hints are UTF-8 text, QR error correction level H and a margin of 2;
                // each is added only when its string is non-empty.
                Hashtable hashtable = new Hashtable();
                String characterSet = "UTF-8";
                if (!TextUtils.isEmpty(characterSet)) {
                    hashtable.put(EncodeHintType.CHARACTER_SET, characterSet);
                }

                String errorCorrection = "H";
                if (!TextUtils.isEmpty(errorCorrection)) {
                    hashtable.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
                }

                String margin = "2";
                if (!TextUtils.isEmpty(margin)) {
                    hashtable.put(EncodeHintType.MARGIN, margin);
                }

                // Encodes the address as a QR code into a BitMatrix of the requested width and
                // height; a WriterException jumps to the catch, and the image then stays hidden.
                BitMatrix bitMatrix = new b4.e_2(7).e(content, BarcodeFormat.QR_CODE, width, height, hashtable);
                // Fills the array row by row: the module at (x, y) goes to index y * width + x, so
                // with width 420, point (5, 2) lands at 2 * 420 + 5 = 845. Set modules get one
                // colour value and clear modules get -1.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[(y * width) + x] = -16777216;
                        } else {
                            pixels[(y * width) + x] = -1;
                        }
                    }
                }
                // ARGB_8888 takes each int in pixels as one pixel; setPixels copies the whole
                // array with a row stride equal to width.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            bitmap = null;
        }
        // A null bitmap, which comes from empty content, a negative size or an encoding error,
        // hides the QR view instead of leaving an old image.
        if (null != bitmap) {
            this.qrImage.setImageBitmap(bitmap);
            this.qrImage.setVisibility(View.VISIBLE);
        } else {
            this.qrImage.setImageBitmap(null);
            this.qrImage.setVisibility(View.GONE);
        }

        // Reported only after state 1 is drawn, since the -1 and 0 branches return earlier.
        // onResume redraws state 1 on each return while sharing, so each such resume is reported
        // again.
        Analytics.trackResult("wifi_share_open", "WiFiShareActivity", 1);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns true to consume the back key, so the framework's default back handling doesn't
        // also run; confirmExit decides whether to close.
        if (i == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
