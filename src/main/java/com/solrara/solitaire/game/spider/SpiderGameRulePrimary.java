/*
 * Primary rule singleton; onInitial sets every card in the initial draw pile to the spade suit,
 * giving a single-suit game.
 */
package com.solrara.solitaire.game.spider;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardDrawPile;

/**
 * 初级
 */
public class SpiderGameRulePrimary extends SpiderGameRule {

    private static SpiderGameRulePrimary spiderGameRulePrimary = new SpiderGameRulePrimary();

    public static SpiderGameRulePrimary getInstance() {
        return spiderGameRulePrimary;
    }

    private SpiderGameRulePrimary() {
    }

    @Override
    public void onInitial() {
        CardDrawPile cardDrawPile = game.getInitialDrawPile();
        Card[] cards = cardDrawPile.getCards();
        int size = cardDrawPile.size();
        // Loops up to size(), not the array length, so only the pile's occupied slots are changed.
        for (int i = 0; i < size; i++) {
            cards[i].setCardSuit(Card.SUIT_TYPE_SPADE);
        }
    }

}
