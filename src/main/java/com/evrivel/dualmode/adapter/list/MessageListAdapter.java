/*
 * List adapter for messages that shows a cover, title and send time per row. The constructor
 * fetches the shared ImageLoader and default options once, and getView binds through a ViewHolder.
 * The cover URL goes to the loader unchanged, not resized through formatImageUrl as in the goods
 * adapters.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

/**
 * 消息列表：封面图、标题、发送时间。
 */
public class MessageListAdapter extends BaseAdapter {
	private List<MessageBean> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MessageListAdapter(Context context, List<MessageBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops alpha.
		options = ImageLoaderUtils.getDefaultOptions(
				R.drawable.image_loading, Bitmap.Config.RGB_565);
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
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
			vh.iv_msg_cover = (ImageView) convertView.findViewById(R.id.iv_msg_cover);
			vh.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			vh.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageBean bean = mDatas.get(pos);
		vh.tv_msg_title.setText(bean.getTitle());
		// send_time is shown exactly as received, with no formatting.
		vh.tv_msg_time.setText(bean.getSend_time());
		// The loader is bound to the ImageView, so on a recycled row this request replaces the
		// earlier cover's.
		imageLoader.displayImage(bean.getCover(), vh.iv_msg_cover, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_msg_cover;
		TextView tv_msg_title;
		TextView tv_msg_time;
	}
}
