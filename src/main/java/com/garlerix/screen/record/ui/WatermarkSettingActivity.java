/*
 * Screen for editing a recording watermark (its text, colour, size and alpha, plus an optional
 * rounded border) with a live preview. Ten public fields hold the pending settings; each listener
 * class writes one or more of them and calls refreshUi, the one method that pushes the fields into
 * the preview views and the controls. loadSettings fills the fields from shared preferences, and
 * the save listener writes them back under the same keys. The static applyWatermarkStyle reads
 * those stored keys directly and styles views owned by a Service. onCreate must bind every view
 * before any listener or refreshUi can run.
 */
package com.garlerix.screen.record.ui;

import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.settings.SafeParamsHelper;
import com.garlerix.screen.record.ui.view.ColorSelectorView;
import com.garlerix.screen.record.ui.view.VerticalScrollView;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

public class WatermarkSettingActivity extends BaseActivity {

    private static final String TAG = "WatermarkSettingActivity";

    /**
     * Read once when the class initialises and used as the default watermark text by the fields,
     * loadSettings, applyWatermarkStyle and the default button.
     */
    public static final String appName = UIUtils.getString(R.string.app_name);
    public ImageView backButton;
    public RelativeLayout borderLayout;
    public TextView watermarkTextView;
    public TextView historyButton;
    public TextView defaultButton;
    public ImageView switchButton;
    public VerticalScrollView settingScrollView;
    public TextView editTextView;
    public ColorSelectorView textColorSelector;
    public TextView textSizeLabel;
    public SeekBar textSizeSeekBar;
    public TextView textAlphaLabel;
    public SeekBar textAlphaSeekBar;
    public ImageView borderSwitch;
    public LinearLayout borderContainer;
    public ColorSelectorView borderColorSelector;
    public TextView borderSizeLabel;
    public SeekBar borderSizeSeekBar;
    public TextView borderAlphaLabel;
    public SeekBar borderAlphaSeekBar;
    public TextView borderCornerLabel;
    public SeekBar borderCornerSeekBar;
    public TextView okButton;
    /**
     * Pending settings shown in the preview; these starting values equal the fallbacks in
     * loadSettings and applyWatermarkStyle and the values the default button restores, so change
     * them together. Sizes and corner are integer seek bar units, alphas are 0–1 floats, and
     * colours are strings for Color.parseColor.
     */
    public boolean showWatermark = true;
    public String watermarkText = appName;
    public String textColor = "#FFFFFFFF";
    public int textSize = 5;
    public float textAlpha = 1.0f;
    public boolean showBorder = true;
    public int borderSize = 10;
    public String borderColor = "#FF000000";
    public float borderAlpha = 0.3f;
    public int borderCorner = 20;
    /**
     * Static, so one list is shared by every instance; onCreate clears it before refilling it and
     * handing it to both colour selectors.
     */
    public static final ArrayList colorList = new ArrayList();

    public WatermarkSettingActivity() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Applies the stored settings, not an activity's fields, to a text view and its border layout,
     * using the service for dp conversion and resources. Each setting falls back to the same
     * default as loadSettings when its key is absent; the show-watermark key is not read here.
     */
    public static void applyWatermarkStyle(Service service, RelativeLayout bodyBorder, TextView watermarkTextView) {
        watermarkTextView.setText(SharePrefHelper.getInstance().getString("key_watermark_text", appName));
        try {
            // A stored colour that Color.parseColor rejects is logged, and the text keeps its
            // current colour.
            watermarkTextView.setTextColor(Color.parseColor(SharePrefHelper.getInstance().getString("key_watermark_text_color", "#FFFFFFFF")));
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }
        // The stored size, default 5, goes through dp2px before setTextSize, the same way
        // refreshUi does it.
        watermarkTextView.setTextSize(UIUtils.dp2px(service, SharePrefHelper.getInstance().getInt(5, "key_watermark_text_size")));
        SharedPreferences textPreferences = SharePrefHelper.getInstance().sharedPreferences;
        // With no SharedPreferences in the helper, alpha falls back to 1.0 instead of failing.
        watermarkTextView.setAlpha(textPreferences != null ? textPreferences.getFloat("key_watermark_text_alpha", 1.0f) : 1.0f);

        // Padding is the stored size, default 10, converted by dp2px and truncated to whole
        // pixels.
        int borderSize = (int) UIUtils.dp2px(service, SharePrefHelper.getInstance().getInt(10, "key_watermark_border_size"));
        bodyBorder.setPadding(borderSize, borderSize, borderSize, borderSize);
        // Colour parsing and drawable creation share one try; on failure the background stays as
        // it was, while the padding above is already applied.
        try {
            int borderCorner = SharePrefHelper.getInstance().getInt(20, "key_watermark_border_corner");
            int borderColor = Color.parseColor(SharePrefHelper.getInstance().getString("key_watermark_border_color", "#FF000000"));
            SharedPreferences borderPreferences = SharePrefHelper.getInstance().sharedPreferences;
            float borderAlpha = borderPreferences != null ? borderPreferences.getFloat("key_watermark_border_alpha", 0.3f) : 0.3f;
            Drawable drawable = UIUtils.createRoundDrawable(borderCorner, borderColor, borderAlpha);
            bodyBorder.setBackground(drawable);
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }
        // 边框开关
        boolean showBorder = SharePrefHelper.getInstance().getBoolean("key_watermark_show_border", true);
        // Runs after padding and background so that a disabled border overrides both with zero
        // padding and a transparent colour.
        if (!showBorder) {
            bodyBorder.setPadding(0, 0, 0, 0);
            bodyBorder.setBackgroundColor(service.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Copies stored values into the fields only; views are untouched until refreshUi runs, as the
     * history listener and onCreate do right after calling it. Missing keys give the field
     * initializers' values.
     */
    public final void loadSettings() {
        showWatermark = SharePrefHelper.getInstance().getBoolean("key_watermark_show_watermark", true);
        watermarkText = SharePrefHelper.getInstance().getString("key_watermark_text", appName);
        textColor = SharePrefHelper.getInstance().getString("key_watermark_text_color", "#FFFFFFFF");
        textSize = SharePrefHelper.getInstance().getInt(5, "key_watermark_text_size");
        SharedPreferences textPreferences = SharePrefHelper.getInstance().sharedPreferences;
        textAlpha = textPreferences != null ? textPreferences.getFloat("key_watermark_text_alpha", 1.0f) : 1.0f;
        showBorder = SharePrefHelper.getInstance().getBoolean("key_watermark_show_border", true);
        borderSize = SharePrefHelper.getInstance().getInt(10, "key_watermark_border_size");
        borderColor = SharePrefHelper.getInstance().getString("key_watermark_border_color", "#FF000000");
        SharedPreferences borderPreferences = SharePrefHelper.getInstance().sharedPreferences;
        borderAlpha = borderPreferences != null ? borderPreferences.getFloat("key_watermark_border_alpha", 0.3f) : 0.3f;
        borderCorner = SharePrefHelper.getInstance().getInt(20, "key_watermark_border_corner");
    }

    /**
     * Pushes every pending field into the preview and the controls; every listener calls it after
     * changing a field. When showWatermark is false, the settings scroll view, preview text and
     * border are hidden. The setProgress calls here can re-enter the seek bar listeners, which
     * write the same value back and call refreshUi again.
     */
    public final void refreshUi() {
        settingScrollView.setVisibility(showWatermark ? View.VISIBLE : View.GONE);
        switchButton.setSelected(showWatermark);
        watermarkTextView.setVisibility(showWatermark ? View.VISIBLE : View.GONE);
        borderLayout.setVisibility(showWatermark ? View.VISIBLE : View.GONE);
        watermarkTextView.setText(watermarkText);
        try {
            // A colour string that Color.parseColor rejects is logged; the text keeps its previous
            // colour and the rest of the refresh continues.
            watermarkTextView.setTextColor(Color.parseColor(textColor));
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }
        // Text size passes through dp2px before setTextSize, the same conversion
        // applyWatermarkStyle uses.
        watermarkTextView.setTextSize(UIUtils.dp2px(this, textSize));
        watermarkTextView.setAlpha(textAlpha);

        // Border size in dp becomes whole-pixel padding on all four sides.
        int borderSize1 = (int) UIUtils.dp2px(this, borderSize);
        borderLayout.setPadding(borderSize1, borderSize1, borderSize1, borderSize1);
        try {
            // On a bad colour string the background is left as it was, with the padding already
            // set.
            Drawable drawable = UIUtils.createRoundDrawable(borderCorner, Color.parseColor(borderColor), borderAlpha);
            borderLayout.setBackground(drawable);
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }
        // 边框开关
        if (!showBorder) {
            // Placed after the padding and background so that turning the border off wins over
            // both.
            borderLayout.setPadding(0, 0, 0, 0);
            borderLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        textColorSelector.selectColor(textColor, false);
        textSizeLabel.setText(String.format(UIUtils.getString(R.string.watermark_text_size), textSize));
        textSizeSeekBar.setProgress(textSize);
        // Alpha is shown as a whole percent, so 0.3f becomes 30; the cast truncates.
        int textAlphaPercent = (int) (textAlpha * 100);
        textAlphaLabel.setText(String.format(UIUtils.getString(R.string.watermark_text_alpha), textAlphaPercent));
        textAlphaSeekBar.setProgress((int) (textAlpha * 100));

        borderSwitch.setSelected(showBorder);
        // The border controls are hidden while the border is off.
        borderContainer.setVisibility(showBorder ? View.VISIBLE : View.GONE);
        borderSizeLabel.setText(String.format(UIUtils.getString(R.string.watermark_border_size), borderSize));
        borderSizeSeekBar.setProgress(borderSize);
        borderColorSelector.selectColor(borderColor, false);
        borderCornerLabel.setText(String.format(UIUtils.getString(R.string.watermark_border_corner), borderCorner));
        borderCornerSeekBar.setProgress(borderCorner);
        // Same truncated percent as for text alpha, used for both the label and the progress.
        int borderAlphaPercent = (int) (borderAlpha * 100);
        borderAlphaLabel.setText(String.format(UIUtils.getString(R.string.watermark_border_alpha), borderAlphaPercent));
        borderAlphaSeekBar.setProgress(borderAlphaPercent);
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_setting);
        backButton = (ImageView) findViewById(R.id.iv_back);

        borderLayout = (RelativeLayout) findViewById(R.id.rl_border);
        watermarkTextView = (TextView) findViewById(R.id.tv_text);
        historyButton = (TextView) findViewById(R.id.tv_history);
        defaultButton = (TextView) findViewById(R.id.tv_default);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        settingScrollView = (VerticalScrollView) findViewById(R.id.sv_setting);
        editTextView = (TextView) findViewById(R.id.tv_edt_text);
        textColorSelector = (ColorSelectorView) findViewById(R.id.cs_text);
        textSizeLabel = (TextView) findViewById(R.id.tv_text_size);
        textSizeSeekBar = (SeekBar) findViewById(R.id.sb_text_size);
        textAlphaLabel = (TextView) findViewById(R.id.tv_text_alpha);
        textAlphaSeekBar = (SeekBar) findViewById(R.id.sb_text_alpha);
        borderSwitch = (ImageView) findViewById(R.id.iv_border_switch);
        borderContainer = (LinearLayout) findViewById(R.id.ll_border_container);
        borderColorSelector = (ColorSelectorView) findViewById(R.id.cs_border);
        borderSizeLabel = (TextView) findViewById(R.id.tv_border_size);
        borderSizeSeekBar = (SeekBar) findViewById(R.id.sb_border_size);
        borderAlphaLabel = (TextView) findViewById(R.id.tv_border_alpha);
        borderAlphaSeekBar = (SeekBar) findViewById(R.id.sb_border_alpha);
        borderCornerLabel = (TextView) findViewById(R.id.tv_border_corner);
        borderCornerSeekBar = (SeekBar) findViewById(R.id.sb_border_corner);
        okButton = (TextView) findViewById(R.id.tv_ok);

        // 颜色列表
        colorList.clear();
        // The list was cleared just above because it is static; without that, each new instance
        // would append the same nine colours again.
        colorList.add("#FFFFFFFF");
        colorList.add("#FF000000");
        colorList.add("#FF007CDB");
        colorList.add("#FFDC5048");
        colorList.add("#FFE7AD46");
        colorList.add("#FF8AE752");
        colorList.add("#FF5793EF");
        colorList.add("#FF7130E8");
        colorList.add("#FFDB3992");
        textColorSelector.setColorResList(colorList);
        borderColorSelector.setColorResList(colorList);

        // When the ad flag is off, the confirm button shows the save label; otherwise it keeps the
        // layout's text.
        if (!SafeParamsHelper.getInstance().isWatermarkCustomAdEnable2()) {
            Logger.d(TAG, "广告功能未开启");
            okButton.setText(UIUtils.getString(R.string.video_edit_save));
        }

        // 使用历史
        historyButton.setOnClickListener(new WatermarkSettingActivity$1(this));
        // 使用默认
        defaultButton.setOnClickListener(new WatermarkSettingActivity$2(this));
        // 显示水印
        switchButton.setSelected(showWatermark);
        switchButton.setOnClickListener(new WatermarkSettingActivity$3(this));
        // 自定义文字
        editTextView.setOnClickListener(new WatermarkSettingActivity$4(this));
        // 字体大小
        textSizeSeekBar.setMax(50);
        // Progress runs 0–50 from the max just set; progress and label start from the field's
        // current value.
        textSizeSeekBar.setProgress(textSize);
        textSizeLabel.setText(String.format(UIUtils.getString(R.string.watermark_text_size), textSize));
        textSizeSeekBar.setOnSeekBarChangeListener(new WatermarkSettingActivity$5(this));
        // 水印颜色
        textColorSelector.selectColor(textColor, false);
        textColorSelector.setSelectorListener(new WatermarkSettingActivity$6(this));
        // 水印透明度
        textAlphaSeekBar.setMax(100);
        // Alpha 0–1 is shown as progress 0–100, so the starting 1.0 gives 100.
        textAlphaSeekBar.setProgress((int) (textAlpha * 100));
        textAlphaLabel.setText(String.format(UIUtils.getString(R.string.watermark_text_alpha), (int) (textAlpha * 100)));
        textAlphaSeekBar.setOnSeekBarChangeListener(new WatermarkSettingActivity$7(this));
        // 显示边框
        borderSwitch.setSelected(showBorder);
        borderSwitch.setOnClickListener(new WatermarkSettingActivity$8(this));
        // 边框大小
        borderSizeSeekBar.setMax(50);
        // Border size also runs 0–50.
        borderSizeSeekBar.setProgress(borderSize);
        borderSizeLabel.setText(String.format(UIUtils.getString(R.string.watermark_border_size), borderSize));
        borderSizeSeekBar.setOnSeekBarChangeListener(new WatermarkSettingActivity$9(this));
        // 边框颜色
        borderColorSelector.selectColor(borderColor, false);
        borderColorSelector.setSelectorListener(new WatermarkSettingActivity$10(this));
        // 边框圆角
        borderCornerSeekBar.setMax(100);
        // Corner runs 0–100.
        borderCornerSeekBar.setProgress(borderCorner);
        // This fixed label is replaced by the formatted resource string when refreshUi runs at the
        // end of onCreate.
        borderCornerLabel.setText("边框圆角: " + borderCorner);
        borderCornerSeekBar.setOnSeekBarChangeListener(new WatermarkSettingActivity$11(this));
        // 透明度范围0-1
        borderAlphaSeekBar.setMax(100);
        // The starting border alpha of 0.3 gives progress 30.
        borderAlphaSeekBar.setProgress((int) (borderAlpha * 100));
        borderAlphaLabel.setText(String.format(UIUtils.getString(R.string.watermark_border_alpha), (int) (borderAlpha * 100)));
        borderAlphaSeekBar.setOnSeekBarChangeListener(new WatermarkSettingActivity$12(this));
        // 返回
        backButton.setOnClickListener(new WatermarkSettingActivity$13(this));
        // 保存
        okButton.setOnClickListener(new WatermarkSettingActivity$14(this));
        // Stored settings are loaded only when the starting intent carries key_intent_use_history
        // set to true; otherwise the field defaults are shown.
        if (getIntent() != null && getIntent().getBooleanExtra("key_intent_use_history", false)) {
            loadSettings();
        }
        // Brings the preview and controls in line with the fields, whichever source they came
        // from.
        refreshUi();
        SafeParamsHelper.getInstance().isWatermarkCustomAdEnable2();
        // Logs a show event that names this screen.
        XBEventUtils.logButtonClick(-1, "show", "WatermarkSettingActivity");
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
    }
}
