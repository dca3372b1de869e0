/*
 * Standard draw. Cards on the second and third extra piles are first stacked onto the first pile.
 * Then up to MULTILIST_COUNT cards are dealt face up from the draw pile, one per extra pile, with
 * the two steps pushed as separate operations.
 */
package com.solrara.solitaire.game.klondike;

import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameOperation;

/**
 * 经典纸牌游戏标准模式
 */
public class KlondikeGameRuleCommon extends KlondikeGameRule {

    private static KlondikeGameRuleCommon klondikeGameRuleCommon = new KlondikeGameRuleCommon();

    public static KlondikeGameRuleCommon getInstance() {
        return klondikeGameRuleCommon;
    }

    private KlondikeGameRuleCommon() {
    }

    @Override
    public void onDrawPile() {
        if (game.getSelectedCard() != null) {
            game.setSelectedCard(null);
        }

        // Counts the extra piles past the first that hold a card: 2 if the third pile does, else 1
        // if the second does, else 0.
        int delayDrawTimes = 0;

        // 保存对局记录
        GameOperation operation = new GameOperation(0);
        CardDrawPile drawPile = game.getDrawPile();
        CardEmptyPile[] multiList = game.getMultiList();

        // 保存多余牌到操作
        if (!multiList[2].isEmpty()) {
            delayDrawTimes = 2;
        } else if (!multiList[1].isEmpty()) {
            delayDrawTimes = 1;
        }
        // Example with delayDrawTimes 2: the operation records pile 2's top and then pile 1's top.
        // The move puts pile 1's top and then pile 2's top onto pile 0.
        for (int i = delayDrawTimes - 1; i >= 0; i--) {
            operation.addCard(multiList[i + 1].top());
        }
        for (int i = 0; i < delayDrawTimes; i++) {
            multiList[0].deal(multiList[i + 1].draw());
        }
        game.getGameOperationSet().pushOperation(operation);

        // 发3张牌到多余牌堆
        operation = new GameOperation(0);
        for (int j = 0; j < KlondikeGame.MULTILIST_COUNT; j++) {
            // Dealing stops early when the draw pile runs out, yet the operation is pushed even if
            // it holds no card.
            if (!drawPile.isEmpty()) {
                operation.addCard(drawPile.top());
                drawPile.top().setIsFace(true);
                multiList[j].deal(drawPile.draw());
            } else {
                break;
            }
        }
        operation.setLinkNextRecord(true);
        game.getGameOperationSet().pushOperation(operation);

        // 开始动画移牌（从待选堆到多余牌堆）
        game.getGameAnimationSet().startSeriesAnimation(200, 50);

        // 自动移牌,到完成牌堆
        game.autoMoveCardWithDelay();
    }

}
