/*
 * Coordinates screen recording and screenshots through one process-wide instance, and init must
 * run first because every entry point but postCommand and stopScreenRecord2 returns early until it
 * has. init stores the application context, gives the config manager its defaults, may start
 * XBMediaService, creates the save directory and looks up AVC and AAC encoder names.
 * startScreenRecord2 runs a chain of guards and reports each failure through
 * ScrRecorderStatusManager. It then either opens GetMediaActivity to obtain capture permission or
 * calls startRecording on the main thread, which after a countdown or short delay reaches doStart3
 * and postCommand. The volatile flags are shared across threads: mPermissionRequesting blocks
 * repeat permission pages until setGrantedPermission2 clears it.
 */
package com.garlerix.screen.record.recorder.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.dream.era.common.lifecycle.LifecycleSDK;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.codec.Utils;
import com.garlerix.screen.codec.api.CropBorderParams;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.control.AutoStopManager;
import com.garlerix.screen.record.feature.RecordCountManager;
import com.garlerix.screen.record.feature.storage.StorageBean;
import com.garlerix.screen.record.permission.FloatPermissionUtils;
import com.garlerix.screen.record.permission.PermissionHelper;
import com.garlerix.screen.record.recorder.helper.XBCodecHelper;
import com.garlerix.screen.record.recorder.helper.XBCountDownHelper;
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager;
import com.garlerix.screen.record.recorder.model.ScrRecorderConfig;
import com.garlerix.screen.record.recorder.service.XBMediaService;
import com.garlerix.screen.record.settings.SafeParamsHelper;
import com.garlerix.screen.record.ui.GetMediaActivity;
import com.garlerix.screen.record.ui.adapter.CardModel;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.StorageUtil;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录屏模块管理器
 */
public class ScrRecorderManager {

    private static final String TAG = "ScrRecorderManager";

    // 初始化标记；ScrRecorderManager的 init() 没有初始化 和 init() 已经初始化了
    public volatile boolean mInitialized;

    // 权限申请标记
    public volatile boolean mPermissionRequesting;

    // 权限允许标记
    public volatile boolean mPermissionGranted;

    /**
     * Application context, assigned only by init; it is null before init, so calls that start
     * services or activities through it need init first.
     */
    public Context mContext;

    // --------- 通知栏录屏控制 ---------

    // 存储截图服务Intent对象(这样不生成多个对象)
    public Intent mServiceIntent;

    /**
     * Set once by initServiceNotify2 before the service is started, so a later call never starts
     * it again; the start methods also accept it in place of the notification switch being on.
     */
    public volatile boolean mServiceNotifyInitialized;

    /**
     * Main-looper handler, assigned in the Singleton static block rather than the constructor, so
     * only the instance from getInstance has it.
     */
    public Handler mHandler;

    // 缓存编码名称
    public String mVideoCodecName;
    /**
     * Both names are filled through CodecNameSetter, index 0 for video and 1 for audio; if either
     * is still empty, init repeats both lookups.
     */
    public String mAudioCodecName;

    //// 裁剪录屏 ////
    public CropBorderParams mCropBorderParams;

    /**
     * Lazy holder: Singleton is initialized on the first getInstance call, and the JVM runs its
     * static block once under class-initialization locking.
     */
    public static ScrRecorderManager getInstance() {
        return ScrRecorderManager.Singleton.INSTANCE;
    }

    // 内部类持有单例
    public static final class Singleton {
        public static final ScrRecorderManager INSTANCE;

        static {
            INSTANCE = new ScrRecorderManager();
            // The handler is set right after construction, inside the same static block, so no
            // caller of getInstance sees it null.
            INSTANCE.mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public ScrRecorderManager() {
    }

    /**
     * 初始化：先初始化录屏配置，通知开关打开时再初始化录屏服务，最后创建保存目录并查询编码器
     *
     * @param config 默认的设置
     * @param context Application，用于执行后续的全部代码
     */
    public final void init(XBApplication context, ScrRecorderConfig config) {
        Logger.d(TAG, "init() called");
        // A second init returns here, so a later call with a different config or context has no
        // effect.
        if (mInitialized) {
            Logger.d(TAG, "init() 已经初始化过了，return");
            return;
        }
        mInitialized = true;
        mContext = context;

        // 录屏配置直接由配置管理器持有
        ScrRecorderConfigManager configManager = ScrRecorderConfigManager.Singleton.INSTANCE;
        configManager.context = context;
        // Defaults are stored only if the config manager was not yet initialized; its context,
        // however, is replaced on every first init of this class.
        if (!configManager.initialized) {
            configManager.initialized = true;
            configManager.defaultConfig = config.settings;
        }

        CardModel cardModel = ScrSettingDataHelper.defaultCardModel;

        // With the switch off the service is not started here, and startScreenRecord2 and
        // startScreenShot2 then report notifySwitchError until initServiceNotify2 runs.
        if (ScrSettingDataHelper.Singleton.instance.isNotifyEnabled) {
            // 如果开启通知的话，那就先初始化 service 和 notify
            initServiceNotify2();
        } else {
            Logger.d(TAG, "init() 通知开关关闭了，不初始化 service notify");
        }

        // 获取录屏文件保存路径
        File currentFile;
        StorageBean currentStorage = StorageUtil.getCurrentStorage(mContext);
        // The chosen storage path is used only if it is non-empty; otherwise recordings go under
        // the app's Movies directory in a "garlerix" subfolder.
        if (currentStorage != null && !TextUtils.isEmpty(currentStorage.getPath())) {
            currentFile = new File(currentStorage.getPath());
        } else {
            // If this returns null, the File constructor treats "garlerix" as a relative path.
            final File file = mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            currentFile = new File(file, "garlerix");
        }
        // 创建视频文件保存的路径
        currentFile.mkdirs();

        // 获取编解码器
        if (TextUtils.isEmpty(mVideoCodecName) || TextUtils.isEmpty(mAudioCodecName)) {
            Logger.d(TAG, "init() mVideoCodecName 存在空，执行赋值");

            // 获取视频编解码器的编码名称
            Utils.findEncoders("video/avc", new CodecNameSetter(this, 0));

            // 获取音频编解码器的编码名称
            Utils.findEncoders("audio/mp4a-latm", new CodecNameSetter(this, 1));
        }
    }

    /**
     * 初始化 service 和 notify
     */
    public final void initServiceNotify2() {
        // Needs mContext from init; called before init it does nothing and leaves
        // mServiceNotifyInitialized false so a later call can still start the service.
        if (!mInitialized) {
            Logger.d(TAG, "initServiceNotify() sdk 还没初始化，return;");
            return;
        }

        // 初始化截图服务与展示notify
        if (!mServiceNotifyInitialized) {
            mServiceNotifyInitialized = true;
            // The intent is kept in mServiceIntent and later reused by postCommand; command_type
            // 101 marks this first start.
            mServiceIntent = new Intent(mContext, XBMediaService.class);
            mServiceIntent.putExtra("command_type", 101);

            Logger.d(TAG, "init() 执行 startForegroundService ");
            // From Android 8.0 a service started while the app may be in the background must go
            // through startForegroundService and then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(mServiceIntent);
            } else {
                mContext.startService(mServiceIntent);
            }
        } else {
            Logger.d(TAG, "initServiceNotify() service notify已经初始化过了，return");
        }
    }

    /**
     * Reuses one Intent, overwriting command_type with 1 and recorder_status with the given value;
     * synchronized so two callers cannot mix their extras. Callers here pass 100 from doStart3,
     * 101 from stopScreenRecord2 and 201 from startScreenShot2.
     */
    public final synchronized void postCommand(int commandType) {
        if (mServiceIntent == null) {
            mServiceIntent = new Intent(mContext, XBMediaService.class);
        }
        mServiceIntent.putExtra("command_type", 1);
        mServiceIntent.putExtra("recorder_status", commandType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(mServiceIntent);
        } else {
            mContext.startService(mServiceIntent);
        }
    }

    /**
     * 配置获取的权限信息
     *
     * @param granted 权限可用标记
     */
    public final void setGrantedPermission2(boolean granted) {
        Logger.d(TAG, "setGrantedPermission() called; granted = "
                + granted);

        // Clearing the requesting flag lets the next start call open GetMediaActivity again;
        // granted is what lets later calls skip that page.
        mPermissionRequesting = false;
        mPermissionGranted = granted;
    }

    /**
     * 在主线程启动轮询录制
     */
    public final void startRecorderForCycle2() {
        Logger.d(TAG, "startRecorderForCycle() called; post执行");
        // The restart always runs on the main looper, whatever thread calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                XBCodecHelper.getInstance().doRestart();
            }
        });
    }

    /**
     * 启动录屏
     *
     * @param cropBorderParams 裁剪框信息
     * @param isIgnoreCountDown 是否忽略倒计时
     */
    public final synchronized void startScreenRecord2(final CropBorderParams cropBorderParams, final boolean isIgnoreCountDown) {

        if (!mInitialized) {
            return;
        }

        // Stored before any check so the failure callbacks below can pass the same crop box on to
        // listeners.
        mCropBorderParams = cropBorderParams;

        // 因为是动态权限申请，所以使用前检查下权限
        boolean hasPermission;
        if (mContext == null) {
            Logger.e("PermissionHelper", "checkRecordNeedPermission() context为空了，返回false");
            hasPermission = false;
        } else {
            // Only the audio permission is checked here; capture permission is handled further
            // down through the projection and mPermissionGranted.
            hasPermission = PermissionHelper.hasAudioPermission(mContext);
        }
        if (!hasPermission) {
            Logger.d(TAG, "startScreenRecord() 开始录屏，没有必要的权限，回调权限问题");
            ScrRecorderStatusManager.getInstance().notifyPermissionError(mCropBorderParams);
            return;
        }

        CardModel cardModel = ScrSettingDataHelper.defaultCardModel;
        final ScrSettingDataHelper settingDataHelper = ScrSettingDataHelper.Singleton.instance;
        // 通知栏开关关闭且服务没有启动时，不能录屏
        if (!settingDataHelper.isNotifyEnabled && !mServiceNotifyInitialized) {
            Logger.d(TAG, "startScreenRecord() 通知栏开关被关闭了，没有启动 service 和 notify");
            ScrRecorderStatusManager.getInstance().notifySwitchError(mCropBorderParams);
            return;
        }

        // 免费次数不足，回调提示开VIP
        if (RecordCountManager.getInstance().isForceVip2()) {
            Logger.d(TAG, "startScreenRecord() 免费次数不够，提示开VIP");
            ScrRecorderStatusManager.getInstance().notifyLessFreeCount();
            return;
        }

        // 没有悬浮窗权限时，延迟再检查一次
        if (!XBFloatViewManager.getInstance().hasPermission) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final boolean granted = FloatPermissionUtils.isFloatPermissionGranted(mContext);
                    XBFloatViewManager.getInstance().setHasPermission(granted);
                }
            }, 2000);
        }

        // 当前状态不是停止状态，不录制
        if (XBCodecHelper.getInstance().status != 101
                && XBCodecHelper.getInstance().status != 104) {
            return;
        }

        // 没有 projection 或者没有权限标记
        if (XBCodecHelper.getInstance().mediaProjection == null || !mPermissionGranted) {
            final ArrayList<CardModel> quickList = settingDataHelper.buildCardModelList();
            final int cardModelPosition = settingDataHelper.cardModelPosition;
            // 如果位置越界，那么 pos = 0
            final int pos = cardModelPosition >= 0 && cardModelPosition < quickList.size() ? cardModelPosition : 0;
            final CardModel model = quickList.get(pos);
            final int recordType = model.getRecordConfig().audioSource;
            // 非快录（1）时，需要弹出申请录屏权限的页面
            if (recordType != 1) {
                if (mPermissionRequesting) {
                    Logger.d(TAG, "startScreenShot() 请求权限中，return;");
                    return;
                }
                // Set before the activity starts so concurrent calls return above until
                // setGrantedPermission2 resets it; the countdown choice travels in the intent
                // extras.
                mPermissionRequesting = true;
                final Intent intent = new Intent(mContext, GetMediaActivity.class);
                intent.putExtra("key_intent_type", "intent_screen_recorder");
                intent.putExtra("start_record_ignore_countdown", isIgnoreCountDown);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        }

        // 在主线程开始录屏
        if (UIUtils.isMainThread()) {
            startRecording(isIgnoreCountDown);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startRecording(isIgnoreCountDown);
                }
            });
        }
    }

    /**
     * 开始录屏前的准备：按配置回到桌面、检测存储、重置自动停止，再倒计时或延迟后下发录制命令
     *
     * @param isIgnoreCountDown 是否忽略起始倒计时
     */
    public final void startRecording(boolean isIgnoreCountDown) {
        // 看是否满足自动退桌面录屏
        if (LifecycleSDK.isForeground()) {
            // The home screen is opened only when the app is in the foreground and the config JSON
            // has auto_goto_desktop true; JSON that fails to parse counts as false.
            final String config = SafeParamsHelper.getInstance().getConfig();
            if (!RecordHelper2.logAndCheckEmpty("isAutoGotoDesktop() called; config : ", config, "SafeParamsHelper", config)) {
                boolean autoGotoDesktop;
                try {
                    final JSONObject jsonObject = new JSONObject(config);
                    autoGotoDesktop = jsonObject.optBoolean("auto_goto_desktop", false);
                } catch (JSONException e) {
                    Logger.e("SafeParamsHelper", e.getLocalizedMessage(), e);
                    autoGotoDesktop = false;
                }
                if (autoGotoDesktop) {
                    Logger.d(TAG, "doStart() 满足跳转桌面条件，跳转到桌面");

                    final Context context = mContext;
                    Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                    mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                    mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(mHomeIntent);
                }
            }
        }

        // 存储检测
        File path = Environment.getDataDirectory();
        // Free space is measured on the data partition, not the chosen save directory, and a low
        // value only shows a toast without stopping the start. Example: 4096-byte blocks times
        // 20000 free blocks is 81,920,000 bytes, below 104,857,600, so the toast appears.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long availableSize = blockSize * availableBlocks;
        if (availableSize < 100 * 1024 * 1024) {  // 空间小于100M
            RecordHelper2.showToast(R.string.storage_is_low, mContext, Toast.LENGTH_SHORT);
        }

        // 自动录屏关闭计数
        AutoStopManager autoStopManager = AutoStopManager.getInstance();
        // The auto-stop count is reset and auto recording switched on before every start, whether
        // a countdown follows or not.
        autoStopManager.curCount = 0;
        autoStopManager.setAutoRecording2(true);

        // 判断是否有倒计时配置
        if (!isIgnoreCountDown && (Integer) ScrSettingDataUtils.getCurrentCountDown().value > 0) {
            XBCountDownHelper.getInstance().startCountDown((Integer) ScrSettingDataUtils.getCurrentCountDown().value, new XBCountDownHelper.ICallback() {
                @Override
                public void onFinish() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doStart3(ScrRecorderManager.this);
                        }
                    });
                }
            });
        } else {
            // new Handler() binds to the calling thread's looper; startScreenRecord2 always calls
            // this on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doStart3(ScrRecorderManager.this);
                }
            }, 200L);
        }
    }

    /**
     * 停止状态下才下发录制命令
     *
     * @param manager 录屏管理器
     */
    public static void doStart3(ScrRecorderManager manager) {
        // The status is checked again because it may have changed during the countdown or the 200
        // ms delay.
        if (XBCodecHelper.getInstance().status != 101
                && XBCodecHelper.getInstance().status != 104) {
            Logger.d(TAG, "doStart() 当前不是停止状态，不能录制，跳过, status = "
                    + XBCodecHelper.getInstance().status);
            return;
        }

        // post 发送
        Logger.d(TAG, "doStart() 执行postCommand发送录制命令");
        manager.postCommand(100);
    }

    /**
     * 停止录屏
     */
    public final void stopScreenRecord2() {
        // Sends stop, value 101, unless the codec status is already 101.
        if (XBCodecHelper.getInstance().status != 101) {
            postCommand(101);
        }
    }

    /**
     * 截图
     */
    public final synchronized void startScreenShot2() {

        // Screenshots use the same guards as recording, except that they check storage and overlay
        // permission instead of audio and pass no crop box.
        if (!mInitialized) {
            return;
        }

        // 因为是动态权限申请，所以使用前检查下权限
        if (!PermissionHelper.hasStorageAndFloatPermission(mContext)) {
            Logger.d(TAG, "startScreenShot() 没有截图需要的权限，返回false");
            ScrRecorderStatusManager.getInstance().notifyPermissionError(null);
            return;
        }

        CardModel cardModel = ScrSettingDataHelper.defaultCardModel;

        // 通知栏开关关闭且服务没有启动时，不能截图
        if (!ScrSettingDataHelper.Singleton.instance.isNotifyEnabled && !mServiceNotifyInitialized) {
            Logger.d(TAG, "startScreenShot() 通知栏开关被关闭了，没有启动 service 和 notify");
            ScrRecorderStatusManager.getInstance().notifySwitchError(null);
            return;
        }

        // 已有 projection 且有权限时，直接在主线程下发截图命令
        if (XBCodecHelper.getInstance().mediaProjection != null && mPermissionGranted) {
            if (UIUtils.isMainThread()) {
                postCommand(201);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postCommand(201);
                    }
                });
            }

        } else {
            // 避免反复请求录屏权限
            if (mPermissionRequesting) {
                Logger.d(TAG, "startScreenShot() 请求权限中，return;");
                return;
            }
            // Same single-request rule as recording: the flag stays set until
            // setGrantedPermission2 clears it.
            mPermissionRequesting = true;
            final Intent intent = new Intent(mContext, GetMediaActivity.class);
            intent.putExtra("key_intent_type", "intent_screen_shot");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

}
