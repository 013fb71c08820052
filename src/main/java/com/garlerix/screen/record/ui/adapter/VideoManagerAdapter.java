/*
 * Drives a multi-select manager list. Each row shows a check icon, a title and an info line. The
 * checked state lives in each VideoInfo's selected flag, not in the adapter, so it survives view
 * recycling and anyone holding the same list can read it. Tapping a card flips the flag, redraws
 * only that row's icon and then calls checkedChangeListener. That callback carries no arguments,
 * so the listener has to scan videos to find the selected items.
 */
package com.garlerix.screen.record.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.DateUtils;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.callback.OnItemCheckedChangeListener;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.sound.record.R;

import java.util.List;

/**
 * 视频管理页面 adapter
 */
public class VideoManagerAdapter extends RecyclerView.Adapter<VideoManagerAdapter.MyViewHolder> {

    public Context context;
    public List<VideoInfo> videos;
    public LayoutInflater inflater;

    /**
     * Called after every toggle, once both the flag and the icon already reflect the new state.
     */
    public OnItemCheckedChangeListener checkedChangeListener;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_video_manager2, null);

        MyViewHolder holder = new MyViewHolder(itemView);
        holder.cardContainer = itemView.findViewById(R.id.cv_container);
        ImageView coverImage = itemView.findViewById(R.id.iv_cover);
        holder.checkIcon = itemView.findViewById(R.id.iv_rb);
        holder.titleText = itemView.findViewById(R.id.tv_title);
        holder.infoText = itemView.findViewById(R.id.tv_info);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (videos != null || videos.size() > position) {
            VideoInfo videoInfo = videos.get(position);
            if (videoInfo == null) {
                return;
            }

            // 1、check
            boolean selected = videoInfo.selected;
            // Both branches set a drawable, so a recycled holder never keeps the previous row's
            // check state.
            if (selected) {
                holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rb_selected_orange));
            } else {
                holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rb_norma_white));
            }

            // 2、标题
            String title = videoInfo.title;
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.titleText.setText(title);

            // 3、日期 format、时长
            String format = videoInfo.getFormatUpper();
            String filmDate = DateUtils.formatDuration(videoInfo.durationMs);
            String dateStr = DateUtils.formatDate(videoInfo.dateModified, "MM-dd HH:mm");
            String size = ScrUtils.formatFileSize(videoInfo.sizeBytes);
            // The argument order (duration, size, format, date) must match the placeholders in
            // audio_list_item_info.
            String info = String.format(context.getString(R.string.audio_list_item_info), filmDate, size, format, dateStr);
            holder.infoText.setText(info);

            holder.cardContainer.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    // The model flag flips before the icon changes, so the icon and any listener
                    // see the new value.
                    videoInfo.selected = !videoInfo.selected;
                    // Updates the cached icon directly instead of calling notifyItemChanged, so
                    // only this row redraws.
                    ImageView checkIcon = holder.checkIcon;
                    if (videoInfo.selected) {
                        checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rb_selected_orange));
                    } else {
                        checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rb_norma_white));
                    }

                    if (checkedChangeListener != null) {
                        checkedChangeListener.onItemChecked();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so videos must be non-null whenever the count is requested.
        return videos.size();
    }

    /**
     * Keeps the caller's list by reference; the selected flags set here are visible on those same
     * objects.
     */
    public VideoManagerAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardContainer;
        public ImageView checkIcon;
        public TextView titleText;
        public TextView infoText;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
