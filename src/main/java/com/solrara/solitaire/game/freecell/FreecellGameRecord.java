/*
 * Keeps per-game Freecell statistics on top of the base record: the tallest stack a moved run has
 * produced and the most temporary cells occupied at once, along with inherited times and revoke
 * counts. toMap and setByMap convert these fields to and from an integer map keyed by the
 * constants below. The flow manager calls onMoveList and onTemporary before a move. When one of
 * them raises a maximum it returns a callback that restores the previous value, which is attached
 * to the move's GameOperation, and otherwise it returns null.
 */
package com.solrara.solitaire.game.freecell;

import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.util.GameOperation;

import java.util.HashMap;
import java.util.Map;

public class FreecellGameRecord extends GameRecord<FreecellGame> {
    public static final String KEY_FREECELL_RECORD_GAME_START = "freecell_game_start";
    public static final String KEY_FREECELL_RECORD_START_TIME = "freecell_start_time";
    public static final String KEY_FREECELL_RECORD_END_TIME = "freecell_end_time";
    public static final String KEY_FREECELL_RECORD_LIST_SIZE_MAX = "freecell_list_size_max";
    public static final String KEY_FREECELL_RECORD_TEMPORARY_USED_MAX = "freecell_temporary_used_max";
    public static final String KEY_FREECELL_RECORD_REVOKE_TIMES = "freecell_revoke_times";
    public static final String KEY_FREECELL_RECORD_GAME_RULE_ID = "freecell_game_rule_id";

    /**
     * This is the starting value of listSizeMax and also the limit for the stable achievement.
     */
    public final static int LIST_SIZE_MAX_START = 7;

    private int listSizeMax = LIST_SIZE_MAX_START;
    private int temporaryUsedMax = 0;

    public FreecellGameRecord(FreecellGame game) {
        super(game);
    }

    @Override
    public Map<String, Integer> toMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put(KEY_FREECELL_RECORD_GAME_START, this.gameStart);
        map.put(KEY_FREECELL_RECORD_START_TIME, this.startTime);
        map.put(KEY_FREECELL_RECORD_END_TIME, this.endTime);
        map.put(KEY_FREECELL_RECORD_LIST_SIZE_MAX, this.listSizeMax);
        map.put(KEY_FREECELL_RECORD_TEMPORARY_USED_MAX, this.temporaryUsedMax);
        map.put(KEY_FREECELL_RECORD_REVOKE_TIMES, this.revokeTimes);

        return map;
    }

    @Override
    public void setByMap(Map<String, Integer> map) {
        // Each value is unboxed, so a map missing any of these keys throws a NullPointerException
        // partway through, leaving earlier fields already changed.
        this.gameStart = map.get(KEY_FREECELL_RECORD_GAME_START);
        this.startTime = map.get(KEY_FREECELL_RECORD_START_TIME);
        this.endTime = map.get(KEY_FREECELL_RECORD_END_TIME);
        this.listSizeMax = map.get(KEY_FREECELL_RECORD_LIST_SIZE_MAX);
        this.temporaryUsedMax = map.get(KEY_FREECELL_RECORD_TEMPORARY_USED_MAX);
        this.revokeTimes = map.get(KEY_FREECELL_RECORD_REVOKE_TIMES);
    }

    public int getListSizeMax() {
        return this.listSizeMax;
    }

    public int getTemporaryUsedMax() {
        return this.temporaryUsedMax;
    }

    public GameOperation.GameOperationAfter onMoveList(CardContainer destination) {
        // newSize is the destination's height after the move. For example, 3 cards onto a 6-card
        // pile give 9, which exceeds 7, so the max becomes 9 and the callback restores 7. The
        // destination must be a CardEmptyPile or the cast throws.
        int newSize = game.getCurrentListSize() + ((CardEmptyPile) destination).size();
        int originMax;
        GameOperation.GameOperationAfter after = null;

        if (this.listSizeMax < newSize) {
            originMax = this.listSizeMax;
            this.listSizeMax = newSize;
            after = new GameOperation.GameOperationAfter() {
                @Override
                public void after() {
                    // originMax is assigned once, so the anonymous class can capture it.
                    FreecellGameRecord.this.listSizeMax = originMax;
                }
            };
        }

        return after;
    }

    public GameOperation.GameOperationAfter onTemporary() {
        int originUsed;
        GameOperation.GameOperationAfter after = null;

        // The count is taken before the card lands, so with four cells, 3 empty cells give 4 -
        // (3 - 1) = 2 occupied after the move.
        if (this.temporaryUsedMax < FreecellGame.TEMPORARY_COUNT - (game.getTemporaryEmpty()-1)) {
            originUsed = this.temporaryUsedMax;
            this.temporaryUsedMax = FreecellGame.TEMPORARY_COUNT - (game.getTemporaryEmpty()-1);
            after = new GameOperation.GameOperationAfter() {
                @Override
                public void after() {
                    FreecellGameRecord.this.temporaryUsedMax = originUsed;
                }
            };
        }

        return after;
    }

    public void onRevoke() {
        // Revokes are only counted up, never reduced.
        this.revokeTimes++;
    }
}
