/*
 * Red rounded badge whose text the caller sets. It starts GONE and attaches itself to the target
 * only on the first show(), so the layout needs no badge view beforehand.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrivel.dualmode.util.BaseUtils;

/**
 * 红底白字的数字角标，show()时显示在目标FrameLayout的右上角。
 */
public class BadgeView extends TextView {
	private View mTarget;

	public BadgeView(Context context, View target) {
		super(context);
		// target must be a FrameLayout, or the cast in show() throws.
		mTarget = target;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(BaseUtils.dp2px(context, 8));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = BaseUtils.dp2px(context, 4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(BaseUtils.dp2px(context, 16));
		setVisibility(View.GONE);
	}

	public void show() {
		// Adding a view that already has a parent throws, so later calls only make the badge
		// visible again.
		if (getParent() == null) {
			((FrameLayout) mTarget).addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}
}
