/*
 * Turns an intent's "permission" extra into a permission prompt on the given activity and reports
 * whether it handled one. "camera" shows a confirm dialog that requests camera access and shows or
 * hides the camera float view by the outcome. "guide_dialog" shows a top snackbar that requests
 * audio access.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.permission.PermissionHelper;
import com.garlerix.screen.record.permission.PermissionManager;
import com.garlerix.screen.record.ui.dialog.IPermissionListener;
import com.garlerix.screen.record.utils.PermissionTopSnackBarFactory;
import com.garlerix.sound.record.R;

public class SchemaHelper {
    public static boolean handleSchema(Activity activity, Intent intent) {
        // A null intent, a missing extra or any other value returns false without showing
        // anything.
        if (intent != null) {
            String stringExtra = intent.getStringExtra("permission");
            if ("camera".equals(stringExtra)) {
                new ConfirmDialog(activity, UIUtils.getString(R.string.guide_camera_dialog_title), UIUtils.getString(R.string.guide_camera_dialog_float_tips), new ICallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        PermissionHelper.requestCameraPermission(activity, new PermissionManager.OnRequestPermissionsCallback() {
                            @Override
                            public void onPermissionDenied(String permission) {
                                // A denial hides the camera float view.
                                XBFloatViewManager.Singleton.instance.setFloatViewVisible(FloatViewEnum.CAMERA_FLOAT_VIEW, false);
                            }

                            @Override
                            public void onRequestFinished(int i) {
                                // When the request finishes, the camera float view is made
                                // visible.
                                XBFloatViewManager.Singleton.instance.setFloatViewVisible(FloatViewEnum.CAMERA_FLOAT_VIEW, true);
                            }
                        });
                    }
                }).show();
                // True is returned as soon as the dialog is shown, before the user answers.
                return true;
            } else if ("guide_dialog".equals(stringExtra)) {
                // The cast requires an AppCompatActivity; any other Activity throws
                // ClassCastException here.
                PermissionTopSnackBarFactory.INSTANCE.showTopSnackbar((AppCompatActivity) activity, UIUtils.getString(R.string.audio_permission_title), UIUtils.getString(R.string.audio_permission_tips), new IPermissionListener() {
                    @Override
                    public void onOk(PermissionManager.OnRequestPermissionsCallback callback) {
                        // The snackbar supplies the callback that receives the audio request's
                        // result; the config argument is passed as null.
                        PermissionHelper.requestAudioPermissionWithConfig(activity, null, callback);
                    }
                });
                return true;
            }
        }
        return false;
    }
}
