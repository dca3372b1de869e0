/*
 * Defines the shared spider rules and picks one of three singleton variants by rule id; the
 * variants differ only in how onInitial rewrites the suits of the initial draw pile. The win test
 * and the move test live here and read the bound game's record and cards.
 */
package com.solrara.solitaire.game.spider;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameRule;

/**
 * 蜘蛛纸牌游戏规则
 */
public abstract class SpiderGameRule extends GameRule<SpiderGame> {
    /**
     * 蜘蛛游戏规则的 idx.
     * idx 为 0， 高级
     * idx 为 1， 中级
     * idx 为 2， 初级
     */
    public static final int SPIDER_GAME_RULE_ADVANCED = 0;
    public static final int SPIDER_GAME_RULE_INTERMEDIATE = 1;
    public static final int SPIDER_GAME_RULE_PRIMARY = 2;
    public static final int SPIDER_GAME_RULE_COUNT = 3;

    /**
     * 蜘蛛游戏规则的实例
     */
    private static SpiderGameRule[] SPIDER_GAME_RULES = new SpiderGameRule[SPIDER_GAME_RULE_COUNT];

    static {
        SPIDER_GAME_RULES[SPIDER_GAME_RULE_ADVANCED] = SpiderGameRuleAdvanced.getInstance();
        SPIDER_GAME_RULES[SPIDER_GAME_RULE_INTERMEDIATE] = SpiderGameRuleIntermediate.getInstance();
        SPIDER_GAME_RULES[SPIDER_GAME_RULE_PRIMARY] = SpiderGameRulePrimary.getInstance();
    }

    /**
     * 获得蜘蛛纸牌规则的实例
     *
     * @param spiderGame 使用该游戏的游戏规则
     * @param ruleId     该规则的 id
     */
    public static SpiderGameRule getSpiderGameRule(final SpiderGame spiderGame, int ruleId) {
        // Binds the shared instance to the given game through setGame and casts the result, so
        // every caller with the same id gets one object; an id outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return (SpiderGameRule) SPIDER_GAME_RULES[ruleId].setGame(spiderGame);
    }

    /**
     * 判断游戏是否成功的条件
     *
     * @return 是否成功
     */
    public boolean isWinGame() {
        // The game is won once eight piles have been completed.
        return game.getSpiderGameRecord().getCompletePilesTop() == 8;
    }

    /**
     * 判断是否可以移动的规则
     *
     * @param targetCard   移动到的牌堆
     * @param selectedCard 操作的牌
     * @return 是否可以移动
     */
    public boolean isMovable(Card targetCard, Card selectedCard) {
        // Needs a selected card from another container whose point is one below the card of the
        // target's container, e.g. a 6 onto a 7; the target's container must be a CardEmptyPile
        // for the cast.
        return selectedCard != null
                && targetCard.getCardContainer() != selectedCard.getCardContainer()
                && ((CardEmptyPile) targetCard.getCardContainer()).getCard().getCardPoint() == selectedCard.getCardPoint() + 1;
    }

    /**
     * 规则初始化，初始牌
     */
    public abstract void onInitial();
}
