/*
 * Builds one ImageView per icon resource ID, stacks them at a fixed anchor chosen by the layout
 * mode and hides them at scale 0. startOpenAnim then moves each item to a point on an arc while
 * fading and scaling it in, and a tap collapses the items and reports the tapped ID. The view
 * always measures itself at 110 by 180 dp, and items are anchored with those same sizes. Call
 * order matters: setStartPosition must come before addMenuItems, which reads layoutMode when it
 * builds the views. addMenuItems must come before startOpenAnim or a click, since both index
 * itemViews by the size of itemResIds.
 */
package com.garlerix.screen.record.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating arc menu. Items start at scale 0 and fan out along an arc of radius px when
 * startOpenAnim runs. A click collapses them and hands the tapped item's resource ID to the
 * listener.
 */
public class FloatMenuView extends FrameLayout implements View.OnClickListener {
    public Context context;
    //布局可以分为四类: 左上::LEFT_TOP、右上:RIGHT_TOP、左下:LEFT_BOTTOM、右下:RIGHT_BOTTOM
    public static final int LEFT_TOP           = 201;
    /**
     * Corner modes are 201 to 204 and edge-middle modes are 101 and 102. addItemViews and
     * startOpenAnim both switch on these values, and any other value leaves items with default
     * gravity and an arc offset of zero.
     */
    public static final int RIGHT_TOP          = 202;
    public static final int LEFT_BOTTOM        = 204;
    public static final int RIGHT_BOTTOM       = 203;
    public static final int VIEW_MODE_LEFTMID  = 101;
    public static final int VIEW_MODE_RIGHTMID = 102;
    //整个View的宽度
    public int               measuredWidth;

    /**
     * Parallel to itemViews: the view at index i shows the resource ID at index i, and that index
     * is also the view's tag.
     */
    public List<Integer> itemResIds; // 弹出菜单item的资源ID集合
    public List<ImageView> itemViews; // 弹出菜单item的View集合
    //子View动画曲线弧度半径,即子View距中心按钮高度
    public int             radius;                    // 弹出菜单半径大小
    /**
     * Without setStartPosition, items anchor on the left edge and fan out over a half circle.
     */
    public int             layoutMode = VIEW_MODE_LEFTMID;       //布局模式
    public ClickMenuListener clickItemListener;                 // item点击监听事件
    //弹出项大小
    public int               itemSize;
    //动画执行时间
    public long              animDuration;

    public FloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.itemViews = new ArrayList<ImageView>();
        this.itemResIds = new ArrayList<>();

        // Attributes are read by raw index into the FloatMenuView styleable. Index 5 gives the arc
        // radius (default 150 dp), 3 the item size (default 64 dp), 1 the animation time in ms
        // (default 500) and 0 whether rotation runs (default true).
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatMenuView, 0, 0);
        try {
            //自定义属性
            radius = a.getDimensionPixelSize(5, dp2px(context, 150));
            a.getDimensionPixelSize(4, dp2px(context, 64));
            itemSize = a.getDimensionPixelSize(3, dp2px(context, 64));
            animDuration = a.getInteger(1, 500);
            rotationEnabled = a.getBoolean(0, true);
            a.getResourceId(2, 2131034375);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("ArcMenuView", e.getLocalizedMessage(), e);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            a.recycle();
        }

        // itemResIds is still empty here, so this call adds no views; items appear only after
        // addMenuItems.
        addItemViews(context);
    }

    public final int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 150 dp at density 2.0 gives
        // 300 px, and 64 dp at density 1.5 gives 96 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 添加子菜单的View
     */
    public final void addItemViews(Context context) {

        itemViews.clear();

        // One view per resource ID, in list order; with an empty list nothing is added.
        for (int i = 0; i < itemResIds.size(); i++) {
            int resId = itemResIds.get(i);

            ImageView itemIv = new ImageView(context);
            itemIv.setImageResource(resId);
            LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
            switch (this.layoutMode) {
                case VIEW_MODE_LEFTMID:
                case LEFT_TOP:
                case LEFT_BOTTOM:
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.leftMargin = 0;
                    // Centers the item vertically in the 180 dp height that onMeasure sets; e.g. a
                    // 360 px height and 128 px items give (360 - 128) / 2 = 116 px.
                    layoutParams.topMargin = (int) (UIUtils.dp2px(this.context, 180) - itemSize) / 2;
                    break;
                case RIGHT_TOP:
                case RIGHT_BOTTOM:
                case VIEW_MODE_RIGHTMID:
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    layoutParams.topMargin = (int) (UIUtils.dp2px(this.context, 180) - itemSize) / 2;
                    // Right-gravity modes use the same vertical centering, and their left margin
                    // is the 110 dp width minus the item size.
                    layoutParams.leftMargin = (int) UIUtils.dp2px(this.context, 110) - itemSize;
                    break;
            }
            // The tag is the item's index, which onClick unboxes to find both its view and its
            // resource ID.
            itemIv.setTag(i);
            itemIv.setOnClickListener(this);
            this.addView(itemIv, layoutParams);

            // Hidden until startOpenAnim animates the scale up.
            itemIv.setScaleX(0f);
            itemIv.setScaleY(0f);

            itemViews.add(itemIv);

        }

    }

    /**
     * Read from styleable index 0; when false, startRotation returns at once.
     */
    public        boolean rotationEnabled;

    /**
     * Called with 0 to 180 when the menu opens and with 180 to 0 on a click.
     */
    public final void startRotation(int fromDeg, int toDeg) {

        if (!rotationEnabled) {
            return;
        }

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(null, "rotation", fromDeg, toDeg);
        rotateAnimator.setDuration(animDuration);

        rotateAnimator.start();
    }

    public final void startOpenAnim() {
        //展开子菜单按钮的动画
        int size = itemResIds.size();
        // steps spreads the angle range so the first item lands at its start and the last at its
        // end. Math.max keeps it at 1 for a single item so the division never hits zero.
        int steps = Math.max(1, size - 1);
        List<Animator> childAnimList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int xFlag = 1; //X轴偏移位置
            int yFlag = 1; //Y轴偏移位置
            double r = 0; //扇形菜单弧度半径
            // Base angle in degrees with integer division: 3 items give 180 / 3 / 2 = 30, and 1
            // item gives 90. Only the middle modes use it, as the margin left at each end of their
            // half circle. Because it sits inside the loop, it is never evaluated when size is 0.
            double d = (((180 / size / 2)));

            int startX = 0;
            int startY = 0;
            switch (layoutMode) {
                case LEFT_TOP: //左上
                    startY = 0;
                    startX = 0;
                    r = radius;
                    // Corner modes spread items over a quarter circle with integer angles: 4 items
                    // give d = 0, 30, 60 and 90, so here offsets run from (r, 0) to (0, r).
                    d = (90 * i / steps);
                    // startX and startY are ints, so the compound assignment truncates the double
                    // offset toward zero.
                    startX += xFlag * ((double) r * Math.cos(Math.toRadians(d)));
                    startY += yFlag * ((double) r * Math.sin(Math.toRadians(d)));
                    break;
                case RIGHT_TOP: //右上
                    xFlag = -1;
                    r = radius;
                    d = (90 * i / steps);
                    startX += xFlag * ((double) r * Math.cos(Math.toRadians(d)));
                    startY += yFlag * ((double) r * Math.sin(Math.toRadians(d)));
                    break;
                case LEFT_BOTTOM: //左下
                    startY = 0;
                    r = radius;
                    d = (90 * i / steps);
                    startX += xFlag * ((double) r * Math.sin(Math.toRadians(d)));
                    // Bottom modes swap sine and cosine and negate y, so the arc starts straight
                    // above the anchor (d = 0 gives (0, -r)) and ends beside it.
                    startY += (-yFlag) * ((double) r * Math.cos(Math.toRadians(d)));
                    break;
                case RIGHT_BOTTOM: //右下
                    xFlag = -1;
                    r = radius;
                    d = (90 * i / steps);
                    startX += xFlag * ((double) r * Math.sin(Math.toRadians(d)));
                    startY += (-yFlag) * ((double) r * Math.cos(Math.toRadians(d)));
                    break;
                case VIEW_MODE_LEFTMID: //左中
                    startY = 0;
                    r = radius;
                    // Middle modes fan over a half circle, leaving margin d at each end. For 3
                    // items d becomes 30, 90 and 150, giving offsets of about (0.5r, -0.87r), (r,
                    // 0) and (0.5r, 0.87r): above the anchor, out to the side, then below it.
                    d += ((int) (180 - d * 2) * i / steps);
                    startX += xFlag * ((double) r * Math.sin(Math.toRadians(d)));
                    startY += (-yFlag) * ((double) r * Math.cos(Math.toRadians(d)));
                    break;
                case VIEW_MODE_RIGHTMID://右中
                    xFlag = -1;
                    r = radius;
                    d += ((int) (180 - d * 2) * i / steps);
                    startX += xFlag * ((double) r * Math.sin(Math.toRadians(d)));
                    startY += (-yFlag) * ((double) r * Math.cos(Math.toRadians(d)));
                    break;
            }

            // Translation runs from 0, the anchor, to the arc point, while alpha and scale grow at
            // the same time; scale starts at 0.1 rather than the 0 set when the view was built.
            ObjectAnimator    translationAnimX     = ObjectAnimator.ofFloat(itemViews.get(i), "translationX", 0f, startX);
            ObjectAnimator    translationAnimY     = ObjectAnimator.ofFloat(itemViews.get(i), "translationY", 0f, startY);
            ObjectAnimator    alphaAnim            = ObjectAnimator.ofFloat(itemViews.get(i), "alpha", 0f, 1f);
            ObjectAnimator    animatorX            = ObjectAnimator.ofFloat(itemViews.get(i), "scaleX", 0.1f, 1f);
            ObjectAnimator    animatorY            = ObjectAnimator.ofFloat(itemViews.get(i), "scaleY", 0.1f, 1f);
            childAnimList.add(translationAnimX);
            childAnimList.add(translationAnimY);
            childAnimList.add(alphaAnim);
            childAnimList.add(animatorX);
            childAnimList.add(animatorY);
        }

//综合动画的集合
        AnimatorSet animSet = new AnimatorSet();
        // The set's duration applies to every child animator, and all of them start together.
        animSet.setDuration(animDuration);
        animSet.playTogether(childAnimList);
        animSet.start();

        // This 0-to-180 rotation is reversed by the 180-to-0 rotation in onClick.
        startRotation(0, 180);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            Logger.d("ArcMenuView", "onClick() view is null; return");
            return;
        }
        startRotation(180, 0);
        // The Integer tag set in addItemViews; a view without one would throw on this cast or
        // unboxing.
        int index = (Integer) view.getTag();

        int size = itemResIds.size();

        //综合动画的集合
        AnimatorSet animSet = new AnimatorSet();

        final List<Animator> childAnimList = new ArrayList<>();

        // The tapped item fades out while growing to twice its size, and every other item fades
        // and shrinks to 0.1 scale.
        ObjectAnimator hitAlpha = ObjectAnimator.ofFloat(itemViews.get(index), "alpha", 1f, 0f);
        ObjectAnimator hitScaleX = ObjectAnimator.ofFloat(itemViews.get(index), "scaleX", 1f, 2f);
        ObjectAnimator hitScaleY = ObjectAnimator.ofFloat(itemViews.get(index), "scaleY", 1f, 2f);

        childAnimList.add(hitAlpha);
        childAnimList.add(hitScaleX);
        childAnimList.add(hitScaleY);
        // The loop bound comes from itemResIds, so itemViews must hold at least that many views.
        for (int i = 0; i < size; i++) {
            if (index == i) {
                continue;
            }
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(itemViews.get(i), "alpha", 1f, 0f);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(itemViews.get(i), "scaleX",1f, 0.1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(itemViews.get(i), "scaleY",1f, 0.1f);

            childAnimList.add(alphaAnim);
            childAnimList.add(animatorX);
            childAnimList.add(animatorY);
        }

        // Fixed at 100 ms, independent of animDuration.
        animSet.setDuration(100);
        animSet.playTogether(childAnimList);
        animSet.start();


        //执行事件通知

        if (clickItemListener != null) {
            // The listener is called right after the collapse starts, not when it ends.
            if (index < itemResIds.size()) {
                // The listener runs the item's action and closes the menu.
                clickItemListener.onMenuItemClick(itemResIds.get(index));
            }
        }

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size computed by super.onMeasure is overwritten below, so the incoming specs never
        // change this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Always 110 by 180 dp, with the width kept in measuredWidth; children are still measured
        // against the parent's original specs.
        measuredWidth = (int) UIUtils.dp2px(context, 110);
        int measuredHeight = (int) UIUtils.dp2px(context, 180);
        setMeasuredDimension(measuredWidth, measuredHeight);

        final int count = getChildCount();
        //测量子View
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setClickItemListener(ClickMenuListener listener) {
        this.clickItemListener = listener;
    }

    /**
     * Sets the layout mode (LEFT_TOP ... RIGHT_BOTTOM, VIEW_MODE_LEFTMID/RIGHTMID); call it before
     * addMenuItems, which places the items by it.
     */
    public FloatMenuView setStartPosition(int direction) {
        this.layoutMode = direction;
        return this;
    }

    /**
     * Sets the items by their icon resource IDs and builds their views.
     */
    public FloatMenuView addMenuItems(List<Integer> resIds) {
        // The caller's list object itself is kept, so later edits to it change what startOpenAnim
        // and onClick read, but no views are rebuilt until this is called again.
        this.itemResIds = resIds;
        addItemViews(context);
        return this;
    }

    /**
     * Gets the icon resource ID of the tapped item.
     */
    public interface ClickMenuListener {
        /**
         * Receives the resource ID from itemResIds, not the item's index.
         */
        void onMenuItemClick(int icon);
    }

}
