/*
 * Tracks one pyramid game's progress: levels cleared, pairs made, kings removed, the current and
 * longest run of pair moves, and remaining deals and reversals. Each move handler updates these
 * counters, adds score through increaseGameScore so the game is told the new score, and returns a
 * GameOperationAfter that restores the counters from before the move. Score is taken back
 * separately by onRevoke, which pops one entry from gameScores per call; moves that add no score
 * push a zero so the entries stay in step with the moves. onLoseSet and onWinSet reset per-set
 * state, and toMap and setByMap carry the counters through an int map.
 */
package com.solrara.solitaire.game.pyramid;

import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.util.GameOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PyramidGameRecord extends GameRecord<PyramidGame> {

	/**
	 * Bonus for clearing a level, indexed by the tree node's level number; index 0 scores nothing,
	 * and a level number outside 0 to 7 would throw ArrayIndexOutOfBoundsException.
	 */
	public static final int[] BASE_LAYER_POINT = new int[] { 0, 1300, 800, 500, 300, 200, 100, 100 };

	public static final int BASE_PAIR_POINT = 200;

	/**
	 * Starting values for lastDealTimes and lastReverseTimes; reverse times go back to this value
	 * at each set end, while deal times do not.
	 */
	public static final int TOTAL_DEAL_TIMES = 2;

	public static final int TOTAL_REVERSE_TIMES = 2;

	public static final String KEY_PYRAMID_RECORD_GAME_START = "pyramid_game_start";
	public static final String KEY_PYRAMID_RECORD_START_TIME = "pyramid_start_time";
	public static final String KEY_PYRAMID_RECORD_END_TIME = "pyramid_end_time";
	public static final String KEY_PYRAMID_RECORD_REVOKE_TIMES = "pyramid_revoke_times";
	public static final String KEY_PYRAMID_RECORD_REMOVED_KINGS = "pyramid_removed_kings";
	public static final String KEY_PYRAMID_RECORD_LAST_DEAL_TIMES = "pyramid_continues_last_deal_times";
	public static final String KEY_PYRAMID_RECORD_LAST_REVERSE_TIMES = "pyramid_continues_last_reverse_times";
	public static final String KEY_PYRAMID_RECORD_CONTINUES_MOVE_CASTLE = "pyramid_continues_move_castle";
	public static final String KEY_PYRAMID_RECORD_CONTINUES_MOVE_CASTLE_MAX = "pyramid_continues_move_castle_max";
	public static final String KEY_PYRAMID_RECORD_COMPLEATE_DESKS = "pyramid_compleate_desks";
	public static final String KEY_PYRAMID_RECORD_COMPLEATE_PAIRS = "pyramid_compleate_pairs";
	public static final String KEY_PYRAMID_RECORD_COMPLEATE_LEVEL = "pyramid_compleate_level";
	public static final String KEY_PYRAMID_RECORD_GAME_SCORE = "pyramid_game_score";
	public static final String KEY_PYRAMID_RECORD_DISCARD_PILE_USED = "pyramid_discard_pile_used";

	private int removedKings = 0;
	private int compleatePairs;
	private int compleateLevel;
	private int compleateDesks = 0;
	/**
	 * Length of the current run of pair moves, set back to 0 by a passive move, a draw-pile
	 * reversal or a set end. continueMoveCastleMax keeps the longest run, and saveGameAchievement
	 * compares it with 6.
	 */
	private int continueMoveCastle = 0;
	private int continueMoveCastleMax = 0;
	private int lastDealTimes = TOTAL_DEAL_TIMES;
	private int lastReverseTimes = TOTAL_REVERSE_TIMES;

	public PyramidGameRecord(PyramidGame game) {
		super(game);
	}

	@Override
	public Map<String, Integer> toMap() {
		// Writes the same thirteen keys that setByMap reads, so a key added to one must be added
		// to the other.
		Map<String, Integer> recordMap = new HashMap<String, Integer>();
		recordMap.put(KEY_PYRAMID_RECORD_GAME_START, gameStart);
		recordMap.put(KEY_PYRAMID_RECORD_START_TIME, startTime);
		recordMap.put(KEY_PYRAMID_RECORD_END_TIME, endTime);
		recordMap.put(KEY_PYRAMID_RECORD_REVOKE_TIMES, revokeTimes);
		recordMap.put(KEY_PYRAMID_RECORD_REMOVED_KINGS, removedKings);
		recordMap.put(KEY_PYRAMID_RECORD_LAST_DEAL_TIMES, lastDealTimes);
		recordMap.put(KEY_PYRAMID_RECORD_LAST_REVERSE_TIMES, lastReverseTimes);
		recordMap.put(KEY_PYRAMID_RECORD_CONTINUES_MOVE_CASTLE, continueMoveCastle);
		recordMap.put(KEY_PYRAMID_RECORD_CONTINUES_MOVE_CASTLE_MAX, continueMoveCastleMax);
		recordMap.put(KEY_PYRAMID_RECORD_COMPLEATE_DESKS, compleateDesks);
		recordMap.put(KEY_PYRAMID_RECORD_COMPLEATE_PAIRS, compleatePairs);
		recordMap.put(KEY_PYRAMID_RECORD_COMPLEATE_LEVEL, compleateLevel);
		recordMap.put(KEY_PYRAMID_RECORD_GAME_SCORE, gameScore);
		return recordMap;
	}

	@Override
	public void setByMap(Map<String, Integer> map) {
		// Each value is unboxed from the map, so a map missing any key that toMap writes throws
		// NullPointerException here.
		gameStart = map.get(KEY_PYRAMID_RECORD_GAME_START);
		startTime = map.get(KEY_PYRAMID_RECORD_START_TIME);
		endTime = map.get(KEY_PYRAMID_RECORD_END_TIME);
		revokeTimes = map.get(KEY_PYRAMID_RECORD_REVOKE_TIMES);
		removedKings = map.get(KEY_PYRAMID_RECORD_REMOVED_KINGS);
		lastDealTimes = map.get(KEY_PYRAMID_RECORD_LAST_DEAL_TIMES);
		lastReverseTimes = map.get(KEY_PYRAMID_RECORD_LAST_REVERSE_TIMES);
		continueMoveCastle = map.get(KEY_PYRAMID_RECORD_CONTINUES_MOVE_CASTLE);
		continueMoveCastleMax = map.get(KEY_PYRAMID_RECORD_CONTINUES_MOVE_CASTLE_MAX);
		compleateDesks = map.get(KEY_PYRAMID_RECORD_COMPLEATE_DESKS);
		compleatePairs = map.get(KEY_PYRAMID_RECORD_COMPLEATE_PAIRS);
		compleateLevel = map.get(KEY_PYRAMID_RECORD_COMPLEATE_LEVEL);
		gameScore = map.get(KEY_PYRAMID_RECORD_GAME_SCORE);
	}

	/**
	 * Process king cards.
	 */
	public GameOperation.GameOperationAfter onKingSelect(Card selectCard) {
		// Any move except a draw-pile reversal marks the game as started.
		if (gameStart == GameRecord.FALSE) {
			gameStart = GameRecord.TRUE;
		}

		// Snapshots from before the change, restored by the returned callback; the score is not
		// part of it and comes back only through onRevoke.
		final int originLevel = compleateLevel;
		final int originKings = removedKings;

		// Container type 23: the card lies in the pyramid tree.
		if (selectCard.getContainerType() == CardContainer.PYRAMID_CARDCASTLE) {
			CardTreeNode node = (CardTreeNode) selectCard.getCardContainer();
			// True when every other slot on this card's level is empty, so removing the king
			// clears that level; a king on level 3 adds 500.
			if (isOnlyCard(node)) {
				compleateLevel++; // Compleate level.
				// Increase game score
				increaseGameScore(BASE_LAYER_POINT[node.getLevel()]);
			}
		}
		removedKings++; // remove king.
		// Pushes a zero entry when no bonus was pushed, so onRevoke pops this move's one entry.
		if (compleateLevel == originLevel) {
			gameScores.push(0);
		}
		return new GameOperation.GameOperationAfter() {
			@Override
			public void after() {
				compleateLevel = originLevel;
				removedKings = originKings;
			}
		};
	}

	/**
	 * Ends the pair run and pushes a zero score entry, so a revoke of this move subtracts nothing;
	 * the callback restores the run length.
	 */
	public GameOperation.GameOperationAfter onPassiveMove() {
		if (gameStart == GameRecord.FALSE) {
			gameStart = GameRecord.TRUE;
		}
		// Record continues move castle count.
		final int castle = continueMoveCastle;
		continueMoveCastle = 0;

		gameScores.push(0);
		return new GameOperation.GameOperationAfter() {
			@Override
			public void after() {
				continueMoveCastle = castle;
			}
		};
	}

	/**
	 * Works like onPassiveMove except that it does not mark the game as started.
	 */
	public GameOperation.GameOperationAfter onReverseDrawPile() {
		// Record continues move castle count.
		final int castle = continueMoveCastle;
		continueMoveCastle = 0;

		gameScores.push(0);
		return new GameOperation.GameOperationAfter() {
			@Override
			public void after() {
				continueMoveCastle = castle;
			}
		};
	}

	public GameOperation.GameOperationAfter onPairMove(Card selectCard, Card focusedCard) {
		if (gameStart == GameRecord.FALSE) {
			gameStart = GameRecord.TRUE;
		}

		// Values from before the move, restored by whichever callback is returned; every path
		// raises pairs and the run by one and adds score exactly once.
		final int level = compleateLevel;
		final int pairs = compleatePairs;
		final int castle = continueMoveCastle;
		final int castleMax = continueMoveCastleMax;

		if (selectCard.getContainerType() == CardContainer.PYRAMID_CARDCASTLE && focusedCard.getContainerType() == CardContainer.PYRAMID_CARDCASTLE) {
			CardTreeNode selTreeNode = (CardTreeNode) selectCard.getCardContainer();
			CardTreeNode focTreeNode = (CardTreeNode) focusedCard.getCardContainer();
			int selLevel = selTreeNode.getLevel();
			int focLevel = focTreeNode.getLevel();
			// With both cards on one level, the level is cleared only if they are its last two
			// cards; that scores the level bonus plus BASE_PAIR_POINT, so level 2 gives 800 + 200
			// = 1000.
			if (selLevel == focLevel) {
				if (isOnlyCard(selTreeNode, focTreeNode)) {
					compleateLevel++;
					compleatePairs++;
					continueMoveCastle++; // Record continues move castle.
					if (continueMoveCastleMax < continueMoveCastle) {
						continueMoveCastleMax = continueMoveCastle;
					}
					// Increase game score according level.
					increaseGameScore(BASE_LAYER_POINT[selTreeNode.getLevel()] + BASE_PAIR_POINT);
					return new GameOperation.GameOperationAfter() {
						@Override
						public void after() {
							compleateLevel = level;
							compleatePairs = pairs;
							continueMoveCastle = castle;
							continueMoveCastleMax = castleMax;
						}
					};
				}
			} else {
				CardTreeNode node = null;
				// On different levels, only the node with the greater level number is checked for
				// clearing its level; the other card's level is not checked.
				if (selLevel > focLevel) {
					node = selTreeNode;
				} else {
					node = focTreeNode;
				}
				if (isOnlyCard(node)) {
					compleateLevel++;
					compleatePairs++;
					continueMoveCastle++; // Record continues move castle.
					if (continueMoveCastleMax < continueMoveCastle) {
						continueMoveCastleMax = continueMoveCastle;
					}
					increaseGameScore(BASE_LAYER_POINT[node.getLevel()] + BASE_PAIR_POINT);
					return new GameOperation.GameOperationAfter() {
						@Override
						public void after() {
							compleateLevel = level;
							compleatePairs = pairs;
							continueMoveCastle = castle;
							continueMoveCastleMax = castleMax;
						}
					};
				}
			}
		} else if (selectCard.getContainerType() == CardContainer.PYRAMID_CARDCASTLE) {
			// With only one card in the tree, only that card's level can be cleared; the
			// focused-card branch below mirrors this one.
			CardTreeNode treeNode = (CardTreeNode) selectCard.getCardContainer();
			if (isOnlyCard(treeNode)) {
				compleateLevel++;
				compleatePairs++;
				continueMoveCastle++; // Record continues move castle.
				if (continueMoveCastleMax < continueMoveCastle) {
					continueMoveCastleMax = continueMoveCastle;
				}
				increaseGameScore(BASE_LAYER_POINT[treeNode.getLevel()] + BASE_PAIR_POINT);
				return new GameOperation.GameOperationAfter() {
					@Override
					public void after() {
						compleateLevel = level;
						compleatePairs = pairs;
						continueMoveCastle = castle;
						continueMoveCastleMax = castleMax;
					}
				};
			}
		} else if (focusedCard.getContainerType() == CardContainer.PYRAMID_CARDCASTLE) {
			CardTreeNode treeNode = (CardTreeNode) focusedCard.getCardContainer();
			if (isOnlyCard(treeNode)) {
				compleateLevel++;
				compleatePairs++;
				continueMoveCastle++; // Record continues move castle.
				if (continueMoveCastleMax < continueMoveCastle) {
					continueMoveCastleMax = continueMoveCastle;
				}
				increaseGameScore(BASE_LAYER_POINT[treeNode.getLevel()] + BASE_PAIR_POINT);
				return new GameOperation.GameOperationAfter() {
					@Override
					public void after() {
						compleateLevel = level;
						compleatePairs = pairs;
						continueMoveCastle = castle;
						continueMoveCastleMax = castleMax;
					}
				};
			}
		}
		// Reached when no level was cleared, including tree cards whose level still holds other
		// cards and pairs with neither card in the tree; this path scores BASE_PAIR_POINT only and
		// leaves compleateLevel unchanged.
		compleatePairs++; // Count compleate pair.
		continueMoveCastle++; // Record continues move castle.
		if (continueMoveCastleMax < continueMoveCastle) {
			continueMoveCastleMax = continueMoveCastle;
		}
		// Normal increase game score.
		increaseGameScore(BASE_PAIR_POINT);
		return new GameOperation.GameOperationAfter() {
			@Override
			public void after() {
				compleateLevel = level;
				compleatePairs = pairs;
				continueMoveCastle = castle;
				continueMoveCastleMax = castleMax;
			}
		};
	}

	public int getCompleatePairs() {
		return compleatePairs;
	}

	public int getCompleateLevel() {
		return compleateLevel;
	}

	public int getRemovedKings() {
		return removedKings;
	}

	public int getContinueMoveCastle() {
		return continueMoveCastle;
	}

	public int getContinueMoveCastleMax() {
		return continueMoveCastleMax;
	}

	public int getCompleateDesks() {
		return compleateDesks;
	}

	public int getLastDealTimes() {
		return lastDealTimes;
	}

	/**
	 * Stops at 0 and tells the game only when a deal was actually used up.
	 */
	public void decreaseLastDealTimes() {
		if (lastDealTimes > 0) {
			lastDealTimes--;
			game.updatePyramidRemains();
		}
	}

	/**
	 * Returns the value from before the increment and has no upper bound, unlike
	 * decreaseLastReverseTimes, which returns the new value and stops at 0.
	 */
	public int increaseLastReverseTimes() {
		return lastReverseTimes++;
	}

	public int decreaseLastReverseTimes() {
		if (lastReverseTimes > 0) {
			lastReverseTimes--;
		}
		return lastReverseTimes;
	}

	public int getLastReverseTimes() {
		return lastReverseTimes;
	}

	/**
	 * Forwards to the base class, then calls game.updatePyramidScore so the game picks up the new
	 * total; decreaseGameScore does the same.
	 */
	@Override
	public void increaseGameScore(int score) {
		super.increaseGameScore(score);
		game.updatePyramidScore();
	}

	@Override
	protected void decreaseGameScore(int score) {
		super.decreaseGameScore(score);
		game.updatePyramidScore();
	}

	public PyramidGame getPyramidGame() {
		return game;
	}

	private static boolean isOnlyCard(CardTreeNode node) {
		// Entries are removed from the list returned by getLevelNodes as they are checked. A slot
		// blocks only if it holds a card other than this node's card, compared by reference, so
		// empty slots are ignored.
		List<CardTreeNode> checkingNodes = node.getLevelNodes();
		while (!checkingNodes.isEmpty()) {
			CardTreeNode checkingNode = checkingNodes.get(0);
			if (checkingNode.getCard() != null && checkingNode.getCard() != node.getCard()) {
				return false;
			}
			checkingNodes.remove(0);
		}
		return true;
	}

	private static boolean isOnlyCard(CardTreeNode node1, CardTreeNode node2) {
		// Only node1's level is scanned, so callers must pass two nodes on the same level, as
		// onPairMove does after comparing their levels.
		List<CardTreeNode> checkingNodes = node1.getLevelNodes();
		while (!checkingNodes.isEmpty()) {
			CardTreeNode checkingNode = checkingNodes.get(0);
			if (checkingNode.getCard() != null && checkingNode.getCard() != node1.getCard() && checkingNode.getCard() != node2.getCard()) {
				return false;
			}
			checkingNodes.remove(0);
		}
		return true;
	}

	/**
	 * On revoke, add revoke times and take back the last score change.
	 */
	public void onRevoke() {
		// With an empty stack, as right after a set ends, a revoke changes nothing and is not
		// counted.
		if (!gameScores.isEmpty()) {
			revokeTimes++;
			int scoreAdded = gameScores.pop();
			decreaseGameScore(scoreAdded);
		}
	}

	/**
	 * When one set is losed, reset some data.
	 */
	public void onLoseSet() {
		// Clearing the stack stops a revoke in the next set from subtracting score earned in this
		// one; gameScore itself is kept.
		gameScores.clear();
		// When onLoseSet, set continue move castle to 0.
		continueMoveCastle = 0;
		lastReverseTimes = TOTAL_REVERSE_TIMES;
		// Losing a set uses up one deal through decreaseLastDealTimes, which stops at 0.
		game.getPyramidGameRecord().decreaseLastDealTimes();
	}

	public void onWinSet() {
		// A won set adds a finished desk and zeroes revokeTimes; unlike onLoseSet, it leaves
		// lastDealTimes unchanged.
		compleateDesks++;
		gameScores.clear();
		// When onWinSet, set continue move castle to 0.
		continueMoveCastle = 0;
		lastReverseTimes = TOTAL_REVERSE_TIMES;
		revokeTimes = 0;
		game.updatePyramidCompleate();
		game.updatePyramidScore();
	}

}
