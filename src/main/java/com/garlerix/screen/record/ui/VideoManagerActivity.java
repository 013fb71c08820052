/*
 * Lists VideoInfo entries for multi-select, with bulk save, edit and delete. onCreate copies
 * MyVideoFragment.videoList into videos, passes it through NativeAdManager.insertAds, and wires
 * listeners from the VideoManagerActivity$ classes to the toolbar and bottom bar. Selection lives
 * in each entry's selected flag, and getCheckedCount derives the displayed count from it. File
 * work runs on ThreadPlus workers: saveCheckedVideos and loadVideos report back by posting to
 * mainHandler, and only those main-thread posts, plus onCreate, change the contents of videos.
 * Deletes and the activity's own UpdateVideoEvent subscription both trigger loadVideos.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.ad.manager.NativeAdManager;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.recorder.helper.AdCountDownFloatView;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.settings.SafeParamsHelper;
import com.garlerix.screen.record.ui.adapter.VideoManagerAdapter;
import com.garlerix.screen.record.ui.callback.OnItemCheckedChangeListener;
import com.garlerix.screen.record.ui.callback.OnItemClickListener;
import com.garlerix.screen.record.ui.dialog.SaveLoadingDialog;
import com.garlerix.screen.record.ui.fragment.MyVideoFragment;
import com.garlerix.screen.record.utils.FileSaveHelper;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoManagerActivity extends BaseActivity implements OnItemClickListener, OnItemCheckedChangeListener {

    public static final int DEFAULT_VALUE = 0;

    public RecyclerView recyclerView;
    /**
     * The adapter draws from this single list; it is cleared and refilled but never replaced, so
     * the adapter built in onCreate keeps seeing changes. Every loop here skips null entries.
     */
    public final ArrayList<VideoInfo> videos = new ArrayList<>();
    public VideoManagerAdapter adapter;
    public TextView tvAll;
    public volatile boolean allSelected;
    public ImageView ivBack;
    public TextView tvCheckedCount;
    public LinearLayout llBottom;
    public TextView tvSave;
    public TextView tvDelete;
    public TextView tvVip;
    public TextView tvEdit;
    public TextView tvResult;
    public volatile boolean loading;
    private final Object loadLock = new Object();
    /**
     * Armed by the save button and consumed by tryBatchSave, so each arming yields at most one
     * save.
     */
    public volatile boolean batchSavePending = false;
    /**
     * Workers post their results here so that view updates and changes to videos happen on the
     * main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 进度提示框
    public SaveLoadingDialog saveDialog;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_manager);

        // 注册订阅者
        EventBus.getDefault().register(this);

        recyclerView = findViewById(R.id.main_recycler);
        tvAll = findViewById(R.id.tv_all);
        ivBack = findViewById(R.id.iv_back);
        tvCheckedCount = findViewById(R.id.tv_checked_count);
        llBottom = findViewById(R.id.ll_bottom);
        tvSave = findViewById(R.id.tv_save);
        tvDelete = findViewById(R.id.tv_delete);
        tvEdit = findViewById(R.id.tv_edit);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvVip = findViewById(R.id.tv_vip);
        tvResult = findViewById(R.id.tv_res);

        adapter = new VideoManagerAdapter(this, videos);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Hands this activity to the adapter as its checked-change listener, which lands in
        // onItemChecked.
        adapter.checkedChangeListener = this;

        tvAll.setOnClickListener(new VideoManagerActivity$1(this));

        ivBack.setOnClickListener(new VideoManagerActivity$2(this));
        // 批量保存
        tvSave.setOnClickListener(new VideoManagerActivity$3(this));

        // 编辑
        tvEdit.setOnClickListener(new VideoManagerActivity$4(this));

        // 批量删除
        tvDelete.setOnClickListener(new VideoManagerActivity$5(this));


        // 数据初始加载
        videos.addAll(MyVideoFragment.videoList);

        // 加载广告
        NativeAdManager.insertAds(videos);
        adapter.notifyDataSetChanged();

        // 悬浮
        String countdownStr = UIUtils.getString(R.string.countdown_ing);
        String hadSaveStr = UIUtils.getString(R.string.had_save);
        new AdCountDownFloatView(this, hadSaveStr);

        if (!SafeParamsHelper.getInstance().isBatchDeleteVideoAdEnable2()) {
            SafeParamsHelper.getInstance().isBatchSaveVideoAdEnable2();
        }
        SafeParamsHelper.getInstance().isBatchDeleteVideoAdEnable2();

        tvDelete.setText(UIUtils.getString(R.string.video_manager_delete_select));

        SafeParamsHelper.getInstance().isBatchSaveVideoAdEnable2();
        tvSave.setText(UIUtils.getString(R.string.video_manager_save));

        tvVip.setVisibility(View.GONE);

        tvVip.setOnClickListener(new VideoManagerActivity$6(this));

        String saveIng = UIUtils.getString(R.string.save_ing2);
        // One dialog instance serves every batch save: tryBatchSave shows it and
        // VideoManagerActivity$10 dismisses it.
        saveDialog = new SaveLoadingDialog(this, saveIng);


        XBEventUtils.logButtonClick(-1, "show", "VideoManagerActivity");
    }

    /**
     * Starts at most one batch save per arming of batchSavePending. Under the activity monitor it
     * clears the flag and shows the progress dialog, so a second call before the next arming
     * returns early.
     */
    final void tryBatchSave() {
        synchronized (this) {
            if (!batchSavePending) {
                Logger.d("VideoManagerActivity", "tryBatchSave() 已经被执行了，return");
                return;
            }
            batchSavePending = false;

            if (saveDialog != null && !saveDialog.isShowing()) {
                saveDialog.show();
            }

            // 确保在子线程执行文件操作
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPlus.execute(new VideoManagerActivity$7(this));
            } else {
                saveCheckedVideos();
            }

            XBEventUtils.logButtonClick(-1, "batch_save", "VideoManagerActivity");
            XBEventUtils.logSaveEvent("batch_save", true);
        }
    }

    /**
     * Counts entries whose selected flag is set, skipping nulls; for example, [a selected, null, b
     * unselected, c selected] gives 2. The select-all toggle and onItemChecked use it to set the
     * count text and decide whether the bottom bar shows.
     */
    public final int getCheckedCount() {
        int count = 0;
        for (VideoInfo video : videos) {
            if (video != null && video.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Saves each selected entry's filePath with FileSaveHelper.saveToMusicDir, counting attempts
     * and successes, and posts both to the main thread as VideoManagerActivity$10.
     */
    public final void saveCheckedVideos() {
        int saved = 0;
        int selected = 0;
        // Works on a copy, because the main thread may clear and refill videos during the save.
        ArrayList<VideoInfo> snapshot = new ArrayList<>(videos);
        for (VideoInfo video : snapshot) {
            if (video != null && video.selected) {
                selected++;
                boolean ok = FileSaveHelper.saveToMusicDir(this, video.filePath);
                // A false result counts only as an attempt, so it shows up in the failure figure;
                // for example, 4 selected with one false gives 3 saved.
                if (ok) saved++;
            }
        }
        // 切回主线程提示并刷新UI
        mainHandler.post(new VideoManagerActivity$10(this, saved, selected));
    }

    /**
     * Opens PlayAudioActivity for a tapped entry, passing its filePath under the audio_path_name
     * extra; a null entry or one marked isError only gets a toast.
     */
    @Override
    public final void onItemClick4(int position, VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.isError) {
            XBToast.makeToast(this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.video_error_not_play)).show();
        } else {
            Intent intent = new Intent(this, PlayAudioActivity.class);
            intent.putExtra("audio_path_name", videoInfo.filePath);
            startActivity(intent);
        }
    }

    /**
     * Returns false for every long press and does nothing else.
     */
    @Override
    public final boolean onItemLongClick(VideoInfo videoInfo) {
        return false;
    }

    /**
     * Per-item counterpart of the select-all update: it recomputes the count and the bottom bar,
     * and hides tvResult so the last save summary disappears once the selection changes.
     */
    @Override
    public final void onItemChecked() {
        int count = getCheckedCount();
        tvCheckedCount.setText(String.format(UIUtils.getString(R.string.scr_video_manager_checked_count), count));

        // 更新底部栏显示
        if (count > 0) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }

        tvResult.setVisibility(View.GONE);
    }


    /**
     * Because of ThreadMode.MAIN the isMainThread branch is the one taken, which hands the rescan
     * to VideoManagerActivity$8 on a worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateVideoEvent event) {
        Logger.d("VideoManagerActivity", "onUpdateEvent() called; 视频详情页删除，进行更新");
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new VideoManagerActivity$8(this));
        } else {
            loadVideos();
        }
    }

    // 重新加载视频列表
    public final void loadVideos() {
        // Scans run one at a time under their own lock, not the activity lock that tryBatchSave
        // and deleteBatch2 take on the main thread.
        synchronized (loadLock) {
            if (loading) return;
            loading = true;

            // Blocking file scan for entries with status NOT_DELETE; it returns a new list, and
            // the local name keeps that list apart from the videos field.
            ArrayList<VideoInfo> videos = VideoDataUtils.getVideoListByFile(VideoManagerActivity.this, VideoDataUtils.VideoStatus.NOT_DELETE, "");

            // The scan result goes to VideoManagerActivity$9 on the main thread instead of being
            // copied here, because videos is changed only on that thread.
            loading = false;

            // 切回主线程更新 adapter
            mainHandler.post(new VideoManagerActivity$9(this, videos));
        }
    }

    /**
     * Unregisters the EventBus subscriber that onCreate registered, so no UpdateVideoEvent reaches
     * a destroyed activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 在Activity销毁时注销订阅者
        EventBus.getDefault().unregister(this);

    }
}
