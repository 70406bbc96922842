/*
 * Builds and reshapes the category tree for a list view. getSortedNodes runs once on the flat
 * category list. After expand flags change, filterVisibleNodes picks from that sorted list the
 * rows to show, and resetNodeExpand keeps one open branch per level.
 */
package com.evrivel.dualmode.view.tree;

import com.evrivel.dualmode.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class TreeHelper {

	/**
	 * 把分类转成节点并按parent_id连成树，按深度优先排序（每个节点后面紧跟它的子孙）；
	 * 级别不超过defaultExpandLevel的节点默认展开。
	 */
	public static List<Node> getSortedNodes(List<CategoryBean> datas, int defaultExpandLevel) {
		List<Node> nodes = new ArrayList<Node>();
		for (CategoryBean bean : datas) {
			nodes.add(new Node(bean.getCate_id(), bean.getParent_id(), bean.getCate_name(),
					bean.getPicture()));
		}
		// Quadratic scan: a node's parent is the first other node whose id equals its pId. A
		// self-reference or an unmatched pId leaves the node a root.
		for (Node node : nodes) {
			for (Node p : nodes) {
				if (p != node && p.get_id() != null && p.get_id().equals(node.pId)) {
					node.parent = p;
					p.children.add(node);
					break;
				}
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel);
			}
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
		result.add(node);
		// With defaultExpandLevel 1 only roots open; with 0 all stay closed.
		if (node.getLevel() <= defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.children) {
			addNode(result, child, defaultExpandLevel);
		}
	}

	/**
	 * 只留下根节点和祖先都已展开的节点。
	 */
	public static List<Node> filterVisibleNodes(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isParentExpand()) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * 收起与node同级的其它已展开节点（连同子孙），node自己不变，每级只开一个分支。
	 */
	public static void resetNodeExpand(List<Node> nodes, Node node) {
		for (Node n : nodes) {
			if (n != node && n.isExpand() && n.getLevel() == node.getLevel()) {
				n.setExpand(false);
			}
		}
	}
}
