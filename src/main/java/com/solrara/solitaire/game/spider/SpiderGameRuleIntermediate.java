/*
 * Intermediate rule singleton; onInitial folds every suit in the initial draw pile to suit % 2,
 * leaving only suit values 0 and 1.
 */
package com.solrara.solitaire.game.spider;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardDrawPile;

/**
 * 中级
 */
public class SpiderGameRuleIntermediate extends SpiderGameRule {

    private static SpiderGameRuleIntermediate spiderGameRuleIntermediate = new SpiderGameRuleIntermediate();

    public static SpiderGameRuleIntermediate getInstance() {
        return spiderGameRuleIntermediate;
    }

    private SpiderGameRuleIntermediate() {
    }

    @Override
    public void onInitial() {
        CardDrawPile cardDrawPile = game.getInitialDrawPile();
        Card[] cards = cardDrawPile.getCards();
        int size = cardDrawPile.size();
        // Only the first size() slots of the card array are touched; for example, suit 3 becomes 1
        // and suit 2 becomes 0.
        for (int i = 0; i < size; i++) {
            cards[i].setCardSuit(cards[i].getCardSuit() % 2);
        }
    }
}
