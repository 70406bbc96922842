/*
 * Feeds a list view from a list of QQ numbers, showing each row as "QQ:" followed by the number.
 * The adapter stores the caller's list itself rather than a copy, so changes to that list appear
 * only after notifyDataSetChanged.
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
 * QQ客服列表，每行显示"QQ:号码"（LeaveMessageActivity从冒号后取号码）。
 */
public class QQServiceAdapter extends BaseAdapter {
	private List<String> mDatas;
	private LayoutInflater mInflater;

	public QQServiceAdapter(Context context, List<String> datas) {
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
			// Inflates only when no recycled row is offered; a reused row already has this layout,
			// so only its text needs resetting.
			convertView = mInflater.inflate(R.layout.item_qq_service, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_qq_item)).setText("QQ:" + mDatas.get(pos));
		return convertView;
	}
}
