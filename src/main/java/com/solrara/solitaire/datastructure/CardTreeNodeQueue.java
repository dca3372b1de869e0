/*
 * Walks card pyramids breadth first using a private ring-buffer queue of nodes. ergodic and search
 * seed the queue with the given start nodes and pop them in order. They run the callback and queue
 * a node's children only when the node's card presence matches the callback's filter, so a node
 * that does not match ends the walk below it. search returns true at the first node its callback
 * accepts and false once the queue drains.
 */
package com.solrara.solitaire.datastructure;

import com.solrara.solitaire.entity.Card;

/**
 *
 * 二叉树节点环形队列，用于广度优先遍历
 * 从tail端弹出
 * 从head端推入
 */

public class CardTreeNodeQueue {
    //队列存储
    private CardTreeNode[] nodes;
    //头部
    private int head;
    //尾部
    private int tail;

    private CardTreeNodeQueue() {
        this(1);
    }

    private CardTreeNodeQueue(int deck) {
        assert deck != 0;

        tail = 0;
        head = 0;

        // Holds at most DECK_OF_CARD waiting nodes, since one slot stays unused so that full and
        // empty differ; the no-argument constructor used by the walks passes 1.
        nodes = new CardTreeNode[deck * Card.DECK_OF_CARD + 1];
    }

    private final boolean isEmpty() {
        return head == tail;
    }

    private final boolean isFull() {
        //队满
        return (tail - head + nodes.length - 1) % nodes.length == 0;
    }

    private final boolean hasNode(CardTreeNode cardTreeNode) {
        // Scans only the waiting entries, from tail up to head, wrapping at the end of the array.
        for (int i = tail; i != head; i++, i %= nodes.length) {
            if (nodes[i] == cardTreeNode) {
                return true;
            }
        }

        return false;
    }

    private final CardTreeNode top() {
        return isEmpty() ? null : nodes[tail];
    }

    /**
     * 弹出方法
     *
     * @return 待弹出对象
     */
    private final CardTreeNode pop() {
        CardTreeNode cardTreeNode;

        if (isEmpty()) {
            cardTreeNode = null;
        } else {
            cardTreeNode = nodes[tail];
            tail = (tail + 1) % nodes.length;
        }

        return cardTreeNode;
    }

    /**
     * 推入方法
     *
     * @param node 待推入对象
     */
    private final void push(CardTreeNode node) {
        assert !isFull();

        // Null is skipped, so the missing children of bottom-row nodes are never queued.
        if (node != null) {
            nodes[head] = node;
            head = (head + 1) % nodes.length;
        }
    }

    public static void ergodic(CardTreeNode cardTreeRoot, CardTreeNodeErgodic ergodic) {
        CardTreeNode[] cardTreeNodes = {cardTreeRoot};
        ergodic(cardTreeNodes, ergodic);
    }

    public static void ergodic(CardTreeNode[] cardTreeNodes, CardTreeNodeErgodic ergodic) {
        CardTreeNodeQueue cardTreeQueue = new CardTreeNodeQueue();

        for (int i = 0; i < cardTreeNodes.length; i++) {
            cardTreeQueue.push(cardTreeNodes[i]);
        }

        while (!cardTreeQueue.isEmpty()) {
            CardTreeNode cardTreeNode = cardTreeQueue.pop();

            //全查询或节点有无牌符合要求时，访问该节点并继续遍历其子节点
            if (ergodic.allSearch() || cardTreeNode.hasCard() == ergodic.hasCard()) {
                ergodic.ergodic(cardTreeNode);

                // Adjacent nodes share a child, so this check keeps that child from being queued
                // twice while it is still waiting.
                if (!cardTreeQueue.hasNode(cardTreeNode.getLeftChild())) {
                    cardTreeQueue.push(cardTreeNode.getLeftChild());
                }

                if (!cardTreeQueue.hasNode(cardTreeNode.getRightChild())) {
                    cardTreeQueue.push(cardTreeNode.getRightChild());
                }
            }
        }
    }

    public static boolean search(CardTreeNode cardTreeRoot, CardTreeNodeSearch search) {
        CardTreeNode[] cardTreeNodes = {cardTreeRoot};
        return search(cardTreeNodes, search);
    }

    public static boolean search(CardTreeNode[] cardTreeNodes, CardTreeNodeSearch search) {
        CardTreeNodeQueue cardTreeQueue = new CardTreeNodeQueue();

        for (int i = 0; i < cardTreeNodes.length; i++) {
            cardTreeQueue.push(cardTreeNodes[i]);
        }

        while (!cardTreeQueue.isEmpty()) {
            CardTreeNode cardTreeNode = cardTreeQueue.pop();

            if (cardTreeNode.hasCard() == search.hasCard()) {
                if (search.search(cardTreeNode)) {
                    return true;
                }

                if (!cardTreeQueue.hasNode(cardTreeNode.getLeftChild())) {
                    cardTreeQueue.push(cardTreeNode.getLeftChild());
                }

                if (!cardTreeQueue.hasNode(cardTreeNode.getRightChild())) {
                    cardTreeQueue.push(cardTreeNode.getRightChild());
                }
            }
        }

        return false;
    }
}
