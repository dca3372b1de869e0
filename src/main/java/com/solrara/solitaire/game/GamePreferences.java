/*
 * Lets a game reach one private SharedPreferences file shared by all games, opened through the
 * game's activity when constructed. Subclasses write records and achievements to it.
 */
package com.solrara.solitaire.game;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class GamePreferences<T> {

	private static final String GAME_RECORD_PREFERENCES = "game_record_preferences";
	
	protected T game;
	protected SharedPreferences sharedPreferences;
	protected GameRecord<T> gameRecord;
	
	public GamePreferences(T game) {
		this.game = game;
		// Casts the game to Game to get its activity, so T must be a Game subclass whose activity
		// is already set, or construction fails.
		this.sharedPreferences = getSharedPreferences(((Game<?>)game).getActivity());
	}
	
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(GAME_RECORD_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	public abstract void saveGameRecord();
	public abstract void saveGameAchievement();
	
	public static abstract class GameHighRecord {
	}
	
	public static abstract class GameAchievement {
		
	}
	
	
}
