/*
 * Handles clicks on every card through one shared listener instance. A click on a draw pile deals
 * a new row, and a click on a column either moves the selected run there or selects the run under
 * the clicked card. Clicks are ignored while an animation runs, and clicks on other pile types do
 * nothing.
 */
package com.solrara.solitaire.game.spider;

import android.view.View;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameAnimationSet;

public class SpiderGameMainFlow implements View.OnClickListener {
    private static SpiderGameMainFlow spiderGameMainFlow = new SpiderGameMainFlow();

    public static SpiderGameMainFlow getInstance() {
        return spiderGameMainFlow;
    }

    private SpiderGameMainFlow() {
    }

    @Override
    public void onClick(View view) {
        Card card = (Card) view;
        final SpiderGame spiderGame = (SpiderGame) card.getGame();
        final SpiderGameRule spiderGameRule = spiderGame.getSpiderGameRule();
        final GameAnimationSet gameAnimationSet = spiderGame.getGameAnimationSet();
        final SpiderGameMainFlowManager spiderGameMainFlowManager = spiderGame.getSpiderGameMainFlowManager();

        CardContainer cardContainer = card.getCardContainer();
        int containerType = cardContainer.getContainerType();
        Card selectedCard = spiderGame.getSelectedCard();

        if (!gameAnimationSet.isMoving()) {
            if (containerType == CardContainer.SPIDER_DRAWPILE) {
                spiderGameMainFlowManager.onFlowDrawNewPile();
            } else if (containerType == CardContainer.SPIDER_MOVING_PILE) {
                if (spiderGameRule.isMovable(card, selectedCard)) {
                    spiderGameMainFlowManager.onFlowMoveList(cardContainer, selectedCard);
                } else {
                    selectCardList(card);
                }
            }
        }
    }

    /**
     * Walks down from the pile top while cards are face up, match the top card's suit and are one
     * point above the card above them, storing the run length in currentListSize and stopping at
     * the clicked card. If the run breaks first, i steps back to the lowest card that qualified.
     * Example: with indices 9 and 8 forming a run and 7 breaking it, a click on index 6 selects
     * index 8 with size 2.
     */
    public void selectCardList(Card card) {
        final SpiderGame spiderGame = (SpiderGame) card.getGame();
        CardEmptyPile cardPile = (CardEmptyPile) card.getCardContainer();
        Card cards[] = cardPile.getCards();
        int listSize = 1, cardSuit = cardPile.getCard().getCardSuit();
        int i;
        for (i = cardPile.getTop(); i >= 0; i--) {
            if (i == cardPile.getTop() || (cards[i].getIsFace() && cards[i].getCardSuit() == cardSuit &&
                    cards[i].getCardPoint() == cards[i + 1].getCardPoint() + 1)) {
                spiderGame.setCurrentListSize(listSize++);
                if (cards[i] == card) {
                    break;
                }
            } else {
                i++;
                break;
            }
        }
        spiderGame.setSelectedCard(cards[i]);
    }

}
