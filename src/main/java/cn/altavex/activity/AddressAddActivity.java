/*
 * Form screen that creates a new shipping address or edits an existing one, and posts it to the
 * shop server. onCreate reads the isEdit and isOrderSumbit extras, and in edit mode also the
 * serialized AddressBean named bean, before initView fills the fields from that bean. Tapping the
 * area row opens the area picker for a result, which writes the area text and region_id back into
 * the form. Tapping save validates the fields in order and posts them, and AddressAddCallBack
 * decides where the screen goes after a successful reply.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener{

    private DualModeTitlebar mTitleBar;
    private RelativeLayout rl_add_area;
    private TextView tv_area;
    private EditText et_user_name;
    private EditText et_add_phoned;
    private EditText et_add_detail;
    private Button btn_save;
    /**
     * True when the caller passed isEdit. It selects prefilling from the bean, the edit URL and
     * the extra addr_id parameter.
     */
    private boolean isEdit;
    /**
     * When true, a successful save opens OrderSubmitActivity instead of returning RESULT_OK to the
     * caller.
     */
    private boolean isOrderSumbit;
    private AddressBean mBean;
    private ProgressDialog mWaitDialog;
    /**
     * Id of the chosen region, sent as region_id. It stays 0 until an area is picked or loaded
     * from the bean.
     */
    private int region_id;

    /**
     * Request code matched in onActivityResult to recognise the area picker's reply.
     */
    private final int REQUEST_SELECT_AREA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_addr);

        mHttp = new MyHttpUtils(this);
        isEdit = getIntent().getBooleanExtra("isEdit",false);
        isOrderSumbit = getIntent().getBooleanExtra("isOrderSumbit", false);
        // mBean is read only in edit mode, and it must be set before initView because initView
        // reads it.
        if(isEdit)
            mBean = (AddressBean)getIntent().getSerializableExtra("bean");

        initView();
    }

    private void initView() {

        mTitleBar = (DualModeTitlebar)findViewById(R.id.titlebar);
        mTitleBar.setTitle("新增收货地址");
        rl_add_area = (RelativeLayout)findViewById(R.id.rl_add_area);
        tv_area = (TextView)findViewById(R.id.tv_area);
        et_user_name = (EditText)findViewById(R.id.et_user_name);
        et_add_phoned = (EditText)findViewById(R.id.et_add_phoned);
        et_add_detail = (EditText)findViewById(R.id.et_add_detail);
        btn_save = (Button)findViewById(R.id.btn_save);

        rl_add_area.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        if(isEdit){
            // Replaces the add-mode title set a few lines above.
            mTitleBar.setTitle("修改地址");
            tv_area.setText(mBean.getRegion_name());
            et_user_name.setText(mBean.getConsignee());
            et_add_phoned.setText(mBean.getPhone_mob());
            et_add_detail.setText(mBean.getAddress());
            // The bean holds the region id as a string. Parsing it here lets an edit that never
            // touches the area still save with that id.
            region_id = Integer.valueOf(mBean.getRegion_id());
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_add_area){
            Intent intent = new Intent(mContext,AddressAreaSelectActivity.class);
            startActivityForResult(intent, REQUEST_SELECT_AREA);
        }else if(v.getId() == R.id.btn_save){
            // Values are trimmed, so input made only of spaces counts as empty.
            String name = et_user_name.getText().toString().trim();
            String phone = et_add_phoned.getText().toString().trim();
            String detailAddress = et_add_detail.getText().toString().trim();
            String regionName = tv_area.getText().toString().trim();
            // The checks run in this order and stop at the first failure with a toast. No request
            // is sent until all of them pass.
            if(StringUtils.isEmpty(name)){
                ToastUtils.shortToast(mContext,"请填写收货人姓名");
                return;
            }
            if(StringUtils.isEmpty(phone)){
                ToastUtils.shortToast(mContext,"请填写手机号码");
                return;
            }
            if(!StringUtils.isPhone(phone)){
                ToastUtils.shortToast(mContext,"请输入正确的手机号码");
                return;
            }
            if(StringUtils.isEmpty(regionName)){
                ToastUtils.shortToast(mContext,"请选择所在地区");
                return;
            }
            if(StringUtils.isEmpty(detailAddress)){
                ToastUtils.shortToast(mContext,"请输入详细地址");
                return;
            }

            // Shown before posting; both callback paths dismiss it.
            mWaitDialog = ProgressDialog.show(mContext, "提示", "数据提交中...");
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
            params.addBodyParameter("consignee",name);
            params.addBodyParameter("region_name",regionName);
            // The int is turned into a string by concatenating it with "".
            params.addBodyParameter("region_id",region_id+"");
            params.addBodyParameter("address",detailAddress);
            params.addBodyParameter("phone_mob",phone);

            // Edit mode adds addr_id so the server updates that address rather than creating a new
            // one.
            if(isEdit){
                params.addBodyParameter("addr_id",mBean.getAddr_id());
                mHttp.doPost("http://m.shop.example/mobile/index.php?app=user&act=edit_address", params, new AddressAddCallBack());
            }else {
                mHttp.doPost("http://m.shop.example/mobile/index.php?app=user&act=address_add",params,new AddressAddCallBack());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the previous area text and region id unchanged.
        if(requestCode == REQUEST_SELECT_AREA && resultCode == Activity.RESULT_OK){
            String area = data.getStringExtra("area");
            tv_area.setText(area);
            // The picker returns region_id as a string, so it is parsed into the int field.
            region_id = Integer.valueOf(data.getStringExtra("region_id"));
        }
    }

    /**
     * Handles the add and edit replies alike; a status of "1" means success.
     */
    class AddressAddCallBack extends MyHttpCallback {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mWaitDialog.dismiss();
            JSONObject jsonObj = JSON.parseObject(responseInfo.result);
            // On success the screen finishes either way. In order-submit mode it first starts
            // OrderSubmitActivity; otherwise it sets RESULT_OK, which makes AddressManagerActivity
            // reload its list.
            if (jsonObj.getString("status").equals("1")) {
                if(isOrderSumbit){
                    Intent intent = new Intent(mContext,OrderSubmitActivity.class);
                    startActivity(intent);
                } else{
                    setResult(Activity.RESULT_OK);
                }
                ((Activity) mContext).finish();
            } else {
                ToastUtils.shortToast(mContext, "操作失败");
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // On a transport failure only the dialog closes, and the form stays filled so the user
            // can try again.
            mWaitDialog.dismiss();
        }
    }
}
