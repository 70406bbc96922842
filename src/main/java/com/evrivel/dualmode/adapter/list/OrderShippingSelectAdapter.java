/*
 * Adapter for choosing a shipping method. It keeps the chosen shipping id as a string and shows
 * the check icon on each row whose shipping_id, converted with String.valueOf, equals it. The list
 * may be null, which getCount reports as an empty list.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.bean.ShippingBean;

import java.util.List;

/**
 * 快递方式列表，当前选中的一行打勾。
 */
public class OrderShippingSelectAdapter extends BaseAdapter {
	private List<ShippingBean> mDatas;
	private LayoutInflater mInflater;
	private String mShippingId;

	public OrderShippingSelectAdapter(Context context, List<ShippingBean> datas, String shippingId) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		// Set only here; nothing in the adapter changes it afterwards, so moving the check needs a
		// new adapter.
		mShippingId = shippingId;
	}

	@Override
	public int getCount() {
		// 当前地址不支持配送时没有列表(null)
		return mDatas == null ? 0 : mDatas.size();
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
			convertView = mInflater.inflate(R.layout.item_shipping, parent, false);
			vh.tv_shipping_name = (TextView) convertView.findViewById(R.id.tv_shipping_name);
			vh.iv_shipping_choice = (ImageView) convertView.findViewById(R.id.iv_shipping_choice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ShippingBean bean = mDatas.get(pos);
		vh.tv_shipping_name.setText(bean.getShipping_name());
		// Compared as text, e.g. shipping_id 3 matches "3" but not "03"; a null mShippingId checks
		// no row. INVISIBLE keeps the icon's space so the names stay aligned.
		vh.iv_shipping_choice.setVisibility(String.valueOf(bean.getShipping_id()).equals(mShippingId)
				? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_shipping_name;
		ImageView iv_shipping_choice;
	}
}
