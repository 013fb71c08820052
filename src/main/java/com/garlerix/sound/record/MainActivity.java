/*
 * Hosts a two-tab pager screen whose bottom TabLayout uses custom icon views with red-dot badges,
 * plus a donate image, a donate label and a banner. onCreate sets up the window, registers on the
 * default EventBus, binds views, wires the pager and tabs, stores the screen size in preferences
 * and publishes one dynamic launcher shortcut. onDestroy undoes the registration and stops the
 * recorder service if it was started. Picker and permission results come back through
 * onActivityResult and onRequestPermissionsResult, which check picked videos, show toasts or
 * dialogs and pass outcomes to a shared PermissionManager callback. EventBus subscribers refresh
 * badges and donate visibility, and back sends the task to the background instead of finishing.
 */
package com.garlerix.sound.record;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.garlerix.sound.record.event.RedDotEvent;
import com.garlerix.sound.record.event.UpdateSettingsEvent;
import com.garlerix.sound.record.event.VEvent;
import com.garlerix.sound.record.ui.SplashActivity;

import g.BaseActivity;

import i6.MainPagerAdapter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import k6.GuideDialog;

import l6.BasePageFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import p6.UriPathUtils;
import p6.Logger;
import p6.CancelListener;
import p6.OpenSettingsListener;
import p6.ScreenSizeHolder;
import p6.PreferenceHelper;
import p6.VideoDataUtils;
import p6.Analytics;
import p6.ToastUtils;

import w3.PrivacyHelper;

import a6.ScrRecorderManager;

import z5.CameraPermissionCallback;
import z5.GuideDialogListener;
import z5.ReceiverRegistry;

public class MainActivity extends BaseActivity {

    /**
     * 打赏
     */
    public TextView donateButton;
    /**
     * Set visible or hidden by onCreate, onUpdateSettingsEvent and onVEvent; whichever runs last
     * decides.
     */
    public ImageView donateImage;
    /**
     * Set GONE by onUpdateSettingsEvent, which onCreate calls directly, so it starts hidden.
     */
    public TextView bannerText;

    /**
     * 底部导航tab 已选中图标
     */
    public List<View> selectedTabViews = new LinkedList<>();

    /**
     * 底部导航tab 未选中图标
     */
    public List<View> unselectedTabViews = new LinkedList<>();

    /**
     * 底部导航tab 图标R资源文件
     */
    public static final int[] tabIconResIds = {
            2131165512
            ,       2131165524};
    /**
     * 底部导航tab 选中图标R资源文件
     */
    public static final int[] tabSelectedIconResIds = {
            2131165513
            ,
            2131165525};

    /**
     * tab图标 对应的小红点类型
     */
    public int[] tabMessageTypes = {
            1
            ,
            3};

    /**
     * Assigned only on API 25 and above in onCreate; it stays null on older systems.
     */
    public ShortcutManager shortcutManager;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Its page count sets the tab count, so it must not exceed the length of the icon arrays that
     * createTabView views are built from.
     */
    public MainPagerAdapter pagerAdapter;

    /**
     * Routes by request code. 20001 is handled first, 411 logs and toasts a picked path, and 310
     * to 312 check a picked video file and report an analytics event.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the null-data test because the outcome is read again from PrivacyHelper
        // rather than from the returned intent.
        if (requestCode == 20001) {
            boolean hasPermission = PrivacyHelper.isGranted(this);
            ReceiverRegistry.Holder.INSTANCE.onPermissionResult(hasPermission);
            return;
        }

        if (data != null) {
            if (requestCode == 411) {
                // -1 is Activity.RESULT_OK; a cancelled pick leaves this branch silently.
                if (resultCode == -1) {
                    String path = UriPathUtils.getPath(this, data.getData());
                    Logger.d("ToolsHelper", "handleExport() path: " + path);
                    ToastUtils.makeText(this, "选择的路径：" + path, 0).show();
                }

            } else if ((requestCode == 310 || requestCode == 311 || requestCode == 312)
                    && resultCode == -1) {
                String path = UriPathUtils.getPath(this, data.getData());
                // If this first check reports the resolved path as empty, a toast is shown and
                // nothing else runs for this result.
                if (n5.LogHelper.logAndIsEmpty("handleCompress() path: ", path, "ToolsHelper", path)) {
                    Logger.d("ToolsHelper", "handleCompress() 选择路径为空，return");
                    ToastUtils.makeText(this, "选择文件异常,请重新选择", 0).show();
                } else if (n5.LogHelper.logAndIsEmpty("getVideoInfoIgnoreError() called; mUri = ", path,
                        "VideoDataUtils", path)) {
                    ToastUtils.makeText(this, "选择文件异常，请重新选择", 0).show();
                } else {
                    VideoDataUtils.checkVideo(path);
                    // Files of 10 KiB or less (10 * 1024 = 10240 bytes) are rejected with a toast.
                    // A 9000-byte file goes to the else branch, and so does a missing file, since
                    // File.length returns 0 for it.
                    if (new File(path).length() > 10 * 1024) {

                        // 时长不足时上报已在 try 中完成，其余情况在释放后上报
                        boolean reported = false;

                        // The retriever must be released in the finally below whatever happens,
                        // because it holds native resources.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(path);
                            String end = mmr.extractMetadata(MediaMetadataRetriever
                                    .METADATA_KEY_DURATION);
                            String widthStr = mmr.extractMetadata
                                    (MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            // Each numeric key is parsed in its own try, so a malformed value is
                            // logged and the remaining keys are still read.
                            if (!TextUtils.isEmpty(widthStr)) {
                                try {
                                    Integer.parseInt(widthStr);
                                } catch (Throwable ex) {
                                    Logger.printError("VideoDataUtils", ex.getLocalizedMessage(), ex);
                                }
                            }
                            String heightStr = mmr.extractMetadata(MediaMetadataRetriever
                                    .METADATA_KEY_VIDEO_HEIGHT);
                            if (!TextUtils.isEmpty(heightStr)) {
                                try {
                                    Integer.parseInt(heightStr);
                                } catch (Throwable ex) {
                                    Logger.printError("VideoDataUtils", ex.getLocalizedMessage(), ex);
                                }
                            }

                            String bitStr = mmr.extractMetadata(MediaMetadataRetriever
                                    .METADATA_KEY_BITRATE);
                            if (!TextUtils.isEmpty(bitStr)) {
                                try {
                                    Integer.parseInt(bitStr);
                                } catch (Throwable ex) {
                                    Logger.printError("VideoDataUtils", ex.getLocalizedMessage(), ex);
                                }
                            }
                            String frameRateStr = mmr.extractMetadata
                                    (MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                            if (!TextUtils.isEmpty(frameRateStr)) {
                                try {
                                    Integer.parseInt(frameRateStr);
                                } catch (Throwable ex) {
                                    Logger.printError("VideoDataUtils", ex.getLocalizedMessage(), ex);
                                }
                            }
                            mmr.extractMetadata(MediaMetadataRetriever
                                    .METADATA_KEY_MIMETYPE);
                            String date = mmr.extractMetadata(MediaMetadataRetriever
                                    .METADATA_KEY_DATE);
                            // A date that parses to 0 or less, for example a missing date, causes
                            // the path to be passed to markInvalid. Reading continues either way.
                            if (PrivacyHelper.parseDate(date) <= 0) {
                                PrivacyHelper.markInvalid(path);
                            }
                            // Stays 0 when the duration metadata is empty or not a number. For
                            // example "abc" is logged and leaves 0, which routes the file to the
                            // under-1 branch.
                            Long duration = 0l;
                            try {
                                if (!TextUtils.isEmpty(end)) {
                                    duration = Long.parseLong(end);
                                }
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                                Logger.e("VideoDataUtils",
                                        ex.getLocalizedMessage() + "；duration: " + end, ex);
                            }
                            // The duration key is in milliseconds, so only a zero or unreadable
                            // duration takes this branch.
                            if (duration < 1) {
                                Logger.d("VideoDataUtils",
                                        "getVideoInfo() 时长小于1，标记异常，返回");
                                Analytics.onEvent(
                                        "tools_compress_click",
                                        "ToolsHelper",
                                        1);
                                reported = true;
                            } else {
                                mmr.setDataSource(this, Uri.fromFile(new File(path)));
                            }
                        } catch (Exception e) {
                            // A failing setDataSource, for example on an unreadable path, lands
                            // here with reported still false, so the event is sent after the
                            // finally.
                            Logger.warn("TAG", "MediaMetadataRetriever exception " + e);
                        } finally {
                            // Release has its own try so that a failure while releasing cannot
                            // escape the finally.
                            try {
                                mmr.release();
                            } catch (Throwable ex) {
                                Logger.printError("VideoDataUtils", ex.getLocalizedMessage(), ex);
                            }
                        }
                        if (!reported) {
                            Analytics.onEvent("tools_compress_click",
                                    "ToolsHelper", 1);
                        }

                    } else {
                            // Reached for any file of 10240 bytes or less, not only empty ones.
                            Logger.d("VideoDataUtils",
                                    "getVideoInfoIgnoreError 文件大小为0，不展示");
                            ToastUtils.makeText(this, "选择文件异常，请重新选择", 0).show();
                    }
                }
            }
        }
    }

    /**
     * Views must be bound before onUpdateSettingsEvent(null) near the end, because that method
     * dereferences bannerText and donateImage. Tab custom views can only be attached after
     * setupWithViewPager has created the tabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427362);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Stable fullscreen layout lets content draw under the status bar. The flag below is
        // needed for setStatusBarColor to take effect, and the colour is made transparent.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Paired with unregister in onDestroy; without that, the bus would keep a reference to
        // this finished activity.
        EventBus.getDefault().register(this);


        viewPager = findViewById(R.id.view_pager);
        tabLayout = this.findViewById(R.id.tabs1);

        //打赏
        donateImage = (ImageView) this.findViewById(R.id.img_donate);
        donateButton = (TextView) this.findViewById(R.id.tv_donate);

        bannerText = (TextView) this.findViewById(R.id.tv_banner);

        t5.AppConfig config = t5.AppConfig.Holder.INSTANCE;
        boolean isEnable = config.isDonateEnabled();
        // When donation is on, the label text depends on isVerified. The image visibility set here
        // is later overridden by the onUpdateSettingsEvent(null) call, so the lasting effect of
        // this block is the two click listeners.
        if (isEnable) {
            boolean isReal = config.isVerified;
            donateImage.setVisibility(isReal ? View.VISIBLE : View.GONE);
            String label = isReal ? "打赏加V认证(您已加V)" : "打赏加V认证";
            donateImage.setOnClickListener(new n5.DonateClickListener(this, label));
            donateButton.setOnClickListener(new n5.DonateTextClickListener(this, label));
        } else {
            donateImage.setVisibility(View.GONE);
        }


        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setCurrentItem(0);
        MainPagerAdapter mainPagerAdapter = pagerAdapter;
        // Marks every fragment visible before the adapter is attached; with an empty list the loop
        // does nothing.
        if (mainPagerAdapter.fragments.size() > 0) {
            for (BasePageFragment fragment : mainPagerAdapter.fragments) {
                fragment.setPageVisible(true);
            }
        }

        // The limit equals the tab count (2), so the page that is not shown is kept alive instead
        // of being destroyed.
        viewPager.setOffscreenPageLimit(tabIconResIds.length);
        viewPager.setAdapter(pagerAdapter);


        // Index i lines up the unselected view, the selected view, tabMessageTypes and the tab
        // position.
        for (int i = 0; i < tabIconResIds.length; i++) {
            unselectedTabViews.add(createTabView(tabIconResIds[i]));
            selectedTabViews.add(createTabView(tabSelectedIconResIds[i]));
        }

        tabLayout.addOnTabSelectedListener(new n5.TabSelectedListener(this));

        // setupWithViewPager rebuilds the tabs from the adapter, so custom views set before this
        // call would be lost; the loop below sets them afterwards.
        this.tabLayout.setupWithViewPager(viewPager, true);

        //首次开机主动调用底部tab小红点
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab sltTab = tabLayout.getTabAt(i);
            // Tab 0 gets its selected view because the pager was set to item 0.
            boolean selected = i == 0;
            sltTab.setCustomView((selected ? selectedTabViews : unselectedTabViews).get(i));
            // Badge type comes from tabMessageTypes by position; for example tab 1 checks type 3.
            boolean isShow = c6.RedDotManager.Holder.INSTANCE.isNew(tabMessageTypes[i]);
            Logger.d("MainActivity", "初始化底部tab 更新红点, isNew = " + isShow);
            TabLayout.Tab tabItem = this.tabLayout.getTabAt(i);
            View tabView = tabItem.getCustomView();
            if (tabView != null) {
                View badgeImage = tabView.findViewById(R.id.iv_reddot);
                ((TextView) badgeImage).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    // Called with null to apply the settings rule once at startup; the method never reads its
    // argument.
    onUpdateSettingsEvent(null);

        bannerText.setOnClickListener(new n5.BannerClickListener(this));

        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        // Real metrics include system bar areas, unlike getMetrics.
        display.getRealMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        int or = getApplicationContext().getResources().getConfiguration().orientation;
        // Swaps to portrait order, so a 2400x1080 landscape reading is stored as width 1080 and
        // height 2400.
        if (or == Configuration.ORIENTATION_LANDSCAPE) {
            int temp = width;
            width = height;
            height = temp;
        }


        int density = displayMetrics.densityDpi;
        int[] result = new int[3];
        result[0] = width;
        result[1] = height;
        result[2] = density;

        StringBuilder sb = new StringBuilder();
        // Saved only when all three values are positive, as a string like "1080#2400#440".
        if (result[0] > 0 && result[1] > 0 && result[2] > 0) {
            ScreenSizeHolder.screenSize = result;

            sb.append(result[0]).append("#").append(result[1]).append("#").append(result[2]);

            SharedPreferences preferences = PreferenceHelper.getInstance().preferences;
            // With no preferences the size is still kept in ScreenSizeHolder; only persistence is
            // skipped.
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("xb_screen_size", sb.toString());
                editor.apply();
            }
            Logger.d("ScrUtils", "saveScreenSize() 保存成功："+sb.toString());
        }

        // ShortcutManager exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Logger.d("MainActivity", "setupShortcuts() called； 设置卸载挽留");
    if ((shortcutManager = getSystemService(ShortcutManager.class)) == null) {
                Logger.d("MainActivity", "setupShortcuts() mShortcutManager 为null; return");
    } else {
        List<ShortcutInfo> infoList = new ArrayList<>();
        // The shortcut opens SplashActivity with action VIEW and a "msg" extra equal to the
        // shortcut label.
        Intent showVideo = new Intent(MainActivity.this,
                SplashActivity.class);
        showVideo.setAction("android.intent.action.VIEW");
        showVideo.putExtra("msg",
                getResources().getString(
                        2131558573));
        ShortcutInfo first = new ShortcutInfo.Builder(
                MainActivity.this, "10011")
                .setShortLabel(
                        getResources().getString(
                                2131558573))
                .setLongLabel(
                        getResources().getString(
                                2131558573))
                .setIcon(
                        Icon.createWithResource(
                                MainActivity.this,
                                2131165541))
                .setIntent(showVideo).build();


        infoList.add(first);

        // setDynamicShortcuts replaces every existing dynamic shortcut, so repeated onCreate calls
        // leave just this one, with id "10011".
        shortcutManager.setDynamicShortcuts(infoList);
    }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onKillProcess(this);

        EventBus.getDefault().unregister(this);
        // The service is stopped only when the manager says it started and still holds its intent,
        // using the manager's own context.
        ScrRecorderManager recorderManager = ScrRecorderManager.ScrRecorderHolder.INSTANCE;
        if (recorderManager.serviceStarted) {
            Intent serviceIntent = recorderManager.serviceIntent;
            if (serviceIntent != null) {
                recorderManager.context.stopService(serviceIntent);
            }
        }
        g6.ResourceManager.Holder.INSTANCE.release();
    }



    /**
     * Extras are handled in priority order. A "permission" extra of "camera" or "guide_dialog" is
     * handled and returns. Only otherwise can "close" set to "1" open the confirm dialog, so an
     * intent carrying both extras never shows the close dialog.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("MainActivity", "onNewIntent() called 执行");

        boolean show = false;
        if (intent != null) {
            String cType = intent.getStringExtra("permission");
            if ("camera".equals(cType)) {
                w5.PermissionRequests.requestCamera(this, new CameraPermissionCallback());
                show = true;
            } else if ("guide_dialog".equals(cType)) {
                new GuideDialog(this, new GuideDialogListener(this)).show();
                show = true;
            }
        }

        if (show) {
            return;
        }


        if (intent != null && "1".equals(intent.getStringExtra("close"))) {
            Logger.d("MainActivity", "handleClose() 关闭");


            k6.ConfirmDialog dialog = new k6.ConfirmDialog(this, getResources().getString(
                    2131558489),
                    getResources().getString(2131558488), new n5.CloseConfirmListener(this));
            dialog.show();
        }
    }


    /**
     * Inflated with no parent, so it can be handed to a tab. The badge starts INVISIBLE, which
     * hides it but keeps its space, unlike GONE.
     */
    public final View createTabView(@DrawableRes int resId) {
        View view = LayoutInflater.from(this).inflate(
                2131427522, null
        );
        ImageView tabImage = view.findViewById(R.id.tab_image);
        tabImage.setImageResource(resId);
        view.findViewById(R.id.iv_reddot).setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Repeats the startup badge check for every tab, but changes only the custom view installed
     * now. The other view for that tab keeps its old badge state.
     */
    @Subscribe
    public void onRedDotEvent(RedDotEvent redDotEvent) {
        Logger.d("MainActivity", "onRedDotEvent() 收到消息");
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            boolean isShow = c6.RedDotManager.Holder.INSTANCE.isNew(tabMessageTypes[i]);
            Logger.d("MainActivity", "onRedDotEvent() 更新红点, isNew = " + isShow);
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            View tabView = tabItem.getCustomView();
            if (tabView != null) {
                View badgeImage = tabView.findViewById(R.id.iv_reddot);
                ((TextView) badgeImage).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The switch handles code-specific UI. After it, any request with matching, non-empty arrays
     * is also passed to the PermissionManager callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100://存储权限
                    // Only the first result is checked. A denial opens a non-cancelable dialog
                    // offering settings; a grant shows a long, centred toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if ((grantResults != null) && (grantResults.length > 0)) {
                            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("存储权限不可用")
                                        .setMessage("请在-应用设置-权限-中，允许应用使用存储权限来保存用户数据")
                                        .setPositiveButton("立即开启", new OpenSettingsListener(this))
                                        .setNegativeButton("取消", new CancelListener())
                                        .setCancelable(false)
                                        .show();
                            } else {
                                Toast toast = ToastUtils.makeText(this, "获取权限成功",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Logger.d("PermissionUtils", "handleStoragePermission() " +
                                    "参数异常，返回");
                        }
                    }
                    break;
            case 101:
                // Only when storage write is granted and PrivacyHelper is not yet granted is the
                // privacy grant requested, linking the two requests.
                if (!TextUtils.isEmpty("android.permission.WRITE_EXTERNAL_STORAGE")
                        && ContextCompat.checkSelfPermission
                        (this, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (!PrivacyHelper.isGranted(this)) {
                    PrivacyHelper.requestGrant(this);
                    }
                }
                break;
            // Same handling as request 20001 in onActivityResult, so the registry hears about the
            // result from either path.
            case 20001:
                boolean hasPermission = PrivacyHelper.isGranted(this);
                ReceiverRegistry.Holder.INSTANCE.onPermissionResult(hasPermission);
                break;
            default:
                break;
        }

        if (grantResults != null && grantResults.length > 0 && permissions != null &&
                permissions.length > 0 && permissions.length == grantResults.length) {
            // Holds the index of the first denied entry. For permissions [CAMERA, RECORD_AUDIO]
            // with results [0, -1], denied becomes 1 and onDenied receives RECORD_AUDIO.
            int denied = -1;
            int len = grantResults.length;
            for (int i = 0; i < len; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = i;
                    break;
                }
            }
            w5.PermissionManager manager = w5.PermissionManager.Holder.INSTANCE;
            SoftReference<w5.PermissionManager.Callback> callbackRef = manager.callback;
            // The callback is held softly and may already be collected; in that case nothing is
            // called.
            if (callbackRef == null) {
                return;
            }
            w5.PermissionManager.Callback callback = callbackRef.get();
            if (callback != null) {
                if (denied >= 0) {
                    callback.onDenied(permissions[denied]);
                } else {
                    callback.onGranted(requestCode);
                }
                // Cleared after one call so the callback fires at most once per registration.
                manager.callback.clear();
            }
        }
}

    /**
     * Sends the task to the background instead of finishing, keeping this activity and its state
     * alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation; no layout or stored screen size is updated here.
        super.onConfigurationChanged(newConfig);
        boolean isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Logger.d("MainActivity", isLandScape ? "onConfigurationChanged() called 横屏" : "onConfigurationChanged() called 竖屏屏");
    }

    /**
     * 处理返回按键事件:
     * 退到手机桌面，实现手机应用后台运行；
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here by returning true, with the same move-to-background effect
        // as onBackPressed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 回退到手机桌面
                moveTaskToBack(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe
    public void onUpdateSettingsEvent(UpdateSettingsEvent updateSettingsEvent) {
        Logger.d("MainActivity", "onUpdateSettingsEvent() called;");
        bannerText.setVisibility(8);
        donateImage.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onVEvent(VEvent event) {
        // Reads the stored flag with false as the default, so the image is hidden until the flag
        // is true; it can undo the showing done by onUpdateSettingsEvent.
        boolean v = PreferenceHelper.getInstance().getBoolean("KEY_V_TAG", Boolean.FALSE);
        donateImage.setVisibility(v ? View.VISIBLE : View.GONE);
    }
}
