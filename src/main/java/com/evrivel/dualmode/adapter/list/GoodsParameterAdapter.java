/*
 * List adapter for goods parameters: each row shows pro_name and value from a GoodsParamaterBean
 * in two TextViews, which are found once per inflated row and kept in a ViewHolder tag.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.bean.GoodsParamaterBean;

import java.util.List;

/**
 * 商品参数列表，每行"参数名 参数值"。
 */
public class GoodsParameterAdapter extends BaseAdapter {
	private List<GoodsParamaterBean> mDatas;
	private LayoutInflater mInflater;

	public GoodsParameterAdapter(Context context, List<GoodsParamaterBean> datas) {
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
		ViewHolder vh;
		// Only a freshly inflated row gets a holder; recycled rows read it back from the tag, so
		// every convertView passed in must come from this adapter.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_param, parent, false);
			vh.tv_param_name = (TextView) convertView.findViewById(R.id.tv_param_name);
			vh.tv_param_value = (TextView) convertView.findViewById(R.id.tv_param_value);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every bind, so a recycled row never keeps the previous
		// parameter's text.
		GoodsParamaterBean bean = mDatas.get(pos);
		vh.tv_param_name.setText(bean.getPro_name());
		vh.tv_param_value.setText(bean.getValue());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_param_name;
		TextView tv_param_value;
	}
}
