/*
 * Home-screen section that shows a titled grid of goods. initView binds the grid to an adapter
 * over mDatas, and initData replaces the title, the icon and the items from a JSON array. Tapping
 * a cell opens GoodsDetailActivity with that item's goods_id. initView must be called before
 * initData, since initData uses the list and the views it creates.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.activity.GoodsDetailActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.grid.HomeGoodsAdapter;
import com.evrivel.dualmode.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodsGridView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	private GridView gridview;
	private ImageView title_icon;
	private TextView title_name;
	private HomeGoodsAdapter mAdapter;
	private List<Goods> mDatas;
	
	private Context mContext;
	
	public HomeGoodsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void initView(){
		mDatas = new ArrayList<Goods>();
		title_icon = (ImageView)findViewById(R.id.title_icon);
		title_name = (TextView)findViewById(R.id.title_name);
		gridview = (GridView)findViewById(R.id.gridview);
		mAdapter = new HomeGoodsAdapter(mContext, mDatas);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(this);
	}
	
	/**
	 * Clears and refills mDatas in place, keeping the same list that was handed to the adapter in
	 * initView, then notifies the adapter. Each array entry is read for goods_id, goods_name,
	 * buy_price, price and default_image. An empty array leaves the grid empty, with only the
	 * title and icon set.
	 */
	public void initData(String title,int imgId, JSONArray jsonArray){
		mDatas.clear();
		//设置分类
		title_icon.setBackgroundResource(imgId);
		title_name.setText(title);
		//添加数据
		for ( int i=0;i<jsonArray.size();i++){
			JSONObject jobj = jsonArray.getJSONObject(i);
			Goods goods = new Goods();
			goods.setGoods_id(jobj.getIntValue("goods_id"));
			goods.setGoods_name(jobj.getString("goods_name"));
			goods.setBuy_price(jobj.getString("buy_price"));
			goods.setPrice(jobj.getString("price"));
			goods.setGoods_img(jobj.getString("default_image"));
			mDatas.add(goods);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Goods goods = mDatas.get(pos);
		
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("goods_id", goods.getGoods_id());
        intent.putExtras(bundle);
        ((Activity)mContext).startActivity(intent);
	}
}
