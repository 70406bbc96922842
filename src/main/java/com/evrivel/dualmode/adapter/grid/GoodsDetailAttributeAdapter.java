/*
 * Adapter over a plain list of spec strings; each cell is the inflated item_goods_attr root, cast
 * to TextView and given the string at its position.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.altavex.R;

import java.util.List;

/**
 * 商品规格格子：每格是一个id为text的TextView，选中状态由SelectProducrtAttPopupWindow设置。
 */
public class GoodsDetailAttributeAdapter extends BaseAdapter {
	private List<String> mDatas;
	private LayoutInflater mInflater;

	public GoodsDetailAttributeAdapter(Context context, List<String> datas) {
		// The list is stored without copying, so later changes to it show after
		// notifyDataSetChanged.
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods_attr, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(pos));
		return convertView;
	}
}
