/*
 * Turns a flat list of nodes into a depth-first ordered list for a zTree display. On a call with
 * an empty result list, a ROOT node is created and added to both lists. When no child map is
 * given, nodes are grouped by parent_id, each group is sorted by order_index, and names of nodes
 * with sts 0 are wrapped in gray markup. It then appends each child of parentId followed by its
 * whole subtree. Callers pass a null map, and the recursion reuses the map that was built.
 */
package cn.dy.base.system.util.copy;

import cn.dy.base.system.domain.ZTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTreeUtil
{
	private static void sortGroupList(List<ZTreeNode> lists)
	{
		Collections.sort(lists, new Comparator<ZTreeNode>()
		{
			public int compare(ZTreeNode a, ZTreeNode b)
			{
				// Ascending order_index; ties keep their input order because the sort is stable.
				if (a.order_index < b.order_index)
					return -1;
				else if (a.order_index > b.order_index)
					return 1;
				else
					return 0;
			}
		});
	}

	public static void createZTree(String rootName, List<ZTreeNode> treeNodes, List<ZTreeNode> nodes, String parentId,Map<String, List<ZTreeNode>> childNodeMap)
	{
		if (treeNodes.size() == 0)
		{
			ZTreeNode root = new ZTreeNode();
			root.name = rootName;
			root.dis_name= root.name;
			root.id = "ROOT";
			root.is_delete = 0;
			root.order_index = 0;
			root.parent_id = "0";
			root.style = "9";
			root.sts = 1;
			root.iconOpen = "../zTree/css/zTreeStyle/img/diy/1_open.png";
			root.iconClose = "../zTree/css/zTreeStyle/img/diy/1_close.png";
			treeNodes.add(root);
			nodes.add(root);
		}
		if (childNodeMap == null)
		{
			if (nodes!= null)
			{
				childNodeMap= new HashMap<String, List<ZTreeNode>>();
				for (ZTreeNode node : nodes)
				{
					List<ZTreeNode> list = childNodeMap.get(node.parent_id);
					if(list==null)
					{
						list = new ArrayList<ZTreeNode>();
					}
					node.dis_name = node.name;
					if(node.sts==0)
					{
						node.dis_name = "<font color=gray>"+node.dis_name+"</font>";
					}
					list.add(node);
					// Sorting after each insert keeps every group ordered once the loop ends.
					sortGroupList(list);
					childNodeMap.put(node.parent_id, list);
				}
			}
		}
	
		List<ZTreeNode> childNodes = childNodeMap.get(parentId);
		if (childNodes != null)
		{
			for (ZTreeNode childNode : childNodes)
			{
				treeNodes.add(childNode);
				// Example: with A (parent ROOT, order 2), B (parent ROOT, order 1) and C (parent
				// B), starting at "ROOT" on an empty list yields ROOT, B, C, A.
				createZTree(rootName, treeNodes, nodes, childNode.id,childNodeMap);
			}
		}
	}
}
