/*
 * Shows the goods category tree. onCreate requests the category list, and GetCategoryListCallBack
 * flattens the nested JSON into mDatas through recursive parseDatas, then hands that list to
 * TreeListViewAdapter. Row clicks toggle expand or collapse through the adapter. The adapter
 * reports leaf nodes through onLeafClick, which opens the goods list for that category. Tapping
 * the search field opens the search screen.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.CategoryBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.tree.Node;
import com.evrivel.dualmode.view.tree.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类
 */
public class CategoryActivity extends BaseActivity implements
        TreeListViewAdapter.OnTreeListListener, AdapterView.OnItemClickListener {
    private DualModeTitlebar mTitlebar;
    private EditText et_search;
    private ListView mListView;
    private TreeListViewAdapter mAdapter;
    private List<CategoryBean> mDatas;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_category);
        // mHttp and mDatas must exist before the request below, since the callback appends to
        // mDatas.
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<CategoryBean>();
        initView();
        // 获取分类列表
        mHttp.doGet(
                URLConstants.getUrl(URLConstants.APP.GOODS,
                        URLConstants.Action.GET_CATEGORY_LIST),
                new GetCategoryListCallBack());
    }

    private void initView() {
        mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
        mTitlebar.setTitle("分类");
        mTitlebar.showBackIcon(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        et_search = (EditText) findViewById(R.id.et_search);
        // The search field works as a button: a click opens SearchActivity.
        et_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new TreeListViewAdapter(mContext, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    class GetCategoryListCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String resultStr = responseInfo.result;
            JSONObject resultJobj = JSON.parseObject(resultStr);
            int status = resultJobj.getIntValue("status");
            String msg = resultJobj.getString("msg");
            if (status == 1) {
                JSONArray dataArray = resultJobj.getJSONArray("data");
                // An empty or missing data array leaves the adapter untouched. The progress bar is
                // hidden on every path of onSuccess.
                if (!StringUtils.isEmpty(dataArray)) {
                    parseDatas(dataArray, 1);
                    // mDatas is only appended to in this code, never cleared. Each successful load
                    // hands the accumulated flat list to the adapter.
                    mAdapter.updateDatas(mDatas, 0);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.shortToast(mContext, msg);
            }
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * 递归解析分类数据
     */
    private void parseDatas(JSONArray dataArray, int level) {
        // Walks the tree depth-first in pre-order, adding each category before its children, so a
        // parent always precedes its subtree. For example, the list comes out as A(1), A1(2),
        // A2(2), B(1). Top-level categories get level 1.
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jobj = dataArray.getJSONObject(i);
            CategoryBean bean = new CategoryBean();
            bean.setCate_id(jobj.getString("cate_id"));
            bean.setCate_name(jobj.getString("cate_name"));
            bean.setParent_id(jobj.getString("parent_id"));
            bean.setPicture(jobj.getString("picture"));
            bean.setLevel(level);
            mDatas.add(bean);
            JSONArray jarr = jobj.getJSONArray("sub_cate_list");
            if (!StringUtils.isEmpty(jarr)) {
                // Recurses one level deeper for each non-empty sub_cate_list.
                parseDatas(jarr, level + 1);
            }
        }
    }

    @Override
    public void onLeafClick(Node n) {
        Intent intent = new Intent(mContext, GoodsListActivity.class);
        intent.putExtra("name", n.getName());
        // Passes the node's id as cate_id. The two flags tell GoodsListActivity that it was opened
        // from the category screen and not from the home search.
        intent.putExtra("cate_id", n.get_id());
        intent.putExtra("fromCategory", true);
        intent.putExtra("fromHomeSearch", false);
        startActivity(intent);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is a row in the adapter's currently shown list, which changes as nodes expand
        // or collapse.
        mAdapter.expandOrCollapse(position);
    }
}
