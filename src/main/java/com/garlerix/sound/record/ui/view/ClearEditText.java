/*
 * Edit text that shows a clear icon as its right drawable only while it has focus and holds text,
 * and empties the text when a tap is released on that icon. Focus changes and text changes both
 * call setClearIconVisible, which swaps the right drawable in or out. Whether the icon is showing
 * is therefore tracked by the compound drawables themselves.
 */
package com.garlerix.sound.record.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.garlerix.sound.record.R;

import p6.DeviceUtils;

/**
 * 带删除功能的输入框
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    public Drawable clearIcon;
    public boolean focused; // 控件是否有焦点

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // 获取EditText右侧的图片
        clearIcon = getCompoundDrawables()[2];
        // 如果没有则设置一个默认的
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.close_green);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set, here to
        // a 22 dp square.
        clearIcon.setBounds(0, 0, (int) DeviceUtils.dpToPx(getContext(), 22), (int) DeviceUtils.dpToPx(getContext(), 22));
        // 默认隐藏清除图标，并设置焦点改变的监听
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        // 调用addTextChangedListener函数来设置输入框内容变化的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
     * EditText的宽度-图标到控件右边的间距之间我们就算点击了图标，
     * 竖直方向上按下的位置还需在图标的上下边界之间
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A right drawable is present only while the icon is shown, so taps do nothing when it
            // is hidden.
            if (getCompoundDrawables()[2] != null) {

                int x = (int)event.getX();
                // The horizontal hit zone is the right padding area that holds the drawable,
                // between the total right padding and the plain right padding.
                boolean touchable = x > (getWidth() - getTotalPaddingRight()) && (x < (getWidth() - getPaddingRight()));

                boolean touchable_y = false;
                {
                    int y = (int)event.getY();
                    Drawable drawable = getCompoundDrawables()[2];
                    int imgHeight = drawable.getBounds().height();
                    // Assumes the icon is centered vertically within the full view height.
                    int imgYStart =  (getHeight() - imgHeight) / 2;
                    int imgYEnd = imgYStart + imgHeight;
                    touchable_y = y > imgYStart && y < imgYEnd;
                }


                if (touchable && touchable_y) {
                    // Clearing fires onTextChanged, which hides the icon while the field is
                    // focused.
                    this.setText("");
                }
            }
        }

        // The event always reaches the normal EditText handling, even after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        setClearIconVisible(focused && getText().length() > 0);
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
