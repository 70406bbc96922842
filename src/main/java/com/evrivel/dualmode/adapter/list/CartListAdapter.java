/*
 * Binds the cart's Goods list to item_cart_goods rows showing image, name, specification, quantity
 * with minus and plus buttons, VIP, original and subtotal prices, and a sold-out marker. Click
 * handlers are attached once per inflated row and read the row position from each view's tag,
 * which getView refreshes on every bind. They pass that position to an IOnCartListAdapterListener,
 * which does the deleting, the quantity changes and the detail display. The adapter keeps the
 * caller's list by reference and never modifies it. Images load through the shared ImageLoader
 * singleton from a URL sized for a square thumbnail.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.EqualSidesImageView;

import java.util.List;

public class CartListAdapter extends BaseAdapter {

	private List<Goods> mDatas;
	private LayoutInflater mInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Optional; while it is null every row click is ignored.
	 */
	private IOnCartListAdapterListener mListener;
	/**
	 * Result of BaseUtils.dp2px(context, 80), used as both width and height when formatting image
	 * URLs.
	 */
	private int mImageSize;

	public void setListener(IOnCartListAdapterListener listener) {
		this.mListener = listener;
	}

	public CartListAdapter(Context context, List<Goods> list) {
		mDatas = list;
		mInflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		// Built once and reused for every row: image_loading as placeholder and RGB_565 bitmaps,
		// which take two bytes per pixel instead of four.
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
		// The position doubles as the id, so ids shift when goods are removed from the list.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cart_goods, null);

			hold.iv_goods_sold_out = (ImageView) convertView
					.findViewById(R.id.iv_goods_sold_out);
			hold.btn_delete_item = (ImageView) convertView
					.findViewById(R.id.btn_delete_item);
			hold.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			hold.goods_images = (EqualSidesImageView) convertView
					.findViewById(R.id.goods_images);
			hold.goods_description = (TextView) convertView
					.findViewById(R.id.tv_specification);
			hold.goods_num = (TextView) convertView
					.findViewById(R.id.et_goods_num);
			hold.sub_num = (ImageView) convertView.findViewById(R.id.btn_sub);
			hold.add_num = (ImageView) convertView.findViewById(R.id.btn_add);
			hold.tv_original_price = (TextView) convertView
					.findViewById(R.id.tv_original_price);
			hold.tv_vip_price = (TextView) convertView
					.findViewById(R.id.tv_vip_price);
			hold.tv_subtotal_price = (TextView) convertView
					.findViewById(R.id.tv_subtotal_price);

			// Name and image both call showGoodsDetail with the same position, so tapping either
			// opens the same goods.
			hold.goods_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.showGoodsDetail((Integer) v.getTag());
					}
				}
			});

			hold.goods_images.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.showGoodsDetail((Integer) v.getTag());
					}
				}
			});

			hold.btn_delete_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.deleteGoods((Integer) v.getTag());
					}
				}
			});

			// Quantity text, minus and plus only report the position; getView shows the quantity
			// again from the Goods record, so a change appears only after the record is updated
			// and the list is rebound.
			hold.goods_num.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.editGoodsNum((Integer) v.getTag());
					}
				}
			});

			hold.sub_num.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.subGoodsNum((Integer) v.getTag());
					}
				}
			});

			hold.add_num.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.addGoodsNum((Integer) v.getTag());
					}
				}
			});
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		Goods goods = mDatas.get(pos);
		// Each clickable view gets the current position on every bind, since a recycled row keeps
		// handlers that read whatever tag is set now.
		hold.goods_name.setTag(pos);
		hold.goods_images.setTag(pos);
		hold.btn_delete_item.setTag(pos);
		hold.goods_num.setTag(pos);
		hold.sub_num.setTag(pos);
		hold.add_num.setTag(pos);

		hold.goods_name.setText(goods.getGoods_name());
		// Appending "" hands setText a String, so the number is shown as text rather than taken as
		// a resource id by setText(int).
		hold.goods_num.setText(goods.getQuantity() + "");

		String url = goods.getGoods_img();// 拿到这个商品的图片资源。
		// The image URL is rewritten for an mImageSize by mImageSize thumbnail before loading.
		url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
		imageLoader.displayImage(url, hold.goods_images, options);

		// getExist() of 0 shows the sold-out overlay; any other value hides it, which also clears
		// an overlay left on a recycled row.
		if (goods.getExist() == 0) { // 下架
			hold.iv_goods_sold_out.setVisibility(View.VISIBLE);
		} else {
			hold.iv_goods_sold_out.setVisibility(View.GONE);
		}

		// Only a quantity of exactly 1 gets sub_normal; the minus button keeps its click handler
		// either way, so stopping at 1 is left to subGoodsNum.
		if (goods.getQuantity() == 1) { // 数据为1时,不可继续减
			hold.sub_num.setBackgroundResource(R.drawable.sub_normal);
		} else {
			hold.sub_num.setBackgroundResource(R.drawable.sub_pressed);
		}

		// Example: buy_price 88, subtotal 176 and price 99 show "¥88", "¥176" and "原价：¥99"; the
		// text is plain string concatenation with no decimal formatting.
		hold.tv_vip_price.setText("¥" + goods.getBuy_price()); // VIP价格
		hold.tv_subtotal_price.setText("¥" + goods.getSubtotal());
		hold.tv_original_price.setText("原价：¥" + goods.getPrice());
		// setFlags replaces the paint's flags with strike-through plus anti-aliasing and is
		// repeated on every bind.
		hold.tv_original_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中划线

		String specification = goods.getSpecification();
		if (StringUtils.isEmpty(specification)) { // 数据为空,设置View不可见
			// INVISIBLE keeps the space the line takes, so the rest of the row does not shift
			// between goods with and without a specification.
			hold.goods_description.setVisibility(View.INVISIBLE);
		} else {
			hold.goods_description.setVisibility(View.VISIBLE);
			hold.goods_description.setText(specification);
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView iv_goods_sold_out; // 下架按钮
		TextView goods_name; // 商品名称
		EqualSidesImageView goods_images; // 商品图片
		TextView goods_description; // 型号描述
		public TextView goods_num; // 商品数量
		ImageView btn_delete_item; // X标志

		ImageView sub_num;
		ImageView add_num;

		public TextView tv_original_price; // 原价
		public TextView tv_vip_price; // VIP价格
		public TextView tv_subtotal_price; // 小计
	}

	/**
	 * Every callback receives the row position, which indexes the same list this adapter shows.
	 */
	public interface IOnCartListAdapterListener {
		void showGoodsDetail(int pos);

		void deleteGoods(int pos);

		void editGoodsNum(int pos);

		void subGoodsNum(int pos);

		void addGoodsNum(int pos);
	}
}
