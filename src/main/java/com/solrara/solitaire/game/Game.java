/*
 * Abstract base for each solitaire game. It holds the activity plus the rule, record, preferences,
 * flow manager and the sets of operations and animations. The constructor creates only the
 * operation and animation sets, leaving the rest to subclasses through the initial hooks. Cards
 * reach the activity and animation set through its getters, and CloseNewDialogBuilder shows the
 * win dialog whose buttons close the activity or restart.
 */
package com.solrara.solitaire.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrara.solitaire.R;
import com.solrara.solitaire.util.GameAnimationSet;
import com.solrara.solitaire.util.GameOperationSet;

import java.io.Serializable;

public abstract class Game<T> implements Serializable {
	
	private static final long serialVersionUID = 203372448961541318L;
	
	public static final int ID_PYRAMID_GAME = 1;
	public static final int ID_TRIPEAKS_GAME = 2;
	public static final int ID_SPIDER_GAME = 3;
	public static final int ID_FREECELL_GAME = 4;
	public static final int ID_KLONDIKE_GAME = 5;
	
	protected int gameId;//当前游戏id
	protected int gameRuleId;
	protected Activity activity;
	protected GamePreferences<T> gamePreferences;
	protected GameRule<T> gameRule;
	protected GameRecord<T> gameRecord;
	protected GameOperationSet gameOperationSet;
	protected GameAnimationSet gameAnimationSet;
	protected GameMainFlowManager<T> gameMainFlowManager;
	
	public Game(Activity activity) {
		this.activity = activity;
		// Passes this game to the operation set.
		this.gameOperationSet = new GameOperationSet(this);
		this.gameAnimationSet = new GameAnimationSet();
	}

	protected abstract void initialComponent();
	
	protected abstract void initialPositionData();
	
	protected abstract void initialGameTable();
	
	public abstract void gameStart();
	
	public abstract void gameRestart();
	
	public abstract void gameOver();
	
	public abstract void saveGame();
	
	public abstract void loadGame();
	
	public abstract void recycleCards();
	
	public abstract void setGameRuleId(int gameRuleId);
	
	/**
	 * An inner class, so it needs an enclosing Game to reach activity and gameRestart.
	 */
	public class CloseNewDialogBuilder extends AlertDialog.Builder {
		
		public CloseNewDialogBuilder(Context context) {
			super(context);
		}
		@Override
		public AlertDialog show() {
			// The win message and both buttons are set inside show, replacing whatever was set on
			// the builder before it.
			this.setCancelable(false);
			this.setMessage(R.string.game_game_win);
			this.setPositiveButton(R.string.game_game_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						activity.finish();
				}
			});
			this.setNegativeButton(R.string.game_game_new, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						gameRestart();
				}
			});
			return super.show();
		}
	}
	
	public int getGameId() {
		return gameId;
	}
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public GameOperationSet getGameOperationSet() {
		return gameOperationSet;
	}

	public void setGameOperationSet(GameOperationSet gameOperationSet) {
		this.gameOperationSet = gameOperationSet;
	}

	public GameAnimationSet getGameAnimationSet() {
		return gameAnimationSet;
	}

	public void setGameAnimationSet(GameAnimationSet gameAnimationSet) {
		this.gameAnimationSet = gameAnimationSet;
	}
	
	public int getGameRuleId() {
		return gameRuleId;
	}
	
}
