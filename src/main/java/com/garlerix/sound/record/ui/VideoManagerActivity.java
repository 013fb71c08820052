/*
 * Screen for managing recorded items. onCreate shows the entries of AudioCache.items in a
 * single-column list backed by the shared videoItems list, and connects the select-all, back,
 * export, delete and hide actions to h6 listeners. Tapping an item opens PlayAudioActivity when
 * the entry is playable. Selection state lives on each AudioItem, so onSelectionChanged,
 * countSelected, exportSelected and setAllSelected all read or write the same flags. loadVideos
 * and exportSelected do their work on the calling thread and post list and result updates to the
 * main-looper handler.
 */
package com.garlerix.sound.record.ui;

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

import com.garlerix.sound.record.R;

import g.BaseActivity;

import h6.SelectAllListener;
import h6.VideoBackListener;
import h6.ExportListener;
import h6.DeleteListener;
import h6.HideListener;

import i6.VideoAdapter;

import j6.OnItemClickListener;
import j6.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

import k6.LoadingDialog;

import l6.AudioCache;

import p6.AlbumUtils;
import p6.Analytics;
import p6.ToastUtils;
import p6.VideoDataUtils;

import z5.ExportProgressDialog;

import b6.AudioItem;

public class VideoManagerActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {
    public static final int DEFAULT_CODE = 0;
    public volatile boolean selectAllMode = false;
    // 正在加载列表的标识
    public volatile boolean loading;

    public volatile boolean exportMode = false;

    public volatile boolean exporting;

    public Handler handler = new Handler(Looper.getMainLooper());

    public VideoAdapter videoAdapter;

    /**
     * The adapter is built on this same list, so changes made here appear only after a notify
     * call.
     */
    public List<AudioItem> videoItems = new ArrayList<>();

    public RecyclerView videoList;

    public ImageView backIcon;

    public TextView selectAllText;

    public TextView selectedCountText;

    public LinearLayout actionBar;
    public TextView exportText;
    public TextView deleteText;
    public TextView hideText;

    public LoadingDialog savingDialog;
    public TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_manager_activity);
        videoList = findViewById(R.id.recycler_view);
        selectAllText = findViewById(R.id.video_manager_select_all);
        backIcon = findViewById(R.id.back_icon);

        selectedCountText = findViewById(R.id.video_manager_action_selected_count);
        actionBar = findViewById(R.id.video_manager_action_bar);
        exportText = findViewById(R.id.video_manager_export);
        deleteText = findViewById(R.id.video_manager_delete);
        TextView titleView = findViewById(R.id.video_manager_title);
        hideText = findViewById(R.id.video_manager_hide);
        resultText = findViewById(R.id.video_manager_action_result);

        videoAdapter = new VideoAdapter(this, videoItems);
        videoList.setAdapter(videoAdapter);
        // A grid with a span count of 1, so items are laid out one per row.
        videoList.setLayoutManager(new GridLayoutManager(this, 1));

        videoAdapter.clickListener = this;
        videoAdapter.longClickListener = this;
        selectAllText.setOnClickListener(new SelectAllListener(this));
        backIcon.setOnClickListener(new VideoBackListener(this));
        exportText.setOnClickListener(new ExportListener(this));
        deleteText.setOnClickListener(new DeleteListener(this));

        // 加载数据
        videoItems.addAll(AudioCache.items);
        videoAdapter.notifyDataSetChanged();
        // 初始化进度加载条
        new ExportProgressDialog(this, "倒计时", "已保存", 5);

        deleteText.setText("删除选中");
        exportText.setText("导出到相册");
        // The hide action stays hidden while still being wired to HideListener.
        hideText.setVisibility(View.GONE);
        hideText.setOnClickListener(new HideListener(this));
        savingDialog = new LoadingDialog(this, "保存中...");
        // 埋点
        Analytics.trackPage("show", "VideoManagerActivity", -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载录音列表
     */
    public final synchronized void loadVideos() {
        if (loading) {
            return;
        }
        loading = true;
        final List<AudioItem> items = VideoDataUtils.listAudioItems();
        loading = false;

        // The scan runs on the calling thread. Only the list swap and the notify are posted to the
        // main thread, where the adapter reads the list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                videoItems.clear();
                videoItems.addAll(items);
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AudioItem item, int position) {
        // A null or broken entry shows a toast instead of opening the player.
        if (null != item && !item.broken) {
            // 跳转录音播放页面
            startActivity(PlayAudioActivity.newIntent(this, item.path));
        } else {
            ToastUtils.makeText(this, "异常视频，无法播放", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AudioItem item, int position) {
        return false;
    }

    /**
     * 选中状态变化时更新操作栏
     *
     * @param current AudioItem
     */
    public void onSelectionChanged(AudioItem current) {
        // The count is recomputed over the whole list each time. For example, three flagged items
        // show 已选中3 and reveal the action bar.
        int count = countSelected();
        selectedCountText.setText("已选中" + count);
        // 有选中项时显示操作栏
        if (count > 0) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
        // 更改操作后，隐藏文案
        resultText.setVisibility(View.GONE);
    }

    /**
     * Null entries are skipped, so they never count as selected.
     */
    public final int countSelected() {
        int ret = 0;
        for (AudioItem item : videoItems) {
            if (null != item && item.selected) {
                ret++;
            }
        }
        return ret;
    }

    public final void exportSelected() {
        int total = 0;
        int saved = 0;
        for (AudioItem item : videoItems) {
            if (null != item && item.selected) {
                total++;
                // Each export runs on the calling thread, one item at a time, and a false return
                // counts as a failure.
                if (AlbumUtils.exportToAlbum(item.path, this)) {
                    saved++;
                }
            }
        }
        final int n1 = saved;
        final int n2 = total;
        // 回到主线程更新界面
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only if it is showing, because this method does not show
                // it itself.
                if (null != savingDialog && savingDialog.isShowing()) {
                    savingDialog.dismiss();
                }
                // For example, 5 selected items with 3 exported give 成功保存3项到相册, 失败2. When every
                // export succeeds, the failure part is left out.
                String text = "成功保存" + n1 + "项到相册";
                if (n1 < n2) {
                    text = text + ", 失败" + (n2 - n1);
                }
                ToastUtils.makeText(VideoManagerActivity.this, text, Toast.LENGTH_SHORT).show();
                resultText.setText(text);
                resultText.setVisibility(View.VISIBLE);
                // Redraws the list after the export; the selection flags are left as they were.
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the flag on every non-null item but does not notify the adapter or refresh the action
     * bar; both are left to the caller.
     */
    public static void setAllSelected(VideoManagerActivity activity, boolean select) {
        for (AudioItem videoItem : activity.videoItems) {
            if (null != videoItem) {
                videoItem.selected = select;
            }
        }
    }
}
