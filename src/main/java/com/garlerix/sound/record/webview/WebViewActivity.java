/*
 * Shows a web page in a WebView with a title bar, a back button and an optional action button.
 * createWebViewIntent builds the launch intent: it appends client and device details to the URL as
 * query parameters and stores the URL, title and action flag as extras. onCreate reads these back,
 * sets up the WebView and loads the page. Page events go to client classes that receive this
 * activity. A picked-files result arrives in onActivityResult and is handed to the pending
 * filePathCallback. getRewardVUrl2 reads a page address from the remote config and has a built-in
 * fallback.
 */
package com.garlerix.sound.record.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerix.sound.record.R;

import g.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p6.AppConfig;
import p6.Logger;
import p6.ScreenSizeHolder;
import p6.UrlUtils;

import q6.ActionClickListener;
import q6.BackClickListener;
import q6.WebChromeClientImpl;
import q6.WebViewClientImpl;

import c6.ConfigCenter;

import n5.LogHelper;

import v5.VipManager;

public class WebViewActivity extends BaseActivity{

    public WebView webView;
    public TextView titleView;

    public ImageView backButton;

    public TextView actionButton;

    public static Intent createWebViewIntent(Activity activity, String url, String title) {

        // Same as the four-argument form, with the action button hidden.
        return createWebViewIntent(activity, url, title, false);
    }

    public static Intent createWebViewIntent(Activity activity, String url, String title, boolean v) {

        Intent intent = new Intent(activity, WebViewActivity.class);

        // Parameters added to every page URL: the version code, Android release and API level, and
        // one combined clientInfo string.
        HashMap<String, String> extras = new HashMap<>();
        extras.put("clientVersion", String.valueOf(AppConfig.getVersionCode()));
        extras.put("os", Build.VERSION.RELEASE);
        extras.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        // clientInfo reads like "device_brand: B, system_model: M, channel: C, isVip: true, ",
        // with a trailing separator.
        StringBuilder builder = new StringBuilder();
        builder.append("device_brand: ").append(Build.BRAND).append(", ");
        builder.append("system_model: ").append(Build.MODEL).append(", ");
        builder.append("channel: ").append(AppConfig.getChannel()).append(", ");
        builder.append("isVip: ").append(VipManager.Holder.INSTANCE.isVip()).append(", ");
        String clientInfo = builder.toString();
        extras.put("clientInfo", clientInfo);
        // An empty URL is passed on unchanged.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Uri.Builder newBuilder = uri.buildUpon();

                if (newBuilder != null) {
                    UrlUtils.appendQueryParameters(newBuilder, extras);
                    uri = newBuilder.build();
                    url = uri.toString();
                }
            } catch (Throwable e) {
                Logger.d("UrlUtils", e.getLocalizedMessage());
            }
        }
        // These keys are the ones onCreate reads back.
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_is_v", v);
        return intent;
    }

    /**
     * Stored before a file pick starts and cleared after each answer, so each request is answered
     * once.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (filePathCallback == null) {
            return;
        }
        // A cancelled pick is answered with null whatever the request code, so the page is not
        // left waiting.
        if (resultCode != RESULT_OK){
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        // Only request code 128 is taken as the file pick.
        if (requestCode != 128){
            return;
        }
        Uri result = intent == null ? null : intent.getData();
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A pick of several items arrives as clip data, one Uri per item.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When the intent also has a data string, a one-item array built from it replaces the
            // clip-data list.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // results stays null when the intent is null.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_webview);
        webView = findViewById(R.id.web_view);
        titleView = findViewById(R.id.text_view_title);
        backButton = findViewById(R.id.state_image_back);
        actionButton = findViewById(R.id.text_view_action);
        actionButton.setOnClickListener(new ActionClickListener(this));

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(true);
        webSetting.setSavePassword(true);

        // Default zoom follows screen density: low gives CLOSE, medium MEDIUM, high FAR; other
        // densities keep the WebView default.
        int screenDensity = ScreenSizeHolder.getDensityDpi();
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                webSetting.setDefaultZoom(zoomDensity);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                webSetting.setDefaultZoom(zoomDensity);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                webSetting.setDefaultZoom(zoomDensity);
                break;
        }
        webSetting.setSupportZoom(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setDisplayZoomControls(false);

        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);

        WebChromeClient webChromeClient = new WebChromeClientImpl(this);
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClientImpl(this);
        webView.setWebViewClient(webViewClient);
        backButton.setOnClickListener(new BackClickListener(this));

        // The title and URL come from the extras set by createWebViewIntent.
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("key_title");
            titleView.setText(title);

            String url = getIntent().getStringExtra("key_url");
            webView.loadUrl(url);

            // The action button shows only when the flag was set at launch.
            boolean v = getIntent().getBooleanExtra("key_is_v", false);
            if (v) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    public static String getRewardVUrl2() {
        String config = ConfigCenter.Holder.INSTANCE.getConfig();
        boolean isEmpty = LogHelper.logAndIsEmpty("getRewardVUrl() called; config : ", config, "SafeParamsHelper", config);
        String result = "";
        // The config is parsed only when the check above found it non-empty.
        if (!isEmpty) {
            try {
                // Config that is not valid JSON or lacks reward_v_url leaves result empty.
                result = new JSONObject(config).optString("reward_v_url", "");
            } catch (JSONException e) {
                Logger.e("SafeParamsHelper", e.getLocalizedMessage(), e);
            }
        }
        if (!TextUtils.isEmpty(result)) {
           return result;
        }
        // A fixed address is used when the config gives none.
        return "https://docs.example/doc/reward";
    }
}
