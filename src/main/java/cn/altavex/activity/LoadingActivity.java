/*
 * Shows a splash screen for at least two seconds, then either opens MainActivity or first shows a
 * full-screen advertisement with a countdown. onCreate queues a delayed ENTER_MAIN_ACT message and
 * requests advertisement data at the same time. If an image becomes available before WAIT_TIME has
 * passed, from the disk cache, a background download or the last saved advertisement, that message
 * is replaced by PLAY_ADS. PLAY_ADS starts a one-second Timer that counts mAdsTime down and
 * finally sends ENTER_MAIN_ACT. All screen changes go through mHandler, so they run on the main
 * thread and are dropped once the activity is finishing.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.altavex.App;
import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_time;
	private TextView tv_enter;
	private View mRootView;
	
	/**
	 * Message codes handled by mHandler; WAIT_TIME is both the minimum splash time in milliseconds
	 * and the moment an advertisement replaces the splash.
	 */
	private final int ENTER_MAIN_ACT = 1;
	private final int PLAY_ADS = 2;
	private final int SUB_TIME = 3;
	private final int WAIT_TIME = 2000;
		
	private SharedPreferences mDefSpre;
	private SharedPreferences mSpre;
	/**
	 * Timer and AsyncTask results reach the views only through this handler, because it runs on
	 * the main thread.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {  //用户已离开启动页
				return;
			}
			if (msg.what == ENTER_MAIN_ACT) {
				redirectTo();
			} else if (msg.what == PLAY_ADS) {
				// mBitmap must already be set by whoever queued PLAY_ADS; the countdown starts
				// only once the image is visible.
				mRootView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
				startTimeCount();
			} else if (msg.what == SUB_TIME) {
				tv_time.setText(mAdsTime + "");
			}
		}
	};
		
	private String mAdsUrl;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Seconds left on the advertisement; it is set from the server or from saved preferences,
	 * decremented on the Timer thread and shown via SUB_TIME.
	 */
	private int mAdsTime;
	private Bitmap mBitmap;
	private long startTime;
	private long endTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		mRootView = findViewById(R.id.rootview);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_enter = (TextView) findViewById(R.id.tv_enter);
		tv_enter.setOnClickListener(this);
		mHttp = new MyHttpUtils(this);
		mSpre = getSharedPreferences("userinfo", MODE_PRIVATE);
		setUserInfo(mSpre);
		mDefSpre = PreferenceManager.getDefaultSharedPreferences(this);
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000L);
		rootView.startAnimation(aa);
		startTime = System.currentTimeMillis(); //当前时间
		// Default path: if no advertisement is ready in time, this message opens MainActivity
		// after 2000 ms.
		mHandler.sendEmptyMessageDelayed(ENTER_MAIN_ACT, WAIT_TIME);
		mHttp.doGet("http://m.mall.example/mobile/index.php?app=mobile&act=get_startup_ad", new AdvertisementCallBack());
	}
	
	/**
	 * Restores the saved login state into the UserInfo singleton; missing keys become false or an
	 * empty string.
	 */
	private void setUserInfo(SharedPreferences sp) {
		UserInfo userinfo = UserInfo.getInstance();
		userinfo.setLogin(sp.getBoolean("isLogin", false));
		userinfo.setUserName(sp.getString("userName", ""));
		userinfo.setPassword(sp.getString("password", ""));
		userinfo.setUserId(sp.getString("user_id", ""));
	}
	
	class AdvertisementCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			// Any status other than 1 does nothing, so the pending ENTER_MAIN_ACT opens
			// MainActivity as usual.
			if (status == 1) {
				JSONObject dataObj = resultObj.getJSONObject("data");
				mAdsTime = dataObj.getIntValue("showTime");
				JSONArray picArray = dataObj.getJSONArray("picInfo");
				// Only the first picture is used.
				mAdsUrl = picArray.getString(0);
				HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
				String fileName = hashCode.generate(mAdsUrl);
				// The cache file name is derived from the URL the same way as in
				// saveAdsImageToLocal, so an image saved on an earlier launch is found here.
				File file = new File(App.cachePath, fileName);
				if (file.exists()) {
					mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					endTime = System.currentTimeMillis();
					long time = endTime - startTime;
					// Example: a response after 700 ms moves the screen change to PLAY_ADS in 1300
					// ms, so the ad appears at the two-second mark; after 2000 ms or more, no ad
					// is shown on this launch.
					if (time < WAIT_TIME) {
						mHandler.removeMessages(ENTER_MAIN_ACT);
						mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME-time);
					}
				} else {
					// The download runs off the main thread; its onPostExecute does the same
					// timing check.
					new DownLoadImageTask().execute(mAdsUrl);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On network failure the ad URL and time saved by saveAdsImageToLocal are reused, but
			// only when the image file is still cached.
			mAdsUrl = mDefSpre.getString("adsUrl", "");
			mAdsTime = mDefSpre.getInt("adsTime", 0);
			if (!StringUtils.isEmpty(mAdsUrl)) {
				HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
				String fileName = hashCode.generate(mAdsUrl);
				File file = new File(App.cachePath, fileName);
				if (file.exists()) {
					mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					endTime = System.currentTimeMillis();
					long time = endTime - startTime;
					if (time < WAIT_TIME) {
						mHandler.removeMessages(ENTER_MAIN_ACT);
						mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME-time);
					}
				}
			}
		}
	}
	
	class DownLoadImageTask extends  AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... url) {
			// mBitmap is written on the background thread and read in onPostExecute on the main
			// thread.
			mBitmap = ImageLoaderUtils.downLoadImage(url[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed download leaves mBitmap null, and the splash ends normally. The image is
			// still cached even if the activity is finishing; only the screen change is skipped.
			if (mBitmap != null) {
				saveAdsImageToLocal();
				if (!isFinishing()) {  //如果Activity未关闭
					endTime = System.currentTimeMillis();
					long time = endTime - startTime;
					if (time < WAIT_TIME) {
						mHandler.removeMessages(ENTER_MAIN_ACT);
						mHandler.sendEmptyMessageDelayed(PLAY_ADS, WAIT_TIME-time);
					}
				}
			}
		}
		
	}
	
	/**
	 * finish() takes the splash off the back stack.
	 */
	private void redirectTo() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 开始倒计时
	 */
	public void startTimeCount() {
		tv_time.setText(mAdsTime + "");
		tv_time.setVisibility(View.VISIBLE);
		tv_enter.setVisibility(View.VISIBLE);
		// The task runs at once and then every 1000 ms. Example: with mAdsTime 3, the ticks at 0,
		// 1 and 2 s post SUB_TIME; at 3 s the count is 0, so both timers are cancelled and
		// MainActivity opens.
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if (mAdsTime > 0) {
					mHandler.sendEmptyMessage(SUB_TIME);
				} else {
					if (timerTask != null) {
				         timerTask.cancel();  //将原任务从队列中移除
				     	timerTask = null;
					}
				    if(timer != null) {
				         timer.cancel();  //将原任务从队列中移除
				         timer = null;
				    }
				    mHandler.sendEmptyMessage(ENTER_MAIN_ACT);
				}
				// The count also drops below zero on the final tick, after the timers have been
				// cancelled.
				mAdsTime = mAdsTime - 1;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * 保存Ads图片到本地
	 */
	private void saveAdsImageToLocal() {
		HashCodeFileNameGenerator hashCode = new HashCodeFileNameGenerator();
		String fileName = hashCode.generate(mAdsUrl);
		File file = new File(App.cachePath, fileName);
		// The file and the preference entries are written only for a URL that is not cached yet. A
		// failed write is only printed, and the URL is still recorded.
		if (!file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor edit = mDefSpre.edit();
			edit.putString("adsUrl", mAdsUrl);
			// This runs before the countdown starts, so the full display time is stored for later
			// fallback.
			edit.putInt("adsTime", mAdsTime);
			edit.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending ENTER_MAIN_ACT or PLAY_ADS, so no screen change arrives after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_enter) {
			// Skip button: cancels the countdown and any queued SUB_TIME, then switches screens at
			// once.
			mHandler.removeMessages(SUB_TIME);
			if (timerTask != null) {
		         timerTask.cancel();  //将原任务从队列中移除
		     	timerTask = null;
			}
			if(timer != null) {
		         timer.cancel();  //将原任务从队列中移除
		         timer = null;
			}
			mHandler.sendEmptyMessage(ENTER_MAIN_ACT);
		}
	}
	
}
