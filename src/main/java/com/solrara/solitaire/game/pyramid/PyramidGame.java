/*
 * Sets up and runs a Pyramid solitaire table on an Android activity. The constructor builds the
 * rule from the rule id in shared preferences, then the record, preferences and flow manager.
 * gameStart computes the static screen positions, builds the castle tree, the draw, used and
 * discard piles and two overlay views, and then either restores a stored table with loadGame or
 * creates cards and deals with initialGameTable. The "pyramid_has_blog_archive" preference flag
 * links saving and loading: saveGame writes only while it is false and then sets it, and loadGame
 * and initialGameTable clear it. recycleCards gathers every card back into the draw pile and deals
 * a new table when its animation ends.
 */
package com.solrara.solitaire.game.pyramid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.PyramidGameActivity;
import com.solrara.solitaire.database.dao.CardEntityDAO;
import com.solrara.solitaire.database.dao.RecordEntityDAO;
import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeErgodic;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.entity.CardMultiRootsTree;
import com.solrara.solitaire.game.Game;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.util.GameAnimationSet;

public class PyramidGame extends Game<PyramidGame> {
	private static final long serialVersionUID = -7159495299370731379L;
	
	/**
	 * createCards gets the deck count and each pile's constructor gets the card count as its size.
	 */
	private static final int DECK_OF_PYRAMID_GAME = 1;
	private static final int CARD_OF_PYRAMID_GAME = 54;
	
	private static final int PYRAMID_TREE_ROOTS_COUNT = 1;
	/**
	 * Number of rows given to the castle tree.
	 */
	public static final int PYRAMID_TREE_HEIGHT = 7;
	
	/**
	 * Passed to startSeriesAnimationWithDelay when recycleCards gathers the cards.
	 */
	private static final int GAME_ANIMATION_DELAY = 200;

	/**
	 * Spacing values handed to the pile constructors.
	 */
	private static final int USEDPILE_CARD_DISTANCE = 0;
	private static final int DISCARDPILE_CARD_DISTANCE = 0;
	private static final int DRAWPILE_CARD_DISTANCE = 2;
	
	/**
	 * Static positions, recomputed by initialPositionData on each gameStart and read by
	 * initialComponent, which must run after it.
	 */
	public static Point recycleCardPosition;
	public static Point drawPilePosition;
	public static Point usedPilePosition;
	public static Point discardPilePosition;
	public static Point[] cardCastlePosition;
	
	/**
	 * recycleCard starts hidden; the flow manager shows it on a lost set, and clicking it hides it
	 * again.
	 */
	public ImageView usedPileMark;
	public ImageView recycleCard;
	
	private CardEmptyPile usedPile;
	private CardEmptyPile discardPile;
	
	private CardDrawPile drawPile;
	
	private CardMultiRootsTree cardCastle;
	
	/**
	 * Changed only through setSelectedCard, which keeps the card's own selected flag in step with
	 * this field.
	 */
	private Card selectedCard;
	
	/**
	 * The flow manager's constructor reads the rule and the record from this game, so it has to be
	 * created after both.
	 */
	public PyramidGame(Activity activity) {
		super(activity);
		gameId = ID_PYRAMID_GAME;
		
		selectedCard = null;
		
		gameRuleId = GamePreferences.getSharedPreferences(getActivity()).getInt("pyramid_game_rule_id", 0);
		gameRule = PyramidGameRule.getPyramidGameRule(this, gameRuleId);
		gameRecord = new PyramidGameRecord(this);
		gamePreferences = new PyramidGamePreferences(this);
		gameMainFlowManager = new PyramidGameMainFlowManager(this);
	}

	@Override
	public void gameStart() {
		updatePyramidInfo();
		
		initialPositionData();
		initialComponent();

		if(GamePreferences.getSharedPreferences(getActivity()).getBoolean("pyramid_has_blog_archive", false)) {
			loadGame();
		} else {
			drawPile.createCards(this, DECK_OF_PYRAMID_GAME, false, PyramidGameMainFlow.getInstance());
			initialGameTable();
		}
	}

	@Override
	public void gameOver() {
		new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setMessage(R.string.game_game_over)
			.setPositiveButton(R.string.game_game_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gamePreferences.saveGameRecord();
					activity.finish();
				}
			})
			.setNeutralButton(R.string.game_game_new, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gamePreferences.saveGameRecord();
					gameRestart();
				}
			})
			.setNegativeButton(R.string.game_game_revoke, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getPyramidGameMainFlowManager().onFlowRevoke();
				}
			})
			.show();
	}

	@Override
	public void gameRestart() {
		// The preferences and the flow manager are rebuilt after the new record so that they hold
		// the new one. recycleCards drops the selection and deals the next table when its
		// gathering animation ends.
		gameRecord = new PyramidGameRecord(this);
		gamePreferences = new PyramidGamePreferences(this);
		gameMainFlowManager = new PyramidGameMainFlowManager(this);
		// The new record has every turn of the draw pile and no lost set yet.
		recycleCard.setVisibility(View.GONE);
		((PyramidGameActivity)activity).setPyramidDrawpileBack(true);
		updatePyramidInfo();
		recycleCards();
	}
	
	@Override
	protected void initialPositionData() {
		ImageView tempCard = new ImageView(activity);
		tempCard.setImageResource(R.drawable.card01);	
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int windowsWidth = metrics.widthPixels;
		int windowsHeight = metrics.heightPixels;
		int width = tempCard.getDrawable().getIntrinsicWidth();
		int height = tempCard.getDrawable().getIntrinsicHeight();
		
		// CardTreeNode reads these static spacings, so they are set before initialComponent builds
		// the castle tree.
		CardTreeNode.cardWidthDistance = (int)(width * 0.7);
		CardTreeNode.cardHeightDistance = (int)(height * 0.3);
		
		recycleCardPosition = new Point(windowsWidth / 2 - tempCard.getDrawable().getIntrinsicWidth() / 2, windowsHeight - height);
		drawPilePosition = new Point(windowsWidth / 2 - width * 2 - tempCard.getDrawable().getIntrinsicWidth() / 2, windowsHeight - height * 3 / 4 - tempCard.getDrawable().getIntrinsicHeight() / 2);
		usedPilePosition = new Point(windowsWidth / 2 + width * 2 - tempCard.getDrawable().getIntrinsicWidth() / 2, windowsHeight - height * 3 / 4 - tempCard.getDrawable().getIntrinsicHeight() / 2);
		discardPilePosition = new Point(windowsWidth / 2 - tempCard.getDrawable().getIntrinsicWidth() / 2, windowsHeight + height);

		cardCastlePosition = new Point[PYRAMID_TREE_ROOTS_COUNT];
		cardCastlePosition[0] = new Point(windowsWidth / 2 - tempCard.getDrawable().getIntrinsicWidth() / 2, height * 3 / 4 - tempCard.getDrawable().getIntrinsicHeight() / 2);
		
		((PyramidGameActivity)activity).pyramidDrawpileBack.setX(drawPilePosition.x);
		((PyramidGameActivity)activity).pyramidDrawpileBack.setY(drawPilePosition.y);
	}

	@Override
	protected void initialComponent() {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.gameLayout);

		cardCastle = new CardMultiRootsTree(cardCastlePosition, PYRAMID_TREE_HEIGHT, CardContainer.PYRAMID_CARDCASTLE);

		drawPile = new CardDrawPile(CARD_OF_PYRAMID_GAME, drawPilePosition, DRAWPILE_CARD_DISTANCE, CardContainer.PYRAMID_DRAWPILE);
		usedPile = new CardEmptyPile(CARD_OF_PYRAMID_GAME, usedPilePosition, USEDPILE_CARD_DISTANCE, CardContainer.PYRAMID_USEDPILE);
		discardPile = new CardEmptyPile(CARD_OF_PYRAMID_GAME, discardPilePosition, DISCARDPILE_CARD_DISTANCE, CardContainer.PYRAMID_DISCARDPILE);
		
		usedPileMark = new ImageView(activity);
		usedPileMark.setImageResource(R.drawable.placeholder_blank);
		usedPileMark.setX(usedPilePosition.x);
		usedPileMark.setY(usedPilePosition.y);
		layout.addView(usedPileMark);
		
		recycleCard = new ImageView(activity);
		recycleCard.setImageResource(R.drawable.pyramid_recycle);
		recycleCard.setX(recycleCardPosition.x);
		recycleCard.setY(recycleCardPosition.y);
		recycleCard.setVisibility(View.GONE);
		recycleCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click ends the lost set through the rule, shows the draw pile back again and
				// hides the button.
				getPyramidGameRule().onLoseSet();
				((PyramidGameActivity)activity).setPyramidDrawpileBack(true);
				recycleCard.setVisibility(View.GONE);
			}});
		layout.addView(recycleCard);
	}

	@Override
	protected void initialGameTable() {
		drawPile.shuffle();
		
		CardTreeNodeQueue.ergodic(cardCastle.multiRoots[0], new CardTreeNodeErgodic(){
			@Override
			public boolean hasCard() {
				return false;
			}
			@Override
			public void ergodic(CardTreeNode node) {
				initialDraw(node);
			}});
		drawPile.top().setIsFace(true);

		// The start time is taken when the deal animation ends, so dealing does not count as play
		// time.
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter(){
			@Override
			public void after() {
				gameRecord.setStartTime();
			}});
		gameAnimationSet.startSeriesAnimation();
		// Clearing the flag here lets a later saveGame write this table.
		GamePreferences.getSharedPreferences(getActivity()).edit().putBoolean("pyramid_has_blog_archive", false).commit();
	}

	@Override
	public void recycleCards() {
		// Pending operations and the selection refer to the old deal, so they are dropped before
		// the cards are gathered.
		gameOperationSet.clear();
		setSelectedCard(null);

		CardTreeNodeQueue.ergodic(cardCastle.multiRoots, new CardTreeNodeErgodic(){
			@Override
			public void ergodic(CardTreeNode node) {
				node.getCard().setIsFace(false);
				drawPile.deal(node.draw());
			}});

		while(!discardPile.isEmpty()) {
			discardPile.getCard().setIsFace(false);
			drawPile.deal(discardPile.draw());
		}

		while(!usedPile.isEmpty()) {
			usedPile.getCard().setIsFace(false);
			drawPile.deal(usedPile.draw());
		}

		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter(){
			@Override
			public void after() {
				initialGameTable();
			}});
		gameAnimationSet.startSeriesAnimationWithDelay(GAME_ANIMATION_DELAY);
	}
	
	/**
	 * The top card is turned up before it is drawn, so every castle card lands face up.
	 */
	private void initialDraw(CardTreeNode node) {
		drawPile.top().setIsFace(true);
		node.deal(drawPile.draw());
	}
	
	/**
	 * Remaining turns, completed desks and score go from the record to the activity.
	 */
	public void updatePyramidInfo() {
		updatePyramidRemains();
		updatePyramidCompleate();
		updatePyramidScore();
	}
	
	public void updatePyramidCompleate() {
		((PyramidGameActivity)activity).setPyramidCompleate(getPyramidGameRecord().getCompleateDesks());
	}
	
	public void updatePyramidScore() {
		((PyramidGameActivity)activity).setPyramidScore(gameRecord.getGameScore());
	}
	
	public void updatePyramidRemains() {
		((PyramidGameActivity)activity).setPyramidRemains(getPyramidGameRecord().getLastDealTimes());
	}
	
	public Card getSelectedCard() {
		return selectedCard;
	}

	/**
	 * The old card is unflagged before the new one is flagged, so at most one card is marked.
	 * Passing null just clears it, and passing the same card leaves it marked.
	 */
	public void setSelectedCard(Card card) {
		if(selectedCard != null) {
			selectedCard.setSelected(false);
		}
		selectedCard = card;
		if(selectedCard != null) {
			selectedCard.setSelected(true);
		}
	}

	public CardDrawPile getDrawPile() {
		return drawPile;
	}

	public CardEmptyPile getUsedPile() {
		return usedPile;
	}

	public CardEmptyPile getDiscardPile() {
		return discardPile;
	}
	
	public CardMultiRootsTree getCardCastle() {
		return cardCastle;
	}
	
	public PyramidGameRule getPyramidGameRule() {
		return (PyramidGameRule)gameRule;
	}
	
	public PyramidGameRecord getPyramidGameRecord() {
		return (PyramidGameRecord)gameRecord;
	}
	
	public PyramidGamePreferences getPyramidGamePreferences() {
		return (PyramidGamePreferences)gamePreferences;
	}
	
	public PyramidGameMainFlowManager getPyramidGameMainFlowManager() {
		return (PyramidGameMainFlowManager)gameMainFlowManager;
	}

	@Override
	public void setGameRuleId(int gameRuleId) {
		if (this.gameRuleId != gameRuleId) {
			this.gameRuleId = gameRuleId;
			this.gameRule = PyramidGameRule.getPyramidGameRule(this, gameRuleId);
		}
	}
	
	@Override
	public void saveGame() {
		if(!GamePreferences.getSharedPreferences(getActivity()).getBoolean("pyramid_has_blog_archive", false)) {
			GamePreferences.getSharedPreferences(getActivity()).edit().putBoolean("pyramid_has_blog_archive", true).commit();
			GamePreferences.getSharedPreferences(getActivity()).edit().putInt("pyramid_game_rule_id", gameRuleId).commit();
			
			CardEntityDAO cardEntityDAO = new CardEntityDAO(this);
			cardEntityDAO.openConnect();
			cardEntityDAO.deleteGame();
			cardEntityDAO.insertCardList(drawPile);
			cardEntityDAO.insertCardList(usedPile);
			cardEntityDAO.insertCardList(discardPile);
			cardEntityDAO.insertCardMultiRootsTree(cardCastle);
			cardEntityDAO.closeConnect();
			
			// The end time is taken so that loadGame resumes the clock from the time played.
			gameRecord.setEndTime();
			RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
			recordEntityDao.openConnect();
			recordEntityDao.deleteGame();
			recordEntityDao.insertRecordMap(gameRecord.toMap());
			recordEntityDao.closeConnect();
		}
	}

	@Override
	public void loadGame() {
		GamePreferences.getSharedPreferences(getActivity()).edit().putBoolean("pyramid_has_blog_archive", false).commit();

		CardEntityDAO cardEntityDAO = new CardEntityDAO(this);
		cardEntityDAO.openConnect();
		cardEntityDAO.adaptCardList(drawPile, PyramidGameMainFlow.getInstance());
		cardEntityDAO.adaptCardList(usedPile, PyramidGameMainFlow.getInstance());
		cardEntityDAO.adaptCardList(discardPile, PyramidGameMainFlow.getInstance());
		cardEntityDAO.adaptCardMultiRootsTree(cardCastle, PyramidGameMainFlow.getInstance());
		cardEntityDAO.deleteGame();
		cardEntityDAO.closeConnect();
		
		RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
		recordEntityDao.openConnect();
		gameRecord.setByMap(recordEntityDao.adaptRecordMap());
		recordEntityDao.deleteGame();
		recordEntityDao.closeConnect();

		updatePyramidInfo();
		// A table saved with no turn left keeps its draw pile back off.
		((PyramidGameActivity)activity).setPyramidDrawpileBack(getPyramidGameRecord().getLastReverseTimes() > 0);
		
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter(){
			@Override
			public void after() {
				// The clock resumes from the played time: with a stored start of 1000 and end of
				// 61000, resuming at 500000 sets start to 440000, which keeps the 60000 already
				// played.
				gameRecord.setStartTime((int)System.currentTimeMillis() - (gameRecord.getEndTime() - gameRecord.getStartTime()));
			}
		});
		gameAnimationSet.startSeriesAnimation();
	}

}
