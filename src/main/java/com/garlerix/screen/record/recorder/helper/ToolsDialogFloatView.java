/*
 * Shows a centred, dimmed tool dialog as a system overlay window that displays the current
 * recording mode and offers a mode picker and a settings shortcut. addView builds and attaches the
 * window and reports the outcome through the callback; removeView detaches it and fires onDismiss.
 * The isAdded flag shared by both turns a repeated add or remove into a logged no-op. Choosing the
 * mode button closes this dialog and opens a second overlay with the model list; a valid choice
 * there asks the float view manager to show this tool dialog again.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.ui.adapter.CardModel;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ToolsDialogFloatView implements IFloatViewService, View.OnClickListener {
    private static final String TAG = "ToolsDialogFloatView";
    public Service service;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View rootView;
    public volatile boolean isAdded; // 浮窗是否已经添加
    /**
     * Caller's listener, kept so removeView can report onDismiss after addView has returned; may
     * be null.
     */
    public IAddFloatViewCallback callback;
    public LinearLayout recordModelLayout;
    public LinearLayout moreSettingsLayout;
    public TextView recordModelText;

    /**
     * Precondition: service must be set before calling, because the window manager, the inflater
     * and the error toast all come from it.
     */
    public void addView(IAddFloatViewCallback callback) {
        if (isAdded) {
            Logger.d(TAG, "addView() 已经添加了，返回");
            return;
        }
        this.callback = callback;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = XBApplication.instance.getResources().getDisplayMetrics();
        int layoutParamsType;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases fall back to
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType =WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches elsewhere reach other windows, while
        // FLAG_WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event that the touch listener
        // below uses to dismiss; FLAG_DIM_BEHIND enables the dimAmount set next.
        int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType, flags, PixelFormat.RGBA_8888);
        layoutParams.dimAmount = 0.6f;  // 窗口以外的区域半透明
        layoutParams.gravity = Gravity.CENTER;
        rootView = LayoutInflater.from(service).inflate(R.layout.layout_tools_dialog_view, null);
        moreSettingsLayout = rootView.findViewById(R.id.ll_more_settings);
        recordModelLayout = rootView.findViewById(R.id.ll_record_model);
        recordModelText = rootView.findViewById(R.id.tv_record_model);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        moreSettingsLayout.setOnClickListener(this);
        recordModelLayout.setOnClickListener(this);
        // The label is filled from the stored current card model each time the window is built, so
        // it shows the latest saved choice.
        CardModel cardModel = ScrSettingDataHelper.getInstance().getCurrentCardModel();
        recordModelText.setText(cardModel.getName());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Logger.d(TAG, "addMenuView() is outside");
                    removeView();
                    return true;
                }
                return false;
            }
        });
        // isAdded becomes true only after WindowManager accepts the view; on any throwable it
        // stays false and the failure is toasted below.
        try {
            windowManager.addView(rootView, layoutParams);
            isAdded = true;
        } catch (Throwable e) {
            Logger.e(TAG, "initWindow() addView异常： " + e.getLocalizedMessage(), e);
        }
        // The callback hears the outcome on both success and failure.
        if (this.callback != null) {
            this.callback.onAddResult(isAdded);
        }
        if (isAdded) {
            Logger.d(TAG, "addView() 添加成功，注册监听，开始透明动画");
        } else {
            XBToast.makeToast(service, Toast.LENGTH_LONG, service.getResources().getString(R.string.add_view_error_tips)).show();
        }
        XBEventUtils.logFloatView(FloatViewEnum.TOOLS_FLOAT_VIEW, "addView", isAdded);
    }

    /**
     * Synchronized because it can be reached from the outside-touch listener and from every button
     * in onClick. If WindowManager.removeView throws, it unregisters from the event bus and
     * returns early, with isAdded still true, rootView kept and onDismiss not called.
     */
    public synchronized void removeView() {
        if (!isAdded) {
            Logger.d(TAG, "removeView() 没有添加，return");
            return;
        }
        if (windowManager != null && rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Throwable e) {
                Logger.e(TAG, e.getLocalizedMessage(), e);
                EventBus.getDefault().unregister(this);
                XBEventUtils.logFloatView(FloatViewEnum.TOOLS_FLOAT_VIEW, "removeView", false);
                return;
            }
        }
        // The flag and view reference are cleared before onDismiss, so a callback that adds this
        // dialog again on the same instance passes the isAdded guard in addView.
        isAdded = false;
        rootView = null;
        if (callback != null) {
            callback.onDismiss();
        }
        EventBus.getDefault().unregister(this);
        XBEventUtils.logFloatView(FloatViewEnum.TOOLS_FLOAT_VIEW, "removeView", false);
    }

    @Override
    public void onClick(View v) {
        // Every button closes this dialog first; the mode and settings buttons then open a
        // different surface.
        if (v.getId() == R.id.iv_close) {
            removeView();
        } else if (v.getId() == R.id.ll_record_model) {
            removeView();
            SelectModelDialogFloatView selectModelDialogFloatView = new SelectModelDialogFloatView();
            final Handler handler = new Handler(Looper.getMainLooper());
            ArrayList<CardModel> models = ScrSettingDataHelper.getInstance().buildCardModelList();
            selectModelDialogFloatView.service = service;
            selectModelDialogFloatView.callback = new SelectModelDialogFloatView.IOptionDialogCallback() {
                @Override
                public void onOptionSelected(CardModel model, int index) {
                    // A negative index means nothing was picked, and this dialog stays closed.
                    // Otherwise the label is updated and the manager is asked to show the tool
                    // dialog again, with no callback.
                    if (index < 0) {
                        return;
                    }
                    recordModelText.setText(model.getName());
                    XBFloatViewManager.Singleton.instance.addFloatView(FloatViewEnum.TOOLS_FLOAT_VIEW, null);
                }
            };
            // With an empty model list no picker window is built, and nothing in this branch
            // reopens the tool dialog.
            if (models.size() > 0) {
                selectModelDialogFloatView.modelList = models;
                selectModelDialogFloatView.windowManager =
                        (WindowManager) selectModelDialogFloatView.service.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = XBApplication.instance.getResources().getDisplayMetrics();
                int layoutParamsType;
                if (Build.VERSION.SDK_INT >= 26) {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
                }
                // Unlike the tool dialog, the picker adds FLAG_NOT_FOCUSABLE and omits
                // FLAG_LAYOUT_NO_LIMITS; it keeps the same dim and outside-touch flags.
                int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                WindowManager.LayoutParams selectParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, layoutParamsType, flags, PixelFormat.RGBA_8888);
                selectModelDialogFloatView.layoutParams = selectParams;
                selectParams.dimAmount = 0.6f;  // 窗口以外的区域半透明
                selectParams.gravity = Gravity.CENTER;
                selectModelDialogFloatView.rootView = LayoutInflater.from(selectModelDialogFloatView.service)
                        .inflate(R.layout.dialog_select_model_view, null);
                selectModelDialogFloatView.recyclerView = selectModelDialogFloatView.rootView.findViewById(R.id.rv_list);
                // The adapter is given the saved cardModelPosition alongside the list, and its
                // selections go through a SelectModelOptionCallback bound to the picker.
                SelectModelAdapter adapter = new SelectModelAdapter(selectModelDialogFloatView.service,
                        selectModelDialogFloatView.modelList, ScrSettingDataHelper.getInstance().cardModelPosition,
                        new SelectModelOptionCallback(selectModelDialogFloatView));
                selectModelDialogFloatView.recyclerView.setAdapter(adapter);
                selectModelDialogFloatView.recyclerView.setLayoutManager(new LinearLayoutManager(selectModelDialogFloatView.service));
                // Outside touches dismiss the picker through OutsideTouchDismissListener,
                // mirroring the ACTION_OUTSIDE handling in addView.
                selectModelDialogFloatView.rootView.setOnTouchListener(new OutsideTouchDismissListener(selectModelDialogFloatView));
                // Unlike addView, a failure here is only logged: no toast is shown and no result
                // is reported.
                try {
                    selectModelDialogFloatView.windowManager.addView(selectModelDialogFloatView.rootView,
                            selectModelDialogFloatView.layoutParams);
                } catch (Throwable e) {
                    Logger.e("SelectModelDialogFloatView", "initWindow() addView异常： " + e.getLocalizedMessage(), e);
                }
            }
        } else if (v.getId() == R.id.ll_more_settings) {
            removeView();
            // The settings tab is requested through the key_tab_position entry passed to
            // startMainActivity.
            HashMap<String, String> params = new HashMap<>();
            params.put("key_tab_position", "TAB_SETTINGS");
            ScrUtils.startMainActivity(service, params);
        }
    }
}
