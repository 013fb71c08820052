/*
 * Finishes camera startup once the capture session is configured, using the request builder and
 * view passed in by XBCameraView$1. It checks that the device is still open, stores the session on
 * the view, turns on continuous-picture autofocus and starts the repeating preview. It reports the
 * outcome to the view's openCallback: onSuccess on success, or onError with code 201 on any
 * failure.
 */
package com.garlerix.screen.record.recorder.helper;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.dream.era.common.utils.Logger;

class XBCameraView$4 extends CameraCaptureSession.StateCallback {

	@Override
	public final void onConfigureFailed(CameraCaptureSession session) {
		Logger.d("XBCameraView", "onConfigureFailed() 配置失败");
		XBCameraView.ICameraOpenCallback cb = cameraView.openCallback;
		if (cb != null) {
			cb.onError(201, "配置失败");
		}
	}

	@Override
	public final void onConfigured(CameraCaptureSession session) {
		CaptureRequest.Builder builder = this.requestBuilder;
		XBCameraView cv = this.cameraView;
		// The device can be nulled by XBCameraView$1.onDisconnected between the session request
		// and this callback.
		if (cv.cameraDevice == null) {
			XBCameraView.ICameraOpenCallback cb = cv.openCallback;
			if (cb != null) {
				cb.onError(201, "mCameraDevice == null");
			}
			return;
		}
		// 实现预览
		cv.captureSession = session;
		try {
			// 自动对焦
			builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
		} catch (Throwable e) {
			Logger.e("XBCameraView", e.getLocalizedMessage(), e);
		}
		// onSuccess fires only after setRepeatingRequest returns. A failure here is logged and
		// reported through onError.
		try {
			// 开启预览
			CaptureRequest previewRequest = builder.build();
			cv.captureSession.setRepeatingRequest(previewRequest, null, cv.backgroundHandler);
			XBCameraView.ICameraOpenCallback cb = cv.openCallback;
			if (cb != null) {
				cb.onSuccess();
			}
		} catch (Throwable e) {
			Logger.e("XBCameraView", e.getLocalizedMessage(), e);
			XBCameraView.ICameraOpenCallback cb = cv.openCallback;
			if (cb != null) {
				// String.valueOf turns a null exception message into the text "null" instead of
				// passing null to the callback.
				cb.onError(201, String.valueOf(e.getLocalizedMessage()));
			}
		}
	}

	public XBCameraView$4(XBCameraView cameraView, CaptureRequest.Builder requestBuilder) {
		super();
		this.cameraView = cameraView;
		this.requestBuilder = requestBuilder;
	}

	public final XBCameraView cameraView;
	public final CaptureRequest.Builder requestBuilder;
}
