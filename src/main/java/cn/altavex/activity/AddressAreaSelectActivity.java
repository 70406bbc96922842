/*
 * Lets the user drill down through three levels of regions, then returns the joined region names
 * and the last region's id to the caller. Each level is fetched by parent id into the shared
 * mDatas list through one reused callback. A tap either requests the next level or, on the third
 * level, finishes with the result. mIndex, mArea and mLastArea track the current level and label
 * so that a failed fetch can step back one level.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.AreaSelectListAdapter;
import com.evrivel.dualmode.bean.AreaBean;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

public class AddressAreaSelectActivity extends BaseActivity {
    private List<AreaBean> mDatas;
    private AreaSelectListAdapter mAdapter;
    private GetAreaListAjaxCallBack mCallBack;

    private DualModeTitlebar mTitleBar;
    private ProgressBar mProgressBar;
    private ListView mListview;
    private TextView tv_address;

    /**
     * Level currently shown, starting at 1 for the top level fetched with parent_id=0.
     */
    private int mIndex = 1;
    /**
     * Names picked so far, concatenated with no separator.
     */
    private String mArea = "";
    /**
     * mArea as it was before the last append, kept so the append can be undone.
     */
    private String mLastArea = "";
    private String mParentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_address_select);

        mHttp = new MyHttpUtils(this);
        initView();

        mCallBack = new GetAreaListAjaxCallBack();
        mHttp.doGet("http://m.shop.example/mobile/index.php?app=Mobile&act=get_area_list_android&parent_id=0", mCallBack);
    }

    private void initView(){
        mDatas = new ArrayList<AreaBean>();
        mAdapter = new AreaSelectListAdapter(this, mDatas);

        mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
        mTitleBar.setTitle("选择地址");
        tv_address = (TextView) findViewById(R.id.tv_address);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListview   = (ListView) findViewById(R.id.listview);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Incremented before the check. Picks on levels 1 and 2 raise mIndex to 2 and 3
                // and load the children. A pick on level 3 raises it to 4, which exceeds 3 and
                // returns the result. Example: tapping names A, B and C yields the area ABC with
                // C's region id.
                mIndex ++;
                AreaBean bean = mDatas.get(position);
                // 第三级选择后返回结果,否则继续加载下一级
                if(mIndex > 3){
                    mArea += bean.getRegion_name();
                    Intent intent = new Intent();
                    intent.putExtra("area", mArea);
                    intent.putExtra("region_id",bean.getRegion_id());
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    mParentId = bean.getRegion_id();
                    // Saved before appending so backToShownLevel can restore the label if this
                    // fetch fails.
                    mLastArea = mArea;
                    mArea += bean.getRegion_name();
                    tv_address.setText(mArea);
                    mHttp.doGet("http://m.shop.example/mobile/index.php?app=Mobile&act=get_area_list_android&parent_id=" + mParentId, mCallBack);
                }
            }
        });

    }

    /**
     * 解析地址信息
     * @param jsonArray
     */
    private void parseAreaList(JSONArray jsonArray){
        // Round-trips the array through a JSON string to map it into AreaBean objects.
        List<AreaBean> datas = JSON.parseArray(jsonArray.toJSONString(),AreaBean.class);
        // Cleared and refilled in place because the adapter holds this same list object.
        mDatas.clear();
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 下一级没有取到时,层级和地址退回到仍在显示的这一级
     */
    private void backToShownLevel(){
        // The guard keeps mIndex at 1 or above, since the top level has no earlier label to
        // restore.
        if(mIndex > 1){
            mIndex --;
            mArea = mLastArea;
            tv_address.setText(mArea);
        }
    }

    /**
     * 获取地址信息的回调类
     *
     */
    class GetAreaListAjaxCallBack extends MyHttpCallback{
        @Override
        public void onStart(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mProgressBar.setVisibility(View.GONE);
            JSONObject jsonObj = JSON.parseObject(responseInfo.result);
            String status = jsonObj.getString("status");
            if("1".equals(status))
            {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                // An empty data array is handled like a failed status: the list keeps showing the
                // previous level and the level steps back.
                if (!StringUtils.isEmpty(jsonArray)) {
                    parseAreaList(jsonArray);
                    return;
                }
            }
            backToShownLevel();
            ToastUtils.shortToast(mContext,"获取地址失败,请重试!");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            mProgressBar.setVisibility(View.GONE);
            // A transport failure steps back without showing a toast.
            backToShownLevel();
        }
    }
}
