/*
 * Holds the game as type T, with rule and record fields for subclasses; the constructor sets only
 * the game.
 */
package com.solrara.solitaire.game;

public class GameMainFlowManager<T> {

	protected T game;
	protected GameRule<T> gameRule;
	protected GameRecord<T> gameRecord;
	
	public GameMainFlowManager(T game) {
		this.game = game;
	}
	
}
