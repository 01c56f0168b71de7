/*
 * Flattens a list of nodes linked by parent_id into depth-first order for a zTree view. On the
 * first call it builds a map from parent id to children, sorted by order_index, and marks disabled
 * nodes with gray text. It then passes that map down the recursive calls, so every node is
 * followed by its descendants in the output.
 */
package cn.dy.base.system.util;

import cn.dy.base.system.domain.ZTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTreeUtil {
	private static void sortGroupList(List<ZTreeNode> lists){
		Collections.sort(lists, new Comparator<ZTreeNode>() {
            @Override
            public int compare(ZTreeNode node1, ZTreeNode node2) {
                // Sorts by ascending order_index; Collections.sort is stable, so nodes with equal
                // indexes keep their input order.
                return node1.order_index < node2.order_index ? -1 : node1.order_index > node2.order_index ? 1 : 0;
            }
        });
	}
	/**
	 * 创建ztree
	 * @param treeNodes ztree节点集合 
	 * @param nodes 数据集合
	 * @param parentId 父部门
	 */
	public static void createZTree(String rootName,List<ZTreeNode> treeNodes,List<ZTreeNode> nodes, String parentId,Map<String, List<ZTreeNode>> childNodeMap) {
		// An empty output list gets a synthetic ROOT node with parent "0", which is also added to
		// nodes so the map files it under "0".
		if(treeNodes.size()==0){
			ZTreeNode root = new ZTreeNode();
			root.name = rootName;
			root.dis_name = root.name;
			root.id = "ROOT";
			root.is_delete = 0;
			root.order_index = 0;
			root.parent_id = "0";
			root.style = "9";//第9级
			root.sts = 1;
			root.iconOpen = "../zTree/css/zTreeStyle/img/diy/1_open.png";
			root.iconClose = "../zTree/css/zTreeStyle/img/diy/1_close.png";
			treeNodes.add(root);
			nodes.add(root);
		}
		if(childNodeMap==null&&nodes!=null){
			childNodeMap = new HashMap<String, List<ZTreeNode>>();
			for(ZTreeNode node : nodes){
				List<ZTreeNode> list = childNodeMap.get(node.parent_id);
				if(list==null){
					list = new ArrayList<ZTreeNode>();
				}
				node.dis_name = node.name;
				// A node with sts 0 is shown in gray.
				if(node.sts==0){
					node.dis_name = "<font color=gray>" + node.dis_name + "</font>";
				}
				list.add(node);
				sortGroupList(list);
				childNodeMap.put(node.parent_id, list);
			}
		}
		// For example, starting with parentId "0" emits ROOT first, then each child of "ROOT"
		// followed by that child's own subtree.
		List<ZTreeNode> list = childNodeMap.get(parentId);
		if(list!=null){
			for(ZTreeNode node : list){
				treeNodes.add(node);
				createZTree(rootName,treeNodes,nodes, node.id,childNodeMap);
			}
		}
	}
}
