/*
 * Shows a Camera2 preview on a TextureView and reports through ICameraOpenCallback whether it
 * started. Callers set context, cameraId, textureView, sensorOrientation and openCallback before
 * openCamera. openCamera then starts a background thread, rotates the view to match the sensor,
 * opens the camera through the XBCameraView$1 callback, and XBCameraView$4 starts the preview. The
 * public fields are shared state that these callbacks read and write. closeCamera releases the
 * session, device, reader and thread.
 */
package com.garlerix.screen.record.recorder.helper;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.permission.PermissionHelper;

public class XBCameraView {

    public static final int DEFAULT_ORIENTATION_INDEX = 0;

    static {
        // 屏幕方向对应的角度
        SparseIntArray orientationMap = new SparseIntArray();
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    public Context context;

    public CameraManager cameraManager;

    public CameraDevice cameraDevice;

    public Handler backgroundHandler;
    public Handler mainHandler;

    public int cameraId;

    public TextureView textureView;

    public int sensorOrientation;

    public ImageReader imageReader;

    public ICameraOpenCallback openCallback;

    public CameraCaptureSession captureSession;

    public interface ICameraOpenCallback {
        void onError(int errCode, String errTips);
        void onSuccess();
    }

    /**
     * Created once per instance and reused by every openCamera call. It holds this view so its
     * callbacks can write cameraDevice and read openCallback.
     */
    public CameraDevice.StateCallback stateCallback = new XBCameraView$1(this);


    //开启相机代码
    public final void openCamera() {
        // Each call starts a new "Camera2" thread. Session callbacks and the repeating request run
        // on it, while the camera open callbacks and the image listener run on the main looper.
        HandlerThread cameraThread = new HandlerThread("Camera2");
        cameraThread.start();
        backgroundHandler = new Handler(cameraThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        // 配置矩阵
        configureTransform();
        // 配置ImageReader
        imageReader = ImageReader.newInstance(1080, 1920, ImageFormat.JPEG, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {

            }
        }, mainHandler);

        // The numeric id is passed as a string, for example cameraId 0 gives "0".
        String cameraIdStr = "" + cameraId;

        ICameraOpenCallback callback = openCallback;
        Context c = context;
        //获取摄像头管理器CameraManager
        cameraManager = (CameraManager) c.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Without camera permission the camera is not opened and the callback gets code 101.
            // Any exception from openCamera gives code 201 with the exception message.
            if (PermissionHelper.hasCameraPermission(c)) {
                cameraManager.openCamera(cameraIdStr, stateCallback, mainHandler);
            } else if (callback != null) {
                callback.onError(101, "没有相机权限");
            }
        } catch (Throwable e) {
            Logger.e("XBCameraView", e.getLocalizedMessage(), e);
            if (callback != null) {
                callback.onError(201, "开启失败：" + e.getLocalizedMessage());
            }
        }
    }

    public final void configureTransform() {
        Matrix m = new Matrix();
        int sensorOrientation = this.sensorOrientation;
        TextureView t = textureView;
        // True for sensor orientations 90 and 270. In those cases the view is remapped corner by
        // corner and stretched to fill the same w by h box.
        if ((sensorOrientation % 180) == 90) {
            float[] src;
            float[] dest;
            int w = t.getWidth();
            int h = t.getHeight();
            src = new float[]{
                    0, 0,
                    w, 0,
                    0, h,
                    w, h
            };
            // For 90 the four corners are remapped so the image's top edge runs up the view's left
            // side. For 270 the top edge runs down the right side.
            if (this.sensorOrientation == 90) {
                dest = new float[]{
                        0, h,
                        0, 0,
                        w, h,
                        w, 0,
                };
            } else {
                dest = new float[]{
                        w, 0,
                        w, h,
                        0, 0,
                        0, h
                };
            }
            m.setPolyToPoly(src, 0, dest, 0, 4);
        } else if (sensorOrientation == 180) {
            // The pivot uses integer division, so a 1081-pixel-wide view turns about x = 540.
            m.postRotate(180, t.getWidth() / 2, t.getHeight() / 2);
        }
        // Any other orientation, such as 0, leaves the matrix as identity and clears any earlier
        // transform.
        t.setTransform(m);
    }

    /**
     * Closes in reverse order of setup: session, then device, then reader, then the background
     * thread. A failed close is only logged and the field is still nulled, so calling this again
     * does nothing.
     */
    public final void closeCamera() {
        try {
            if (captureSession != null) {
                try {
                    captureSession.close();
                } catch (Throwable e) {
                    Logger.d("XBCameraView", e.getLocalizedMessage());
                }
                captureSession = null;
            }

            if (cameraDevice != null) {
                try {
                    cameraDevice.close();
                } catch (Throwable e) {
                    Logger.d("XBCameraView", e.getLocalizedMessage());
                }
                cameraDevice = null;
            }

            if (imageReader != null) {
                try {
                    imageReader.close();
                } catch (Throwable e) {
                    Logger.d("XBCameraView", e.getLocalizedMessage());
                }
                imageReader = null;
            }

            if (backgroundHandler != null) {
                // quitSafely lets messages already due finish before the thread's looper stops.
                // The next openCamera creates a fresh thread and handler.
                backgroundHandler.getLooper().quitSafely();
            }

        } catch (Throwable e) {
            Logger.e("XBCameraView", e.getLocalizedMessage(), e);
        }
    }
}
