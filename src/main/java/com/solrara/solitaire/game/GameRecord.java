/*
 * Keeps a game's running score, a started flag stored as the FALSE or TRUE ints, an undo count,
 * start and end times, and a stack of score increments. Subclasses convert it to and from an
 * integer map.
 */
package com.solrara.solitaire.game;

import java.util.Map;
import java.util.Stack;

public abstract class GameRecord<T> {

	public static final int FALSE = 0;
	public static final int TRUE = 1;
	
	protected int gameScore; // 游戏分数
	protected int gameStart; // 游戏状态
	protected int revokeTimes; // 撤消次数
	protected int startTime; // 游戏开始时间
	protected int endTime; // 游戏结束时间
	protected T game; // 所属游戏
	
	/**
	 * Filled only by increaseGameScore; decreaseGameScore leaves it unchanged.
	 */
	protected Stack<Integer> gameScores;
	
	public GameRecord(T game) {
		this.game = game;
		gameScore = 0;
		gameStart = GameRecord.FALSE;
		revokeTimes = 0;
		gameScores = new Stack<Integer>();
	}
	
	public int getGameStart() {
		return gameStart;
	}

	public int getStartTime() {
		return startTime;
	}
	
	public void setStartTime() {
		// The int cast keeps only the low 32 bits of the millisecond clock, so values wrap, but
		// the difference of two stamps stays correct for spans under about 24 days.
		this.startTime = (int) System.currentTimeMillis();
	}
	
	public void setStartTime(int gameTime) {
		this.startTime = gameTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime() {
		this.endTime = (int) System.currentTimeMillis();
	}

	public int getGameScore() {
		return gameScore;
	}

	public void increaseGameScore(int gameScoreIncrement) {
		this.gameScore += gameScoreIncrement;
		this.gameScores.add(gameScoreIncrement);
	}
	
	protected void decreaseGameScore(int gameScoreDecrement) {
		this.gameScore -= gameScoreDecrement;
	}
	
	public int getRevokeTimes() {
		return revokeTimes;
	}
	
	public abstract void setByMap(Map<String, Integer> map);

	public abstract Map<String, Integer> toMap();
	
}
