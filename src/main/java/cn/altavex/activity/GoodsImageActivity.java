/*
 * Full-screen gallery of goods images that closes on any tap. onCreate turns the serializable imgs
 * extra into an array of URLs and starts MyAdGallery with auto-play off and its dot indicator in
 * pointLL.
 */
package cn.altavex.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import cn.altavex.R;

import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.view.MyAdGallery;

import java.util.List;

/**
 * 商品大图，点击关闭
 */
public class GoodsImageActivity extends BaseActivity implements MyAdGallery.MyOnItemClickListener {

	private MyAdGallery mGallery;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_image);
		List<ImageAdsBean> imgs = (List<ImageAdsBean>) getIntent().getSerializableExtra("imgs");
		String[] urls = new String[imgs.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = imgs.get(i).getUrl();
		}
		mGallery = (MyAdGallery) findViewById(R.id.adgallery);
		mGallery.setAutoPlay(false);
		mGallery.setListener(this);
		mGallery.start(mContext, urls, 4000, (LinearLayout) findViewById(R.id.pointLL),
				R.drawable.point_blue, R.drawable.point_white);
	}

	@Override
	public void onAdItemClick(int curIndex) {
		// Tapping any image, whatever its index, ends the activity.
		finish();
	}
}
