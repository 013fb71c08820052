/*
 * Binds a list of VideoInfo to selectable cards that show the title, size, date added, duration or
 * error text, a cover and a selection mark. A cover binds at once when the file is flagged as an
 * error or already has a framePath. Otherwise loadFirstFrame runs first, and its callback posts
 * the binding to the main-thread handler. The cover view's tag records which VideoInfo the view
 * last showed, so a late callback for a recycled view is dropped. Taps go to itemClickListener.
 * Selection is read from selectedVideo only at bind time, so callers must rebind after changing
 * it.
 */
package com.garlerix.screen.record.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.recorder.api.IGetImageCallback;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.callback.OnItemClickListener;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.List;

/**
 * 选择视频列表页 adapter
 */
public class SelectVideoListAdapter extends RecyclerView.Adapter<SelectVideoListAdapter.MyViewHolder> {

    public Context context;
    public List<VideoInfo> videos;
    public LayoutInflater inflater;

    /**
     * Compared by reference during bind, so only the very same VideoInfo object shows as selected;
     * null marks no row.
     */
    public VideoInfo selectedVideo; // 当前选中的视频

    public OnItemClickListener itemClickListener;

    /**
     * Bound to the main looper in the constructor; it moves cover binding from the first-frame
     * callback onto the UI thread.
     */
    public Handler handler;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_select_video_list, null);

        MyViewHolder holder = new MyViewHolder(itemView);

        holder.cardContainer = itemView.findViewById(R.id.cv_container);
        holder.coverImage = itemView.findViewById(R.id.iv_cover);
        holder.titleText = itemView.findViewById(R.id.tv_title);
        holder.totalTimeText = itemView.findViewById(R.id.tv_total_time);
        holder.sizeText = itemView.findViewById(R.id.tv_size);
        holder.addTimeText = itemView.findViewById(R.id.tv_add_time);
        holder.selectIcon = itemView.findViewById(R.id.iv_select);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (videos != null || videos.size() > position) {
            VideoInfo videoInfo = videos.get(position);
            if (videoInfo == null) {
                return;
            }

            // 1、标题
            String title = videoInfo.title;
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.titleText.setText(title);

            // 2、大小
            String size = ScrUtils.formatFileSize(videoInfo.sizeBytes);
            String sizeStr = String.format(UIUtils.getString(R.string.video_size), size);
            holder.sizeText.setText(sizeStr);

            // 3、添加时间
            String addTimeStr = DateUtils.formatDate(videoInfo.dateAdded, "yyyy-MM-dd HH:mm:ss");
            holder.addTimeText.setText(addTimeStr);

            // 4、cover
            holder.coverImage.setImageDrawable(null);
            // Tags the view with the item it now shows; the async callback below checks this tag
            // before binding.
            holder.coverImage.setTag(R.id.iv_cover, videoInfo);
            // Error files or files with a known frame path bind directly at 130x110; all others
            // load the first frame before binding.
            if (videoInfo.isError || !TextUtils.isEmpty(videoInfo.framePath)) {
                videoInfo.bindImage2(context.getApplicationContext(), holder.coverImage, 130, 110);
            } else {
                // 首次先加载预览图，之后可以补偿加载
                Logger.d("SelectVideoListAdapter", "bindVideoHolder() 首次加载预览图完成，之后可以补偿加载了。");
                videoInfo.loadFirstFrame(context, new IGetImageCallback() {
                    @Override
                    public void onImageAvailable() {
                        Logger.d("SelectVideoListAdapter", "加载封面图片成功，进行绑定");
                        // Posting makes the bind run on the main thread, whatever thread delivers
                        // onImageAvailable.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reference check: if the holder was rebound to another video
                                // before the frame arrived, the tag differs and this stale image
                                // is skipped.
                                if (holder.coverImage.getTag(R.id.iv_cover) == videoInfo) {
                                    videoInfo.bindImage2(context.getApplicationContext(), holder.coverImage, 98, 73);
                                }
                            }
                        });
                    }
                });
            }

            // 5、总时长
            if (videoInfo.isError) {
                Logger.d("SelectVideoListAdapter", "onBindViewHolder() 异常文件");
                // Error files show delete guidance in place of a duration.
                holder.totalTimeText.setText(UIUtils.getString(R.string.file_error_guide_delete));
            } else {
                String totalTime = DateUtils.formatDuration(videoInfo.durationMs);
                holder.totalTimeText.setText(totalTime);
            }

            holder.cardContainer.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    if (itemClickListener != null) {
                        // Reports a one-based index, so the first row sends 1, along with the
                        // bound VideoInfo.
                        itemClickListener.onItemClick4(position + 1, videoInfo);
                    }

                    // xb event
                    XBEventUtils.logButtonClick(-1, "iv_cover", "SelectVideoListAdapter");
                }
            });

            // 6、选中与否
            boolean isSelect = (videoInfo == selectedVideo);
            // Sets the icon's selected state on every bind, so a recycled holder never keeps an
            // old mark.
            holder.selectIcon.setSelected(isSelect);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so videos must be non-null whenever the RecyclerView asks for
        // the count.
        return videos.size();
    }

    /**
     * Keeps the caller's list by reference; changes to it need a notify call to show.
     */
    public SelectVideoListAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardContainer;
        public ImageView coverImage;
        public TextView titleText;
        public TextView totalTimeText;
        public TextView sizeText;
        public TextView addTimeText;
        public ImageView selectIcon;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
