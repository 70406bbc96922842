/*
 * Grid adapter for the home page goods cells. The constructor fetches the shared ImageLoader, the
 * display options and a 110dp image size once. getView binds through a ViewHolder so recycled
 * cells skip findViewById, and it shows buy_price with a member label when UserInfo reports a
 * login, or price otherwise.
 */
package com.evrivel.dualmode.adapter.grid;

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

import java.util.List;

/**
 * 首页商品格子：图片、名称、价格（登录后显示会员价）。
 */
public class HomeGoodsAdapter extends BaseAdapter {
	private List<Goods> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mImageSize;

	public HomeGoodsAdapter(Context context, List<Goods> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(
				R.drawable.image_loading, Bitmap.Config.RGB_565);
		// Converted to pixels once and passed to formatImageUrl as both width and height, so the
		// requested image is square.
		mImageSize = BaseUtils.dp2px(context, 110);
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_home_goods, parent, false);
			vh.iv_goods_image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Goods goods = mDatas.get(pos);
		vh.tv_goods_name.setText(goods.getGoods_name());
		// Login is checked on every bind, so calling notifyDataSetChanged after login switches the
		// visible cells to member price.
		if (UserInfo.getInstance().isLogin()) {
			vh.tv_goods_price.setText("会员价 ¥" + goods.getBuy_price());
		} else {
			vh.tv_goods_price.setText("¥" + goods.getPrice());
		}
		String url = ImageLoaderUtils.formatImageUrl(goods.getGoods_img(), mImageSize, mImageSize);
		// The loader is bound to the ImageView, so on a recycled cell this request replaces the
		// one made for its previous goods.
		imageLoader.displayImage(url, vh.iv_goods_image, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_goods_image;
		TextView tv_goods_name;
		TextView tv_goods_price;
	}
}
