/*
 * Abstract fragment base that fixes the setup order and turns lifecycle and visibility signals
 * into onVisible and onInvisible calls. Subclasses give a layout id, then initView and initData
 * run in that order once the view exists. Each instance stays registered with the default EventBus
 * from onCreate to onDestroy. The same visibility transition can be reported more than once, for
 * example from onStart and then from onResume.
 */
package com.garlerix.screen.record.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dream.era.common.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @notes Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    public Activity activity;
    public View contentView;
    public boolean started = false;
    public boolean tabSelected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this); //注册监听
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container is not used to build the root view's layout
        // params.
        contentView = inflater.inflate(getLayoutId(), null);
        return contentView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabSelected) {
            onVisible();
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set before the hint check so later setUserVisibleHint calls report changes; nothing in
        // this class sets it back to false.
        started = true;
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs last, so getUserVisibleHint still returns the old value here: true to false
        // calls onInvisible, false to false calls nothing. Every true calls onVisible, even when
        // the hint was already true.
        if (started) {
            if (isVisibleToUser) {
                onVisible();
            } else if (getUserVisibleHint()) {
                onInvisible();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public void onVisible() {
        Logger.d(TAG, "onVisible() on call;");
    }

    public void onInvisible() {
        Logger.d(TAG, "onInVisible() on call;");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消注册
    }

    /**
     * 返回父布局id
     *
     * @return 父布局id
     */
    public abstract int getLayoutId();

    /**
     * 初始化view
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObjectEvent(Object event) { //兜底方法注册，防止子类继承后没有注册Subscribe，导致报错
        Logger.d(TAG, "onObjectEvent() 兜底方法注册，防止子类继承后没有注册Subscribe，导致报错");
    }

    /**
     * 表示 Fragment 所在的 tab 被选择
     */
    public void setTabSelected(boolean isSelect) {
        Logger.d(TAG, "setTabSelect() on call; isTabSelect = " + isSelect);
        // Only stored here; it takes effect at the next onResume.
        tabSelected = isSelect;
    }
}
