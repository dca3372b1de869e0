/*
 * Base class for the Tripeaks rule variants. It holds one shared instance per rule id in a static
 * table and binds that instance to a game on lookup. Subclasses supply the win, lose and
 * move-validity checks. Every hook is a no-op by default except onLoseSet, which updates the draw
 * pile image and ends the game when no redeals are left.
 */
package com.solrara.solitaire.game.tripeaks;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.TripeaksGameActivity;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GameRule;
import com.solrara.solitaire.util.GameAnimationSet;

public abstract class TripeaksGameRule extends GameRule<TripeaksGame> {
	
	public static final int TRIPEAKS_GAME_RULE_COMMON = 0;
	public static final int TRIPEAKS_GAME_RULE_CONTINUOUS = 1;
	public static final int TRIPEAKS_GAME_RULE_COUNT = 2;
	
	/**
	 * Indexed by the rule-id constants above, so the ids must stay 0 to TRIPEAKS_GAME_RULE_COUNT -
	 * 1 in the same order as the static block.
	 */
	private static TripeaksGameRule[] TRIPEAKS_GAME_RULES = new TripeaksGameRule[TRIPEAKS_GAME_RULE_COUNT];

	static {
		TRIPEAKS_GAME_RULES[TRIPEAKS_GAME_RULE_COMMON] = TripeaksGameRuleCommon.getInstance();
		TRIPEAKS_GAME_RULES[TRIPEAKS_GAME_RULE_CONTINUOUS] = TripeaksGameRuleContinuous.getInstance();
	}
	
	/**
	 * Returns the same singleton for every game and rebinds it with setGame, so state kept in a
	 * rule, such as the continuous rule's direction, is shared between games. An id outside the
	 * table throws ArrayIndexOutOfBoundsException.
	 */
	public static TripeaksGameRule getTripeaksGameRule(TripeaksGame game, int ruleId) {
		return (TripeaksGameRule) TRIPEAKS_GAME_RULES[ruleId].setGame(game);
	}
	
	public void onWinSet() { }
	
	/**
	 * Shows the circle image on the draw pile now, then swaps it to blank once the running
	 * animation finishes. The game ends only when no redeals remain.
	 */
	public void onLoseSet() { 
        final TripeaksGameActivity activity = (TripeaksGameActivity) game.getActivity();
        game.getGameAnimationSet().setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
            @Override
            public void after() {
        activity.tripeaksDrawpileBack.setImageResource(R.drawable.placeholder_blank);
            }
        });
        activity.tripeaksDrawpileBack.setImageResource(R.drawable.placeholder_circle);

		if (game.getTripeaksGameRecord().getLastDealTimes()==0){
			game.gameOver();
		}
	}
	
	public void onPassiveMove() { }
	
        	
	// rule-specific game logic
	public abstract boolean isWinSet();	
	public abstract boolean isLoseSet();
	public abstract boolean isLoseGame();
	public abstract boolean isValidMove(Card card);
	
	public void onMove(Card card) { }
	
	public void onRevoke() { }
	
}
