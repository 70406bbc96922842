/*
 * Lets ImageView measure normally, then replaces the height with the measured width, so any height
 * constraint from the layout is ignored.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度等于宽度的ImageView。
 */
public class EqualSidesImageView extends ImageView {

	public EqualSidesImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
