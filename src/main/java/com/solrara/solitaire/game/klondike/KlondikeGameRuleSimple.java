/*
 * Simple draw: one card moves face up from the draw pile onto the first extra pile as one
 * operation, followed by the animation and an automatic move.
 */
package com.solrara.solitaire.game.klondike;

import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameOperation;

/**
 * 经典纸牌游戏简单模式
 *
 */
public class KlondikeGameRuleSimple extends KlondikeGameRule {

    private static KlondikeGameRuleSimple klondikeGameRuleSimple = new KlondikeGameRuleSimple();

    public static KlondikeGameRuleSimple getInstance() {
        return klondikeGameRuleSimple;
    }

    private KlondikeGameRuleSimple() {
    }

    @Override
    public void onDrawPile() {
        // 保存对局记录
        CardDrawPile drawPile = game.getDrawPile();
        CardEmptyPile[] multiList = game.getMultiList();
        // This expects the draw pile to hold a card. Unlike the standard rule, the current
        // selection is left as it is.
        GameOperation operation = new GameOperation(drawPile.top(), 0);
        drawPile.top().setIsFace(true);
        multiList[0].deal(drawPile.draw());
        game.getGameOperationSet().pushOperation(operation);

        // 开始动画移牌（从待选堆到多余牌堆）
        game.getGameAnimationSet().startSeriesAnimation(200, 50);

        // 自动移牌,到完成牌堆
        game.autoMoveCardWithDelay();
    }
}
