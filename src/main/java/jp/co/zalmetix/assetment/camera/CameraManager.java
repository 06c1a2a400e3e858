/*
 * Owns one android.hardware.Camera and tracks whether its preview is running. The call order is
 * openDriver, then startPreview, then one requestPreviewFrame per wanted frame, then stopPreview
 * and closeDriver. Each request delivers a single frame as a Handler message. That frame can then
 * be wrapped with buildLuminanceSource for decoding.
 */
package jp.co.zalmetix.assetment.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * カメラの開閉とプレビューを管理し、プレビューのフレームをデコード用に渡す.
 */
public final class CameraManager {

	private Camera camera;
	private boolean previewing;

	public CameraManager(Context context) {
	}

	/**
	 * カメラを開き、プレビューの表示先を設定する.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() returns null on a device without a back-facing camera, and that case
			// is turned into an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("カメラを開けません");
			}
		}
		// The display is set again on every call, so a reopened surface works even when the camera
		// object is reused.
		camera.setPreviewDisplay(holder);
	}

	/**
	 * カメラを閉じる.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Resetting the flag lets startPreview run again after a later openDriver.
			previewing = false;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// The pending one-shot callback is cleared, so no frame is posted to a handler after
			// the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 次のプレビューフレームを handler に message (arg1 幅, arg2 高さ, obj データ) で送る.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// A one-shot callback fires for the next frame only, so the caller must request again
			// for every further frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * プレビューフレーム (YUV) の輝度データからデコード対象を作る.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop covers the whole frame, from offset 0,0 to the full width and height, and the
		// image is not mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
