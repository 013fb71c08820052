/*
 * Lets the user pick one MediaStore video and pass it on for handling. onResume and each search
 * tap call requestPermissionAndLoad: without storage access a top snackbar asks for it; otherwise
 * startLoading runs queryVideos, on a worker when called from the main thread, and mainHandler
 * posts the results back. That posted task refills videoList, which the adapter shares, and clears
 * the loading flag that startLoading set, so startLoading never starts a new query while one is in
 * flight. Row taps set selectedVideo, which the Next button hands to SelectVideoHandleActivity.
 */
package com.garlerix.screen.record.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.FileUtils;
import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.permission.PermissionManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.adapter.SelectVideoListAdapter;
import com.garlerix.screen.record.ui.callback.OnItemClickListener;
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.ArrayList;

public class SelectVideoListActivity extends BaseActivity implements OnItemClickListener {
    private static final String TAG = "SelectVideoListActivity";
    public static final int defaultIndex = 0;

    public TextView nextView;
    public RecyclerView recyclerView;
    public EditText searchEdit;
    public TextView searchView;

    /**
     * Holds the same videoList instance, so the list is only changed on the main thread, and each
     * change is followed by notifyDataSetChanged.
     */
    public SelectVideoListAdapter adapter;

    public RelativeLayout emptyLayout;

    // 数据源
    public final ArrayList<VideoInfo> videoList = new ArrayList<>();


    // 主线程 Handler
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 加载状态标志，防止重复加载
    public volatile boolean loading = false;

    public TextView thirdImportView;

    /**
     * Row last tapped, or null before any tap, in which case Next shows a toast instead of opening
     * the handling screen.
     */
    public VideoInfo selectedVideo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_list);
        // Keeps the keyboard closed on entry even though the search box is on screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new SelectVideoListActivity$1(this));

        nextView = findViewById(R.id.tv_next);
        nextView.setOnClickListener(new SelectVideoListActivity$2(this));


        recyclerView = findViewById(R.id.rv_list);

        searchEdit = findViewById(R.id.et_search);
        searchView = findViewById(R.id.tv_search);
        emptyLayout = findViewById(R.id.rl_empty);
        thirdImportView = findViewById(R.id.tv_third_import);

        searchView.setOnClickListener(new SelectVideoListActivity$3(this));

        // 3. 初始化 RecyclerView
        SelectVideoListAdapter videoListAdapter = new SelectVideoListAdapter(this, videoList);
        // videos is the very ArrayList held in videoList, so results copied in by the posted task
        // appear after notifyDataSetChanged.
        videoListAdapter.handler = new Handler(Looper.getMainLooper());
        videoListAdapter.context = this;
        videoListAdapter.videos = videoList;
        videoListAdapter.inflater = LayoutInflater.from(this);
        adapter = videoListAdapter;
        recyclerView.setAdapter(videoListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.itemClickListener = this;
        // Before any query runs, the list and Next are shown and the placeholder is hidden; the
        // first posted result sets the real state.
        updateEmptyState(false);
        adapter.registerAdapterDataObserver(new SelectVideoListActivity$4(this));


        thirdImportView.setOnClickListener(new SelectVideoListActivity$5(this));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    /**
     * Reloads on every return to the screen; calls made while a query is still running are dropped
     * by startLoading.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume() called;");

        requestPermissionAndLoad();
    }

    // 2. 权限检查与请求
    public final void requestPermissionAndLoad() {
        // Without the permission nothing loads now; loading waits until the request started from
        // the snackbar's onOk finishes.
        boolean hasPermission = PermissionManager.getInstance().hasAudioStoragePermission(this);
        if (!hasPermission) {
            PermissionTopSnackBarFactory.INSTANCE.showTopSnackbar(this, UIUtils.getString(R.string.storage_permission_title), UIUtils.getString(R.string.storage_permission_tips), new SelectVideoListActivity$6(this));
        } else {
            startLoading();
        }
    }

    // 3. 启动异步加载
    public final synchronized void startLoading() {
        // The synchronized check-and-set is atomic, so a second call before the posted result
        // clears loading returns at once; a search tapped during a load is dropped, not queued.
        if (loading) return;
        loading = true;
        // From the main thread the query moves to a ThreadPlus worker; from any other thread it
        // runs inline and blocks that caller.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new SelectVideoListActivity$7(this));
        } else {
            queryVideos();
        }
    }

    // 4. 查询设备视频
    public final void queryVideos() {
        // The text is trimmed, so a search of only spaces counts as empty and lists every video.
        String filter = searchEdit.getText().toString().trim();
        
        ArrayList<VideoInfo> tempList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(filter)) {
                cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            } else {
                // 搜索词作为参数传入，避免拼接进 SQL
                String title = "_display_name LIKE ?";
                // Wrapped in %, the term matches anywhere in the display name: trip becomes %trip%
                // and matches holiday trip.mp4; a % or _ that the user types still acts as a LIKE
                // wildcard.
                String[] args = new String[]{"%" + filter + "%"};
                cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        title,
                        args,
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            }
            
            // A null cursor leaves tempList empty, and that empty list is still posted.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // 检查文件存在
                    File file = new File(path);
                    // MediaStore can list files that are already gone from disk; those rows are
                    // skipped, so fewer items may show than the cursor returned.
                    if (!file.exists()) continue;
                    
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    // 获取最后修改时间
                    long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    // 获取添加时间
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                    
                    VideoInfo movie = new VideoInfo();
                    movie.title = IOUtils.getFileName(path, false);
                    movie.filePath = path;
                    movie.durationMs = duration;
                    movie.sizeBytes = size;
                    movie.format =  IOUtils.getFileExtension(path, false);
                    
                    // 添加时间取自 MediaStore 的 DATE_ADDED
                    movie.dateModified = dateAdded;
                    movie.dateAdded = FileUtils.getCreateTime(path);
                    
                    tempList.add(movie);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a column missing for getColumnIndexOrThrow, ends the loop but
            // keeps the rows already gathered; the cursor is closed and the result is posted
            // afterwards anyway, so loading is still cleared.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        
        // 5. 更新主线程界面
        mainHandler.post(new SelectVideoListActivity$8(this, tempList));
    }

    /**
     * Switches the list, Next and the placeholder together: true shows only the placeholder, so
     * Next is never offered with nothing listed.
     */
    public final void updateEmptyState(boolean empty) {
        if (!empty) {
            recyclerView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Long presses get no action; false is returned for every item.
     */
    @Override
    public final boolean onItemLongClick(VideoInfo info) {
        return false;
    }

    /**
     * Compared by reference: tapping the selected row again does nothing, while a new row updates
     * both selectedVideo fields and redraws all rows, which also fires the empty-state observer.
     */
    @Override
    public final void onItemClick4(int position, VideoInfo info) {
        Logger.d(TAG, "onItemClick() 进入播放页面");
        if (selectedVideo != info) {
            selectedVideo = info;
            adapter.selectedVideo = selectedVideo;
            adapter.notifyDataSetChanged();
        }
    }
}
