/*
 * Shows the user's AddressBean list for choosing an order's delivery address, reusing the
 * item_address row layout of the address list. The delete area is hidden, the circle marker
 * selects an address and the edit area edits one. Both clicks pass the row position, read from
 * view tags set in getView, to an IOrderAddressListener. The marker drawn as selected follows each
 * record's is_default value, and a click does not change it.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.bean.AddressBean;

import java.util.List;

public class OrderAddrSelectAdapter extends BaseAdapter {
	private List<AddressBean> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Null until setListener is called; clicks are dropped while it is null.
	 */
	private IOrderAddressListener mListener;

	public void setListener(IOrderAddressListener mListener) {
		this.mListener = mListener;
	}

	public OrderAddrSelectAdapter(Context context, List<AddressBean> datas) {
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_address, null);

			vh.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			vh.tv_user_phone = (TextView) convertView
					.findViewById(R.id.tv_user_phone);
			vh.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			vh.tv_default_address = (TextView) convertView
					.findViewById(R.id.tv_default_address);

			vh.ll_edit = convertView.findViewById(R.id.ll_edit);
			vh.ll_delete = convertView.findViewById(R.id.ll_delete);
			vh.iv_default_address = (ImageView) convertView
					.findViewById(R.id.iv_default_address);

			// Hidden once when the row is inflated; recycled rows keep it hidden, and it gets no
			// handler or tag.
			vh.ll_delete.setVisibility(View.GONE);
			vh.iv_default_address.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onSelectAddress(pos);
					}
				}
			});

			vh.ll_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onEditAddress(pos);
					}
				}
			});

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		AddressBean bean = mDatas.get(pos);
		// Only the two clickable views need the current position as tag, and both handlers read it
		// on click.
		vh.iv_default_address.setTag(pos);
		vh.ll_edit.setTag(pos);

		vh.tv_user_name.setText(bean.getConsignee());
		vh.tv_user_phone.setText(bean.getPhone_mob());
		vh.tv_address.setText(bean.getRegion_name() + bean.getAddress());

		// For "N" the label is cleared so a recycled "Y" row does not keep "选中地址"; values other
		// than "N" and "Y" change neither the label nor the circle.
		if ("N".equals(bean.getIs_default())) {
			vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_normal);
			vh.tv_default_address.setText("");
		} else if ("Y".equals(bean.getIs_default())) {
			vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_pressed);
			vh.tv_default_address.setText("选中地址");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_user_name;
		TextView tv_user_phone;
		TextView tv_address;
		TextView tv_default_address;

		View ll_edit;
		View ll_delete;
		ImageView iv_default_address;
	}

	/**
	 * Has no delete callback, matching the hidden delete area; both callbacks receive the row
	 * position in the adapter's list.
	 */
	public interface IOrderAddressListener {
		void onSelectAddress(int pos);

		void onEditAddress(int pos);
	}
}
