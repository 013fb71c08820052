/*
 * Shows the recycle bin of deleted videos and lets the user empty it. loadVideos scans for files
 * with status ONLY_DELETE and posts the result to the main thread. There it replaces the contents
 * of videoList, which the adapter shares, and updates the count and total-size labels. Confirming
 * "clear all" empties and saves ClearCacheManager.cachePathMap, deletes each listed file, reports
 * how many succeeded and failed, and empties the list. An adapter data observer switches between
 * the content and empty layouts whenever the list changes. Loads happen on create, on each resume
 * and on pull-to-refresh, and leaving the screen posts an UpdateVideoEvent.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.adapter.CacheListAdapter;
import com.garlerix.screen.record.ui.callback.OnItemClickListener;
import com.garlerix.screen.record.ui.dialog.ErrorVideoGuideDialog;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClearCacheActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "ClearCacheActivity";

    public RecyclerView recyclerView;
    public RelativeLayout emptyLayout, contentLayout;
    public SwipeRefreshLayout refreshLayout;
    public TextView clearButton, countText, sizeText, tipsText;

    public CacheListAdapter adapter;

    /**
     * The same instance is handed to CacheListAdapter, so it must be changed in place, never
     * reassigned.
     */
    public final ArrayList<VideoInfo> videoList = new ArrayList<>();
    /**
     * Set when a load starts and cleared only after its results reach the UI, so calls made while
     * a scan is in flight return without starting another.
     */
    public volatile boolean loading = false;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Guards the delete pass in onConfirm so a second confirm arriving during a pass returns at
     * once.
     */
    public volatile boolean deleting = false;

    /**
     * Bound to the main looper so scan results can touch views no matter which thread ran the
     * scan.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 加载已删除的视频
     */
    public final synchronized void loadVideos() {
        // The synchronized check-and-set makes the loading flag atomic, so two concurrent callers
        // cannot both start a scan.
        if (loading) {
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        // From the main thread the file scan moves to a ThreadPlus worker; from any other thread
        // it runs inline. Both paths post the UI update through the main handler.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public final void run() {
                    final List<VideoInfo> list = VideoDataUtils.getVideoListByFile(ClearCacheActivity.this, VideoDataUtils.VideoStatus.ONLY_DELETE, "");
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            videoList.clear();
                            videoList.addAll(list);
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            // Cleared on the main thread after the views are updated, which
                            // reopens loadVideos for the next refresh or resume.
                            loading = false;
                            showEmptyState(videoList.size() == 0);

                            countText.setText(String.format(UIUtils.getString(R.string.video_list_count), videoList.size()));

                            // The label uses the freshly scanned list, so it matches the count
                            // shown just above.
                            sizeText.setText(ScrUtils.formatFileSize(getTotalSize(list)));
                        }
                    });
                }
            });
        } else {
            final List<VideoInfo> list = VideoDataUtils.getVideoListByFile(this, VideoDataUtils.VideoStatus.ONLY_DELETE, "");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    videoList.clear();
                    videoList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    showEmptyState(videoList.size() == 0);

                    countText.setText(String.format(UIUtils.getString(R.string.video_list_count), videoList.size()));

                    sizeText.setText(ScrUtils.formatFileSize(getTotalSize(list)));
                }
            });
        }
    }

    /**
     * Sums sizeBytes over the list, skipping null entries; a null or empty list gives 0. For
     * example, entries of 1000 and 2500 bytes plus a null give 3500.
     */
    private static long getTotalSize(List<VideoInfo> list) {
        long total = 0L;
        if (list != null && !list.isEmpty()) {
            for (VideoInfo info : list) {
                if (info != null) {
                    total += info.sizeBytes;
                }
            }
        }
        return total;
    }

    @Override
    public final void onItemClick4(int pos, VideoInfo item) {
        Logger.d(TAG, "onItemClick() 进入播放页面");
        // A non-error item opens XBSurfaceActivity, passing its path under the "video_file_path"
        // extra.
        if (item != null && !item.isError) {
            Intent intent = new Intent();
            intent.putExtra("video_file_path", item.filePath);
            intent.setClass(this, XBSurfaceActivity.class);
            startActivity(intent);
        } else {
            // Items marked as errors get a guide dialog; the remaining case shows a cannot-play
            // toast.
            if (item.isError) {
                ErrorVideoGuideDialog dialog = new ErrorVideoGuideDialog(this);
                dialog.show();
            } else {
                XBToast.makeToast(ClearCacheActivity.this, 0, UIUtils.getString(R.string.video_error_not_play)).show();
            }
        }
    }

    @Override
    public final boolean onItemLongClick(VideoInfo videoInfo) {
        // Returning false leaves long presses unconsumed, so they get no special handling here.
        return false;
    }

    private void initData1() {
        // The back icon simply closes the screen; the debouncing listener absorbs rapid repeat
        // taps.
        ImageView imageView = (ImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);

        // initView already starts the first load, so the views and adapter must exist before
        // initData1 runs.
        initView();
        initData1();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_layout);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        countText = (TextView) findViewById(R.id.tv_count);
        sizeText = (TextView) findViewById(R.id.tv_size);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                Logger.d(TAG, "initData() 下拉 onRefresh()");
                loadVideos();
            }
        });

        // The adapter shares videoList, so changing that list and calling notifyDataSetChanged is how rows
        // update.
        adapter = new CacheListAdapter(videoList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(ClearCacheActivity.this, LinearLayoutManager.VERTICAL,false));
        // Item clicks are routed back to onItemClick4 and onItemLongClick on this activity.
        adapter.listener = this;

        tipsText.setText(String.format(UIUtils.getString(R.string.clear_tips2), 7));

        // The content layout shows at first, and the load result decides the final state.
        showEmptyState(false);
        // onResume also calls loadVideos right after onCreate; the loading flag drops that call if
        // this scan has not finished.
        loadVideos();

        clearButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Logger.d(TAG, "清空回收站");

                // An empty bin shows a toast instead of opening the confirm dialog.
                if (videoList.size() == 0) {
                    XBToast.makeToast(ClearCacheActivity.this, 0, UIUtils.getString(R.string.clear_has_empty)).show();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(ClearCacheActivity.this, UIUtils.getString(R.string.clear_all), UIUtils.getString(R.string.dialog_delete_real_title) + UIUtils.getString(R.string.dialog_delete_real_tips), new ICallback() {
                        @Override
                        public void onConfirm() {
                            // Locks the same monitor that loadVideos holds, so a delete pass and
                            // the start of a load cannot overlap.
                            synchronized (ClearCacheActivity.this) {
                                if (deleting) {
                                    Logger.d(TAG, "tryBatchDeleteVideo() 已经执行过来，return");
                                    return;
                                }
                                deleting = true;

                                // The saved cache path map is emptied and persisted before any
                                // file is deleted.
                                if (!ClearCacheManager.cachePathMap.isEmpty()) {
                                    ClearCacheManager.cachePathMap.clear();
                                    ClearCacheManager.saveCache();
                                }

                                // Only non-null items count toward total, and failures are
                                // reported as total minus success. For example, five items with
                                // four deleted give the result 4 and 1.
                                int success = 0, total = 0;
                                for (VideoInfo item : videoList) {
                                    if (item != null) {
                                        total++;
                                        boolean deleteSuccess = VideoDataUtils.deleteVideo(ClearCacheActivity.this, item.filePath);
                                        if (deleteSuccess) {
                                            success++;
                                        }
                                    }
                                }
                                XBToast.makeToast(ClearCacheActivity.this, 0, String.format(UIUtils.getString(R.string.video_manager_delete_result), success, total - success)).show();
                                // notifyDataSetChanged fires the data observer, which already
                                // shows the empty layout; the explicit call below sets the same
                                // state directly.
                                videoList.clear();
                                //更新界面
                                adapter.notifyDataSetChanged();

                                deleting = false;

                                showEmptyState(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Any full data change re-derives empty versus content from the list size, so the state
        // cannot drift from the list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyState(videoList.size() == 0);
            }
        });
    }

    /**
     * Exactly one of the two layouts is visible: true shows the empty layout and hides the
     * content.
     */
    public final void showEmptyState(boolean isEmpty) {
        if (!isEmpty) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "onDestroy() 退出发送更新通知");
        // Sent on every exit so that other screens subscribed to UpdateVideoEvent refresh their
        // video lists.
        EventBus.getDefault().post(new UpdateVideoEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume() called;");

        // Reloads each time the screen returns to the foreground, so changes made elsewhere appear
        // here.
        loadVideos();
    }
}
