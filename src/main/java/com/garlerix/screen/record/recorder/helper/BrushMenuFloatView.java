/*
 * A full-screen overlay window that lays a drawing canvas over other apps, with a brush menu for
 * choosing a tool, a colour and a stroke size, undoing strokes, taking a screenshot and closing.
 * addView builds the window from a layout, wires the buttons to onClick, applies the colour and
 * size held in selectedColor and brushSize, adds the view through WindowManager and registers with
 * EventBus on success. onClick sends colour and tool buttons to selectColor and selectPaintModel,
 * which keep button selection and DrawingView in step, and handles the other buttons itself.
 * removeView detaches the window and unregisters, and a successful ScreenshotEvent also leads to
 * removeView, posted through handler.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.XBToast;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.event.ScreenshotEvent;
import com.garlerix.screen.record.recorder.api.IAddFloatViewCallback;
import com.garlerix.screen.record.recorder.api.IFloatViewService;
import com.garlerix.screen.record.recorder.manager.ScrRecorderManager;
import com.garlerix.screen.record.ui.view.draw.DrawingView;
import com.garlerix.screen.record.ui.view.draw.IPaintDataListCallback;
import com.garlerix.screen.record.ui.view.draw.PaintModelEnum;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 画笔面板
 */
public class BrushMenuFloatView implements IFloatViewService, View.OnClickListener {

    /**
     * Button view ids for the drawing tools; onClick treats any clicked id found here as a tool
     * choice, and addView makes this class the listener of each one.
     */
    public static final ArrayList paintModelIds = new ArrayList<>();
    /**
     * colorIds and colorValues are read as parallel lists: the button at index i in colorIds picks
     * the colour stored at the same index in colorValues, so both need equal length and matching
     * order.
     */
    public static final ArrayList colorIds = new ArrayList<>();
    public static final ArrayList colorValues = new ArrayList<>();

    public Service service;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public View rootView;
    public DrawingView drawingView;
    public SeekBar brushSizeSeekBar;
    public View curColourView;
    public ImageView tickView, revokedView, hideView, showView;
    public RelativeLayout rlColourContainer, curColourContainer, menuLayout;

    /**
     * addView reads brushSize and selectedColor as the starting state, so a caller sets them
     * before addView; the tick button writes both to shared preferences.
     */
    public volatile int brushSize;
    public volatile int selectedColor;
    /**
     * attached guards addView and removeView against running twice; it becomes true only after
     * WindowManager.addView returns without throwing.
     */
    public volatile boolean attached;
    /**
     * handler runs the delayed screenshot steps and the removeView that follows a screenshot
     * event; it must be set before those paths run.
     */
    public Handler handler;
    /**
     * Told whether the window was added and, on a normal removal, that it was dismissed.
     */
    public IAddFloatViewCallback addViewCallback;

    public final void addView(IAddFloatViewCallback callback) {
        if (this.attached) {
            Logger.d("BrushMenuFloatView", "addView() 已经添加了，返回");
            return;
        }

        this.addViewCallback = callback;
        // service must be assigned before addView, since the window manager, inflater and
        // resources are all taken from it.
        windowManager = (WindowManager) service.getSystemService(service.WINDOW_SERVICE);
        XBApplication.instance.getResources().getDisplayMetrics();

        // From Android O on, overlay windows use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // The window fills the screen so the drawing canvas covers everything; with the RGBA_8888
        // format, transparent parts of the layout show the screen beneath.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, 67634464, PixelFormat.RGBA_8888);
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges cutout mode on Android P and later lets the canvas reach into a display
            // cutout area.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.dimAmount = 0f;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        rootView = LayoutInflater.from(service).inflate(R.layout.layout_brush_menu_view, null);
        drawingView = rootView.findViewById(R.id.dv_brush);

        rootView.findViewById(R.id.iv_camera).setOnClickListener(this);
        rootView.findViewById(R.id.iv_revoked).setOnClickListener(this);
        rootView.findViewById(R.id.iv_colour).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rlColourContainer = rootView.findViewById(R.id.rl_colour_container);
        curColourContainer = rootView.findViewById(R.id.rl_cur_color);
        menuLayout = rootView.findViewById(R.id.rl_menu);
        brushSizeSeekBar = rootView.findViewById(R.id.sb_brush_size);
        tickView = rootView.findViewById(R.id.iv_tick);
        revokedView = rootView.findViewById(R.id.iv_revoked);
        curColourView = rootView.findViewById(R.id.v_cur_color);
        showView = rootView.findViewById(R.id.iv_show);
        hideView = rootView.findViewById(R.id.iv_hide);
        // The menu starts shown, so only the hide button is visible; iv_show and iv_hide swap
        // these two in onClick.
        hideView.setVisibility(View.VISIBLE);
        showView.setVisibility(View.GONE);
        hideView.setOnClickListener(this);
        showView.setOnClickListener(this);
        tickView.setOnClickListener(this);
        revokedView.setOnClickListener(this);

        // 画笔类型
        for (int i = 0; i < paintModelIds.size(); i++) {
            rootView.findViewById((int) paintModelIds.get(i)).setOnClickListener(this);
        }
        // The brush tool is the starting tool on every addView, whatever tool was chosen before.
        selectPaintModel(R.id.iv_brush);
        drawingView.setPaintModel(PaintModelEnum.PAINT);

        // 笔颜色
        for (int i = 0; i < colorIds.size(); i++) {
            rootView.findViewById((int) colorIds.get(i)).setOnClickListener(this);
        }
        // 选中的颜色
        int index = 0;
        // Finds where selectedColor sits in colorValues; if it is absent, index stays 0 and the
        // first colour button is selected, so colorIds must not be empty.
        for (int i = 0; i < colorValues.size(); i++) {
            if ((int) colorValues.get(i) == selectedColor) {
                index = i;
                break;
            }
        }
        int paintModelId = (int) colorIds.get(index);
        // selectColor also overwrites selectedColor with the value at that index, so an unmatched
        // starting colour is replaced by the first one.
        selectColor(paintModelId);
        curColourView.setBackgroundColor(selectedColor);

        // 笔大小
        setBrushSize(brushSize);
        setBrushColor(selectedColor);
        // The seek bar runs from 0 to 100 and a size is progress plus one, so sizes range from 1
        // to 101; a starting size of 12 shows as progress 11, and dragging to 100 sets size 101.
        brushSizeSeekBar.setMax(100);
        brushSizeSeekBar.setProgress(brushSize - 1);
        drawingView.setPenSize(brushSize);
        drawingView.setEraserSize(brushSize);
        drawingView.setPaintColor(selectedColor);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBrushSize(progress + 1);
            }

            // The preview dot, sized to the brush, is visible only while the user drags the seek
            // bar.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                curColourContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                curColourContainer.setVisibility(View.GONE);
            }
        });
        // The undo icon turns white while DrawingView holds at least one stroke and gray when its
        // list is empty.
        drawingView.setDataListCallback(new IPaintDataListCallback() {
            @Override
            public void onPaintDataSizeChanged(int size) {
                if (size > 0) {
                    revokedView.setImageDrawable(service.getDrawable(R.drawable.ic_cancel_white));
                } else {
                    revokedView.setImageDrawable(service.getDrawable(R.drawable.ic_cancel_gray10));
                }
            }
        });

        // addView
        try {
            // If adding throws, attached stays false, the callback gets false and a long toast
            // with the error text is shown.
            windowManager.addView(rootView, layoutParams);
            this.attached = true;
        } catch (Throwable throwable) {
            this.attached = false;
            Logger.e("BrushMenuFloatView", "initWindow() addView异常： " + throwable.getLocalizedMessage(), throwable);
        }
        if (this.addViewCallback != null) {
            this.addViewCallback.onAddResult(this.attached);
        }
        if (attached) {
            Logger.d("BrushMenuFloatView", "addView() 添加成功，注册监听，开始透明动画");
        } else {
            Context context = service;
            String text = context.getResources().getString(R.string.add_view_error_tips);
            XBToast.makeToast(context, Toast.LENGTH_LONG, text).show();
        }
        // EventBus registration happens only on success, and removeView, which unregisters, gets
        // past its guard only while attached.
        if (attached) {
            EventBus.getDefault().register(this);
        }

        XBEventUtils.logFloatView(FloatViewEnum.BRUSH_MENU_FLOAT_VIEW, "addView", attached);
    }

    /**
     * Synchronized so calls run one after another; after a normal removal, a second call sees
     * attached false and returns.
     */
    public final synchronized void removeView() {
        if (!attached) {
            Logger.d("BrushMenuFloatView", "removeView() 没有添加，return");
            return;
        }

        if (windowManager != null && rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Throwable throwable) {
                Logger.e("BrushMenuFloatView", throwable.getLocalizedMessage(), throwable);
                EventBus.getDefault().unregister(this);
                XBEventUtils.logFloatView(FloatViewEnum.BRUSH_MENU_FLOAT_VIEW, "removeView", false);
                return;
            }
        }

        // Clearing rootView means the next addView inflates a fresh layout.
        this.attached = false;
        this.rootView = null;
        if (addViewCallback != null) {
            addViewCallback.onDismiss();
        }

        EventBus.getDefault().unregister(this);
        XBEventUtils.logFloatView(FloatViewEnum.BRUSH_MENU_FLOAT_VIEW, "removeView", false);
    }

    /**
     * 设置笔颜色
     */
    public final void setBrushColor(int color) {
        // Values at or below zero return at once, leaving the preview and the paint unchanged.
        if (color <= 0) {
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(service.getResources().getColor(color));
        curColourView.setBackground(gradientDrawable);

        // DrawingView is given the selectedColor field rather than the argument, so callers set
        // that field before calling.
        drawingView.setPaintColor(selectedColor);
    }

    /**
     * 设置笔大小
     */
    public final void setBrushSize(int brushSize) {
        // Sizes of zero or below are ignored; the seek bar path never produces one, because it
        // adds one to progress.
        if (brushSize <= 0) {
            return;
        }

        // The preview dot's width and height are set to the brush size in pixels, so the dot shows
        // the stroke width at real scale.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curColourView.getLayoutParams();
        params.width = brushSize;
        params.height = brushSize;
        curColourView.setLayoutParams(params);
        this.brushSize = brushSize;
        // Pen and eraser share one size, so a change applies to both tools.
        drawingView.setEraserSize(brushSize);
        drawingView.setPenSize(brushSize);
    }

    /**
     * 选中颜色
     */
    public final void selectColor(int cId) {
        // Ids at or below zero are ignored. Each colour button is visited: the matching one is
        // selected and its paired colour becomes selectedColor and the brush colour, and all
        // others are deselected.
        if (cId <= 0) {
            return;
        }
        for (int index = 0; index < colorIds.size(); index++) {
            if (cId == (int) colorIds.get(index)) {
                selectedColor = cId;
                View cV = rootView.findViewById((int) colorIds.get(index));
                cV.setSelected(true);
                // The button id stored in selectedColor just above is replaced here by the colour
                // value at the same index, before setBrushColor reads it.
                selectedColor = (int) colorValues.get(index);
                setBrushColor(selectedColor);
            } else {
                View cV = rootView.findViewById((int) colorIds.get(index));
                cV.setSelected(false);
            }
        }
    }

    /**
     * 选中画笔类型
     */
    public final void selectPaintModel(int pId) {
        if (pId <= 0) {
            return;
        }
        // Like selectColor, this marks the matching tool button as selected and deselects the
        // rest.
        for (int index = 0; index < paintModelIds.size(); index++) {
            if (pId == (int) paintModelIds.get(index)) {
                View pV = rootView.findViewById((int) paintModelIds.get(index));
                pV.setSelected(true);
                int paintModelId = (int) paintModelIds.get(index);
                // Maps the tool button to a PaintModelEnum; iv_brush, and any id not listed below,
                // gives PAINT, while iv_mosaic, for example, gives MOSAIC.
                PaintModelEnum modelEnum = PaintModelEnum.PAINT;
                if (paintModelId > 0 && paintModelId != R.id.iv_brush) {
                    if (paintModelId == R.id.iv_square) {
                        modelEnum = PaintModelEnum.SQUARE;
                    } else if (paintModelId == R.id.iv_circle) {
                        modelEnum = PaintModelEnum.CIRCLE;
                    } else if (paintModelId == R.id.iv_arrow) {
                        modelEnum = PaintModelEnum.ARROWS;
                    } else if (paintModelId == R.id.iv_mosaic) {
                        modelEnum = PaintModelEnum.MOSAIC;
                    } else if (paintModelId == R.id.iv_eraser) {
                        modelEnum = PaintModelEnum.ERASER;
                    }
                }
                drawingView.setPaintModel(modelEnum);
            } else {
                View pV = rootView.findViewById((int) paintModelIds.get(index));
                pV.setSelected(false);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Colour and tool buttons are checked first and end the handling, so the id chain below
        // sees only the other buttons.
        if (colorIds.contains(v.getId())) {
            selectColor(v.getId());
            Logger.d("BrushMenuFloatView", "onClick() 颜色点击事件，返回");
            return;
        } else if (paintModelIds.contains(v.getId())) {
            selectPaintModel(v.getId());
            Logger.d("BrushMenuFloatView", "onClick() 画笔类型点击事件，返回");
            return;
        }

        if (v.getId() == R.id.iv_camera) {
            // The menu is hidden first and the capture starts 400 ms later, giving the menu time
            // to leave the screen before the screenshot; after 3000 ms the menu is shown again.
            menuLayout.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrRecorderManager.getInstance().startScreenShot2();
                }
            }, 400);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }, 3000);
        } else if (v.getId() == R.id.iv_revoked) {
            // Removes the last stroke; the data-size callback then updates the undo icon.
            drawingView.back();
        } else if (v.getId() == R.id.iv_colour) {
            // Opens the colour panel; the tick button closes it.
            rlColourContainer.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_close) {
            removeView();
        } else if (v.getId() == R.id.iv_tick) {
            // Saves the current colour value and brush size under fixed keys, then closes the
            // colour panel.
            SharePrefHelper.getInstance().putInt(selectedColor, "cur_selected_color_id");
            SharePrefHelper.getInstance().putInt(brushSize, "cur_selected_brush_size");
            rlColourContainer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_show) {
            // iv_show and iv_hide toggle the menu and swap which of the two buttons is visible.
            hideView.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            showView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_hide) {
            hideView.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only while registered, that is, after a successful addView and before removeView
     * unregisters.
     */
    @Subscribe
    public void onScreenshotEvent(ScreenshotEvent event) {
        Logger.d("BrushMenuFloatView", "onScreenshotEvent() 截图回调");
        // A null or failed screenshot leaves the window open; a successful one closes it.
        if (event == null || !event.isSuccess()) {
            return;
        }
        // removeView is posted to handler so it runs on that handler's thread, because EventBus by
        // default delivers on the thread that posted the event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        });
    }
}
