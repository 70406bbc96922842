/*
 * Draws one bitmap through a Matrix that touch gestures edit, translating on one finger and
 * scaling about the fingers' midpoint on two. setImageSize resets the matrix, which discards any
 * earlier drag or zoom.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 试戴图层：单指拖动图片，允许缩放时双指缩放。
 */
public class TouchImageView extends View {
	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private boolean mZoomFlag;
	private float mLastX, mLastY, mLastDist;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	/**
	 * 把图片缩放到w x h像素，放回左上角。
	 */
	public void setImageSize(int w, int h) {
		mMatrix.reset();
		if (mBitmap != null) {
			// Needs the bitmap set first, otherwise only the reset happens. For example, a 200x100
			// bitmap given setImageSize(400, 400) is scaled by 2 and 4.
			mMatrix.setScale((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
		}
		invalidate();
	}

	public void setZoomFlag(boolean zoomFlag) {
		mZoomFlag = zoomFlag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Starting distance for the pinch; later moves scale by their ratio to this value.
			mLastDist = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的那根手指接着拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			} else if (mZoomFlag && mLastDist > 0) {
				float dist = spacing(event);
				// For example, fingers moving from 100px to 150px apart scale by 1.5; mLastDist
				// then becomes 150, so each move applies only its own step.
				mMatrix.postScale(dist / mLastDist, dist / mLastDist,
						(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mLastDist = dist;
			}
			// Tracks pointer 0 even during a pinch, so a drag that resumes after the pinch starts
			// from a current position.
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
