/*
 * Popup menu for one bookmark with edit and delete entries. Edit opens an AddBookmarkDialog filled
 * with bookmark.mark and wired to addCallback. Delete calls the given delete callback. Both then
 * dismiss the popup.
 */
package com.garlerix.screen.record.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.media.database.Bookmark;
import com.garlerix.screen.record.ui.adapter.BookmarkPopupCallback;
import com.garlerix.screen.record.ui.dialog.AddBookmarkDialog;
import com.garlerix.sound.record.R;

/**
 * @notes 书签页面，更多弹窗
 */
public class BookmarkPopupWindow extends PopupWindow {
    public final Activity activity;
    public final Bookmark bookmark;
    public final AddBookmarkDialog.IAddBookmarkCallback addCallback; //修改书签时回调
    public IBookmarkPopupCallback popupCallback;


    public BookmarkPopupWindow(Activity activity, Bookmark bookmark,
                               BookmarkPopupCallback deleteCallback,
                               AddBookmarkDialog.IAddBookmarkCallback addCallback) {
        super(activity);
        this.activity = activity;
        this.addCallback = addCallback;
        this.bookmark = bookmark;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches plus focus let a tap outside close the popup; the background drawable
        // set next is needed for that on some platform releases.
        setOutsideTouchable(true); // 设置外部可点击
        setFocusable(true); // 让其获取焦点
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
        View view = LayoutInflater.from(activity).inflate(R.layout.window_bookmark, null, false);
        setContentView(view);
        TextView tvEdit = view.findViewById(R.id.tv_edit);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        tvEdit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The dialog is built on the activity, not on the popup, so it stays open after
                // dismiss() closes the popup.
                new com.garlerix.screen.record.ui.dialog.AddBookmarkDialog(activity, bookmark.mark, addCallback).show();
                dismiss();
            }
        });
        tvDelete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Called before dismiss with no null check, so deleteCallback must be non-null.
                deleteCallback.onDelete();
                dismiss();
            }
        });
    }

    public interface IBookmarkPopupCallback {
        void onDelete();
    }
}
