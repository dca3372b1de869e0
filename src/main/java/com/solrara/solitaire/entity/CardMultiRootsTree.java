/*
 * Builds a forest of card castles, one tree per root position from CardTreeNode.buildCastle, then
 * joins neighbouring trees so they share nodes at each seam.
 */
package com.solrara.solitaire.entity;

import android.graphics.Point;

import com.solrara.solitaire.datastructure.CardTreeNode;

public class CardMultiRootsTree {

	public CardTreeNode[] multiRoots;
	public int treeHeight;
	
	/**
	 * Constructor
	 * 构造一个森林容器
	 *@param rootsPosition 各个根节点的位置
	 *@param treeHeight 森林的高度
	 *@param containerType 该容器的类型标识
	 */
	public CardMultiRootsTree(Point[] rootsPosition, int treeHeight, int containerType) {
		this.treeHeight = treeHeight;
		multiRoots = new CardTreeNode[rootsPosition.length];
		// Registers the array with CardTreeNode before it is filled, so the trees built next can
		// refer to it.
		CardTreeNode.setRoots(multiRoots);
		for(int i = 0; i < multiRoots.length; i++) {
			multiRoots[i] = CardTreeNode.buildCastle(rootsPosition[i], treeHeight, containerType);
		}
		// Starting at 1 stitches each pair of neighbours, so a single root needs no joining.
		for(int i = 1; i < multiRoots.length; i++) {
			CardTreeNode leftTree =  multiRoots[i-1].rightMostNode();
			CardTreeNode rightTree = multiRoots[i].leftMostNode();
			// The left tree's rightmost node takes the right parent of the right tree's leftmost
			// node, that parent links back to it as its left child, and the right tree's node
			// loses that parent.
			leftTree.setRightParent(rightTree.getRightParent());
			leftTree.getRightParent().setLeftChild(leftTree);
			rightTree.setRightParent(null);
		}
	}

}
