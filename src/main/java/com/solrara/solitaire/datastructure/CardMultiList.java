/*
 * Spreads cards over a row of CardEmptyPile columns. It fills the current column (index top, -1
 * before any is used) until that column is full, then starts the next. Each add goes through the
 * column and then records this object as the card's container. draw steps back to the previous
 * column once the current one gives up its last card.
 */
package com.solrara.solitaire.datastructure;

import android.graphics.Point;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameAnimation;

/**
 *
 * 多列结构
 * 每一列都是普通的栈，当前列满时转入下一列
 */

@Deprecated
public class CardMultiList extends CardContainer {
    //多列序列
    private CardEmptyPile[] multiPiles;
    private int top;

    public CardMultiList(int listSize, int childListSize, Point cardMultiPilePosition,
                         int cardMultiPileDistance, int cardListDistance, int containerType) {
        multiPiles = new CardEmptyPile[listSize];

        for (int i = 0; i < listSize; i++) {
            // Column i sits i * cardMultiPileDistance to the right of the first, so a distance of
            // 90 puts column 2 at x + 180; every column shares the first column's y.
            multiPiles[i] = new CardEmptyPile(childListSize, new Point(cardMultiPilePosition.x +
                    i * cardMultiPileDistance, cardMultiPilePosition.y), cardListDistance, containerType);
        }

        top = -1;

        this.containerType = containerType;
    }

    public CardEmptyPile getTopPile() {
        return !isEmpty() ? multiPiles[top] : null;
    }

    public CardEmptyPile[] getMultiPiles() {
        return multiPiles;
    }

    public boolean isEmpty() {
        return top == -1;
    }

    @Override
    public Card getCard() {
        return !isEmpty() ? multiPiles[top].getCard() : null;
    }

    @Override
    public void setCard(Card card) {
        if (isEmpty() || multiPiles[top].isFull()) {
            setCardNewPile(card);
        } else {
            multiPiles[top].setCard(card);
            card.setCardContainer(this);
        }
    }

    /**
     * Always opens the next column, even when the current one has room; the assert requires a
     * column to remain.
     */
    public void setCardNewPile(Card card) {
        assert top < multiPiles.length - 1;

        multiPiles[++top].deal(card);
        card.setCardContainer(this);
    }

    @Override
    public void deal(Card card) {
        deal(card, GameAnimation.DEFAULT_DURATION, GameAnimation.DEFAULT_STAGNATION);
    }

    public void dealNewPile(Card card) {
        dealNewPile(card, GameAnimation.DEFAULT_DURATION, GameAnimation.DEFAULT_STAGNATION);
    }

    public final void dealInstant(Card card) {
        deal(card, 0, 0);
    }

    public void dealNewPileInstant(Card card) {
        dealNewPile(card, 0, 0);
    }

    private void deal(Card card, int duration, int stagnation) {
        if (isEmpty() || multiPiles[top].isFull()) {
            dealNewPile(card, duration, stagnation);
        } else {
            multiPiles[top].deal(card, duration, stagnation);
            card.setCardContainer(this);
        }
    }

    private void dealNewPile(Card card, int duration, int stagnation) {
        assert top < multiPiles.length - 1;

        // Called after the column's deal so that this object is the container recorded last.
        multiPiles[++top].deal(card, duration, stagnation);
        card.setCardContainer(this);
    }

    @Override
    public Card draw() {
        // When the current column's top index is 0 it holds one card, so after that draw top moves
        // back a column; with no column in use it returns null.
        return !isEmpty() ? multiPiles[top].top == 0 ?
                multiPiles[top--].draw() : multiPiles[top].draw() : null;
    }

    public Card top() {
        return !isEmpty() ? multiPiles[top].top() : null;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
