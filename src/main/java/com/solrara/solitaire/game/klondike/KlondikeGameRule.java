/*
 * Base of the Klondike rule variants. It keeps a fixed table of singleton rules chosen by id, the
 * shared win check and both move checks, and leaves drawing to each variant.
 */
package com.solrara.solitaire.game.klondike;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameRule;

/**
 * 经典纸牌游戏规则
 */
public abstract class KlondikeGameRule extends GameRule<KlondikeGame> {

    public static final int KLONDIKE_GAME_RULE_COMMON = 0;
    public static final int KLONDIKE_GAME_RULE_SIMPLE = 1;

    public static final int KLONDIKE_GAME_RULE_COUNT = 2;

    /**
     * The index is the rule id. Both entries are shared singletons, so getKlondikeGameRule rebinds
     * the same object to whichever game asks last.
     */
    private static KlondikeGameRule[] KLONDIKE_GAME_RULES = new KlondikeGameRule[KLONDIKE_GAME_RULE_COUNT];

    static {
        KLONDIKE_GAME_RULES[KLONDIKE_GAME_RULE_COMMON] = KlondikeGameRuleCommon.getInstance();
        KLONDIKE_GAME_RULES[KLONDIKE_GAME_RULE_SIMPLE] = KlondikeGameRuleSimple.getInstance();
    }

    /**
     * id must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static KlondikeGameRule getKlondikeGameRule(KlondikeGame game, int id) {
        return (KlondikeGameRule) KLONDIKE_GAME_RULES[id].setGame(game);
    }

    public boolean isWinGame() {
        CardEmptyPile[] completePiles = game.getCompletePiles();
        for (int i = 0; i < KlondikeGame.COMPLETEPILE_COUNT; i++) {
            // A win needs every complete pile to be non-empty with getTop() + 1 equal to
            // CARD_PER_SUIT.
            if (completePiles[i].isEmpty() || completePiles[i].getTop() + 1 != Card.CARD_PER_SUIT) {
                return false;
            }
        }
        return true;
    }

    public abstract void onDrawPile();

    /**
     * 判断牌是否可移动到完成牌堆　
     */
    public boolean isMovableToCompletePile(CardContainer completePile, Card newCard) {
        // The card must match the pile card's suit, and its point must be exactly one more than
        // the pile card's point.
        return newCard.getCardPoint() == completePile.getCard().getCardPoint() + 1 && newCard.getCardSuit() == completePile.getCard().getCardSuit();
    }

    /**
     * 判断牌是否可以移动到匹配牌堆
     */
    public boolean isMovableToMovingPile(CardContainer movingPile, Card newCard) {
        // A null card is rejected, and movingPile must have a top card. Example: a card of point 7
        // fits a pile topped by point 8 of the other color.
        return newCard != null && newCard.getCardPoint() == movingPile.getCard().getCardPoint() - 1 && newCard.getCardColor() != movingPile.getCard().getCardColor();
    }

}
