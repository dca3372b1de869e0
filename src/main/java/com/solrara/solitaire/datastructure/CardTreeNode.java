/*
 * Models a pyramid of card slots in which each node links to up to two parents above and two
 * children below, and neighbouring nodes share the child between them. buildCastle creates the
 * pyramid and lays out positions from the static spacing fields. deal places a card and animates
 * it to the node's position. isLeafCard frees a card once neither child holds one, and sibling
 * lookups go up to a parent and back down.
 */
package com.solrara.solitaire.datastructure;

import android.graphics.Point;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.util.GameAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 金字塔形结构：每个节点有左右父节点与左右子节点，相邻节点共享子节点
 */
public class CardTreeNode extends CardContainer{
    /**
     * Horizontal and vertical offset between a node and its children; both must be set before
     * buildCastle.
     */
    public static int cardWidthDistance;
    public static int cardHeightDistance;
    private static CardTreeNode[] roots;

    //牌型数据
    private Card card;
    //层级
    private int level;
    private Point position;
    //左子节点
    private CardTreeNode leftChild;
    //右子节点
    private CardTreeNode rightChild;
    //左父节点
    private CardTreeNode leftParent;
    //右父节点
    private CardTreeNode rightParent;

    public CardTreeNode(int containerType) {
        this(null, containerType);
    }

    public CardTreeNode(Card card, int containerType) {
        this.card = card;
        this.level = 0;
        this.leftChild = null;
        this.rightChild = null;
        this.leftParent = null;
        this.rightParent = null;
        this.containerType = containerType;
    }

    /**
     * 当前card是否为空
     *
     * @return card是否为空
     */
    public final boolean hasCard() {
        return card != null;
    }

    public final int getLevel() {
        return level;
    }

    public final CardTreeNode getLeftChild() {
        return leftChild;
    }

    public final void setLeftChild(CardTreeNode leftChild) {
        this.leftChild = leftChild;
    }

    public final CardTreeNode getRightChild() {
        return rightChild;
    }

    public final void setRightChild(CardTreeNode rightChild) {
        this.rightChild = rightChild;
    }

    public final CardTreeNode getLeftParent() {
        return leftParent;
    }

    public final void setLeftParent(CardTreeNode leftParent) {
        this.leftParent = leftParent;
    }

    public final CardTreeNode getRightParent() {
        return rightParent;
    }

    public final void setRightParent(CardTreeNode rightParent) {
        this.rightParent = rightParent;
    }

    public final CardTreeNode leftMostNode() {
        CardTreeNode cardTreeNode = this;

        while (cardTreeNode.leftChild != null) {
            cardTreeNode = cardTreeNode.getLeftChild();
        }

        return cardTreeNode;
    }

    public final CardTreeNode rightMostNode() {
        CardTreeNode cardTreeNode = this;

        while (cardTreeNode.rightChild != null) {
            cardTreeNode = cardTreeNode.getRightChild();
        }

        return cardTreeNode;
    }

    /**
     * The parent's left child is the neighbour to the left in the same row; a node at the row's
     * left edge has no left parent and gets null.
     */
    public final CardTreeNode leftBrotherNode() {
        return leftParent != null ? leftParent.leftChild : null;
    }

    public final CardTreeNode rightBrotherNode() {
        return rightParent != null ? rightParent.rightChild : null;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    /**
     * 获取当前节点层级的所有兄弟节点
     *
     * @return 当前节点及其同层兄弟节点
     */
    public List<CardTreeNode> getLevelNodes() {
        // The list holds this node first, then its left neighbours moving outward, then its right
        // neighbours moving outward, not left to right.
        List<CardTreeNode> list = new ArrayList<>();
        list.add(this);
        CardTreeNode tempCardTreeNode;

        //先统计左侧兄弟节点
        tempCardTreeNode = leftBrotherNode();

        while (tempCardTreeNode != null) {
            list.add(tempCardTreeNode);
            tempCardTreeNode = tempCardTreeNode.leftBrotherNode();
        }

        //再统计右侧兄弟节点
        tempCardTreeNode = rightBrotherNode();

        while (tempCardTreeNode != null) {
            list.add(tempCardTreeNode);
            tempCardTreeNode = tempCardTreeNode.rightBrotherNode();
        }

        return list;
    }

    public static CardTreeNode[] getRoots() {
        return roots;
    }

    public static void setRoots(CardTreeNode[] roots) {
        CardTreeNode.roots = roots;
    }

    public static boolean hasCard(CardTreeNode cardTreeNode) {
        return cardTreeNode != null && cardTreeNode.hasCard();
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public void setCard(Card card) {
        // Stores the card only; unlike deal, it neither sets the container nor moves the card.
        this.card = card;
    }

    @Override
    public Card draw() {
        Card card = this.card;
        this.card = null;

        return card;
    }

    @Override
    public void deal(Card card) {
        deal(card, GameAnimation.DEFAULT_DURATION, GameAnimation.DEFAULT_STAGNATION);
    }

    public void dealInstant(Card card) {
        deal(card, 0, 0);
    }

    /**
     * Requires position to be set, as buildCastle does for every node; a null card empties the
     * node.
     */
    private void deal(Card card, int duration, int stagnation) {
        setCard(card);

        if (card != null) {
            card.setCardContainer(this);
            card.moveTo(position.x, position.y, duration, stagnation);
        }
    }

    /**
     * 判断当前的card是否可以选中：
     * 所有子节点都没有card（已被拿走或不存在）
     *
     * @param cardTreeNode 待判定card
     * @return 是否可以选中
     */
    public static boolean isLeafCard(CardTreeNode cardTreeNode) {
        // Dereferences its argument, so it must not be null; bottom-row nodes have no children and
        // always pass.
        CardTreeNode leftCardTreeNode = cardTreeNode.getLeftChild();
        CardTreeNode rightCardTreeNode = cardTreeNode.getRightChild();

        return (leftCardTreeNode == null || !leftCardTreeNode.hasCard())
                && (rightCardTreeNode == null || !rightCardTreeNode.hasCard());
    }

    public static CardTreeNode buildCastle(Point position, int level, int containerType) {
        // Row i holds i nodes stored row by row, so level rows need level(level+1)/2 nodes; level
        // must be at least 1 because treeNodes[0] is read.
        CardTreeNode[] treeNodes = new CardTreeNode[(level + 1) * level / 2];

        for (int i = 0; i < treeNodes.length; i++) {
            treeNodes[i] = new CardTreeNode(containerType);
        }

        treeNodes[0].position = position;

        // p walks every node. For column j of row i, p - i is the node above-left (column j - 1),
        // p - i + 1 is the node above-right (column j), and p + i and p + i + 1 are the children
        // in columns j and j + 1.
        for (int i = 1, p = 0; i <= level; i++) {
            for (int j = 0; j < i; j++, p++) {
                if (j != 0) {
                    treeNodes[p].leftParent = treeNodes[p - i];
                    treeNodes[p].position = new Point(treeNodes[p - i].getPosition()
                            .x + cardWidthDistance, treeNodes[p - i].getPosition().y
                            + cardHeightDistance);
                }

                if (j != i - 1) {
                    treeNodes[p].rightParent = treeNodes[p - i + 1];
                    // When both parents exist, this overwrites the position taken from the left
                    // parent, and the two agree. With root (100, 0) and spacing 30 and 40, row 2
                    // is at (70, 40) and (130, 40), and row 3's middle node gets (100, 80) from
                    // either parent.
                    treeNodes[p].position = new Point(treeNodes[p - i + 1].getPosition()
                            .x - cardWidthDistance, treeNodes[p - i + 1].getPosition().y
                            + cardHeightDistance);
                }

                // The bottom row gets no children; a node's right child is its right neighbour's
                // left child, which is how children are shared.
                if (i != level) {
                    treeNodes[p].leftChild = treeNodes[p + i];
                }

                if (i != level) {
                    treeNodes[p].rightChild = treeNodes[p + i + 1];
                }

                // Rows are numbered from 1, so the root has level 1, while nodes made outside
                // buildCastle keep 0.
                treeNodes[p].level = i;
            }
        }

        return treeNodes[0];
    }
}
