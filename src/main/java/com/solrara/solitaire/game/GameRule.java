/*
 * Base for a game's rules; setGame binds the game and returns this so it can be chained after
 * construction.
 */
package com.solrara.solitaire.game;

public abstract class GameRule<T> {
	
	protected T game;
	
	public GameRule<T> setGame(T game) {
		this.game = game;
		return this;
	}
	
}
