/*
 * Shows image URLs in a Gallery, with an optional strip of dot ImageViews, one per image, where
 * the selected item's dot is highlighted. start() supplies the URLs; until it is called the
 * adapter is empty. Auto-play is a Runnable that re-posts itself on a Handler, and play() always
 * removes any pending run before posting, so repeated calls from start, setAutoPlay and window
 * attachment never stack timers.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;

/**
 * 广告轮播条：显示一组图片地址，下方每张图一个点，自动轮播时每隔interval毫秒翻到下一张。
 */
public class MyAdGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	public interface MyOnItemClickListener {
		void onAdItemClick(int curIndex);
	}

	private MyOnItemClickListener mListener;
	private boolean mAutoPlay = true;
	private boolean mSameSize;
	/**
	 * Empty rather than null, so getCount and play work before start() is called.
	 */
	private String[] mUrls = new String[0];
	private LinearLayout mDots;
	private int mFocusedDot, mNormalDot, mInterval;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageLoaderUtils.getDefaultOptions(
			R.drawable.image_loading, Bitmap.Config.RGB_565);
	private Handler mHandler = new Handler();
	private Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			// Wraps back to the first image: with 3 URLs, position 2 goes to (2 + 1) % 3 = 0.
			setSelection((getSelectedItemPosition() + 1) % mUrls.length);
			// Re-posts itself, so playback continues until play() or detaching removes it.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		setUnselectedAlpha(1f);
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
	}

	public void setListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		play();
	}

	/**
	 * true时每张图宽高相等（宽为轮播条的宽）。
	 */
	public void setSameSize(boolean sameSize) {
		mSameSize = sameSize;
	}

	/**
	 * urls和dots可为null：没有图片时轮播条为空。
	 */
	public void start(Context context, String[] urls, int interval, LinearLayout dots,
			int focusedDot, int normalDot) {
		// A null urls becomes an empty array, which leaves no dots and no auto-play.
		mUrls = urls == null ? new String[0] : urls;
		mInterval = interval;
		mDots = dots;
		mFocusedDot = focusedDot;
		mNormalDot = normalDot;
		if (dots != null) {
			// Clears the dots left by an earlier start(), so calling it again does not duplicate
			// them.
			dots.removeAllViews();
			int margin = BaseUtils.dp2px(context, 4);
			for (int i = 0; i < mUrls.length; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				dots.addView(new ImageView(context), lp);
			}
		}
		setAdapter(new AdAdapter(context));
		setDots(0);
		play();
	}

	private void play() {
		mHandler.removeCallbacks(mPlayTask);
		// A single image has nothing to rotate to, so only two or more images start the timer.
		if (mAutoPlay && mUrls.length > 1) {
			mHandler.postDelayed(mPlayTask, mInterval);
		}
	}

	/**
	 * Dot i matches adapter position i, because start() adds exactly one dot per URL.
	 */
	private void setDots(int pos) {
		if (mDots != null) {
			for (int i = 0; i < mDots.getChildCount(); i++) {
				((ImageView) mDots.getChildAt(i)).setImageResource(i == pos ? mFocusedDot : mNormalDot);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		play();
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口（如切换tab）时停止轮播，回来时重新开始
		mHandler.removeCallbacks(mPlayTask);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (mListener != null) {
			// Passes the adapter position, which indexes the urls array given to start().
			mListener.onAdItemClick(pos);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		setDots(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	class AdAdapter extends BaseAdapter {
		private Context mContext;

		AdAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public Object getItem(int pos) {
			return mUrls[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Uses the outer Gallery's width, falling back to the screen width before the
				// first layout, while getWidth() is still 0.
				int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
				// The size is fixed only when the view is created and recycled views keep it, so
				// setSameSize must come before start() to affect every image.
				iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,
						mSameSize ? width : LayoutParams.MATCH_PARENT));
			}
			// Runs on every bind, including for recycled views, so each reused ImageView is
			// pointed at its new URL.
			imageLoader.displayImage(mUrls[pos], iv, options);
			return iv;
		}
	}
}
