/*
 * Ties the camera to the life of a TextureView's preview surface: XBCameraView opens the camera
 * once the surface exists, refits the preview transform when the surface changes size, and closes
 * the camera when the surface is destroyed.
 */
package com.garlerix.screen.record.recorder.helper;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

// 预览画面监听：画面可用时开启摄像头
class XBCameraView$2 implements TextureView.SurfaceTextureListener {
	public final XBCameraView cameraView;

	public XBCameraView$2(XBCameraView cameraView) {
		this.cameraView = cameraView;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		cameraView.openCamera();
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		cameraView.configureTransform();
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		cameraView.closeCamera();
		// Returning true tells the TextureView to release the SurfaceTexture itself once the
		// camera has been closed.
		return true;
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
