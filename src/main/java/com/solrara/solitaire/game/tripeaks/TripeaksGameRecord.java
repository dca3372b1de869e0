/*
 * Tracks one Tripeaks game: score, move streaks, cleared desks and peaks, and redeals left, and
 * converts it to and from an integer map. The game calls onMove for each card played from the
 * castle, onPassiveMove for a draw, onWinSet and the two lose-set hooks at the end of a set, and
 * onRevoke for an undo. The inherited gameScores stack pairs with onRevoke: each undo pops one
 * entry and subtracts it, and a draw pushes 0, so undoing a draw removes no score. Each score
 * change also asks the game to refresh its score display.
 */
package com.solrara.solitaire.game.tripeaks;

import com.solrara.solitaire.game.GameRecord;

import java.util.HashMap;
import java.util.Map;

public class TripeaksGameRecord extends GameRecord<TripeaksGame> {
	
	public static final String KEY_TRIPEAKS_RECORD_GAME_START = "spider_game_start";
	public static final String KEY_TRIPEAKS_RECORD_START_TIME = "tripeaks_start_time";
	public static final String KEY_TRIPEAKS_RECORD_END_TIME = "tripeaks_end_time";
	public static final String KEY_TRIPEAKS_RECORD_REVOKE_TIMES = "tripeaks_revoke_times";
	public static final String KEY_TRIPEAKS_RECORD_GAME_SCORE = "tripeaks_game_score";
	public static final String KEY_TRIPEAKS_RECORD_COMPLEATE_DESKS = "tripeaks_compleate_desks";
	public static final String KEY_TRIPEAKS_RECORD_COMPLEATE_PEAKS = "tripeaks_compleate_peaks";
    public static final String KEY_TRIPEAKS_RECORD_PEAK_REMAIN = "tripeaks_peak_remain";
	public static final String KEY_TRIPEAKS_RECORD_CONTINUES_MOVE = "tripeaks_continues_move";
	public static final String KEY_TRIPEAKS_RECORD_CONTINUES_MOVE_FOR_SCORE = "tripeaks_continues_move_for_score";
	public static final String KEY_TRIPEAKS_RECORD_CONTINUES_MOVE_MAX = "tripeaks_continues_move_max";
	public static final String KEY_TRIPEAKS_RECORD_LAST_DEAL_TIMES = "tripeaks_last_deal_count";
	/**
	 * Points per move grow with the streak: three plays in a row earn 100, 200 and 300, 600 in
	 * all.
	 */
	public static final int BASE_CARD_SCORE = 100;
    public static final int TOTAL_DEAL_TIMES = 2;

    /**
     * Only carried through toMap and setByMap; no method shown here changes it.
     */
    private int peakRemain;
	
	private int compleateDesks = 0;
	private int compleatePeaks = 0;
	/**
	 * continuousMove and continuousMoveForScore are both cleared by a draw, but an undo decrements
	 * the first and zeroes the second, so after an undo the next play scores 100 again.
	 */
	private int continuousMove = 0;
	private int continuousMoveForScore = 0;
	private int continuousMoveMax = 0;
	
	/**
	 * Starts at TOTAL_DEAL_TIMES, is lowered by decreaseLastDealTimes, and the rules end the game
	 * when it reaches 0.
	 */
	private int lastDealTimes = TOTAL_DEAL_TIMES;

	
	public TripeaksGameRecord(TripeaksGame game) {
		super(game);
	}
	

	@Override
	public Map<String, Integer> toMap() {

		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put(KEY_TRIPEAKS_RECORD_GAME_START, gameStart);
		map.put(KEY_TRIPEAKS_RECORD_START_TIME, startTime);
		map.put(KEY_TRIPEAKS_RECORD_END_TIME, endTime);
		map.put(KEY_TRIPEAKS_RECORD_REVOKE_TIMES, revokeTimes);
		map.put(KEY_TRIPEAKS_RECORD_CONTINUES_MOVE, continuousMove);
		map.put(KEY_TRIPEAKS_RECORD_CONTINUES_MOVE_FOR_SCORE, continuousMoveForScore);
		map.put(KEY_TRIPEAKS_RECORD_CONTINUES_MOVE_MAX, continuousMoveMax);
		map.put(KEY_TRIPEAKS_RECORD_PEAK_REMAIN, peakRemain);
		map.put(KEY_TRIPEAKS_RECORD_LAST_DEAL_TIMES, lastDealTimes);
		
		map.put(KEY_TRIPEAKS_RECORD_COMPLEATE_DESKS, compleateDesks);
        map.put(KEY_TRIPEAKS_RECORD_COMPLEATE_PEAKS, compleatePeaks);

		map.put(KEY_TRIPEAKS_RECORD_GAME_SCORE, gameScore);
		return map;
	}

	/**
	 * Every key written by toMap must be present: a missing key gives null, and assigning that to
	 * one of the int fields declared here throws NullPointerException.
	 */
	@Override
	public void setByMap(Map<String, Integer> map) {
		
		gameStart = map.get(KEY_TRIPEAKS_RECORD_GAME_START);
		startTime = map.get(KEY_TRIPEAKS_RECORD_START_TIME);
		endTime = map.get(KEY_TRIPEAKS_RECORD_END_TIME);
		revokeTimes = map.get(KEY_TRIPEAKS_RECORD_REVOKE_TIMES);
		continuousMove = map.get(KEY_TRIPEAKS_RECORD_CONTINUES_MOVE);
		continuousMoveForScore = map.get(KEY_TRIPEAKS_RECORD_CONTINUES_MOVE_FOR_SCORE);
		continuousMoveMax = map.get(KEY_TRIPEAKS_RECORD_CONTINUES_MOVE_MAX);
		peakRemain = map.get(KEY_TRIPEAKS_RECORD_PEAK_REMAIN);
		lastDealTimes = map.get(KEY_TRIPEAKS_RECORD_LAST_DEAL_TIMES);
		
		compleateDesks = map.get(KEY_TRIPEAKS_RECORD_COMPLEATE_DESKS);
        compleatePeaks = map.get(KEY_TRIPEAKS_RECORD_COMPLEATE_PEAKS);

        gameScore = map.get(KEY_TRIPEAKS_RECORD_GAME_SCORE);
	}
	
	/**
	 * The first play also marks the game as started, so a game with no moves can be told apart
	 * from one in progress.
	 */
	public void onMove() {
		if(gameStart == 0) {
			gameStart = 1;
		}
		continuousMove++;
		continuousMoveForScore++ ; 
		if(continuousMoveForScore > continuousMoveMax) {
			continuousMoveMax = continuousMoveForScore;
		}
        increaseGameScore(BASE_CARD_SCORE * continuousMoveForScore);
	}
	
	/**
	 * Clearing the score stack stops an undo from reaching back into the set just won. A cleared
	 * desk also counts as three cleared peaks.
	 */
	public void onWinSet() {
		// 胜利之后，消去连击的影响
		gameScores.clear();
		continuousMove = 0;
		continuousMoveForScore = 0;
		compleateDesks++;
        //完成一个桌子计3个山峰
        compleatePeaks+=3;
		game.updateTripeaksCompleate();
        game.updateTripeaksScore();
	}
	
	/**
	 * Counts only the castle roots that are empty when it is called, so it must run while the lost
	 * set's castle is still in place.
	 */
	public void onLoseSetBefore() {
		for(int i = 0; i < game.getCardCastle().multiRoots.length; ++i) {
			if(!game.getCardCastle().multiRoots[i].hasCard()) {
				compleatePeaks++;
			}
		}
	}

	public void onLoseSetAfter() {
		// The new deal has no moves to undo, so the scores of the lost set go as well.
		gameScores.clear();
		continuousMove = 0;
		continuousMoveForScore = 0;
	}
	
	public void onPassiveMove() {
		
		if(gameStart == 0) {
			gameStart = 1;
		}
		continuousMove = 0;
		continuousMoveForScore = 0;
        //将消除的序列设置为0
        gameScores.push(0);
	}
	
	/**
	 * With an empty stack the undo does nothing, and revokeTimes is not counted.
	 */
	public void onRevoke() {

		if(!gameScores.isEmpty()) {
			revokeTimes++;
			continuousMove -- ;
			continuousMoveForScore = 0;
			decreaseGameScore(gameScores.pop());
			
		} 
	}
	
	@Override
	public void increaseGameScore(int amount) {
		super.increaseGameScore(amount);
        game.updateTripeaksScore();
	}
	
	@Override
	protected void decreaseGameScore(int amount) {
		super.decreaseGameScore(amount);
        game.updateTripeaksScore();
	}

	public int getLastDealTimes(){
		return lastDealTimes;
	}

	/**
	 * Never goes below 0, and the display is refreshed only when the value actually changes.
	 */
	public void decreaseLastDealTimes(){
		if(lastDealTimes > 0) {
			lastDealTimes--;
            game.updateTripeaksRemains();
		}
	}

	public int getCompleateDesks() {
		return compleateDesks;
	}

	public int getCompleatePeaks() {
		return compleatePeaks;
	}
	
	public int getContinuousMove() {
		return continuousMove;
	}
	
	public int getContinuousMoveForScore() {
		return continuousMoveForScore;
	}
	
	public int getContinuousMoveMax() {
		return continuousMoveMax;
	}

	public int getPeakRemain() {
		return peakRemain;
	}
}
