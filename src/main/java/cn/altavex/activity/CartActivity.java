/*
 * Shows the logged-in user's shopping cart. onResume fetches the cart, and GetCartListCallBack
 * hands the JSON to initCarList, which fills mDatas (the list shared with CartListAdapter) and the
 * total price, or switches to the empty-cart layout. Row actions from the adapter arrive through
 * IOnCartListAdapterListener. Quantity edits, plus/minus taps and deletes each send a request
 * whose callback patches the one entry at the remembered row instead of reloading the list.
 * mCurItemPos must hold the target row before the request or dialog that reads it. The buy button
 * asks the server for order status and routes to order submission or address entry.
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.CartListAdapter;
import com.evrivel.dualmode.bean.Goods;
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
 * 购物车Activity
 */
public class CartActivity extends BaseActivity implements View.OnClickListener,
        CartListAdapter.IOnCartListAdapterListener {
    private DualModeTitlebar mTitlebar;
    private ListView mListView;
    private CartListAdapter mAdapter;
    private List<Goods> mDatas;
    private ProgressBar mProgerssBar;
    private LinearLayout ll_empty_cart, ll_cart_list_view;
    private Button btn_go_around, btn_buy;
    private DeleteCarItemCallBack mDeleteCallBack;
    private GetCartListCallBack mGetCartCallBack;
    private AlertDialog mDeleteDailog, mEditNumDailog;
    private ProgressDialog mProgressDialog;
    /**
     * Row index of the item that the latest edit, delete or plus/minus action targets. The delete
     * dialog reads it when confirmed, and ChangeGoodsNumCallBack copies it when constructed.
     */
    private int mCurItemPos;

    private TextView tv_vip_total_price;
    /**
     * True while a plus/minus update request is pending. addGoodsNum and subGoodsNum ignore taps
     * while it is set, and ChangeGoodsNumCallBack clears it on success or failure.
     */
    private boolean isAddOrSubCarCount;
    private PullToRefreshListView mRefreshView;
    private boolean isFromDetail; // 是否从详情页跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cart);
        // initData must run before initView, because initView binds mAdapter to the list view.
        initData();
        initView();
    }

    private void initData() {
    	// Defaults to false when the extra is absent. It controls both the back icon and whether
    	// the go-around button finishes this screen or switches the main tab.
    	isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<Goods>();
        // The adapter keeps this same list object, so every later change clears or edits mDatas in
        // place and then notifies the adapter, instead of replacing the list.
        mAdapter = new CartListAdapter(mContext, mDatas);
        mAdapter.setListener(this);
        mGetCartCallBack = new GetCartListCallBack();
        mDeleteCallBack = new DeleteCarItemCallBack();
    }

    private void initView() {
        mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
        mTitlebar.setTitle("购物车");
        if (isFromDetail) {
        	mTitlebar.showBackIcon(true);
        }else {
        	mTitlebar.showBackIcon(false);
		}
        mProgerssBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_empty_cart = (LinearLayout) findViewById(R.id.ll_empty_cart);
        ll_cart_list_view = (LinearLayout) findViewById(R.id.ll_cart_list_view);
        tv_vip_total_price = (TextView) findViewById(R.id.tv_vip_total_price);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mListView = mRefreshView.getRefreshableView();
        mListView.setAdapter(mAdapter);
        // Only pull-down is enabled, so the pull-up handler below is left empty.
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        getCarList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }
                });
        btn_go_around = (Button) findViewById(R.id.btn_go_around);
        btn_go_around.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart is refetched each time the screen returns to the foreground. A logged-out user
        // gets the empty-cart layout without any request.
        if (UserInfo.getInstance().isLogin()) {
            getCarList();
        } else {
            ll_empty_cart.setVisibility(View.VISIBLE);
            ll_cart_list_view.setVisibility(View.GONE);
            mProgerssBar.setVisibility(View.GONE);
        }
    }

    private void getCarList() {
        String url = "http://m.mall.example/mobile/index.php?app=cart&act=display_cart&user_id="
                + UserInfo.getInstance().getUserId();
        // Uses the shared callback instance, whose onStart shows the progress bar.
        mHttp.doGet(url, mGetCartCallBack);
    }

    /**
     * 初始化购物车列表
     */
    private void initCarList(String jsonStr) {
        // Expects an object with goods_list and, when goods exist, a total object. goods_list is
        // read as a string and then parsed again into an array.
        JSONObject carObject = JSON.parseObject(jsonStr);
        String goods_list = carObject.getString("goods_list");
        JSONArray goods_array = JSON.parseArray(goods_list);
        // Covers both a missing and an empty goods_list. The total text is not updated in this
        // branch.
        if (StringUtils.isEmpty(goods_array)) {
            // 空购物车
            ll_empty_cart.setVisibility(View.VISIBLE);
            ll_cart_list_view.setVisibility(View.GONE);
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            ll_empty_cart.setVisibility(View.GONE);
            ll_cart_list_view.setVisibility(View.VISIBLE);

            // Goods are bound from the array's JSON by field name, then copied into mDatas so the
            // adapter sees the new rows.
            List<Goods> goods = JSON.parseArray(goods_array.toJSONString(),
                    Goods.class);
            mDatas.clear();
            mDatas.addAll(goods);
            mAdapter.notifyDataSetChanged();

            JSONObject totalObj = carObject.getJSONObject("total");
            showGoodTotalPriceAndPay(totalObj);
        }
    }

    /**
     * 展示商品的价格
     */
    public void showGoodTotalPriceAndPay(JSONObject totalObject) {
        String goods_price_format = "";
        // Shows the server's goods_price string as-is after the yuan sign, with no client-side
        // summing of rows. For example, "128.00" becomes "合计：¥128.00".
        String vipTotalPrice = totalObject.getString("goods_price");
        goods_price_format = "合计：\u00a5" + vipTotalPrice;
        tv_vip_total_price.setText(goods_price_format);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_around) {
        	// When opened from a goods detail page, finishing returns there. Otherwise this is a
        	// main-tab screen, and the home tab is selected instead.
        	if (isFromDetail) {
        		finish();
			}else {
				MainActivity.resetTabState(R.id.main_tab_home);
			}
        } else if (v.getId() == R.id.btn_buy) {
            // 判断是否设置了默认的收货地址
            String url = "http://m.mall.example/mobile/index.php?app=order&act=index&user_id="
                    + UserInfo.getInstance().getUserId();
            // Each tap starts a fresh request with a new callback. OrderInfoHandlerCallBack picks
            // the next screen from the returned status.
            mHttp.doGet(url, new OrderInfoHandlerCallBack());
        }
    }

    @Override
    public void showGoodsDetail(int pos) {
        Goods goods = mDatas.get(pos);
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        intent.putExtra("goods_id", goods.getGoods_id());
        startActivity(intent);
    }

    @Override
    public void editGoodsNum(int pos) {
        // Set before the dialog is built, so the ChangeGoodsNumCallBack created when OK is pressed
        // captures this row.
        mCurItemPos = pos;
        final Goods goods = mDatas.get(pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dlg_goods_num_edit, null);
        final EditText et_num = (EditText) view.findViewById(R.id.et_goods_num);
        // Prefills the field with the current quantity. The plus/minus buttons in the dialog only
        // change this text, and nothing is sent until OK.
        et_num.setText(goods.getQuantity() + "");
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = et_num.getText().toString();
                if (StringUtils.isEmpty(numStr)) {
                    ToastUtils.shortToast(mContext, "请输入购买的数量");
                } else {
                    int num = Integer.valueOf(numStr);
                    String url = "http://m.mall.example/mobile/index.php?app=cart&act=update_cart&user_id="
                            + UserInfo.getInstance().getUserId()
                            + "&shopping_id="
                            + goods.getShopping_id()
                            + "&goods_id="
                            + goods.getGoods_id() + "&quantity=" + num;
                    // The dialog closes right after sending. The row changes later, and only if
                    // ChangeGoodsNumCallBack receives status 1.
                    mHttp.doGet(url, new ChangeGoodsNumCallBack());
                    mEditNumDailog.dismiss();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditNumDailog.dismiss();
            }
        });
        ImageView btn_add = (ImageView) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so the first tap on an empty field shows 1.
                int num = 0;
                String numStr = et_num.getText().toString();
                if (!StringUtils.isEmpty(numStr)) {
                    num = Integer.valueOf(numStr);
                }
                et_num.setText((++num) + "");
            }
        });
        ImageView btn_sub = (ImageView) view.findViewById(R.id.btn_sub);
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = 0;
                String numStr = et_num.getText().toString();
                if (!StringUtils.isEmpty(numStr)) {
                    num = Integer.valueOf(numStr);
                }
                // In the dialog, decrementing stops at 0, e.g. 1 → 0 → 0. The lower bound of 1
                // used by subGoodsNum does not apply here.
                if (num > 0) {
                    num--;
                }
                et_num.setText(num + "");
            }
        });
        // A new dialog is built on every call. mEditNumDailog points to the latest one so that the
        // OK and cancel handlers dismiss it.
        mEditNumDailog = builder.create();
        mEditNumDailog.setView(view, 0, 0, 0, 0);
        mEditNumDailog.show();
    }

    @Override
    public void deleteGoods(int pos) {
        // Only the row is remembered here. The delete request is sent from the dialog's confirm
        // handler.
        mCurItemPos = pos;
        showDeleteDialog();
    }

    @Override
    public void addGoodsNum(int pos) {
        // Taps that arrive while a previous plus/minus request is pending are dropped, not queued.
        // Each request is therefore based on the quantity from the last completed update.
        if (!isAddOrSubCarCount) {
            isAddOrSubCarCount = true;
            mCurItemPos = pos;
            Goods goods = mDatas.get(pos);
            // Sends the current quantity plus one, e.g. quantity 3 sends quantity=4. mDatas itself
            // changes only when the server returns status 1.
            int addnum = goods.getQuantity();
            addnum++; // 点加号进行加1操作
            String url = "http://m.mall.example/mobile/index.php?app=cart&act=update_cart&user_id="
                    + UserInfo.getInstance().getUserId()
                    + "&shopping_id="
                    + goods.getShopping_id()
                    + "&goods_id=" + goods.getGoods_id() + "&quantity=" + addnum;
            mHttp.doGet(url, new ChangeGoodsNumCallBack());
        }
    }

    @Override
    public void subGoodsNum(int pos) {
        if (!isAddOrSubCarCount) {
            isAddOrSubCarCount = true;
            mCurItemPos = pos;
            Goods goods = mDatas.get(pos);
            int subnum = goods.getQuantity();
            subnum--; // 点减号进行减1操作
            // At quantity 1, a minus tap computes 0, which is below 1, so no request is sent. The
            // flag is cleared here because no callback will run to clear it.
            if (subnum < 1) {
                isAddOrSubCarCount = false;
            } else {
                String url = "http://m.mall.example/mobile/index.php?app=cart&act=update_cart&user_id="
                        + UserInfo.getInstance().getUserId()
                        + "&shopping_id="
                        + goods.getShopping_id()
                        + "&goods_id="
                        + goods.getGoods_id()
                        + "&quantity="
                        + subnum;
                mHttp.doGet(url, new ChangeGoodsNumCallBack());
            }
        }
    }

    /**
     * 展示删除提示框
     */
    private void showDeleteDialog() {
        // The dialog is built once and reused. Its confirm handler reads mCurItemPos when clicked,
        // so it targets whichever row was chosen last.
        if (mDeleteDailog == null)
            mDeleteDailog = DialogUtils.getDeleteDialog(mContext,
                    getString(R.string.dlg_delete_cart),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDeleteDailog.dismiss();
                            // The progress dialog stays up until DeleteCarItemCallBack dismisses
                            // it on success or failure.
                            showProgressDialog();
                            String shopping_id = mDatas.get(mCurItemPos)
                                    .getShopping_id();
                            String url = "http://m.mall.example/mobile/index.php?app=cart&act=Drop&shopping_id="
                                    + shopping_id
                                    + "&user_id="
                                    + UserInfo.getInstance().getUserId();
                            mHttp.doGet(url, mDeleteCallBack);
                        }
                    });
        mDeleteDailog.show();
    }

    private void showProgressDialog() {
        // Created on the first delete, then reshown on later ones. The delete callback dismisses
        // it, so it exists whenever a delete request is in flight.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext,
                    getString(R.string.dlg_title_tip),
                    getString(R.string.dlg_wait_tip));
        } else {
            mProgressDialog.show();
        }
    }

    class DeleteCarItemCallBack extends MyHttpCallback {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mProgressDialog.dismiss();
            JSONObject resultObject = JSON.parseObject(responseInfo.result);
            // Status 1 means deleted. The updated cart sits under the "date" key, holding
            // goods_list and total like the list response.
            int status = resultObject.getIntValue("status");
            if (status == 1) {
                JSONObject dataJobj = resultObject.getJSONObject("date");
                JSONArray dataArray = dataJobj.getJSONArray("goods_list");
                if (StringUtils.isEmpty(dataArray)) {
                    // 空购物车
                    ll_empty_cart.setVisibility(View.VISIBLE);
                    ll_cart_list_view.setVisibility(View.GONE);
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Removes only the local row at mCurItemPos rather than rebuilding mDatas from
                    // the returned goods_list. The returned total still refreshes the price text.
                    mDatas.remove(mCurItemPos);
                    mAdapter.notifyDataSetChanged();
                    JSONObject totalObj = dataJobj.getJSONObject("total");
                    showGoodTotalPriceAndPay(totalObj);
                }
            } else {
                ToastUtils.shortToast(mContext, "抱歉，删除失败");
            }
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            mProgressDialog.dismiss();
        }

    }

    class GetCartListCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            mProgerssBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mProgerssBar.setVisibility(View.GONE);
            // Ends the pull-to-refresh indicator. This is also called when the load came from
            // onResume rather than from a pull.
            mRefreshView.onRefreshComplete();
            initCarList(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            mProgerssBar.setVisibility(View.GONE);
            mRefreshView.onRefreshComplete();
        }

    }

    /**
     * 修改商品的数量的时候的回调
     */
    class ChangeGoodsNumCallBack extends MyHttpCallback {

        // 发请求时的列表位置,之后再改别的商品也不影响这次的结果
        private final int pos = mCurItemPos;

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // 解析返回的商品信息并且更新
            JSONObject resultObject = JSON.parseObject(responseInfo.result);
            int status = resultObject.getIntValue("status");
            if (status == 1) {
                JSONArray dataArray = resultObject.getJSONArray("goods_list");
                // The returned goods_list is indexed with the captured pos, so the server's list
                // order is expected to match mDatas. Only that one row is copied back.
                JSONObject carJObj = dataArray.getJSONObject(pos);
                updateCartItem(pos, carJObj);
                JSONObject totalObj = resultObject.getJSONObject("total");
                showGoodTotalPriceAndPay(totalObj);
            } else if (status == -1) {
                ToastUtils.shortToast(mContext, "亲，库存不足哦");
            } else if (status == 0) {
                ToastUtils.shortToast(mContext, "亲，修改失败呢");
            } else if (status == -2) {
                ToastUtils.shortToast(mContext, "亲，修改失败呢");
            }

            // Cleared after every response so the next plus/minus tap is accepted.
            isAddOrSubCarCount = false;
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            isAddOrSubCarCount = false;
        }

    }

    /**
     * 修改购物车列表项
     */
    private void updateCartItem(int pos, JSONObject jobj) {
        // Updates the existing Goods in place, keeping fields such as shopping_id and goods_id,
        // then redraws the list.
        Goods goods = mDatas.get(pos);
        goods.setQuantity(jobj.getInteger("quantity"));
        goods.setExist(jobj.getInteger("exist"));
        goods.setPrice(jobj.getString("price"));
        goods.setBuy_price(jobj.getString("buy_price"));
        goods.setSubtotal(jobj.getString("subtotal"));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取订单状态信息的回调
     */
    class OrderInfoHandlerCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            mProgerssBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mProgerssBar.setVisibility(View.GONE);
            JSONObject orderObj = JSON.parseObject(responseInfo.result);
            // Status is compared as a string. "1" opens the order form. "-2" opens address entry,
            // flagged as part of order submission. Any other value shows the server's msg.
            String order_status = orderObj.getString("status");
            String msgTip = orderObj.getString("msg");
            if ("1".equals(order_status)) {
                // 默认地址有值时
                Intent intent = new Intent(mContext, OrderSubmitActivity.class);
                startActivity(intent);
            } else if ("-2".equals(order_status)) {
                Intent address_intent = new Intent(mContext,
                        AddressAddActivity.class);
                address_intent.putExtra("isOrderSumbit", true);
                startActivity(address_intent);
            } else {
                ToastUtils.shortToast(mContext, msgTip);
            }

        }

        @Override
        public void onFailure(HttpException exception, String message) {
            mProgerssBar.setVisibility(View.GONE);
        }

    }

}
