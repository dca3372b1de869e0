/*
 * Defines the Freecell rules: a registry of rule instances indexed by rule id, which holds only
 * the common rule, plus the win test and stacking test they share. getFreecellGameRule binds a
 * shared instance to the given game through setGame before returning it.
 */
package com.solrara.solitaire.game.freecell;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameRule;

public abstract class FreecellGameRule extends GameRule<FreecellGame> {
    public static final int FREECELL_GAME_RULE_COMMON = 0;

    public static final int FREECELL_GAME_RULE_COUNT = 1;

    private static FreecellGameRule[] FREECELL_GAME_RULES = new FreecellGameRule[FREECELL_GAME_RULE_COUNT];

    static {
        FREECELL_GAME_RULES[FREECELL_GAME_RULE_COMMON] = FreecellGameRuleCommon.getInstance();
    }

    public static FreecellGameRule getFreecellGameRule(FreecellGame game, int ruleId) {
        // ruleId must lie in 0 to FREECELL_GAME_RULE_COUNT - 1, or the array access throws.
        // Instances are shared, so each call rebinds the same object to a new game.
        return (FreecellGameRule) FREECELL_GAME_RULES[ruleId].setGame(game);
    }

    public boolean isWinGame() {
        CardEmptyPile[] targetPiles = this.game.getDestinationPiles();

        for (int ixPile = 0; ixPile < FreecellGame.DESTINATION_COUNT; ixPile++) {
            // The game is won only when every destination pile is non-empty and getTop() + 1
            // equals CARD_PER_SUIT.
            if (targetPiles[ixPile].isEmpty() || targetPiles[ixPile].getTop() + 1 != Card.CARD_PER_SUIT) {
                return false;
            }
        }

        return true;
    }

    public boolean isMovable(Card destination, Card candidate) {
        // The selected run must not exceed getMovablePileSize. The candidate must come from
        // another container, be one point below that container's top card and differ from it in
        // color.
        if (candidate != null && this.game.getCurrentListSize() <= this.game.getMovablePileSize()) {
            CardEmptyPile destinationContainer = (CardEmptyPile) destination.getCardContainer();

            return destination.getCardContainer() != candidate.getCardContainer() &&
                    destinationContainer.getCard().getCardPoint() == candidate.getCardPoint() + 1 &&
                    destinationContainer.getCard().getCardColor() != candidate.getCardColor();
        }
        return false;
    }
}
