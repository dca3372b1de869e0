/*
 * First-in first-out ring buffer of cards: deal writes at head and draw reads at tail, both
 * wrapping modulo the array length.
 */
package com.solrara.solitaire.datastructure;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;

/**
 *
 * 牌队列
 * 从tail端抽取
 * 从head端加入
 */

public abstract class CardQueue extends CardContainer {

    //队列存储
    private Card[] cards;
    //头部
    private int head;
    //尾部
    private int tail;

    public CardQueue(int deck) {
        assert deck != 0;

        tail = 0;
        head = 0;

        // One slot beyond deck * DECK_OF_CARD stays unused so that a full queue (head one behind
        // tail) differs from an empty one (head equal to tail).
        cards = new Card[deck * Card.DECK_OF_CARD + 1];
    }

    public final boolean isEmpty() {
        return head == tail;
    }

    public final boolean isFull() {
        //队满
        return (tail - head + cards.length - 1) % cards.length == 0;
    }

    public final Card top() {
        return isEmpty() ? null : cards[tail];
    }

    @Override
    public final Card draw() {
        Card card;

        if (isEmpty()) {
            card = null;
        } else {
            card = cards[tail];
            tail = (tail + 1) % cards.length;
        }

        return card;
    }

    /**
     * 推入方法
     *
     * @param card 待推入对象
     */
    @Override
    public final void deal(Card card) {
        assert !isFull();

        if (card != null) {
            cards[head] = card;
            head = (head + 1) % cards.length;
            card.setCardContainer(this);
        }
    }

    @Override
    public Card getCard() {
        return top();
    }

    @Override
    public void setCard(Card card) {
        deal(card);
    }
}
