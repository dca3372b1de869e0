/*
 * Stores cards in a fixed-size array used as a stack, with top indexing the last card. setCard and
 * draw push and pop without moving anything. deal also lays the card out from pilePosition, spaced
 * by cardDistance along x or y. shuffle reorders an index array with cuts and interleaves, then
 * empties the stack and re-deals the cards instantly in that order.
 */
package com.solrara.solitaire.datastructure;

import android.graphics.Point;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.util.GameAnimation;

/**
 * Array-backed stack of cards. top is the index of the last card and is -1 when the stack is
 * empty.
 */
public abstract class CardList extends CardContainer {
    public static final int DIRECTION_X = 0x1;
    public static final int DIRECTION_Y = 0x2;

    /**
     * Number of rounds in shuffle; each round does a front cut, a back cut and an interleave.
     */
    private static int CARDS_SHUFFLE_TIMES = 10;
    protected int capacity;
    protected Card[] cards;
    protected int top;
    /**
     * Not set here; deal reads it, so it must be assigned before the first deal.
     */
    protected Point pilePosition;
    protected int cardDistance;
    /**
     * Any value other than DIRECTION_X makes deal lay cards along y.
     */
    protected int direction;

    public CardList(int capacity) {
        assert capacity != 0;

        top = -1;
        this.capacity = capacity;
        direction = DIRECTION_X;
        cards = new Card[capacity];
    }

    public final Card top() {
        return top != -1 ? cards[top] : null;
    }

    public final boolean isEmpty() {
        return top < 0;
    }

    public final boolean isFull() {
        return top == capacity - 1;
    }

    public final int size() {
        return top + 1;
    }

    @Override
    public final Card getCard() {
        return top();
    }

    @Override
    public final void setCard(Card card) {
        assert top < cards.length - 1;

        // A null card is ignored; the card is stored but not moved, unlike with deal.
        if (card != null) {
            cards[++top] = card;
            card.setCardContainer(this);
        }
    }

    @Override
    public final Card draw() {
        Card card;

        if (top != -1) {
            card = cards[top];
            cards[top--] = null;
        } else {
            card = null;
        }

        return card;
    }

    @Override
    public final void deal(Card card) {
        deal(card, GameAnimation.DEFAULT_DURATION, GameAnimation.DEFAULT_STAGNATION);
    }

    public final void dealInstant(Card card) {
        deal(card, 0, 0);
    }

    public void deal(Card card, int duration, int stagnation) {
        assert top < cards.length - 1;

        if (card != null) {
            cards[++top] = card;
            card.setCardContainer(this);

            if (direction == DIRECTION_X) {
                // For example, pilePosition (100, 50), cardDistance 20 and top 2 give (140, 50).
                card.moveTo(pilePosition.x + top * cardDistance, pilePosition.y, duration, stagnation);
            } else {
                card.moveTo(pilePosition.x, pilePosition.y + top * cardDistance, duration, stagnation);
            }
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getTop() {
        return top;
    }

    public final Card[] getCards() {
        return cards;
    }

    public void shuffle() {
        if (isEmpty()) {
            return;
        }

        int[] index = new int[top + 1];
        int[] temp = new int[top + 1];
        int i;

        for (i = 0; i < index.length; i++) {
            index[i] = i;
        }

        for (i = 0; i < CARDS_SHUFFLE_TIMES; i++) {
            cutShuffle(index, temp);
            perfectShuffle(index, temp);
        }

        // Cards are copied out first because re-dealing writes cards from slot 0 while index still
        // refers to the old order.
        Card[] cardsArray = new Card[top + 1];

        for (i = 0; i < cardsArray.length; i++) {
            cardsArray[i] = cards[index[i]];
        }

        // Resetting top lets dealInstant refill slots from 0 and move each card to its new offset.
        top = -1;

        for (i = 0; i < cardsArray.length; i++) {
            dealInstant(cardsArray[i]);
            cardsArray[i].bringToFront();
        }
    }

    private void cutShuffle(int[] index, int[] temp) {
        cutShuffle(index, temp, true);
        cutShuffle(index, temp, false);
    }

    /**
     * With random low <= high in [0, n), the front cut rotates [0, high) so that [low, high) comes
     * first, and the back cut rotates [low, n) so that [high, n) comes first. For n 6, low 2, high
     * 5, the front cut gives t2 t3 t4 t0 t1 t5 and the back cut gives t0 t1 t5 t2 t3 t4. Equal low
     * and high leave the order unchanged.
     */
    private void cutShuffle(int[] index, int[] temp, boolean isFront) {
        int i;
        for (i = 0; i < top + 1; i++) {
            temp[i] = index[i];
        }

        int low = (int) (Math.random() * (top + 1));
        int high = (int) (Math.random() * (top + 1));

        if (low > high) {
            int t = low;
            low = high;
            high = t;
        }

        if (isFront) {
            for (i = 0; i < high - low; i++) {
                index[i] = temp[low + i];
            }

            for (; i < high; i++) {
                index[i] = temp[i - high + low];
            }
        } else {
            for (i = low; i < top + 1 - high + low; i++) {
                index[i] = temp[high - low + i];
            }

            for (; i < top + 1; i++) {
                index[i] = temp[i - (top + 1 - high)];
            }
        }
    }

    /**
     * The first ceil(n/2) entries fill the even slots and the rest fill the odd slots, so t0..t5
     * becomes t0 t3 t1 t4 t2 t5.
     */
    private void perfectShuffle(int[] index, int[] temp) {
        int i;
        for (i = 0; i < top + 1; i++) {
            temp[i] = index[i];
        }

        int pos = 0;

        for (i = 0; i < top + 1; ) {
            index[i] = temp[pos++];
            i += 2;
        }

        for (i = 1; i < top + 1; ) {
            index[i] = temp[pos++];
            i += 2;
        }
    }
}
