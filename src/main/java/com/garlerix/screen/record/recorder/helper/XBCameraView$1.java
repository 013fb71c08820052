/*
 * Reacts to camera open, error and disconnect events for the XBCameraView it holds. When the
 * camera opens, it stores the device on the view, builds a preview request aimed at the
 * TextureView and asks for a capture session that XBCameraView$4 finishes. Open and preview
 * failures go to the view's openCallback with code 201, and a disconnect closes and clears the
 * stored device.
 */
package com.garlerix.screen.record.recorder.helper;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;
import android.view.TextureView;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.RecordHelper2;

import java.util.Arrays;

// 摄像头创建监听
class XBCameraView$1 extends CameraDevice.StateCallback {
	public final XBCameraView cameraView;

	@Override
	public final void onError(CameraDevice device, int error) {
		RecordHelper2.logWithPrefix("onError() 摄像头开启失败 error = ", error, "XBCameraView");
		XBCameraView.ICameraOpenCallback cb = cameraView.openCallback;
		if (cb != null) {
			cb.onError(201, "摄像头开启失败");
		}
	}

	@Override
	public final void onOpened(CameraDevice device) {
		Logger.d("XBCameraView", "onOpened() called;");
		XBCameraView view = cameraView;
		// Stored before the session is requested, because XBCameraView$4.onConfigured reports an
		// error if cameraDevice is null by then.
		view.cameraDevice = device;
		TextureView t = view.textureView;
		try {
			SurfaceTexture texture = t.getSurfaceTexture();
			// Sizes the camera buffers to the view's current pixel size, so the view must already
			// be laid out when the camera opens.
			texture.setDefaultBufferSize(t.getWidth(), t.getHeight());
			Surface previewSurface = new Surface(texture);

			// 创建预览会话
			CaptureRequest.Builder builder = view.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			builder.addTarget(previewSurface);
			// The session is set up with both the preview surface and the ImageReader surface, but
			// the request built above only targets the preview surface.
			view.cameraDevice.createCaptureSession(Arrays.asList(previewSurface, view.imageReader.getSurface()),
					new XBCameraView$4(view, builder), view.backgroundHandler);
		} catch (Throwable e) {
			Logger.e("XBCameraView", e.getLocalizedMessage(), e);
			XBCameraView.ICameraOpenCallback cb = view.openCallback;
			if (cb != null) {
				cb.onError(201, "开启预览失败");
			}
		}
	}

	public XBCameraView$1(XBCameraView cameraView) {
		super();
		this.cameraView = cameraView;
	}

	@Override
	public final void onDisconnected(CameraDevice device) {
		Logger.d("XBCameraView", "onDisconnected() called;");
		XBCameraView view = cameraView;
		// 相机设备不可用的时候，关闭相机
		CameraDevice current = view.cameraDevice;
		if (current != null) {
			try {
				current.close();
				// Cleared only when close() returns normally; a throwing close leaves the old
				// device in the field.
				view.cameraDevice = null;
			} catch (Throwable e) {
				Logger.e("XBCameraView", e.getLocalizedMessage(), e);
			}
		}
	}
}
