/*
 * Holds the undo record for one player move. When a card is added, the record snapshots that
 * card's face state and container. It also keeps extra cards for which only the face state is
 * restored, and stacks follow-up actions to run on undo. The score and the linkNextRecord flag
 * travel with the record. GameOperationSet pops and replays these stacks.
 */
package com.solrara.solitaire.util;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;

import java.util.Stack;

public class GameOperation {

    /**
     * Captures the card's face state and container at construction. A null card leaves every field
     * at its default: null card and container, and false for isFace.
     */
    public static class CardOperation {
        public CardContainer cardContainer;
        public boolean isFace;
        public Card card;

        public CardOperation(Card card) {
            if (card != null) {
                this.card = card;
                isFace = card.getIsFace();
                cardContainer = card.getCardContainer();
            }
        }

    }

    private int score;
    /**
     * When true, undoing this record also undoes the record beneath it in the history.
     */
    private boolean linkNextRecord;
    /**
     * Cards that are returned to their captured container and face state on undo, popped
     * last-added first.
     */
    private Stack<CardOperation> cardRecords;

    /**
     * Cards for which undo restores only the captured face state, not the container.
     */
    private Stack<CardOperation> additionEffects;

    private Stack<GameOperationAfter> gameOperationAfters;

    public GameOperation(int score) {
        this.score = score;
        linkNextRecord = false;
        cardRecords = new Stack<>();
        additionEffects = new Stack<>();
        gameOperationAfters = new Stack<>();
    }

    /**
     * The snapshot is taken here, so the record must be built before the card moves for undo to
     * return it to its old place.
     */
    public GameOperation(Card card, int score) {
        this(score);
        cardRecords.push(new CardOperation(card));
    }

    /**
     * The second card is pushed last, so undo handles it first.
     */
    public GameOperation(Card firstCard, Card secondCard, int score) {
        this(score);
        cardRecords.push(new CardOperation(firstCard));
        cardRecords.push(new CardOperation(secondCard));
    }

    public void addCard(Card card) {
        cardRecords.push(new CardOperation(card));
    }

    public void addAdditionCard(Card card) {
        additionEffects.push(new CardOperation(card));
    }

    /**
     * Nulls are dropped, so undo can pop and call every entry without checks.
     */
    public void addGameOperationAfter(GameOperationAfter gameOperationAfter) {
        if (gameOperationAfter != null) {
            gameOperationAfters.push(gameOperationAfter);
        }
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isLinkNextRecord() {
        return linkNextRecord;
    }

    public void setLinkNextRecord(boolean linkNextRecord) {
        this.linkNextRecord = linkNextRecord;
    }

    public Stack<CardOperation> getCardRecords() {
        return cardRecords;
    }

    public Stack<CardOperation> getAdditionEffects() {
        return additionEffects;
    }

    public Stack<GameOperationAfter> getGameOperationAfter() {
        return gameOperationAfters;
    }

    public interface GameOperationAfter {
        public void after();
    }

}
