/*
 * Visitor for CardTreeNodeQueue.ergodic; by default it visits only nodes holding a card.
 */
package com.solrara.solitaire.datastructure;

/**
 * 对二叉树进行遍历对象
 */

public abstract class CardTreeNodeErgodic {
    public abstract void ergodic(CardTreeNode cardTreeNode);

    public boolean hasCard() {
        return true;
    }

    public boolean allSearch() {
        return false;
    }
}
