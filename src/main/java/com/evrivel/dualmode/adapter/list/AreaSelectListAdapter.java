/*
 * List adapter for area choices; each row is the root TextView of item_area and shows region_name.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.bean.AreaBean;

import java.util.List;

/**
 * 地区选择列表，每行显示地区名。
 */
public class AreaSelectListAdapter extends BaseAdapter {
	private List<AreaBean> mDatas;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference, so callers can change its contents and call
	 * notifyDataSetChanged to refresh the rows.
	 */
	public AreaSelectListAdapter(Context context, List<AreaBean> datas) {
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
		// The item_area root must be a TextView, because the row view itself is cast below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_area, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(pos).getRegion_name());
		return convertView;
	}
}
