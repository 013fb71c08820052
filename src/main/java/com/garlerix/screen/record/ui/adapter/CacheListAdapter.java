/*
 * Binds a list of VideoInfo entries into cache-list cards showing title, size, duration or an
 * error hint, and the days left in a seven-day window counted from the timestamp ClearCacheManager
 * holds for the path. A card click goes to an OnItemClickListener with a one-based position. The
 * recover button removes the path from ClearCacheManager and drops the item. The delete button
 * asks for confirmation, removes the path, deletes the file through VideoDataUtils and drops the
 * item only when that delete succeeds. The items list belongs to the caller and is changed in
 * place, and each removal redraws the whole list.
 */
package com.garlerix.screen.record.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.feature.cache.ClearCacheManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.callback.OnItemClickListener;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.VideoDataUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.List;

public class CacheListAdapter extends RecyclerView.Adapter<CacheListAdapter.MyViewHolder> {
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Raw list whose elements are cast to VideoInfo when bound; the button handlers remove from it
     * directly.
     */
    public List items;
    public OnItemClickListener listener;

    public CacheListAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied from the
        // RecyclerView.
        final View item = layoutInflater.inflate(R.layout.item_cache_list, null);
        MyViewHolder viewHolder = new MyViewHolder(item);
        viewHolder.container = item.findViewById(R.id.cv_container);
        ImageView coverView = item.findViewById(R.id.iv_cover);
        viewHolder.titleView = item.findViewById(R.id.tv_title);
        viewHolder.totalTimeView = item.findViewById(R.id.tv_total_time);
        viewHolder.sizeView = item.findViewById(R.id.tv_size);
        viewHolder.recoverView = item.findViewById(R.id.tv_recover);
        viewHolder.deleteView = item.findViewById(R.id.tv_delete);
        viewHolder.saveTimeView = item.findViewById(R.id.tv_save_time);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = holder;
        final List items = this.items;
        // A null list, an out-of-range position or a null entry returns early and leaves the
        // recycled holder showing its earlier binding.
        if (items == null || items.size() <= position) {
            return;
        }
        final VideoInfo info = (VideoInfo) items.get(position);
        if (info == null) {
            return;
        }
        myViewHolder.titleView.getPaint().setFakeBoldText(true);// 标题加粗
        myViewHolder.titleView.setText(info.title);
        // 大小
        String sizeTip = String.format(UIUtils.getString(R.string.video_size), ScrUtils.formatFileSize(info.sizeBytes));
        myViewHolder.sizeView.setText(sizeTip);
        // 时间
        String s;
        // Error files show a delete hint in place of the duration.
        if (info.isError) {
            Logger.d("CacheListAdapter", "onBindViewHolder() 异常文件");
            s = UIUtils.getString(R.string.file_error_guide_delete);
        } else {
            s = String.format(UIUtils.getString(R.string.video_info_duration), DateUtils.formatDuration(info.durationMs));
        }
        myViewHolder.totalTimeView.setText(s);
        // Item点击
        myViewHolder.container.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (listener != null) {
                    // The listener receives position + 1, so the first card reports 1.
                    listener.onItemClick4(position + 1, info);
                }
                XBEventUtils.logButtonClick(-1, "iv_cover", "CacheListAdapter");
            }
        });
        // 恢复
        myViewHolder.recoverView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Logger.d("CacheListAdapter", "恢复按钮");
                ClearCacheManager.removePath(info.filePath);
                // position is the one captured at bind time; the size check avoids
                // IndexOutOfBoundsException if the list has shrunk, and notifyDataSetChanged
                // rebinds every card so the captured positions are renewed.
                if (position < CacheListAdapter.this.items.size()) {
                    CacheListAdapter.this.items.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        // 删除
        myViewHolder.deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Logger.d("CacheListAdapter", "删除按钮");
                ConfirmDialog dialog = new ConfirmDialog(context, UIUtils.getString(R.string.dialog_delete_real_title), UIUtils.getString(R.string.dialog_delete_real_tips), new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // The cache path is removed before the file delete, so it is gone even
                        // when deletion fails and the item stays listed.
                        ClearCacheManager.removePath(info.filePath);
                        if (VideoDataUtils.deleteVideo(context, info.filePath)) {
                            if (position < CacheListAdapter.this.items.size()) {
                                CacheListAdapter.this.items.remove(position);
                                notifyDataSetChanged();
                                RecordHelper2.showToast(R.string.video_delete_success, context, Toast.LENGTH_SHORT);
                            }
                        } else {
                            RecordHelper2.showToast(R.string.video_delete_failed_retry, context, Toast.LENGTH_SHORT);
                        }
                    }
                });
                dialog.show();
            }
        });
        // 保存多少天
        long filterTime = -1;
        if (ClearCacheManager.containsPath(info.filePath)) {
            Double aDouble = (Double) ClearCacheManager.cachePathMap.get(info.filePath);
            // A missing map value gives -1, which means no countdown.
            filterTime = aDouble != null ? aDouble.longValue() : -1;
        }
        int remainingDays = 0;
        // Only a positive timestamp that is not in the future counts; otherwise 0 days is shown.
        if (filterTime > 0 && System.currentTimeMillis() - filterTime >= 0) {
            long remainingTime = filterTime + 7 * 24 * 60 * 60 * 1000L - System.currentTimeMillis();
            // Seven days is 604800000 ms. A timestamp 2.5 days old leaves 4.5 days, integer
            // division gives 4, plus 1 shows 5. Past the window, division truncates toward zero:
            // -0.5 day shows 1 and -1.5 days shows 0.
            remainingDays = (int) (remainingTime / (24 * 60 * 60 * 1000L)) + 1;
        }
        String saveTimeTip = String.format(UIUtils.getString(R.string.save_time), remainingDays);
        myViewHolder.saveTimeView.setText(saveTimeTip);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the card views found in onCreateViewHolder, so binding needs no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView container;
        public TextView titleView;
        public TextView totalTimeView;
        public TextView sizeView;
        public TextView recoverView;
        public TextView deleteView;
        public TextView saveTimeView;

        public MyViewHolder(View view) {
            super(view);
        }
    }

}
