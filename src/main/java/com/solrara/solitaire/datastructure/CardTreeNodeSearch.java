/*
 * Test run by CardTreeNodeQueue.search on nodes matching hasCard; true ends the search.
 */
package com.solrara.solitaire.datastructure;

/**
 * 对二叉树进行查询对象
 * 不断查询，查询到任务停止，否则遍历整个二叉树
 */

public abstract class CardTreeNodeSearch {
    public abstract boolean search(CardTreeNode cardTreeNode);

    public abstract boolean hasCard();
}
