/*
 * Runs a portrait camera preview on a SurfaceView, lets the user capture a photo or pick one from
 * the gallery, and saves a screenshot of the layout as a JPEG. The SurfaceHolder callback owns the
 * camera: it opens it when the surface is created, configures it and starts the preview on surface
 * change, and releases it on destroy. The take button's behaviour depends on status. Capture
 * results reach the UI through mHandler, and picked images arrive in onActivityResult. Both paths
 * fill mCameraBmp, which storePicture composes and writes through saveBitmap.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.altavex.R;

import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.GoodsDetailFirstView;
import com.evrivel.dualmode.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends BaseActivity implements View.OnClickListener { 
	/**
	 * Both constants equal 1 without clashing, because one is a Handler message code and the other
	 * is an activity request code.
	 */
	private final int MSG_TAKE_PICTURE = 1;
	private final int REQUEST_CHOOSE_PICTURE = 1;
	private ImageView iv_image;
	private TouchImageView touch_imageview;
	private SurfaceView sv_camera_preview;
	private LinearLayout ll_takepicture;
	private Timer mTimer;
	private CameraTimerTask mTimerTask;
	private Bitmap mCameraBmp;
	private CustomProgressDialog progressDialog;
	private View rootview;
	/**
	 * The status values drive btn_take: STATUS_CAMERA captures, STATUS_TAKE and STATUS_CHOOSE
	 * return to the preview.
	 */
	private final int STATUS_CAMERA = 1;
	private final int STATUS_TAKE = 2;
	private final int STATUS_CHOOSE = 3;
	private int status = STATUS_CAMERA;
	
	private Camera camera;
	private boolean inPreview;
	private Button btn_back;
	private Button btn_take;
	private Button btn_store;
	private SurfaceHolder previewHolder;
	private Parameters cameraParameters = null;
	private boolean isInCameraView = true;
	/**
	 * This Handler is created while the activity is constructed, so handleMessage runs on the main
	 * thread and can touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A capture moves to STATUS_TAKE, turns the take button into a back-to-camera button,
			// and enables saving.
			if(msg.what == MSG_TAKE_PICTURE){
				mCameraBmp = (Bitmap)msg.obj;
				isInCameraView = false;
				status = STATUS_TAKE;
				btn_take.setText(getString(R.string.btn_g_try_back_camera));
				btn_store.setClickable(true);
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_camera);
		initView();
		// Assigned before the surface callback is registered, so surfaceChanged never passes a
		// null focus callback.
		mAutoFocusCallback = new AutoFocusCallback(){
			public void onAutoFocus(boolean success, Camera camera) {
				if(success)
					camera.setOneShotPreviewCallback(null);
			}
		};
		mTimer = new Timer();
		mTimerTask = new CameraTimerTask();
		// A delay of 0 with no period runs the task once, as soon as the timer thread gets to it;
		// it focuses only if surfaceCreated has already opened the camera.
		mTimer.schedule(mTimerTask, 0);
		touch_imageview.setBitmap(GoodsDetailFirstView.tryBitmap);
		touch_imageview.setImageSize(300,300);
		touch_imageview.setZoomFlag(false);
		previewHolder = sv_camera_preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// On older Android versions a camera preview surface needs push buffers; newer versions
		// ignore this setting.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The camera is null before the surface exists and after surfaceDestroyed releases it. In
		// the other states a still image is on screen, so the preview is left alone.
		if(status == STATUS_CAMERA)
			if (camera != null)
			camera.startPreview();
	}
	
	@Override  
    protected void onPause() {  
		super.onPause();
		if(status == STATUS_CAMERA)
			if (camera != null)
				camera.stopPreview();  
    }  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only stops the timer thread; the camera itself is released in surfaceDestroyed.
		mTimer.cancel();
	}

	private void initView(){
		rootview = findViewById(R.id.rootview);
		sv_camera_preview = (SurfaceView) findViewById(R.id.sv_camera_preview);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		touch_imageview = (TouchImageView)findViewById(R.id.touch_imageview);
		ll_takepicture = (LinearLayout) findViewById(R.id.ll_takepicture);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_take = (Button) findViewById(R.id.btn_take);
		btn_store = (Button) findViewById(R.id.btn_store);
		btn_take.setOnClickListener(this);
		btn_store.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_store.setClickable(false);
	}
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The guard stops a second open while the camera is still held. Any error while
			// setting the orientation or the display is only logged, which leaves the preview
			// blank.
			if(camera == null) {
				Log.i("MYTAG","\u6267\u884csurfaceCreated");
				camera = Camera.open();
				try{
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(previewHolder);
				}
				catch (Throwable t) {
					Log.e("MYTAG", "Exception in setPreviewDisplay()", t);
				}
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i("MYTAG","\u6267\u884csurfaceChanged");
			cameraParameters = camera.getParameters();
			Log.i("MYTAG","surfacewidth-->"+width+"surfaceheight-->"+height);
			Size ss = getBestPreviewSize(width,height,cameraParameters);
			// If no supported size fits the surface, nothing is configured, the preview is not
			// started and inPreview stays false.
			if(ss!=null){
				cameraParameters.setPreviewSize(ss.width, ss.height);
			    cameraParameters.setPictureFormat(ImageFormat.JPEG);  
			    cameraParameters.setRotation(90);
				cameraParameters.setPictureSize(ss.width, ss.height);
				camera.setParameters(cameraParameters);
				camera.startPreview();  
				// autoFocus is only valid while the preview is running, so it follows
				// startPreview.
				camera.autoFocus(mAutoFocusCallback);
				inPreview = true;
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("MYTAG","\u6267\u884csurfaceDestroyed");
			// Setting camera to null lets the next surfaceCreated reopen it and makes onResume,
			// onPause and the timer task skip it.
			if (camera != null){
				camera.stopPreview();
	            camera.release();  
	            camera = null;  
			}
		}
	};

	// largest supported preview size that fits within the given surface size
	private Size getBestPreviewSize(int width,int height,Parameters cParameters){
		Size ss = null;
		List<Size> list = cParameters.getSupportedPreviewSizes();
        for (Size size : list) {
        	// Width and height are compared without swapping. For example, a 1080x1920 surface
        	// rejects 1920x1080, accepts 1280x720 (area 921600) over 640x480 (area 307200), and
        	// returns 1280x720. With equal areas the first size is kept, and if nothing fits the
        	// result is null.
        	if(size.width<=width && size.height<=height){
        		if(ss == null)
        			ss = size;
        		else if(ss.width*ss.height < size.width*size.height)
    	        	ss = size;
        	}
        }
        return ss;
	}
	
	public int getPreviewDegree(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degree = 0;
        // map the display rotation to the preview rotation
        switch (rotation) {
        case Surface.ROTATION_0:
            degree = 90;
            break;
        case Surface.ROTATION_90:
            degree = 0;
            break;
        case Surface.ROTATION_180:
            degree = 270;
            break;
        case Surface.ROTATION_270:
            degree = 180;
            break;
        }
        return degree;
    }
	
	public void DoChoosePicture(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The chosen image comes back in onActivityResult under REQUEST_CHOOSE_PICTURE.
		CameraActivity.this.startActivityForResult(intent,REQUEST_CHOOSE_PICTURE);
	}
	
	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            ((Activity) mContext).finish();
        } else if (id == R.id.btn_take) {
        	if(status == STATUS_CAMERA){
        		if(camera != null){
        			// Only the JPEG callback is supplied, with no shutter or raw callback. Taking
        			// a picture stops the preview, which is why returning to the camera restarts
        			// it.
        			camera.takePicture(null, null,new PictureCallback(){
    					@Override
    					public void onPictureTaken(byte[] data, Camera camera){
    						// decodeByteArray returns null for undecodable data, and storePicture
    						// then saves nothing.
    						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    						Message msg = Message.obtain();
    						msg.what = MSG_TAKE_PICTURE;
    						msg.obj = bitmap;
    						mHandler.sendMessage(msg);
    					}
    				});
        		}
        	}
        	else if(status == STATUS_TAKE || status == STATUS_CHOOSE){
        		// If the surface was destroyed meanwhile, the camera is gone, so the callback is
        		// registered again so that the next surfaceCreated reopens it.
        		if(camera != null){
        			camera.startPreview();
        		}
        		else{
        			previewHolder = sv_camera_preview.getHolder();
        			previewHolder.addCallback(surfaceCallback);
        			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        		}
        		status = STATUS_CAMERA;
        		btn_take.setText(getString(R.string.btn_g_try_take));
        		btn_store.setClickable(false);
				sv_camera_preview.setVisibility(View.VISIBLE);
				// Both drawables are cleared, because a capture is shown as the background and a
				// picked image as the foreground.
				iv_image.setBackgroundDrawable(null);
				iv_image.setImageDrawable(null);
        	}
        } else if (id == R.id.btn_store) {
        	// Saving stays disabled until a new capture or pick enables it again, which prevents
        	// repeated saves.
        	btn_store.setClickable(false);
        	storePicture();
        }
    }
	
	public void storePicture(){
		if(mCameraBmp !=null){
			// The button bar is hidden so it does not appear in the screenshot, and it is shown
			// again afterwards.
			ll_takepicture.setVisibility(View.GONE);
			// A captured photo is turned upright and shown behind the layout; a picked image is
			// already shown upright in iv_image.
			if(status == STATUS_TAKE){
				Matrix matrix = new Matrix();
				matrix.preRotate(90);
				// A 640x480 capture comes out as 480x640.
				mCameraBmp  = Bitmap.createBitmap(mCameraBmp, 0, 0, mCameraBmp.getWidth(), mCameraBmp.getHeight(), matrix, true);
				BitmapDrawable bd = new BitmapDrawable(mCameraBmp);  
				iv_image.setBackgroundDrawable(bd);
			}
			// The preview is hidden so the still image behind it is what the drawing cache
			// captures.
			sv_camera_preview.setVisibility(View.GONE);
	        rootview.setDrawingCacheEnabled(true);
	        // The cache is copied because it is disabled, and may be dropped, after the save.
	        Bitmap mBitmap = Bitmap.createBitmap(rootview.getDrawingCache());

	        if(saveBitmap(mBitmap)){
	        	ToastUtils.shortToast(mContext, "\u4fdd\u5b58\u6210\u529f");
	        }
			ll_takepicture.setVisibility(View.VISIBLE);
			rootview.setDrawingCacheEnabled(false);
		}
		else{
			// With no bitmap there is nothing to save, so only any open progress dialog is closed.
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
    public boolean saveBitmap(Bitmap bmp){ 
        // The file is named by epoch milliseconds in the external storage root. The JPEG is
        // written at quality 100, and any exception during the write returns false.
        File file = new File(Environment.getExternalStorageDirectory(), 
        		System.currentTimeMillis()+".jpg"); 
        try{
			FileOutputStream fout = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        
        String url = "file://" + file.getAbsolutePath();

        // The scan broadcast lets the media scanner index the new file so that galleries list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
        return true;
    } 

	private Camera.AutoFocusCallback mAutoFocusCallback;
	/**
	 * This runs on the Timer's own thread and only requests focus when a camera is open.
	 */
	class CameraTimerTask extends TimerTask  {  
	    @Override  
	    public void run() {  
    		if(camera != null)
                camera.autoFocus(mAutoFocusCallback);
	    }  
	} 
	
	private Bitmap overlayMark(Bitmap bottomBmp, Bitmap topBmp) {  
        int bh = bottomBmp.getHeight();  
        int bw = bottomBmp.getWidth();  

        // Both bitmaps are scaled to the window size; for example, a 540x960 bottom bitmap on a
        // 1080x1920 window uses scales of 2 and 2. The top bitmap is cut to the bottom bitmap's
        // size, so it must be at least that large or createBitmap throws.
        float scaleWidth = ((float)BaseUtils.getWindowWidth(this)/(float)bw);
        float scaleHeight = ((float)BaseUtils.getWindowHeight(this)/(float)bh);
        
        Matrix matrix = new Matrix();    
        matrix.postScale(scaleWidth, scaleHeight); 
        Bitmap resizedBackgroundBitmap = Bitmap.createBitmap(bottomBmp, 0,
        		0, bw, bh,matrix, true);
        Bitmap resizedForegroundBitmap = Bitmap.createBitmap(topBmp, 0,
        		0, bw, bh,matrix, true);
        // Drawing errors are ignored, and the scaled background is returned, possibly without the
        // overlay.
        try{
        	Canvas canvas = new Canvas(resizedBackgroundBitmap);  
        	canvas.drawBitmap(resizedForegroundBitmap, 0, 0, null); 
        	canvas.save(Canvas.ALL_SAVE_FLAG );
        	canvas.restore();
        }
        catch(Exception e){
        	
        }
        return resizedBackgroundBitmap;  
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or foreign result leaves the screen as it is.
		if (requestCode == REQUEST_CHOOSE_PICTURE && resultCode == RESULT_OK){
			try {
				// status is set after decoding, so a failed decode leaves the state unchanged.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				mCameraBmp = MediaStore.Images.Media.getBitmap(cr, uri);
				// Choose mode shows the picked image in iv_image's foreground and hides the
				// preview, and the take button becomes a back-to-camera button.
				status = STATUS_CHOOSE;
				iv_image.setImageBitmap(mCameraBmp);
				iv_image.setVisibility(View.VISIBLE);
				sv_camera_preview.setVisibility(View.GONE);
				btn_take.setText(getString(R.string.btn_g_try_back_camera));
				btn_store.setClickable(true);
				isInCameraView = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
