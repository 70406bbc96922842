/*
 * List adapter for orders. Each row shows the order number, seller name, total and a nested list
 * of goods that is rebuilt on every bind. The cancel and pay buttons get their click listeners
 * once, when the row is inflated, and read the row position from their own tag, which getView
 * refreshes on every bind. That position goes to IOnOrderListListener so the owner can find the
 * order in its list; both buttons show only for status "11".
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.OrderGoodsBean;
import com.evrivel.dualmode.bean.OrderItemBean;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

/**
 * 订单列表：订单号、店铺、订单里的商品、金额；待付款订单的取消和付款按钮把行号交给IOnOrderListListener。
 */
public class OrderListAdapter extends BaseAdapter {
	private List<OrderItemBean> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Optional; button clicks are ignored while it is null.
	 */
	private IOnOrderListListener mListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mImageSize;

	public void setListener(IOnOrderListListener listener) {
		this.mListener = listener;
	}

	public OrderListAdapter(Context context, List<OrderItemBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(
				R.drawable.image_loading, Bitmap.Config.RGB_565);
		// 60dp thumbnails, converted to pixels once and requested square.
		mImageSize = BaseUtils.dp2px(context, 60);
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
			convertView = mInflater.inflate(R.layout.item_order, parent, false);
			vh.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
			vh.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			vh.ll_order_goods = (LinearLayout) convertView.findViewById(R.id.ll_order_goods);
			vh.tv_order_amount = (TextView) convertView.findViewById(R.id.tv_order_amount);
			vh.btn_cancel_order = convertView.findViewById(R.id.btn_cancel_order);
			vh.btn_pay_order = convertView.findViewById(R.id.btn_pay_order);

			// 监听只设一次，点击时从tag读当前行号
			vh.btn_cancel_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The tag is the Integer set in getView, so this is the position of the
						// order now bound to the row, not the one the row was created for.
						mListener.onCancelOrder((Integer) v.getTag());
					}
				}
			});
			vh.btn_pay_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onPayOrder((Integer) v.getTag());
					}
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		OrderItemBean bean = mDatas.get(pos);
		// Must run on every bind: the listeners created above read these tags, and a recycled row
		// would otherwise report its old position.
		vh.btn_cancel_order.setTag(pos);
		vh.btn_pay_order.setTag(pos);
		// only an unpaid order can be paid or cancelled
		int unpaid = "11".equals(bean.getStatus()) ? View.VISIBLE : View.GONE;
		// GONE rather than INVISIBLE, so rows of other orders leave no blank space where the
		// buttons would be.
		vh.btn_cancel_order.setVisibility(unpaid);
		vh.btn_pay_order.setVisibility(unpaid);
		vh.tv_order_sn.setText("订单号：" + bean.getOrder_sn());
		vh.tv_store_name.setText(bean.getSeller_name());
		vh.tv_order_amount.setText("合计：¥" + bean.getOrder_amount());

		// A recycled row still holds the previous order's goods views; e.g. a row reused from a
		// 3-item order for a 1-item order would show 4 items without this clear.
		vh.ll_order_goods.removeAllViews();
		// getGoods must not return null; an empty list leaves the goods area empty.
		for (OrderGoodsBean goods : bean.getGoods()) {
			// Inflated against the container to get its layout params but not attached, then added
			// explicitly below.
			View item = mInflater.inflate(R.layout.item_order_list_goods, vh.ll_order_goods, false);
			((TextView) item.findViewById(R.id.tv_goods_name)).setText(goods.getGoods_name());
			((TextView) item.findViewById(R.id.tv_goods_num)).setText("x" + goods.getQuantity());
			String url = ImageLoaderUtils.formatImageUrl(goods.getGoods_img(), mImageSize, mImageSize);
			imageLoader.displayImage(url, (ImageView) item.findViewById(R.id.iv_goods_image), options);
			vh.ll_order_goods.addView(item);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_order_sn;
		TextView tv_store_name;
		LinearLayout ll_order_goods;
		TextView tv_order_amount;
		View btn_cancel_order;
		View btn_pay_order;
	}

	/**
	 * Implemented by the screen that owns the list; positions index into the same list the adapter
	 * was built with.
	 */
	public interface IOnOrderListListener {
		void onCancelOrder(int position);

		void onPayOrder(int position);
	}
}
