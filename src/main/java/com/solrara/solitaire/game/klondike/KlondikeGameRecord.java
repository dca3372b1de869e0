/*
 * Keeps the running score and counters of one Klondike game, turning each player action into a
 * score change. A card moved from the extra piles to a moving pile gives +5, and each card sent to
 * a complete pile gives +10. Taking a card back from a complete pile gives −10, and a win adds a
 * time bonus. Actions that score nothing still add a zero entry to gameScores, which onRevoke pops
 * to reverse the latest change. toMap and setByMap save and restore the counters under fixed keys.
 */
package com.solrara.solitaire.game.klondike;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.game.GameRecord;

import java.util.HashMap;
import java.util.Map;

public class KlondikeGameRecord extends GameRecord<KlondikeGame> {

    public static final String KEY_KLONDIKE_RECORD_GAME_START = "klondike_game_start";
    public static final String KEY_KLONDIKE_RECORD_START_TIME = "klondike_start_time";
    public static final String KEY_KLONDIKE_RECORD_END_TIME = "klondike_end_time";
    public static final String KEY_KLONDIKE_RECORD_REVOKE_TIMES = "klondike_revoke_times";
    public static final String KEY_KLONDIKE_RECORD_GAME_SCORE = "klondike_game_score";

    public static final int BASE_MOVE_SCORE = 5;
    public static final int BASE_COMPLETE_SCORE = 10;
    public static final int TOTAL_TIME_SCORE = 10000 * 7;

    private int revokeTimes;

    public KlondikeGameRecord(KlondikeGame game) {
        super(game);
    }

    @Override
    public Map<String, Integer> toMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put(KEY_KLONDIKE_RECORD_GAME_START, gameStart);
        map.put(KEY_KLONDIKE_RECORD_START_TIME, startTime);
        map.put(KEY_KLONDIKE_RECORD_END_TIME, endTime);
        map.put(KEY_KLONDIKE_RECORD_REVOKE_TIMES, revokeTimes);
        map.put(KEY_KLONDIKE_RECORD_GAME_SCORE, gameScore);
        return map;
    }

    @Override
    public void setByMap(Map<String, Integer> map) {
        // All five keys must be present. revokeTimes is an int, so a missing key yields null and
        // unboxing it throws NullPointerException.
        gameStart = map.get(KEY_KLONDIKE_RECORD_GAME_START);
        startTime = map.get(KEY_KLONDIKE_RECORD_START_TIME);
        endTime = map.get(KEY_KLONDIKE_RECORD_END_TIME);
        revokeTimes = map.get(KEY_KLONDIKE_RECORD_REVOKE_TIMES);
        gameScore = map.get(KEY_KLONDIKE_RECORD_GAME_SCORE);
    }

    /**
     * 移动牌到匹配牌堆
     */
    public void onMoveToMovingPile(CardContainer targetCardContainer, Card selectedCard) {
        // The first move or draw marks the game as started.
        if (gameStart == GameRecord.FALSE) {
            gameStart = GameRecord.TRUE;
        }

        // 记录游戏分数
        if (selectedCard.getContainerType() == CardContainer.KLONDIKE_COMPLETE_PILE) {
            increaseGameScore(-BASE_COMPLETE_SCORE);
        } else if (selectedCard.getContainerType() == CardContainer.KLONDIKE_MULTILIST) {
            increaseGameScore(BASE_MOVE_SCORE);
        } else {
            gameScores.add(0);
        }
    }

    @Override
    public void increaseGameScore(int score) {
        super.increaseGameScore(score);
        game.updateKlondikeInfo();       // 更新游戏分数
    }

    @Override
    protected void decreaseGameScore(int score) {
        super.decreaseGameScore(score);
        game.updateKlondikeInfo();       // 更新游戏分数
    }

    /**
     * 移动牌到完成牌堆
     */
    public void onCompletePile(CardContainer targetCompletePile, Card selectedCard) {
        increaseGameScore(BASE_COMPLETE_SCORE);
    }

    /**
     * 自动模式
     */
    public void onAutoMoveCard(int movedCount) {
        // Example: three cards moved automatically add 3 × 10 = 30.
        increaseGameScore(movedCount * BASE_COMPLETE_SCORE);
    }

    /**
     * 从待选牌堆选牌
     */
    public void onDrawPile() {
        if (gameStart == GameRecord.FALSE) {
            gameStart = GameRecord.TRUE;
        }
        gameScores.add(0);
    }

    /**
     * 将多余牌放回待选牌堆
     */
    public void onReverseDrawPile() {
        // Clears the selection before the extra piles are emptied back into the draw pile.
        game.setSelectedCard(null);
        gameScores.add(0);
    }

    /**
     * 选中多余牌中的牌
     */
    public void onMultiPile() {
    }

    /**
     * 游戏撤销
     */
    public void onRevoke() {
        // With no entry left, an undo changes neither the score nor revokeTimes.
        if (!gameScores.isEmpty()) {
            // 撤回上一步的游戏分数
            revokeTimes++;
            decreaseGameScore(gameScores.pop());
        }
    }

    /**
     * 游戏胜利
     */
    public void onWinGame() {
        // setEndTime must run first, since the bonus divides 70000 by the elapsed time divided by
        // 1000, using integer division. Example: an elapsed value of 140000 gives 70000 / 140 =
        // 500.
        setEndTime();

        // 按用时增加分数
        increaseGameScore(TOTAL_TIME_SCORE / ((endTime - startTime) / 1000));
    }
}
