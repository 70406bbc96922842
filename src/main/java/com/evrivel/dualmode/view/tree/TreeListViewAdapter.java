/*
 * Turns a list of CategoryBean records into tree rows for a list view. updateDatas asks TreeHelper
 * to build mAllNodes and derive mVisibleNodes from it. getCount, getItem and getView read only
 * mVisibleNodes, so positions always index the visible rows. expandOrCollapse either passes a leaf
 * row to the listener, or toggles the row's node, rebuilds mVisibleNodes and refreshes the list.
 */
package com.evrivel.dualmode.view.tree;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.CategoryBean;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TreeListViewAdapter extends BaseAdapter {
    /**
     * 叶子被点击的事件
     */
    private OnTreeListListener mListener;
    /**
     * 整个树中的所有节点
     */
    protected List<Node> mAllNodes = new ArrayList<>();
    /**
     * 过滤掉不需要显示的节点
     */
    protected List<Node> mVisibleNodes = new ArrayList<>();
    protected LayoutInflater mInflater;
    protected Context mContext;

    /**
     * ItemView左内边距
     */
    private int mNodePaddingLeft;
    /**
     * Measured in dp; the constructor converts it to pixels once, and indentation uses multiples
     * of it.
     */
    private final int NODE_PADDING_LEFT = 20;
    /**
     * ImageLoader
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public TreeListViewAdapter(Context context, OnTreeListListener listener) {
        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(mContext);
        //设置内边距
        mNodePaddingLeft = BaseUtils.dp2px(context,NODE_PADDING_LEFT);
        //设置图片加载
        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores each pixel in two bytes, which keeps category thumbnails smaller in
        // memory.
        options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
    }

    /**
     * 树形节点点击的监听事件
     */
    public interface OnTreeListListener {

        /**
         * 树形节点为叶子节点点击时的监听事件
         *
         * @param node
         */
        void onLeafClick(Node node);
    }

    /**
     * 展开或者折叠所有子节点
     *
     * @param position
     */
    public void expandOrCollapse(int position) {
        // The position must index mVisibleNodes; a value outside it makes get throw.
        Node node = mVisibleNodes.get(position);
        if (node != null) {
            if (node.isLeaf()) {
                if (mListener != null) {
                    mListener.onLeafClick(node);
                }
            }
            else{
                // TreeHelper.resetNodeExpand runs on the whole tree before this node's flag is
                // toggled, so the toggle is applied after that reset.
                TreeHelper.resetNodeExpand(mAllNodes,node);
                node.setExpand(!node.isExpand());
                // Visibility is recomputed from the full tree after the flag changes; without
                // this, getView would still draw the old rows.
                mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id shifts whenever rows above it expand or
        // collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A ViewHolder is created only when a row is first inflated; recycled rows reuse it from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_tree_node, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_node_name);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_node_img);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_node_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Node node = mVisibleNodes.get(position);
        holder.tvName.setText(node.getName());
        //设置节点左边的icon
        if (node.getIcon() != -1) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(node.getIcon());
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        //设置节点内边距
        int paddingLeft = (node.getLevel() - 2) * mNodePaddingLeft;
        paddingLeft = paddingLeft < 0 ? 0 : paddingLeft;
        convertView.setPadding(paddingLeft, 0, 0, 0);
        //设置节点背景
        if(node.getLevel()==1){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }else if(node.getLevel()==2){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_de));
        }else if(node.getLevel()==3){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_cc));
        }
        //设置图片
        String url = node.getPicture();
        //如果一级分类下有图片，去掉左边内边距
        if (!StringUtils.isEmpty(url)&&node.isRoot()) {
            holder.ivImg.setVisibility(View.VISIBLE);
            imageLoader.displayImage(url, holder.ivImg, options);
        }else if(StringUtils.isEmpty(url)&&node.isRoot()){
            //如果一级分类下没有图片，添加左边内边距
            convertView.setPadding(mNodePaddingLeft, 0, 0, 0);
            holder.ivImg.setVisibility(View.GONE);
        } else {
            holder.ivImg.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        ImageView ivImg;
        ImageView ivIcon;
    }

    /**
     * notifyDataSetChanged is not called here, so the caller must refresh the list.
     */
    public void updateDatas(List<CategoryBean> data, int defaultExpandLevel) {
        mAllNodes = TreeHelper.getSortedNodes(data, defaultExpandLevel);
        mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
    }
}
