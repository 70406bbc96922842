/*
 * Title bar view inflated from view_titlebar with back, cart and settings buttons. Back finishes
 * the hosting activity, settings opens SettingActivity, and a cart tap goes to the registered
 * ITitleBarListener. The host turns icons on and sets a cart count that is shown in a badge.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.activity.SettingActivity;

public class DualModeTitlebar extends FrameLayout {
	
	/**
	 * Implemented by the host to react to cart taps; with no listener set, the tap does nothing.
	 */
	public static interface ITitleBarListener {
        public abstract void onCartIconClick();
	}
    private ITitleBarListener mListener;
    
	private Context mContext;
	private FrameLayout mFlBack, mFlCart, mFlSetting;
	private TextView mTvTitle;
	public BadgeView mBadge;
	
    public ITitleBarListener getListener() {
		return mListener;
	}

	public void setListener(ITitleBarListener listener) {
		this.mListener = listener;
	}

	/**
	 * Inflates the layout into this view before initView looks up its children.
	 */
	public DualModeTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
		initView();
	}
	
	private void initView(){
		
		mFlBack = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		mTvTitle = (TextView) findViewById(R.id.titlebar_tv_title);
		mFlCart = (FrameLayout) findViewById(R.id.fl_cart_layout);
		mFlSetting = (FrameLayout) findViewById(R.id.fl_setting_layout);
		
		mFlBack.setOnClickListener(new OnClickListener() {

			// The context is cast to Activity, so this bar must be placed in an activity.
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
		
		mFlCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onCartIconClick();
				}
			}
		});
		
		mFlSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				mContext.startActivity(intent);
			}
		});
		
	}
	
	public void setTitle(String title){
		mTvTitle.setText(title);
	}
	
	/**
	 * Only hides the back button; passing true leaves its visibility as it is.
	 */
	public void showBackIcon(boolean isShow) {
		if(!isShow) {
			mFlBack.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The badge exists only after this is called with true, and each such call attaches a new one.
	 */
	public void showCartIcon(boolean isShow) {
		if(isShow) {
			mFlCart.setVisibility(View.VISIBLE);
			mBadge = new BadgeView(mContext, mFlCart);
			mBadge.setTextSize(9f);
		}
	}
	
	public void setCartQuantity(int quantity) {
		if(mBadge != null) {
			mBadge.setText(String.valueOf(quantity));
			// A quantity of 0 updates the text but does not call show.
			if(quantity != 0) {
				mBadge.show();
			}
		}
	}
	
	public void showSettingIcon(boolean isShow) {
		if(isShow) {
			mFlSetting.setVisibility(View.VISIBLE);
		}
	}
	
}
