/*
 * Lists the goods of one order, passed in as the serializable datas extra. Each row reuses the
 * goods list item layout and shows the name, an "x"-prefixed quantity in the price field, and a
 * thumbnail loaded at 80dp square through the shared ImageLoader.
 */
package cn.altavex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.OrderGoodsItem;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.List;

/**
 * 订单商品清单
 */
public class OrderGoodsListActivity extends BaseActivity {

	private DualModeTitlebar mTitlebar;
	/**
	 * Set once in onCreate from the intent and never changed; the adapter reads it directly.
	 */
	private List<OrderGoodsItem> mDatas;
	private DisplayImageOptions options;
	private int mImageSize;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_goods_list);
		mDatas = (List<OrderGoodsItem>) getIntent().getSerializableExtra("datas");
		// RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha channel.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
		// Pixel size of the 80dp thumbnail, computed once and passed to formatImageUrl as both
		// width and height.
		mImageSize = BaseUtils.dp2px(mContext, 80);
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("商品清单");
		((ListView) findViewById(R.id.listview)).setAdapter(new GoodsAdapter());
	}

	/**
	 * 行布局沿用商品列表的item_goods_list，价格一栏显示数量
	 */
	class GoodsAdapter extends BaseAdapter {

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
			// Recycled rows have no holder, so each bind looks up the name, quantity and image
			// views again with findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_goods_list, null);
			}
			OrderGoodsItem item = mDatas.get(pos);
			((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(item.getGoods_name());
			((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("x" + item.getQuantity());
			ImageLoader.getInstance().displayImage(
					ImageLoaderUtils.formatImageUrl(item.getGoods_img(), mImageSize, mImageSize),
					(ImageView) convertView.findViewById(R.id.iv_goods_image), options);
			return convertView;
		}
	}
}
