/*
 * Holds one category as a tree node. TreeHelper links parent and children through the
 * package-private fields, and the expand flag decides what is shown. Level and ancestor visibility
 * are not stored: each call works them out by walking up the parent chain.
 */
package com.evrivel.dualmode.view.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类树的一个节点，由TreeHelper按parent_id连成树。
 */
public class Node {
	private String _id;
	/** 父节点的id */
	String pId;
	private String name;
	private String picture;
	private boolean isExpand;
	Node parent;
	List<Node> children = new ArrayList<Node>();

	public Node(String _id, String pId, String name, String picture) {
		this._id = _id;
		this.pId = pId;
		this.name = name;
		this.picture = picture;
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	/** 根节点为1级 */
	public int getLevel() {
		// Walks up the chain on each call, so a root's grandchild gets 3.
		return parent == null ? 1 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** 收起时连同子孙一起收起 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Collapsing spreads to all descendants, so reopening this node later shows its children
		// closed again.
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	/** 所有祖先都已展开（根节点总为true） */
	public boolean isParentExpand() {
		return parent == null || parent.isExpand() && parent.isParentExpand();
	}

	/** 叶子没有图标(-1)，其余显示展开/收起箭头 */
	public int getIcon() {
		if (isLeaf()) {
			return -1;
		}
		return isExpand ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
	}
}
