/*
 * Keeps one shared rule object for each pyramid variant and hands it out by numeric id. Subclasses
 * decide pair validity, king handling and when a set is won or lost, while this base class
 * supplies the reactions to a lost or won set. The registry is filled once in the static block.
 * getPyramidGameRule passes the caller's game to setGame and casts the result back.
 */
package com.solrara.solitaire.game.pyramid;

import com.solrara.solitaire.activity.PyramidGameActivity;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GameRule;

public abstract class PyramidGameRule extends GameRule<PyramidGame> {
    public static final int PYRAMID_GAME_RULE_COMMON = 0;
    public static final int PYRAMID_GAME_RULE_REMOVE_ALL = 1;
    public static final int PYRAMID_GAME_RULE_KING_OMNIPOTENT = 2;
    public static final int PYRAMID_GAME_RULE_KING_OMNIPOTENT_REMOVE_ALL = 3;
    /**
     * The count sizes the registry array, and the four ids above are its indices 0 to 3.
     */
    public static final int PYRAMID_GAME_RULE_COUNT = 4;

    private static PyramidGameRule[] PYRAMID_GAME_RULES = new PyramidGameRule[
            PYRAMID_GAME_RULE_COUNT];

    static {
        PYRAMID_GAME_RULES[PYRAMID_GAME_RULE_COMMON]=
                PyramidGameRuleCommon.getInstance();
        PYRAMID_GAME_RULES[PYRAMID_GAME_RULE_REMOVE_ALL]=PyramidGameRuleRemoveAll.getInstance();
        PYRAMID_GAME_RULES[PYRAMID_GAME_RULE_KING_OMNIPOTENT] =
                PyramidGameRuleKingOmnipotent.getInstance();
        PYRAMID_GAME_RULES[PYRAMID_GAME_RULE_KING_OMNIPOTENT_REMOVE_ALL] =
                PyramidGameRuleKingOmnipotentRemoveAll.getInstance();
    }

    /**
     * Any rule outside 0 to 3 throws ArrayIndexOutOfBoundsException. Every request for the same id
     * reaches the same shared instance.
     */
    public static PyramidGameRule getPyramidGameRule(PyramidGame game, int rule) {
        return (PyramidGameRule) PYRAMID_GAME_RULES[rule].setGame(game);
    }

    public abstract boolean isSpecialKing();

    public abstract boolean isValidPair(Card target);

    public abstract void onKingSelect();

    public void onPassiveMove() {}


    public abstract boolean isWinSet();

    public abstract boolean isLoseSet();

    /**
     * The achievement is saved before the branch, so it is kept whether the game ends or
     * continues.
     */
    public void onLoseSet() {
        game.getPyramidGamePreferences().saveGameAchievement();

        // A deal count of 0 ends the game. Otherwise the record counts the lost set and the cards
        // are recycled for another deal.
        if (game.getPyramidGameRecord().getLastDealTimes() == 0) {
            game.gameOver();
        } else {
            game.getPyramidGameRecord().onLoseSet();
            game.recycleCards();
        }
    }

    /**
     * The cast throws ClassCastException unless the game's activity is a PyramidGameActivity.
     */
    public void onWinSet() {
        ((PyramidGameActivity) game.getActivity()).setPyramidDrawpileBack(true);
    }
}
