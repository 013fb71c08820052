/*
 * Video-editing screen that inflates its layout, finishes itself at once in onCreate and shows a
 * cannot-handle toast. Clicks are dispatched by view id: back and cancel go to onBackPressed, OK
 * shows a duration error toast, and the play and mute buttons toggle their own flags. The hardware
 * back key is also routed to onBackPressed.
 */
package com.garlerix.screen.record.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

public class EditVideoActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = "EditVideoActivity";

    private ArrayList<Object> ltvList = new ArrayList<>();

    public static final int DEFAULT_INDEX = 0;

    /**
     * Starts true, so the first tap on the play button takes the pause branch.
     */
    public volatile boolean playing = true;
    public boolean muted;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "showBackDialog() 返回,出提示。");
        throw null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }else if (v.getId() == R.id.tv_cancel) {
            onBackPressed();
        }else if (v.getId() == R.id.tv_ok) {
            XBToast.makeToast(this, 0, UIUtils.getString(R.string.edit_video_duration_error_tips)).show();
        }else if (v.getId() == R.id.iv_play) {
            if (playing) {
                playing = false;
                throw null;
            }else {
                throw null;
            }
        } else if (v.getId() == R.id.iv_audio_mute) {
            // The new mute state is the opposite of the button's current selection, and it is
            // written back to the view so the icon and the flag stay in step.
            muted = !v.isSelected();
            v.setSelected(muted);
            throw null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handled by onBackPressed; every other key falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);

        // finish only schedules closing, so the toast below still runs in this same call.
        finish();

        XBToast.makeToast(this, 0, UIUtils.getString(R.string.filer_error_not_handle)).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        throw null;
    }
}
