/*
 * Shows a full-screen popup where a shopper picks a product variant and a quantity from a JSON
 * goods result, then reports the choice to a listener. The constructor reads the "goods" object
 * for base stock, a price chosen by login state, and spec_qty. It then builds either one grid from
 * a flat spec_list or two grids backed by maps keyed by each spec label. Grid taps update shared
 * state (att_one_index, att_two_index, select_spec_id, tempStock), and the price text, stock text
 * and quantity limits follow that state. The confirm button checks the same state before calling
 * onBuyGoods, and isAdding keeps repeated taps out.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.adapter.grid.GoodsDetailAttributeAdapter;
import com.evrivel.dualmode.bean.GoodsAttrInfo;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择商品属性 弹层
 *
 */
public class SelectProducrtAttPopupWindow extends PopupWindow implements
        View.OnClickListener {
    private Context mContext;
    private View mRootView;

    private ImageView delete_btn, goods_image;
    private TextView goods_price, goods_stock, tv_spec_name_0, tv_spec_name_1,
            tv_spec_name_2, add_btn, sub_btn, sure_btn;
    private GridView att_one_GridView, att_two_GridView;
    private EditText goods_num;
    private GoodsDetailAttributeAdapter att_one_adapter, att_two_adapter;

    private String spec_name_0, spec_name_1, spec_name_2;
    private List<GoodsAttrInfo> attsList;

    /**
     * Spec id of the fully chosen variant; the empty string means no complete choice, and confirm
     * rejects it.
     */
    private String select_spec_id = "";

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Pixel size of the 80dp thumbnail, used as both width and height when formatting the image
     * url.
     */
    private int mImageSize;

    private IOnPopupWindowListener mListener;

    public static final int SINGLE_TYPE = 1; // 单属性
    public static final int MUTIL_TYPE = 2; // 多属商品
    /**
     * Only SINGLE_TYPE is tested, so any other spec_qty value takes the two-spec path.
     */
    private int mType;
    /**
     * mStock is the goods-level stock and stays fixed after init. tempStock is the stock of the
     * current selection and goes back to mStock when a selection is cleared. It bounds the add
     * button and the confirm checks.
     */
    private int mStock, tempStock;
    /**
     * mPrice is the goods-level price, picked once at init from buy_price or price by login state,
     * and restored whenever a selection is cleared.
     */
    private String mDefault_image, mPrice;

    /**
     * Set when a confirm attempt starts and cleared on every rejected check or login redirect.
     * After onBuyGoods it stays true, so further confirm taps do nothing until outside code resets
     * this public field.
     */
    public boolean isAdding;

    public SelectProducrtAttPopupWindow(Context context,
                                        JSONObject resultObj) {
        super(context);
        mContext = context;
        // Must be assigned before init(), because initData reads it.
        this.resultObj = resultObj;
        isAdding = false;
        init();
    }

    public void setListener(IOnPopupWindowListener listener) {
        this.mListener = listener;
    }

    /**
     * The order matters: initView must find the views before initData writes prices, stock and
     * grids into them, and the filled layout becomes the content view last.
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
                Bitmap.Config.RGB_565);
        mImageSize = BaseUtils.dp2px(mContext, 80.0F);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow的背景
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // The translucent black fills the full-screen window behind the inflated sheet.
        this.setBackgroundDrawable(new ColorDrawable(0xa0000000));
        // Taps outside do not close the popup, so closing goes through delete_btn, whose handler
        // also notifies the listener.
        this.setOutsideTouchable(false);
        // Pans the window so goods_num stays visible while the soft keyboard is open.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 设置布局
        mRootView = View.inflate(mContext, R.layout.popview_goods_attr, null);
        initView();
        initData();
        setContentView(mRootView);
    }


    private void initView() {
        goods_image = (ImageView) mRootView.findViewById(R.id.goods_image);
        goods_price = (TextView) mRootView.findViewById(R.id.goods_price);
        goods_stock = (TextView) mRootView.findViewById(R.id.goods_stock);
        delete_btn = (ImageView) mRootView.findViewById(R.id.delete_btn);

        tv_spec_name_0 = (TextView) mRootView.findViewById(R.id.tv_spec_name_0);
        tv_spec_name_1 = (TextView) mRootView.findViewById(R.id.tv_spec_name_1);
        tv_spec_name_2 = (TextView) mRootView.findViewById(R.id.tv_spec_name_2);
        sure_btn = (TextView) mRootView.findViewById(R.id.sure_btn);
        sub_btn = (TextView) mRootView.findViewById(R.id.sub_btn);
        add_btn = (TextView) mRootView.findViewById(R.id.add_btn);
        goods_num = (EditText) mRootView.findViewById(R.id.goods_num);
        att_one_GridView = (GridView) mRootView
                .findViewById(R.id.gridview_size_list);
        // This container is hidden for single-spec goods, leaving only the first grid.
        view_detail_color = mRootView.findViewById(R.id.view_detail_color);
        att_two_GridView = (NoScrollGridView) mRootView
                .findViewById(R.id.gridview_color_list);

        delete_btn.setOnClickListener(this);
        add_btn.setOnClickListener(this);
        sub_btn.setOnClickListener(this);
        sure_btn.setOnClickListener(this);
    }

    private View view_detail_color;
    private List<String> spec_list_1, spec_list_2;
    private Map<String, List<GoodsAttrInfo>> spec_map_1, spec_map_2;
    private JSONObject resultObj;
    /**
     * Grid position of the highlighted cell in each grid, or -1 for none; used with getChildAt to
     * restore the previous cell's style.
     */
    private int att_one_index = -1, att_two_index = -1;

    private void initData() {
        JSONObject goodsObject = resultObj.getJSONObject("goods");
        mStock = goodsObject.getIntValue("stock");
        tempStock = mStock;
        if (UserInfo.getInstance().isLogin()) {
            // Logged-in users see buy_price; guests see price. Each selection handler repeats this
            // choice per variant.
            mPrice = goodsObject.getString("buy_price");
        } else {
            mPrice = goodsObject.getString("price");
        }
        mType = goodsObject.getIntValue("spec_qty");
        // Prompt text that stays visible until a selection is complete.
        spec_name_0 = "请选择";
        spec_name_1 = goodsObject.getString("spec_name_1");
        spec_name_2 = goodsObject.getString("spec_name_2");
        tv_spec_name_0.setText(spec_name_0);

        mDefault_image = goodsObject.getString("default_image");
        String url = ImageLoaderUtils.formatImageUrl(mDefault_image, mImageSize, mImageSize);
        imageLoader.displayImage(url, goods_image, options);
        // The quantity starts at 1, the lowest amount confirm accepts.
        goods_num.setText("1");
        goods_stock.setText("库存 " + mStock);
        goods_price.setText("\u00a5" + mPrice);

        if (mType == SINGLE_TYPE) {
            // 单属性商品
            initSingleSpecData();
        } else {
            initTwoSpecData();
        }
    }

    /**
     * Each spec_list entry's spec_1 becomes a grid label in order, so grid position i maps to
     * attsList index i, which selectItem relies on.
     */
    private void initSingleSpecData() {
        tv_spec_name_1.setText(spec_name_1);
        attsList = JSON.parseArray(resultObj.getString("spec_list"),
                GoodsAttrInfo.class);
        spec_list_1 = new ArrayList<String>();
        for (int i = 0; i < attsList.size(); i++) {
            spec_list_1.add(attsList.get(i).getSpec_1());
        }
        att_one_adapter = new GoodsDetailAttributeAdapter(mContext,
                spec_list_1);
        att_one_GridView.setAdapter(att_one_adapter);
        att_one_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(att_one_GridView, view, position);
            }
        });
        view_detail_color.setVisibility(View.GONE);
    }

    /**
     * Expects spec_name.spec_1 and spec_name.spec_2 as arrays of labels. It also expects
     * spec_list.spec_1 and spec_list.spec_2 as objects keyed by those labels, each value an object
     * whose entries are variants. For example, label "Red" yields spec_map_1 entry "Red" holding
     * every variant listed under it.
     */
    private void initTwoSpecData() {
        tv_spec_name_1.setText(spec_name_1);
        tv_spec_name_2.setText(spec_name_2);

        spec_map_1 = new HashMap<String, List<GoodsAttrInfo>>();
        spec_map_2 = new HashMap<String, List<GoodsAttrInfo>>();

        JSONObject spec_name = resultObj.getJSONObject("spec_name");
        spec_list_1 = JSON.parseArray(spec_name.getString("spec_1"),
                String.class);
        spec_list_2 = JSON.parseArray(spec_name.getString("spec_2"),
                String.class);

        att_one_adapter = new GoodsDetailAttributeAdapter(mContext,
                spec_list_1);
        att_one_GridView.setAdapter(att_one_adapter);
        att_one_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attOneSelectItem(att_one_GridView, view, position);
            }
        });

        att_two_adapter = new GoodsDetailAttributeAdapter(mContext,
                spec_list_2);
        att_two_GridView.setAdapter(att_two_adapter);
        att_two_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attTwoSelectItem(att_two_GridView, view, position);
            }
        });

        JSONObject spec_list_obj = resultObj.getJSONObject("spec_list");
        JSONObject list_item_1 = JSON.parseObject(spec_list_obj
                .getString("spec_1"));
        // Builds spec_map_1 from each first-row label to its variants; a label missing from
        // list_item_1 leaves item_name_1 null.
        for (int i = 0; i < spec_list_1.size(); i++) {
            String item_name_1 = list_item_1.getString(spec_list_1.get(i));
            List<GoodsAttrInfo> att_list = new ArrayList<GoodsAttrInfo>();

            JSONObject item_bean = JSON.parseObject(item_name_1);
            // Only the values are kept; the inner keys are discarded.
            Iterator iter = item_bean.keySet().iterator();
            while (iter.hasNext()) {
                String str = item_bean.getString(iter.next().toString());
                GoodsAttrInfo info = JSON.parseObject(str, GoodsAttrInfo.class);
                att_list.add(info);
            }
            spec_map_1.put(spec_list_1.get(i), att_list);
        }
        // Same construction for the second row, filling spec_map_2.
        JSONObject list_item_2 = JSON.parseObject(spec_list_obj
                .getString("spec_2"));
        for (int i = 0; i < spec_list_2.size(); i++) {
            String item_name_2 = list_item_2.getString(spec_list_2.get(i));
            List<GoodsAttrInfo> att_list = new ArrayList<GoodsAttrInfo>();

            JSONObject item_bean = JSON.parseObject(item_name_2);
            Iterator iter = item_bean.keySet().iterator();
            while (iter.hasNext()) {
                String str = item_bean.getString(iter.next().toString());
                GoodsAttrInfo info = JSON.parseObject(str, GoodsAttrInfo.class);
                att_list.add(info);
            }
            spec_map_2.put(spec_list_2.get(i), att_list);
        }
    }

    /**
     * Shows a variant's (or the base) price and stock and makes stockNum the new quantity limit.
     * For example, "5" sets tempStock to 5. Integer.valueOf throws NumberFormatException on
     * non-numeric text.
     */
    private void setAttrDefaultSection(String price, String stockNum) {
        tempStock = Integer.valueOf(stockNum);
        goods_price.setText("\u00a5 " + price);
        goods_stock.setText("库存  " + stockNum);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then tells the listener.
        if (v.getId() == R.id.delete_btn) {
            this.dismiss();
            if (mListener != null) {
                mListener.onDismiss();
            }
        } else if (v.getId() == R.id.add_btn) {
            // An empty quantity counts as 0. Add stops at tempStock, so with tempStock 3 the count
            // never exceeds 3.
            int num = buyNum();
            if (num < tempStock) {
                goods_num.setText(String.valueOf(++num));
            }
        } else if (v.getId() == R.id.sub_btn) {
            // Subtract stops at 1, so the button never takes the quantity below 1.
            int num = buyNum();
            if (num > 1) {
                goods_num.setText(String.valueOf(--num));
            }
        } else if (v.getId() == R.id.sure_btn) {
            // With no listener set, confirm does nothing.
            if (mListener != null && !isAdding) {
                isAdding = true;
                // Checks run in order: a chosen spec, then stock above zero, then a quantity from 1
                // to the stock, then login. Only a logged-in user with these checks passed reaches
                // onBuyGoods.
                if (StringUtils.isEmpty(select_spec_id)) {
                    ToastUtils.shortToast(mContext, "亲，请选择商品的规格");
                    isAdding = false;
                } else if (tempStock <= 0) {
                    ToastUtils.shortToast(mContext, "亲，不好意思，库存不足了");
                    isAdding = false;
                } else if (buyNum() < 1) {
                    ToastUtils.shortToast(mContext, "请输入购买的数量");
                    isAdding = false;
                } else if (buyNum() > tempStock) {
                    ToastUtils.shortToast(mContext, "亲，不好意思，库存不足了");
                    isAdding = false;
                } else {
                    if (UserInfo.getInstance().isLogin()) {
                        int num = buyNum();
                        // isAdding stays true here; only outside code clears it.
                        mListener.onBuyGoods(num, select_spec_id);
                    } else {
                        // Cleared so the user can confirm again after logging in.
                        isAdding = false;
                        mListener.onGoToLogin();
                    }
                }
            }
        }
    }

    /**
     * The quantity typed in goods_num; an empty field counts as 0.
     */
    private int buyNum() {
        String num = goods_num.getText().toString();
        // Text that is not a plain integer makes parseInt throw NumberFormatException.
        return StringUtils.isEmpty(num) ? 0 : Integer.parseInt(num);
    }

    /**
     * Toggle for the single-spec grid. It first restores the style of the previously highlighted
     * cell. Tapping a different cell selects that variant; tapping the same cell clears the
     * selection. For example, with att_one_index 2, tapping 4 highlights 4 and applies
     * attsList[4], while tapping 2 again resets to the base price and stock and sets the index to
     * -1.
     */
    private void selectItem(GridView gView, View view, int pos) {
        if (att_one_index != -1) {
            // Finds the previous cell by its grid position among the GridView's child views.
            TextView text = (TextView) gView.getChildAt(att_one_index);
            text.setTextColor(mContext.getResources().getColor(
                    R.color.font_theme_color));
            text.setBackgroundResource(R.drawable.text_gay_border);
        }

        if (att_one_index != pos) {
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setTextColor(Color.WHITE);
            text.setBackgroundResource(R.drawable.text_red_border);
            String price;
            if (UserInfo.getInstance().isLogin()) {
                price = attsList.get(pos).getBuy_price();
            } else {
                price = attsList.get(pos).getPrice();
            }
            String stock = attsList.get(pos).getStock();
            int buyNum = buyNum();
            // Lowers the quantity to the variant's stock. For example, quantity 8 with stock "5"
            // becomes 5; the field is left unchanged when the quantity already fits.
            if (buyNum > Integer.parseInt(stock)) {
                goods_num.setText(stock);
            }
            // Hides the prompt and shows the chosen value in quotes in place of the spec name.
            tv_spec_name_0.setVisibility(View.GONE);
            String spec = "\"" + attsList.get(pos).getSpec_1() + "\"";
            tv_spec_name_1.setText(spec);
            setAttrDefaultSection(price, stock);
            select_spec_id = attsList.get(pos).getSpec_id();
            att_one_index = pos;
        } else {
            tv_spec_name_0.setVisibility(View.VISIBLE);
            tv_spec_name_1.setText(spec_name_1);
            setAttrDefaultSection(mPrice, mStock
                    + "");
            select_spec_id = "";
            att_one_index = -1;
        }
    }

    /**
     * First-row handler for two-spec goods. Disabled cells are ignored. Tapping the selected cell
     * again clears it and re-enables every second-row cell. When a first-row value is selected,
     * second-row cells with no variant for it are disabled. If a second-row value is also
     * selected, the matching variant supplies the price, stock and spec id.
     */
    private void attOneSelectItem(GridView gView, View view, int pos) {
        if (!view.isEnabled()) {
            return;
        }
        if (att_one_index != -1) {
            TextView text = (TextView) gView.getChildAt(att_one_index);
            text.setTextColor(mContext.getResources().getColor(
                    R.color.font_theme_color));
            text.setBackgroundResource(R.drawable.text_gay_border);
        }

        if (att_one_index != pos) {
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setTextColor(Color.WHITE);
            text.setBackgroundResource(R.drawable.text_red_border);
            att_one_index = pos;
        } else {
            att_one_index = -1;
            for (int i = 0; i < att_two_GridView.getChildCount(); i++) {
                att_two_GridView.getChildAt(i).setEnabled(true);
            }
            tv_spec_name_0.setVisibility(View.VISIBLE);
            tv_spec_name_1.setVisibility(View.VISIBLE);
            tv_spec_name_1.setText(spec_name_1);
            // After clearing row one, the second heading shows only while row two is also
            // unselected.
            if (att_two_index == -1) {
                tv_spec_name_2.setVisibility(View.VISIBLE);
                tv_spec_name_2.setText(spec_name_2);
            } else {
                tv_spec_name_2.setVisibility(View.GONE);
            }
            setAttrDefaultSection(mPrice, String.valueOf(mStock));
            select_spec_id = "";
        }

        if (att_one_index != -1) {
            String spec_name = spec_list_1.get(att_one_index);
            List<GoodsAttrInfo> spec_list = spec_map_1.get(spec_name);
            List<String> spec_name2_list = new ArrayList<String>();
            for (int i = 0; i < spec_list.size(); i++) {
                GoodsAttrInfo bean = spec_list.get(i);
                // Collects the spec_2 values that exist together with the chosen spec_1 value.
                if (bean.getSpec_1().equals(spec_name)) {
                    spec_name2_list.add(bean.getSpec_2());
                }
            }
            for (int i = 0; i < att_two_GridView.getChildCount(); i++) {
                TextView text = (TextView) att_two_GridView.getChildAt(i);
                // Each cell is enabled first, so cells disabled by an earlier choice are restored
                // before filtering.
                text.setEnabled(true);
                String spec_name2 = text.getText().toString();
                if (!spec_name2_list.contains(spec_name2)) {
                    text.setEnabled(false);
                }
            }

            // Both rows are chosen, so the code looks for the variant whose spec_1 and spec_2 both
            // match and applies its price, stock and id.
            if (att_two_index != -1) {
                String spec_name2 = spec_list_2.get(att_two_index);
                for (int i = 0; i < spec_list.size(); i++) {
                    GoodsAttrInfo gInfo = spec_list.get(i);
                    if (gInfo.getSpec_1().equals(spec_name)
                            && gInfo.getSpec_2().equals(spec_name2)) {
                        String price;
                        if (UserInfo.getInstance().isLogin()) {
                            price = gInfo.getBuy_price();
                        } else {
                            price = gInfo.getPrice();
                        }
                        String stock = gInfo.getStock();

                        int buyNum = buyNum();
                        if (buyNum > Integer.parseInt(stock)) {
                            goods_num.setText(stock);
                        }
                        tv_spec_name_0.setVisibility(View.GONE);
                        tv_spec_name_1.setVisibility(View.VISIBLE);
                        tv_spec_name_2.setVisibility(View.VISIBLE);
                        tv_spec_name_1.setText("\"" + gInfo.getSpec_1()
                                + "\"");
                        tv_spec_name_2.setText("\"" + gInfo.getSpec_2()
                                + "\"");
                        setAttrDefaultSection(price, stock);
                        select_spec_id = gInfo.getSpec_id();
                        // Stops at the first matching variant.
                        break;
                    }
                }
            } else {
                // Only row one is chosen, so the prompt and second-row heading ask for the missing
                // value and select_spec_id stays empty.
                tv_spec_name_0.setVisibility(View.VISIBLE);
                tv_spec_name_1.setVisibility(View.GONE);
                tv_spec_name_2.setVisibility(View.VISIBLE);
                tv_spec_name_2.setText(spec_name_2);
                setAttrDefaultSection(mPrice, String.valueOf(mStock));
                select_spec_id = "";
            }
        }
    }

    /**
     * Mirror of attOneSelectItem with the rows swapped. It uses spec_map_2 to find which spec_1
     * values exist with the chosen spec_2, and disables first-row cells without one.
     */
    private void attTwoSelectItem(GridView gView, View view, int pos) {
        if (!view.isEnabled()) {
            return;
        }
        if (att_two_index != -1) {
            TextView text = (TextView) gView.getChildAt(att_two_index);
            text.setTextColor(mContext.getResources().getColor(
                    R.color.font_theme_color));
            text.setBackgroundResource(R.drawable.text_gay_border);
        }

        if (att_two_index != pos) {
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setTextColor(Color.WHITE);
            text.setBackgroundResource(R.drawable.text_red_border);
            att_two_index = pos;
        } else {
            att_two_index = -1;
            // Clearing row two re-enables every first-row cell.
            for (int i = 0; i < att_one_GridView.getChildCount(); i++) {
                att_one_GridView.getChildAt(i).setEnabled(true);
            }
            tv_spec_name_0.setVisibility(View.VISIBLE);
            tv_spec_name_2.setVisibility(View.VISIBLE);
            tv_spec_name_2.setText(spec_name_2);
            if (att_one_index == -1) {
                tv_spec_name_1.setVisibility(View.VISIBLE);
                tv_spec_name_1.setText(spec_name_1);
            } else {
                tv_spec_name_1.setVisibility(View.GONE);
            }
            setAttrDefaultSection(mPrice, String.valueOf(mStock));
            select_spec_id = "";
        }

        if (att_two_index != -1) {
            String spec_name = spec_list_2.get(att_two_index);
            List<GoodsAttrInfo> spec_list = spec_map_2.get(spec_name);
            List<String> spec_name2_list = new ArrayList<String>();
            for (int i = 0; i < spec_list.size(); i++) {
                GoodsAttrInfo bean = spec_list.get(i);
                if (bean.getSpec_2().equals(spec_name)) {
                    spec_name2_list.add(bean.getSpec_1());
                }
            }
            for (int i = 0; i < att_one_GridView.getChildCount(); i++) {
                TextView text = (TextView) att_one_GridView.getChildAt(i);
                text.setEnabled(true);
                String spec_name2 = text.getText().toString();
                if (!spec_name2_list.contains(spec_name2)) {
                    text.setEnabled(false);
                }
            }

            // Both rows are chosen, so the variant matching both labels sets the price, stock and
            // spec id, and the loop stops at the first match.
            if (att_one_index != -1) {
                String spec_name2 = spec_list_1.get(att_one_index);
                for (int i = 0; i < spec_list.size(); i++) {
                    GoodsAttrInfo gInfo = spec_list.get(i);
                    if (gInfo.getSpec_2().equals(spec_name)
                            && gInfo.getSpec_1().equals(spec_name2)) {
                        String price;
                        if (UserInfo.getInstance().isLogin()) {
                            price = gInfo.getBuy_price();
                        } else {
                            price = gInfo.getPrice();
                        }
                        String stock = gInfo.getStock();

                        int buyNum = buyNum();
                        if (buyNum > Integer.parseInt(stock)) {
                            goods_num.setText(stock);
                        }
                        tv_spec_name_0.setVisibility(View.GONE);
                        tv_spec_name_1.setVisibility(View.VISIBLE);
                        tv_spec_name_2.setVisibility(View.VISIBLE);
                        tv_spec_name_1.setText("\"" + gInfo.getSpec_1()
                                + "\"");
                        tv_spec_name_2.setText("\"" + gInfo.getSpec_2()
                                + "\"");
                        setAttrDefaultSection(price, stock);
                        select_spec_id = gInfo.getSpec_id();
                        break;
                    }
                }
            } else {
                // Only row two is chosen, so the prompt and first-row heading ask for the missing
                // value.
                tv_spec_name_0.setVisibility(View.VISIBLE);
                tv_spec_name_1.setVisibility(View.VISIBLE);
                tv_spec_name_2.setVisibility(View.GONE);
                tv_spec_name_1.setText(spec_name_1);
                setAttrDefaultSection(mPrice, String.valueOf(mStock));
                select_spec_id = "";
            }
        }
    }

    /**
     * Callbacks from the popup: the close button, a confirm that passed the checks but has no
     * logged-in user, and a confirm that passed every check.
     */
    public interface IOnPopupWindowListener {

        /**
         * 点击关闭
         */
        public void onDismiss();

        /**
         * Called from confirm when every selection and quantity check passed but no user is logged
         * in; isAdding is already cleared.
         */
        public void onGoToLogin();

        /**
         * 点击购买
         */
        public void onBuyGoods(int buyNum, String spec_id);
    }
}
