/*
 * Shows a captured screenshot with a status line and a "don't show again" checkbox. The caller
 * puts the bitmap and the save result in static fields before launching it, and initListeners
 * reads them to fill the image and message. Clicking the message opens the gallery only when the
 * save succeeded. On destroy, the checkbox state is inverted into the shared screenshot-preview
 * setting, which is written to preferences only when it changed.
 */
package com.garlerix.sound.record.ui.dialog;

import config.ScreenshotConfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerix.sound.record.R;

import prefs.SpHelper;

import widget.BaseDialog;

import util.Analytics;
import util.PreferenceHelper;
import listener.ViewClickListener;

/**
 *
 * PreviewImageDialog
 * 截屏预览
 *
 */
public class PreviewImageDialog extends BaseDialog {

    public ImageView previewImage;
    public ImageView closeButton;
    public TextView messageText;
    public LinearLayout checkboxContainer;
    public ImageView checkIcon;

    /**
     * Static so the launcher can pass them without an Intent; they keep their last values until
     * they are assigned again.
     */
    public static Bitmap previewBitmap;
    public static boolean saveSuccess;
    /**是否关闭预览**/
    public boolean previewDisabled = false;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_preview_image;
    }

    @Override
    public void initViews() {
        previewImage = findViewById(R.id.preview_image);
        closeButton = findViewById(R.id.close_image);
        messageText = findViewById(R.id.message_text);
        checkboxContainer = findViewById(R.id.checkbox_container);
        checkIcon = findViewById(R.id.check_icon);
    }

    @Override
    public void initListeners() {
        if (previewBitmap != null){
            previewImage.setImageBitmap(previewBitmap);
        }
        // The message text also acts as the action button, so its wording matches what a click
        // will do.
        if (saveSuccess){
            messageText.setText("截屏成功 前往相册查看");
        } else {
            messageText.setText("截屏失败，请重试！");
        }
        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDisabled = !previewDisabled;
                checkIcon.setSelected(previewDisabled);
            }
        });
        closeButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
                Analytics.track("iv_close", "PreviewImageDialog", -1);
            }
        });
        messageText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (saveSuccess){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with a directory-of-images type asks the system for an image
                    // browser.
                    intent.setType("vnd.android.cursor.dir/image");
                    startActivity(intent);
                }
                finish();
                Analytics.track("iv_ok", "PreviewImageDialog", -1);
            }
        });
        Analytics.track("show", "PreviewImageDialog", -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenshotConfig config = ScreenshotConfig.Holder.instance;
        // A ticked box means previews are turned off, so the stored flag is its negation. The
        // write is skipped when the flag already matches, and also when the preference store is
        // null.
        boolean enabled = !previewDisabled;
        if (config.screenshotPreviewEnabled != enabled) {
            config.screenshotPreviewEnabled = enabled;
            PreferenceHelper helper = PreferenceHelper.getInstance();
            boolean value = config.screenshotPreviewEnabled;
            SharedPreferences preferences = helper.preferences;
            if (preferences != null) {
                SpHelper.putBoolean(preferences, "rec_switch_screenshot_preview", value);
            }
        }
    }
}
