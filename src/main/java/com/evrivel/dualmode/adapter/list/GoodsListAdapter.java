/*
 * Binds a list of Goods to item_goods_list rows showing a thumbnail, a cleaned-up name and one
 * price line, with no click handling of its own. The row view's id is set to the goods id on each
 * bind. Which price shows depends on the flag set by setIsOnePrice and on whether UserInfo reports
 * a logged-in user when the row is bound.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

	private List<Goods> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mImageSize;
	/**
	 * False until setIsOnePrice is called; when true, every row shows the plain price even for
	 * logged-in users.
	 */
	private boolean mIsOnePrice;

	public GoodsListAdapter(Context context, List<Goods> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(
				R.drawable.image_loading, Bitmap.Config.RGB_565);
		mImageSize = BaseUtils.dp2px(context, 80);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_list, null);

			vh.iv_goods_image = (ImageView) convertView
					.findViewById(R.id.iv_goods_image);
			vh.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			vh.tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Goods goods = mDatas.get(pos);

		// Overwritten on every bind, so a recycled row always carries the id of the goods it shows
		// now, while getItemId still returns the position.
		convertView.setId(goods.getGoods_id()); // 给这个control的Id设置为商品ID值
		String goods_name = goods.getGoods_name();
		goods_name = StringUtils.ToDBC(goods_name); // 全角转换为半角
		goods_name = StringUtils.stringFilter(goods_name);
		vh.tv_goods_name.setText(goods_name);

 
		if(mIsOnePrice){  //单一价格时,全部显示原价
			vh.tv_goods_price.setText("¥"+goods.getPrice());
		}else{
			// Example: price 99 and buy_price 88 show "会员价 ¥88" when logged in and "¥99" when not;
			// the login check runs per bind, so a login change shows only after rows are rebound.
			if(UserInfo.getInstance().isLogin()){
				vh.tv_goods_price.setText("会员价 ¥"+goods.getBuy_price());
			}else{
				vh.tv_goods_price.setText("¥"+goods.getPrice());
			}
		}

		String url = goods.getGoods_img();
		url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
		imageLoader.displayImage(url, vh.iv_goods_image, options);

		return convertView;
	}

	/**
	 * Affects only rows bound afterwards; rows already on screen keep their price text until the
	 * list is refreshed.
	 */
	public void setIsOnePrice(boolean isOnePrice) {
		this.mIsOnePrice = isOnePrice;
	}

	static class ViewHolder {
		ImageView iv_goods_image;
		TextView tv_goods_name;
		TextView tv_goods_price;
	}
}
