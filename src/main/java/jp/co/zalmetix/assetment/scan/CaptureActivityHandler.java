/*
 * Runs the scan loop between the main thread and a dedicated decode thread. The constructor
 * configures the reader, starts the thread and requests the first frame. Each frame reaches
 * decodeHandler, and decode() posts decode_succeeded or decode_failed back to the main looper. A
 * failure requests the next frame only while state is PREVIEW. A success passes the result and a
 * thumbnail to CaptureActivity and leaves state at SUCCESS until restart_preview arrives.
 */
package jp.co.zalmetix.assetment.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import jp.co.zalmetix.assetment.R;
import jp.co.zalmetix.assetment.camera.CameraManager;

/**
 * スキャン画面のメッセージを処理する. プレビューのフレームをデコード用スレッドでデコードし、
 * 読み取れた結果を CaptureActivity.handleDecode へ渡す.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * This is the Bundle key under which the thumbnail travels in a success message.
	 */
	private static final String BARCODE_BITMAP = "barcode_bitmap";

	/** 資産ラベルに使われるバーコードの種類 */
	private static final Collection<BarcodeFormat> DEFAULT_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
			BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.CODABAR, BarcodeFormat.ITF,
			BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE);

	/**
	 * PREVIEW means a frame is awaited. SUCCESS means a result was delivered and the handler waits
	 * for a restart. DONE means the loop has quit, so restarts and failures are ignored.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	/**
	 * The reader is used only inside decode(), which runs on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private State state;

	CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			String characterSet, CameraManager cameraManager) {
		// The main looper makes handleMessage run on the UI thread whichever thread built this
		// handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null format list falls back to DEFAULT_FORMATS.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null ? decodeFormats : DEFAULT_FORMATS);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);

		// The thread must be started first, because getLooper() waits until its looper exists.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		// The state starts at SUCCESS so that restartPreviewAndDecode passes its guard, moves to
		// PREVIEW and requests the first frame.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed && state == State.PREVIEW) {
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/**
	 * スキャンを止め、デコード用スレッドの終了を待つ.
	 */
	public void quitSynchronously() {
		// DONE stops restartPreviewAndDecode and failure handling from asking for more frames.
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// The wait is at most 500 ms. A frame still being decoded may post afterwards, so the
			// queued messages are removed next.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// This removes results already queued, so none reach the activity after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	/**
	 * デコード用スレッドで1フレームをデコードし、結果をこの Handler へ送る.
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 読み取れなければ次のフレームを待つ
		} finally {
			// The reader is reset after every frame, whether decoding succeeded or failed.
			reader.reset();
		}
		if (result == null) {
			// The failure message makes the main thread request the next frame.
			obtainMessage(R.id.decode_failed).sendToTarget();
			return;
		}
		Message message = obtainMessage(R.id.decode_succeeded, result);
		// The thumbnail takes its size from the luminance source's thumbnail dimensions.
		Bitmap barcode = Bitmap.createBitmap(source.getThumbnailWidth(), source.getThumbnailHeight(),
				Bitmap.Config.ARGB_8888);
		barcode.setPixels(source.renderThumbnail(), 0, source.getThumbnailWidth(), 0, 0,
				source.getThumbnailWidth(), source.getThumbnailHeight());
		Bundle bundle = new Bundle();
		bundle.putParcelable(BARCODE_BITMAP, barcode);
		message.setData(bundle);
		message.sendToTarget();
	}
}
