/*
 * Scans for cache items on a worker thread, keeps the ones flagged selected in cacheItems and
 * shows their total size. After a confirmed click it deletes each kept item's file on another
 * worker thread and resets the size label. cacheItems is filled by the scan thread and read by the
 * delete thread, and all UI changes go through mainHandler.
 */
package com.garlerix.sound.record.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cache.CacheItem;

import callback.ConfirmListener;

import dialog.ConfirmDialog;

import executor.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import listener.SimpleClickListener;

import utils.ScreenSizeHolder;
import utils.ToastUtils;
import utils.VideoDataUtils;

public class ClearCacheActivity extends AppCompatActivity {

    public TextView sizeText;
    public TextView clearButton;

    /**
     * Filled by the scan task and read by the delete task, both on ThreadUtils threads.
     */
    public List<CacheItem> cacheItems = new ArrayList<>();

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427358);

        ImageView backButton = this.findViewById(2131230942);
        backButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        sizeText = findViewById(2131231526);
        clearButton = findViewById(2131231525);

        // 加载缓存
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Only items with selected set count toward the total: items sized 300 (selected)
                // and 200 (unselected) plus a null entry sum to 300 before
                // ScreenSizeHolder.formatSize formats it.
                long size = 0;
                ArrayList<CacheItem> list = (ArrayList<CacheItem>) VideoDataUtils.getCacheItems();
                int listSize = list.size();
                if (listSize > 0) {
                    for (CacheItem item : list) {
                        if (item != null) {
                            if (item.selected) {
                                cacheItems.add(item);
                                size += item.size;
                            }
                        }
                    }
                }
                final String totalSize = ScreenSizeHolder.formatSize(size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The clear button is made visible only once the scan has posted its
                        // total.
                        clearButton.setVisibility(View.VISIBLE);
                        sizeText.setText(totalSize);
                    }
                });

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(ClearCacheActivity.this, "清空缓存提示", "确认清空异常文件？", new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // INVISIBLE hides the button while keeping its space in the layout.
                        clearButton.setVisibility(View.INVISIBLE);
                        ThreadUtils.execute(new Runnable() {

                            @Override
                            public void run() {
                                // Null entries are skipped; each remaining item's path is passed
                                // to VideoDataUtils.deleteFile with this activity as context.
                                if (cacheItems != null && cacheItems.size() > 0) {
                                    for (CacheItem item : cacheItems) {
                                        if (item != null) {
                                            VideoDataUtils.deleteFile(ClearCacheActivity.this, item.path);
                                        }
                                    }
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The label is set to 0M after the loop without measuring
                                        // again, and the toast reports completion.
                                        sizeText.setText("0M");
                                        ToastUtils.makeText(ClearCacheActivity.this, "清除完成！", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                dialog.show();

            }
        });
    }
}
