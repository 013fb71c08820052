/*
 * Hosts a subclass layout in a dialog-like activity. onCreate sets the shared base layout, adjusts
 * the window, places the content frame by getStyle, inflates getLayoutId into it, and then calls
 * initData2 before initViews. finish removes the task without a transition, and touches outside
 * the content can close the activity when cancelOnTouchOutside is set. Contexts are wrapped by
 * MultiLanguages so resources follow the app language.
 */
package com.dream.era.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.text.StringLogUtils;

import com.dream.era.common.language.MultiLanguages;
import com.dream.era.common.lifecycle.NoViewActivity;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.sound.record.R;

import java.lang.ref.WeakReference;

public abstract class BaseDialogActivity extends AppCompatActivity implements NoViewActivity {

	/**
	 * This is final and set to true in the only constructor, so onBackPressed always passes the
	 * press on to the default handling.
	 */
	public final boolean backPressEnabled;
	public FrameLayout layoutContent;
	/**
	 * Starts false and nothing here sets it; while it is false, onTouchEvent never closes the
	 * activity.
	 */
	public boolean cancelOnTouchOutside;
	public boolean finishRequested;

	public BaseDialogActivity() {
		backPressEnabled = true;
		finishRequested = false;
	}

	public Style getStyle() {
		return Style.CENTER;
	}

	public enum Style {
		TOP,
		CENTER,
		BOTTOM
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(MultiLanguages.wrapContext(newBase));
	}

	@Override
	public final void finish() {
		// The flag is set only when the activity is not already finishing, but every call still
		// removes the task.
		if (!isFinishing()) {
			this.finishRequested = true;
		}

		finishAndRemoveTask();
		overridePendingTransition(0, 0);
	}

	@Override
	public final void onBackPressed() {
		if (this.backPressEnabled) {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!this.finishRequested) {
			this.finishRequested = true;
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		long startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		try {
			// If the base layout cannot be set, the error is logged and the activity finishes and
			// returns before any subclass hook runs.
			this.setContentView(R.layout.dialog_activity_base);
		} catch (RuntimeException e) {
			Logger.error("BaseDialogActivity", e.getMessage());
			this.finish();
			return;
		}

		Window window = this.getWindow();
		if (window != null) {
			// The window is sized, flagged and given transparent status and navigation bar colours
			// before any content is added.
			window.setLayout(-1, -1);
			window.addFlags(Integer.MIN_VALUE);
			window.getDecorView().setSystemUiVisibility(1280);
			window.setNavigationBarColor(UIUtils.getColor(R.color.transparent));
			window.setStatusBarColor(0);
		}

		this.overridePendingTransition(0, 0);
		this.layoutContent = this.findViewById(R.id.layout_content);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.layoutContent.getLayoutParams();
		// TOP adds no rule, so the frame keeps its position from the base layout; CENTER and
		// BOTTOM each add a different rule to its RelativeLayout params.
		if (this.getStyle() != Style.TOP) {
			int rule = 0;
			if (this.getStyle() == Style.CENTER) {
				rule = 13;
				params.addRule(rule, -1);
			} else if (this.getStyle() == Style.BOTTOM) {
				rule = 12;
				params.addRule(rule, -1);
			}
		}

		this.layoutContent.setLayoutParams(params);
		int layoutId = this.getLayoutId();
		long t = System.currentTimeMillis();
		// A layout id of zero or less skips inflation and leaves the frame empty.
		if (layoutId > 0) {
			LayoutInflater.from(this).inflate(layoutId, this.layoutContent);
		}
		long to = System.currentTimeMillis() - t;
		// Data setup runs before view setup, and both run after the subclass layout is inflated,
		// so findViewById can reach its views.
		this.initData2();
		this.initViews();

		new WeakReference<>(this);
		long onCreateCostTime = System.currentTimeMillis() - startTime;

		StringBuilder stringBuilder = StringLogUtils.builderWithLongSuffix("onCreateCostTime= ", onCreateCostTime, ", inflateCostTime= ");

		StringLogUtils.logDebugWithLong(stringBuilder, to, "BaseDialogActivity");
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (this.cancelOnTouchOutside) {
			label67: {
				// For action code 0 the point is tested against the frame bounds widened by the
				// window touch slop; a point outside jumps to the close branch, and a point inside
				// goes to the default handler.
				if (event.getAction() == 0) {
					Logger.d("BaseDialogActivity", "mLayoutContent left:" + this.layoutContent.getLeft() + ", right: " + this.layoutContent.getRight() + ", top: " + this.layoutContent.getTop() + ", bottom: " + this.layoutContent.getBottom());
					int x = (int)event.getX();
					int y = (int)event.getY();
					Logger.d("BaseDialogActivity", "x: " + x + ", y: " + y);
					int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
					// A touch outside the content area closes the dialog
					if (x < -slop || y < -slop || x < this.layoutContent.getLeft() - slop || x > this.layoutContent.getRight() + slop || y < this.layoutContent.getTop() - slop || y > this.layoutContent.getBottom() + slop) {
						break label67;
					}
				}

				// Action code 4 also reaches the close branch; every other action goes to the
				// default handler.
				if (event.getAction() != 4) {
					return super.onTouchEvent(event);
				}
			}

			// Closes only while the window has a decor view; otherwise the event falls through to
			// the default handler.
			if (this.getWindow() != null && this.getWindow().peekDecorView() != null) {
				this.finish();
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public final void startActivity(Intent intent) {
		// setFlags replaces any flags already on the intent, leaving only FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}

	public abstract int getLayoutId();

	public abstract void initViews();

	public abstract void initData2();
}
