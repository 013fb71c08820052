/*
 * Shows the video list. Each row has a title, an info line, a playing animation and a more button
 * that opens a menu dialog. On every bind the PlayerManager singleton is asked whether this exact
 * VideoInfo is the one playing; only then does the row show the Lottie animation and the primary
 * colour. Taps and long presses go to itemClickListener. The more menu's listener stops or pauses
 * playback, or removes the row from the shared videos list and notifies the RecyclerView.
 * getItemViewType returns 1 for every position, so rows are built as MyViewHolder and filled by
 * bindVideoHolder.
 */
package com.garlerix.screen.record.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.player.PlayerManager;
import com.garlerix.screen.record.recorder.model.VideoInfo;
import com.garlerix.screen.record.ui.callback.OnItemClickListener;
import com.garlerix.screen.record.ui.dialog.MoreMenuDialog2;
import com.garlerix.screen.record.ui.view.MenuPopupWindow;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.List;

/**
 * 视频列表 adapter
 */
public class VideoListAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<VideoInfo> videos;
    public LayoutInflater inflater;

    public OnItemClickListener itemClickListener;

    @Override
    public int getItemViewType(int position) {
        if (videos != null && position < videos.size() && videos.get(position) != null) {
            VideoInfo video = videos.get(position);
        }
        // every item is a normal video item
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 inflates the ad layout into a bare ADHolder; no views are stored on it.
        if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.item_native_ad_list, null);
            ADHolder holder = new ADHolder(itemView);
            FrameLayout adLayout = itemView.findViewById(R.id.fl_ad_container);
            return holder;
        } else {
            // Every other type, including the 1 from getItemViewType, builds the video row and
            // caches its views on the holder.
            View itemView = inflater.inflate(R.layout.item_video_list3, null);

            MyViewHolder holder = new MyViewHolder(itemView);
            holder.cardContainer = itemView.findViewById(R.id.cv_container);
            ImageView coverImage = itemView.findViewById(R.id.iv_cover);
            holder.titleText = itemView.findViewById(R.id.tv_title);
            holder.infoText = itemView.findViewById(R.id.tv_info);
            holder.moreButton = itemView.findViewById(R.id.iv_more);
            holder.normalView = itemView.findViewById(R.id.v_normal);
            holder.playingAnimation = itemView.findViewById(R.id.lottie_playing);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.d("VideoListAdapter", "onBindViewHolder() called; position = " + position);
        getItemViewType(position);
        // The cast depends on onCreateViewHolder having built a MyViewHolder for the type that
        // getItemViewType returns.
        bindVideoHolder((MyViewHolder) holder, position);
    }

    private void bindVideoHolder(MyViewHolder holder, int position) {
        if (videos != null || videos.size() > position) {
            VideoInfo videoInfo = videos.get(position);
            if (videoInfo == null) {
                return;
            }

            // 1、标题
            String title = videoInfo.title;
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.titleText.setText(title);

            // update ui list
            // Is it playing now ?
            TextView titleTv = holder.titleText;
            View normalView = holder.normalView;
            LottieAnimationView playingAnimation = holder.playingAnimation;
            // Both conditions must hold. The current video compared by reference while paused, or
            // a playing video that is a different object, falls into the normal branch.
            if (PlayerManager.INSTANCE.isPlaying() && PlayerManager.INSTANCE.getCurVideoInfo() == videoInfo) {
                Logger.d("VideoListAdapter", "当前正在播放，展示 lottie，并播放");
                normalView.setVisibility(View.GONE);
                playingAnimation.setVisibility(View.VISIBLE);
                playingAnimation.playAnimation(); // play
                titleTv.setTextColor(UIUtils.getColor(R.color.primary_1));
            } else {
                Logger.d("VideoListAdapter", "当前没有播放中");
                normalView.setVisibility(View.VISIBLE);
                playingAnimation.setVisibility(View.GONE);
                // Holders are recycled, so the animation and colour are reset for rows that are
                // not playing; otherwise a row reused from the playing item would keep animating.
                playingAnimation.cancelAnimation(); // stop
                titleTv.setTextColor(UIUtils.getColor(R.color.gray_1C1B1F));
            }

            // 2、日期 format、时长
            String info;
            // For an error file the guidance text replaces the whole info line.
            if (videoInfo.isError) {
                Logger.d("VideoListAdapter", "onBindViewHolder() 异常文件");
                info = UIUtils.getString(R.string.file_error_guide_delete);
            } else {
                String format = videoInfo.getFormatUpper();
                String filmDate = DateUtils.formatDuration(videoInfo.durationMs);
                String dateStr = DateUtils.formatDate(videoInfo.dateModified, "MM-dd HH:mm");
                String size = ScrUtils.formatFileSize(videoInfo.sizeBytes);
                // The argument order (duration, format, date, size) must match the placeholders in
                // audio_list_item_info2.
                info = String.format(context.getString(R.string.audio_list_item_info2), filmDate, format, dateStr, size);
            }
            holder.infoText.setText(info);

            holder.cardContainer.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    if (itemClickListener != null) {
                        // Passes the zero-based position as bound, unlike the one-based index in
                        // the select adapter.
                        itemClickListener.onItemClick4(position, videoInfo);
                    }

                    XBEventUtils.logButtonClick(-1, "iv_cover", "VideoListAdapter");
                }
            });

            // Returns the listener's result, so true consumes the long press; with no listener it
            // returns false and the event is not consumed.
            holder.cardContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Logger.d("VideoListAdapter", "长按消费事件");
                    if (itemClickListener != null) {
                        return itemClickListener.onItemLongClick(videoInfo);
                    }
                    return false;
                }
            });

            // 5、more
            holder.moreButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    if (context == null) {
                        return;
                    }

                    // Requires the adapter to be built with an Activity context, because the
                    // dialog needs an Activity.
                    Activity activity = (Activity) context;
                    // Skips showing a dialog on an activity that is finishing or destroyed; it
                    // only logs a warning.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // show more menu
                        MenuPopupWindow.IMenuPopupListener menuPopupListener = new MenuPopupWindow.IMenuPopupListener() {
                            @Override
                            public void onPrimaryAction() { // open edit activity
                                Logger.d("VideoListAdapter", "onOpenEditActivityFinish() called;");
                                // Playback stops before the edit screen opens.
                                PlayerManager.INSTANCE.stopPlay();
                            }

                            @Override
                            public void onSecondaryAction() { // delete
                                Logger.d("VideoListAdapter", "onDeleteCallback() 删除回调；" + " isSuccess = $isSuccess");
                                VideoInfo curVideoInfo = PlayerManager.INSTANCE.getCurVideoInfo();
                                // Reference comparison; playback stops only if the deleted video
                                // is the one PlayerManager holds.
                                if (curVideoInfo == videoInfo) {
                                    PlayerManager.INSTANCE.stopPlay(); // 删除的视频正在播放，先停止播放
                                }

                                Logger.d("VideoListAdapter", "删除成功，更新列表");
                                int totalSize = videos.size();
                                // Guards against a position that is no longer inside a list that
                                // has shrunk since bind.
                                if (position < totalSize) {
                                    videos.remove(position);
                                    VideoListAdapter.this.notifyItemRemoved(position);
                                    // Rebinds the rows from position on so their listeners capture
                                    // new indexes. For example, deleting row 1 of 5 leaves 4, and
                                    // the rows formerly at 2 to 4 move to 1 to 3.
                                    VideoListAdapter.this.notifyItemRangeChanged(position, videos.size());
                                }
                            }

                            @Override
                            public void onClose() {
                                Logger.d("VideoListAdapter", "onDeleteStart() called;");
                                // Closing the menu pauses playback; it does not stop it.
                                PlayerManager.INSTANCE.pausePlay();
                            }
                        };
                        new MoreMenuDialog2(((Activity) context), videoInfo, menuPopupListener).show();
                    } else {
                        Logger.warn("VideoListAdapter", "activity is finishing了，return");
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * The list is held by reference, so deletions from the more menu also change the caller's
     * list.
     */
    public VideoListAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardContainer;
        public TextView titleText;
        public TextView infoText;
        public LottieAnimationView playingAnimation;
        public ImageView moreButton;
        public View normalView; // 普通状态下显示的图片

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    /**
     * Holder with no fields, created only for view type 2.
     */
    public class ADHolder extends RecyclerView.ViewHolder {
        public ADHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
