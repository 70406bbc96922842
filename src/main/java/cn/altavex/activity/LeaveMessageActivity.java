/*
 * Provides a feedback screen where the user can post a message, and offers customer service
 * through QQ chat or a phone call. onCreate creates mQQList and mAdapter before fetching the
 * service contacts, so the fetch callback fills the same list that the QQ dialog's ListView shows.
 * Both dialogs are built on the first click and then reused. Picking a QQ entry removes the label
 * before the colon and opens a WPA conversation, while the phone dialog calls the number only once
 * the fetch has supplied it.
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.wpa.WPA;
import com.evrivel.dualmode.adapter.list.QQServiceAdapter;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈/留言
 */
public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener{
	private DualModeTitlebar mTitleBar;
	private Button btn_submit,//留言提交按钮
	               btn_service,//QQ客服 
	               btn_phone;//电话客服
	private EditText et_msg_title,//消息标题
	                 et_message;//消息内容
	private ProgressDialog mDialog;//发送反馈/留言对话框
	private List<String> mQQList;//QQ客服列表
	private QQServiceAdapter mAdapter;//QQ客服列表adapter
	private AlertDialog mQQDialog,//选择QQ客服对话框
	                    mPhoneDialog;//电话客服对话框
	private String mPhoneNumber;//客服电话号码
	
	private WPA mWPA; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_leave_message);
		mHttp=new MyHttpUtils(this);
		// The list and adapter must exist before getQQNumberAndPhone, because its callback adds to
		// this list and notifies this adapter.
		mQQList=new ArrayList<String>();
		mAdapter=new QQServiceAdapter(mContext, mQQList);
		QQAuth mqqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		// doQQServer uses mWPA, so it must be created here before any dialog click can happen.
		mWPA = new WPA(this, mqqAuth.getQQToken());
		initView();
		getQQNumberAndPhone();
	}

	//初始布局
	private void initView() {
		mTitleBar=(DualModeTitlebar)this.findViewById(R.id.titlebar);
		mTitleBar.setTitle("意见反馈");
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_service=(Button)findViewById(R.id.btn_service);
		btn_phone=(Button)findViewById(R.id.btn_phone);
		et_msg_title=(EditText)findViewById(R.id.et_msg_title);
		et_message=(EditText)findViewById(R.id.et_message);
		btn_submit.setOnClickListener(this);
		btn_service.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
	}

	//点击事件
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
			case R.id.btn_submit:
				//提交留言
				String title=et_msg_title.getText().toString().trim();
				if(title.equals("")){
					ToastUtils.shortToast(mContext, "标题不能为空");
				}else{
					String content=et_message.getText().toString().trim();
					if(content.equals("")){
						ToastUtils.shortToast(mContext, "留言信息不能为空");
					}else {
						mDialog=ProgressDialog.show(mContext, "", "正在提交数据...");
						// The user can cancel the dialog, but LeaveMessageCallBack still dismisses
						// it on both success and failure.
						mDialog.setCancelable(true);
						RequestParams params=new RequestParams();
						// The current UserInfo id is sent without a login check.
						params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
						params.addBodyParameter("title", title);
						params.addBodyParameter("content", content);
						mHttp.doPost("http://m.shop.example/mobile/index.php?app=user&act=online_message", params, new LeaveMessageCallBack());
					}
				}
				break;
			case R.id.btn_service:
				//QQ客服
				if (mQQDialog==null) {
					AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
					View view=View.inflate(mContext, R.layout.dlg_qq_service, null);
					TextView tv_service_cancel=(TextView)view.findViewById(R.id.tv_servce_cancel);
					ListView lv_qq_service=(ListView)view.findViewById(R.id.lv_qq_service);
					lv_qq_service.setAdapter(mAdapter);
					lv_qq_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							TextView tv_qq_number=(TextView)view.findViewById(R.id.tv_qq_item);
							String number=tv_qq_number.getText().toString().trim();
							// For "QQ:12345" the colon is at index 2 and "12345" is used; if there
							// is no colon, or it sits at index 0, the whole text is passed on.
							int startIndex=number.indexOf(":");
							//号码带上"QQ:"，故需剪切字符，保留后面的号码
							if(startIndex>0){
								String qqNumber=number.substring(startIndex+1);
								mQQDialog.dismiss();
								doQQServer(qqNumber);
							}else{
								mQQDialog.dismiss();
								doQQServer(number);
							}
						}
					});
					tv_service_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mQQDialog.dismiss();
						}
					});
					mQQDialog=dialog.create();
					// The custom layout is set with zero spacing on every side, so it fills the
					// dialog.
					mQQDialog.setView(view, 0, 0, 0, 0);
				}
				mQQDialog.show();
				break;
			case R.id.btn_phone:
				//电话客服
				if(mPhoneDialog==null){
					mPhoneDialog=DialogUtils.getDeleteDialog(mContext, "确定拨打客服电话吗?",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the contact fetch has not yet supplied a number, confirming only
							// closes the dialog.
							if(mPhoneNumber!=null){
								//拨打电话
								TakeCall(mPhoneNumber);
							}
							mPhoneDialog.dismiss();
						}
					});
				}
				mPhoneDialog.show();
				break;
		}
		
	}
	
	//获取qq号码与客服电话
	private void getQQNumberAndPhone(){
		String url="http://m.shop.example/mobile/index.php?app=user&act=customer_service&user_id="+"&user_id="+UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new GetNumberAndPhoneCallBack());
	}
	
	class GetNumberAndPhoneCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject numberObject=JSON.parseObject(responseInfo.result);
			String status=numberObject.getString("status");
				// Data is read only when status is "1" and data is not empty; the QQ numbers are
				// added to the existing list, so every successful response adds more entries.
				if(status.equals("1")){
					String dataStr=numberObject.getString("data");
					if(!StringUtils.isEmpty(dataStr)){
						JSONObject dataObj=JSON.parseObject(dataStr);
						mPhoneNumber=dataObj.getString("phone_400");
						JSONArray qqArray=dataObj.getJSONArray("qq");
						if(!StringUtils.isEmpty(qqArray)){
							for(int i=0;i<qqArray.size();i++){
								mQQList.add(qqArray.getString(i));
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
		}	
	}
	
	/** 
	 * 提交留言/意见反馈
	 */
	class LeaveMessageCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The progress dialog is dismissed before parsing, so it closes whatever the server
			// status is.
			mDialog.dismiss();
			JSONObject messageObject=JSON.parseObject(responseInfo.result);
			String status=messageObject.getString("status");
			if (status.equals("1")) {
				ToastUtils.shortToast(mContext, "提交留言成功");
				// The fields are cleared only on success, so after a failure the user can resubmit
				// the same text.
				et_message.setText("");
				et_msg_title.setText("");
			}else {
				ToastUtils.shortToast(mContext, "提交留言失败，请重试");
			}
		}	
		@Override
		public void onFailure(HttpException error, String msg) {
			mDialog.dismiss();
		}
	}
	
	public void doQQServer(String qqNumber){
		int ret=mWPA.startWPAConversation(qqNumber,  "你好，我正在看这个商品~\n"); 
		// A nonzero return from startWPAConversation is the only failure the code checks, and it
		// shows a generic toast.
		if(ret!=0){
			ToastUtils.shortToast(mContext, "出错了");
		}
	}
	
	/**
	 * 拨打电话
	 */
	private void TakeCall(String phoneNumber) {
		// ACTION_CALL places the call directly, with no dialer screen, after the user has already
		// confirmed in mPhoneDialog.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));
		startActivity(intent);
	}
}
