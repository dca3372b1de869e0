/*
 * Tracks the score and per-game counters of one spider game and reports every score change back to
 * the game. Scoring starts at 500; each draw and each list move costs 1, and a completed pile
 * turns the last score entry into one 100 higher. Undo goes through onRevoke, which pops the last
 * score entry, and through the callback that onDrawPile returns. toMap and setByMap turn the
 * counters into a string-keyed map and back.
 */
package com.solrara.solitaire.game.spider;

import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.util.GameOperation;

import java.util.HashMap;
import java.util.Map;

public class SpiderGameRecord extends GameRecord<SpiderGame> {

    public static final String KEY_SPIDER_RECORD_GAME_START = "spider_game_start";
    public static final String KEY_SPIDER_RECORD_START_TIME = "spider_start_time";
    public static final String KEY_SPIDER_RECORD_END_TIME = "spider_end_time";
    public static final String KEY_SPIDER_RECORD_GAME_SCORE = "spider_game_score";
    public static final String KEY_SPIDER_RECORD_REVOKE_TIMES = "spider_revoke_times";
    public static final String KEY_SPIDER_RECORD_HAS_MOVE_CARD = "spider_has_move_card";
    public static final String KEY_SPIDER_RECORD_PILES_WHEN_START = "spider_piles_when_start";
    public static final String KEY_SPIDER_RECORD_DRAW_PILES_TOP = "spider_draw_piles_top";
    public static final String KEY_SPIDER_RECORD_COMPLETE_PILES_TOP = "spider_complete_piles_top";

    /**
     * Score steps: each move adds -1, a completed pile adds 100 on top of that move's entry, and a
     * game starts at 500.
     */
    public static final int BASE_MOVE_SCORE = -1;
    public static final int BASE_COMPLETE_PILE_SCORE = 100;
    public static final int BASE_GAME_SCORE = 500;

    /**
     * pilesWhenStart counts draw piles left while gameStart is still 0, before the first list
     * move. completePilesTop is compared with 8 by SpiderGameRule.isWinGame.
     */
    private int revokeTimes;
    private int hasMoveCard = 0;
    private int pilesWhenStart;
    private int drawPilesTop;
    private int completePilesTop;

    /**
     * A new game starts with 500 points, no completed piles and every draw pile counted as
     * untouched.
     */
    public SpiderGameRecord(SpiderGame game) {
        super(game);
        gameScore = BASE_GAME_SCORE;
        drawPilesTop = SpiderGame.DRAW_MULTILIST_SIZE;
        completePilesTop = 0;
        pilesWhenStart = SpiderGame.DRAW_MULTILIST_SIZE;
    }

    @Override
    public Map<String, Integer> toMap() {
        Map<String, Integer> records = new HashMap<>();

        records.put(KEY_SPIDER_RECORD_GAME_START, gameStart);
        records.put(KEY_SPIDER_RECORD_START_TIME, startTime);
        records.put(KEY_SPIDER_RECORD_END_TIME, endTime);
        records.put(KEY_SPIDER_RECORD_REVOKE_TIMES, revokeTimes);
        records.put(KEY_SPIDER_RECORD_HAS_MOVE_CARD, hasMoveCard);
        records.put(KEY_SPIDER_RECORD_PILES_WHEN_START, pilesWhenStart);
        records.put(KEY_SPIDER_RECORD_GAME_SCORE, gameScore);

        records.put(KEY_SPIDER_RECORD_DRAW_PILES_TOP, drawPilesTop);
        records.put(KEY_SPIDER_RECORD_COMPLETE_PILES_TOP, completePilesTop);

        return records;
    }

    @Override
    public void setByMap(Map<String, Integer> records) {
        gameStart = records.get(KEY_SPIDER_RECORD_GAME_START);
        startTime = records.get(KEY_SPIDER_RECORD_START_TIME);
        endTime = records.get(KEY_SPIDER_RECORD_END_TIME);
        revokeTimes = records.get(KEY_SPIDER_RECORD_REVOKE_TIMES);
        hasMoveCard = records.get(KEY_SPIDER_RECORD_HAS_MOVE_CARD);
        pilesWhenStart = records.get(KEY_SPIDER_RECORD_PILES_WHEN_START);
        gameScore = records.get(KEY_SPIDER_RECORD_GAME_SCORE);
    }

    public int getDrawPilesTop() {
        return drawPilesTop;
    }

    public void setDrawPilesTop(int drawPilesTop) {
        this.drawPilesTop = drawPilesTop;
    }

    public int getCompletePilesTop() {
        return completePilesTop;
    }

    public void setCompletePilesTop(int completePilesTop) {
        this.completePilesTop = completePilesTop;
    }

    public int getHasMoveCard() {
        return hasMoveCard;
    }

    public int getPilesWhenStart() {
        return pilesWhenStart;
    }

    /**
     * Both score hooks call updateSpiderInfo on the game after the base class has applied the
     * change.
     */
    @Override
    public void increaseGameScore(int amount) {
        super.increaseGameScore(amount);

        game.updateSpiderInfo();
    }

    @Override
    protected void decreaseGameScore(int amount) {
        super.decreaseGameScore(amount);

        game.updateSpiderInfo();
    }

    /**
     * 游戏胜利修改成绩
     */
    public void onWinGame() {
        setEndTime();
    }

    /**
     * 发牌修改成绩
     *
     * @return 撤销操作
     */
    public GameOperation.GameOperationAfter onDrawPile() {
        GameOperation.GameOperationAfter operationAfter = null;
        increaseGameScore(BASE_MOVE_SCORE);

        if (gameStart == 0) {
            // Post-decrement: piles keeps the count before this draw, e.g. 5 while the field drops
            // to 4, and the returned callback puts 5 back when the draw is undone. After the first
            // list move null is returned and the count no longer changes.
            final int piles = pilesWhenStart--;
            operationAfter = new GameOperation.GameOperationAfter() {
                @Override
                public void after() {
                    pilesWhenStart = piles;
                }
            };
        }

        return operationAfter;
    }

    /**
     * 一次移动多张牌修改成绩
     */
    public void onMoveList() {
        increaseGameScore(BASE_MOVE_SCORE);

        // Marks the game as started so later draws stop lowering pilesWhenStart.
        if (gameStart == 0) {
            gameStart = 1;
        }
    }

    /**
     * 有牌除去的收集修改成绩
     */
    public void onCompletePile() {
        // Swaps the latest score entry for one 100 higher: a last entry of -1 is withdrawn and 99
        // is applied in its place. gameScores must hold at least one entry here.
        int lastGameScore = gameScores.pop();
        decreaseGameScore(lastGameScore);
        increaseGameScore(lastGameScore + BASE_COMPLETE_PILE_SCORE);
    }

    /**
     * 撤销修改成绩
     */
    public void onRevoke() {
        // An empty score history makes revoke do nothing and leaves revokeTimes unchanged.
        if (!gameScores.isEmpty()) {
            revokeTimes++;
            decreaseGameScore(gameScores.pop());
        }
    }
}
