/*
 * Binds a list of AddressBean records to item_address rows for managing addresses, showing
 * consignee, phone, region joined to the address, and a default marker. The default marker, delete
 * area and edit area of each row report the row position to an IAddressListener set through
 * setListener. The adapter only forwards positions and never changes the list itself. The
 * constructor keeps the caller's list by reference, so edits made there show after the adapter is
 * refreshed.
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

public class AddressListAdapter extends BaseAdapter {

	private List<AddressBean> mDatas;
	private LayoutInflater mInflater;
	/**
	 * May stay null; every click handler checks it, so clicks before setListener are ignored.
	 */
	private IAddressListener mListener;

	public void setListener(IAddressListener mListener) {
		this.mListener = mListener;
	}

	public AddressListAdapter(Context context, List<AddressBean> datas) {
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
		// The position doubles as the id, so an id is not tied to a record and shifts when entries
		// are inserted or removed.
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

			vh.ll_delete = convertView.findViewById(R.id.ll_delete);
			vh.ll_edit = convertView.findViewById(R.id.ll_edit);
			vh.iv_default_address = (ImageView) convertView
					.findViewById(R.id.iv_default_address);

			// Handlers are attached once per inflated row and read the position from the clicked
			// view's tag instead of capturing pos, because the row is later recycled for other
			// positions.
			vh.iv_default_address.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onSetDefaultAddress(pos);
					}
				}
			});

			vh.ll_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onDeleteAddress(pos);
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
		// Tags are rewritten on every bind so a recycled row's handlers report the position it
		// shows now, not the one it was built for.
		vh.iv_default_address.setTag(pos);
		vh.ll_delete.setTag(pos);
		vh.ll_edit.setTag(pos);

		vh.tv_user_name.setText(bean.getConsignee());
		vh.tv_user_phone.setText(bean.getPhone_mob());
		vh.tv_address.setText(bean.getRegion_name() + bean.getAddress());

		// is_default "N" shows the normal circle with "设为默认", and "Y" the pressed circle with
		// "默认地址"; for any other value, null included, neither branch runs and the row keeps what
		// it was last given.
		if ("N".equals(bean.getIs_default())) {
			vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_normal);
			vh.tv_default_address.setText("设为默认");
		} else if ("Y".equals(bean.getIs_default())) {
			vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_pressed);
			vh.tv_default_address.setText("默认地址");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_user_name;
		TextView tv_user_phone;
		TextView tv_address;
		TextView tv_default_address;

		View ll_delete;
		View ll_edit;
		ImageView iv_default_address;
	}

	public interface IAddressListener {
		void onDeleteAddress(int pos);

		void onEditAddress(int pos);

		void onSetDefaultAddress(int pos);
	}
}
