/*
 * Lists the user's addresses and handles the list adapter's set-default, edit and delete actions,
 * as well as adding a new address. The list is fetched on create and fetched again whenever the
 * add or edit screen returns RESULT_OK. Set-default and delete requests record the affected row in
 * mCurrentPos. On a success status their callbacks apply the change to mDatas locally instead of
 * reloading. The callbacks share one progress dialog, which onDestroy dismisses.
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.AddressListAdapter;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

public class AddressManagerActivity extends BaseActivity
        implements AddressListAdapter.IAddressListener {

    private ListView mListView;
    private Button mBtnAddAddr;
    /**
     * Shared with the adapter, so it is always cleared and refilled in place and never replaced.
     */
    private List<AddressBean>               mDatas;
    private AddressListAdapter              mAdapter;
    private DefaultAddressCallBack          mDefAddrCallBack;
    private DeleteAddressCallBack           mDelAddrCallBack;
    private DualModeTitlebar                mTitlebar;
    private ProgressBar                     mProgerssBar;
    /**
     * True while a set-default request is in flight. Later taps are ignored until a callback
     * clears it.
     */
    private boolean                         mIsSetting;
    /**
     * Row that the pending set-default or delete reply applies to.
     */
    private int                             mCurrentPos;
    /**
     * Row last chosen for deletion. It is read when the confirm button is tapped, not when the
     * dialog is built.
     */
    private int                             mDeletePos;
    private AlertDialog                     mDelAlertDialog;
    private CustomProgressDialog            progressDialog;

    private final int REQUEST_ADD_ADDR = 1;
    private final int REQUEST_EDIT_ADDR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addr_manager);

        // initData creates mHttp and the adapter, which initView and the request below both need,
        // so it must run first.
        initData();
        initView();

        mHttp.doGet("http://m.shop.example/mobile/index.php?app=user&act=get_address_list"
                        + "&user_id=" + UserInfo.getInstance().getUserId(),
                    new GetAddrDataCallBack());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so a dialog opened by a pending request does not outlive the
        // screen.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    private void initData(){
        progressDialog = CustomProgressDialog.createDialog(mContext);
        progressDialog.setMessage("正在设置...");
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<AddressBean>();
        mAdapter = new AddressListAdapter(mContext, mDatas);
        mAdapter.setListener(this);

        mDefAddrCallBack = new DefaultAddressCallBack();
        mDelAddrCallBack = new DeleteAddressCallBack();
    }

    private void initView(){
        mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
        mTitlebar.setTitle("地址管理");

        mListView = (ListView) findViewById(R.id.listview);
        mBtnAddAddr = (Button) findViewById(R.id.btn_add_addr);
        mProgerssBar = (ProgressBar) findViewById(R.id.progressBar);
        mBtnAddAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressAddActivity.class);
                startActivityForResult(intent, REQUEST_ADD_ADDR);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onSetDefaultAddress(int pos) {
        // Drops taps while a request is pending, so only one set-default reply updates the list at
        // a time.
        if(!mIsSetting){
            mIsSetting = true;
            mCurrentPos = pos;
            String url = "http://m.shop.example/mobile/index.php?app=user&act=set_default_address"
                        + "&user_id=" + UserInfo.getInstance().getUserId()
                        + "&addr_id=" + mDatas.get(pos).getAddr_id();
            mHttp.doGet(url, mDefAddrCallBack);
        }
    }

    @Override
    public void onEditAddress(int pos) {
        Intent intent = new Intent(mContext, AddressAddActivity.class);
        intent.putExtra("bean", mDatas.get(pos));
        intent.putExtra("isEdit", true);
        startActivityForResult(intent, REQUEST_EDIT_ADDR);
    }

    @Override
    public void onDeleteAddress(final int pos) {
        // 对话框只创建一次,待删除的位置需每次更新
        mDeletePos = pos;
        if(mDelAlertDialog == null){
            mDelAlertDialog = DialogUtils.getDeleteDialog(mContext, "确定删除该地址?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copied into mCurrentPos so the delete callback removes this row.
                    mCurrentPos = mDeletePos;
                    String url = "http://m.shop.example/mobile/index.php?app=user&act=delete_address"
                            + "&user_id=" + UserInfo.getInstance().getUserId()
                            + "&addr_id=" + mDatas.get(mDeletePos).getAddr_id();

                    mDelAlertDialog.dismiss();
                    mHttp.doGet(url, mDelAddrCallBack);
                }
            });
        }
        mDelAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled add or edit screen leaves the list as it is.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_ADD_ADDR || requestCode == REQUEST_EDIT_ADDR){
                mHttp.doGet("http://m.shop.example/mobile/index.php?app=user&act=get_address_list"
                                + "&user_id=" + UserInfo.getInstance().getUserId(),
                        new GetAddrDataCallBack());
            }
        }
    }

    class DefaultAddressCallBack extends MyHttpCallback{

        @Override
        public void onStart(){
            progressDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            progressDialog.dismiss();
            JSONObject jsonObj = JSON.parseObject(responseInfo.result);
            if(jsonObj.getString("status").equals("1"))
            {
                // Mirrors the server change locally: the tapped row toggles between Y and N, and
                // every other row becomes N. Example: rows [Y, N, N] with row 2 tapped become [N,
                // N, Y]; tapping row 0 instead gives [N, N, N].
                for(int i=0; i < mDatas.size(); i++){
                    if(i == mCurrentPos){
                        if("Y".equals(mDatas.get(i).getIs_default()))
                            mDatas.get(i).setIs_default("N");
                        else
                            mDatas.get(i).setIs_default("Y");
                    }else{
                        mDatas.get(i).setIs_default("N");
                    }
                }
                mAdapter.notifyDataSetChanged();
                ToastUtils.shortToast(mContext, "设置成功");
            }else
            {
                ToastUtils.shortToast(mContext, "设置失败");
            }

            // Cleared after either status so the next tap is accepted.
            mIsSetting = false;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            progressDialog.dismiss();
            mIsSetting = false;
        }
    }

    class DeleteAddressCallBack extends MyHttpCallback{

        @Override
        public void onStart(){
            progressDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            progressDialog.dismiss();
            JSONObject jsonObj = JSON.parseObject(responseInfo.result);
            if(jsonObj.getString("status").equals("1"))
            {
                // Removes by position, so the list must not have changed since the dialog was
                // confirmed.
                mDatas.remove(mCurrentPos);
                mAdapter.notifyDataSetChanged();
                ToastUtils.shortToast(mContext, "删除成功");
            }else
            {
                ToastUtils.shortToast(mContext, "删除失败");
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            progressDialog.dismiss();
            mIsSetting = false;
        }
    }

    class GetAddrDataCallBack extends MyHttpCallback {

        @Override
        public void onStart(){
            mProgerssBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mProgerssBar.setVisibility(View.GONE);
            JSONObject jsonObj = JSON.parseObject(responseInfo.result);
            String msgTip = jsonObj.getString("msg");
            if(jsonObj.getString("status").equals("1"))
            {
                String data_str = jsonObj.getString("data");
                // An empty data string returns without clearing, so the previous list stays on
                // screen.
                if (StringUtils.isEmpty(data_str)) return;
                List<AddressBean> list = JSON.parseArray(data_str,AddressBean.class);
                mDatas.clear();
                mDatas.addAll(list);
                mAdapter.notifyDataSetChanged();

            }else
            {
                // On a non-success status the server's msg text is shown as it is.
                ToastUtils.shortToast(mContext, msgTip);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A transport failure only hides the spinner and keeps the current list.
            mProgerssBar.setVisibility(View.GONE);
        }
    }

}
