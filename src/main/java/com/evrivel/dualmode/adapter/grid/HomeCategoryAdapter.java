/*
 * Grid adapter for the home page categories; each cell is the root TextView of item_home_category
 * and shows the item's cate_name.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.bean.CategoryItem;

import java.util.List;

/**
 * 首页的商品分类格子，每格显示分类名。
 */
public class HomeCategoryAdapter extends BaseAdapter {
	private List<CategoryItem> mDatas;
	private LayoutInflater mInflater;

	/**
	 * datas must not be null, because getCount calls size on it directly.
	 */
	public HomeCategoryAdapter(Context context, List<CategoryItem> datas) {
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
		// Recycled cells are reused as they are; only their text is reset below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_category, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(pos).getCate_name());
		return convertView;
	}
}
