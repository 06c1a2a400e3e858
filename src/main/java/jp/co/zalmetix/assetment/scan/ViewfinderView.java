/*
 * Draws the scan overlay on the preview. The overlay is a frame covering the middle three quarters
 * of the width and middle half of the height. The area around it is masked, and a line crosses the
 * frame at its centre.
 */
package jp.co.zalmetix.assetment.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.co.zalmetix.assetment.R;
import jp.co.zalmetix.assetment.camera.CameraManager;

/**
 * カメラプレビューの上に読み取り枠を描く.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until setCameraManager has been called.
		if (cameraManager == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// For example, an 800 by 1200 view gives a frame of left 100, top 300, right 700 and
		// bottom 900.
		Rect frame = new Rect(width / 8, height / 4, width * 7 / 8, height * 3 / 4);

		// 枠の外側を暗くする
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// The four rectangles cover everything outside the frame: the top band, the left strip,
		// the right strip and the bottom band.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.0f);
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		canvas.drawRect(frame, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		// The line is horizontal at the frame's vertical centre, from its left edge to its right
		// edge.
		canvas.drawLine(frame.left, frame.centerY(), frame.right, frame.centerY(), paint);
	}
}
