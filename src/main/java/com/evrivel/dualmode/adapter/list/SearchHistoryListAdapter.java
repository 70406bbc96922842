/*
 * Shows search keywords, one per row, straight from the caller's list without copying it, so
 * whoever edits that list must also call notifyDataSetChanged.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.altavex.R;

import java.util.List;

/**
 * 历史搜索列表，每行一个关键词。
 */
public class SearchHistoryListAdapter extends BaseAdapter {
	private List<String> mDatas;
	private LayoutInflater mInflater;

	public SearchHistoryListAdapter(Context context, List<String> datas) {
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
			convertView = mInflater.inflate(R.layout.item_search_history, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(pos));
		return convertView;
	}
}
