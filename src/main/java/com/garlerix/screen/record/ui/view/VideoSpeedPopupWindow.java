/*
 * Popup listing playback speeds as a column of text items, colouring the one equal to the current
 * speed and, on a tap, passing the chosen speed to the listener and closing itself. Each item
 * stores its array index as its tag, and the click handler reads the speed back through that
 * index.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dream.era.common.utils.FileUtils;
import com.garlerix.sound.record.R;

public class VideoSpeedPopupWindow extends PopupWindow {
    public final LayoutInflater inflater;
    public final LinearLayout container;
    public final ScrollView scrollView;
    public final ISpeedPopupListener speedListener;
    public float currentSpeed = 1;
    /**
     * Default speed list, replaced by whichever array the latest constructor receives.
     */
    public static float[] speedOptions = new float[]{3, 2.5f, 2, 1.75f, 1.5f, 1.25f, 1, 0.75f, 0.5f, 0.25f};

    public VideoSpeedPopupWindow(Context context, float currentSpeed, float[] speedOptions, ISpeedPopupListener listener) {
        super(context);
        new Handler(Looper.getMainLooper());
        speedListener = listener;
        this.currentSpeed = currentSpeed;
        // The options array is shared by all instances. Each constructor replaces it, and clicks
        // look up their tag index in the array this popup was built with.
        VideoSpeedPopupWindow.speedOptions = speedOptions;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches, focus and a background drawable let taps outside the content and the
        // back key dismiss the popup.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        View inflate = LayoutInflater.from(context).inflate(R.layout.window_video_speed_pop, null, false);
        setContentView(inflate);
        container = inflate.findViewById(R.id.ll_container);
        scrollView = inflate.findViewById(R.id.scrollview);
        inflater = LayoutInflater.from(context);
        TextView matchSpeedView = null;
        for (int i = 0; i < speedOptions.length; i++) {
            TextView textview = (TextView) inflater.inflate(R.layout.item_video_speed, null);
            // Exact float comparison, so the current speed is highlighted only when it matches an
            // option exactly.
            if (this.currentSpeed == speedOptions[i]){
                matchSpeedView = textview;
                textview.setTextColor(context.getResources().getColor(R.color.primary_dead));
            }
            textview.setText(FileUtils.formatPrice(speedOptions[i]));
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (speedListener != null) {
                        // The tag is set to the loop index below, so it is always a valid index
                        // into the array the popup was built with.
                        speedListener.onSpeedSelected(speedOptions[((int) v.getTag())]);
                    }
                    dismiss();
                }
            });
            textview.setTag(i);
            container.addView(textview);
        }
        if (matchSpeedView != null){
            matchSpeedView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public interface ISpeedPopupListener {
        void onSpeedSelected(float speed);
    }
}
