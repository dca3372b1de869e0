/*
 * Sets up and runs one TriPeaks table. It measures the screen and a card image to place a draw
 * pile, a discard pile and a three-rooted card tree, then deals a shuffled deck into them. When a
 * table is cleared, it gathers every card back and deals again. At start it either deals fresh or
 * restores a saved table, depending on the tripeaks_has_blog_archive preference, which saveGame
 * sets and loadGame and initialGameTable clear. The flow manager copies the rule and record when
 * it is built, so it must be created after them.
 */
package com.solrara.solitaire.game.tripeaks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.TripeaksGameActivity;
import com.solrara.solitaire.database.dao.CardEntityDAO;
import com.solrara.solitaire.database.dao.RecordEntityDAO;
import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeErgodic;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.entity.CardMultiRootsTree;
import com.solrara.solitaire.game.Game;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.util.GameAnimationSet;

public class TripeaksGame extends Game<TripeaksGame> {
	
	/* serialVersionUID */
	private static final long serialVersionUID = 4565616951231814977L;
	
	/* triPeaks牌局的组件数量 */
	private static final int CARD_OF_TRIPEAKS_GAME = 54;
	private static final int DECK_OF_TRIPEAKS_GAME = 1;
	
	/* 牌堆样式 */
	// 牌中牌偏移量            
	private static final int DRAWPILE_CARD_DISTANCE = 2;
    private static final int DISCARDPILE_CARD_DISTANCE = 0;
    
    /* triPeaks部件布局相关量 */
    private static final int TRIPEAKS_TREE_HEIGHT = 4;
    /**
     * Height 4 is both the tree depth passed to the castle and the level whose cards initialDraw
     * turns face up; with 2 added it also scales the gap between peak roots.
     */
    private static final int TRIPEAKS_TREE_ROOTS_COUNT = 3;
	
	/**
	 * Static, so they are shared by every instance; initialPositionData must set them before
	 * initialComponent hands them to the tree and piles.
	 */
	public static Point drawPilePosition,
						discardPilePosition,
	                    cardCastleRootsPosition[];
    
	/* CardMultiRootsTree */
	private CardMultiRootsTree cardCastle;
	/* CardDrawPile */
	private CardDrawPile drawPile;
	/* CardEmptyPile */
	private CardEmptyPile discardPile;
	
	/* 回收牌后重新发牌的动画延迟 */
	private static final int GAME_ANIMATION_DELAY = 200;
	
	/**
	 * @param activity
	 */
	public TripeaksGame(Activity activity) {
		super(activity);
		
		// 初始化游戏ID
		this.gameId = ID_TRIPEAKS_GAME;
		
		// 初始化游戏规则
		this.gameRuleId = GamePreferences.getSharedPreferences(getActivity()).getInt("tripeaks_game_rule_id", 0);
		// Defaults to 0 and uses the same key saveGame writes, so a restored table keeps the rule
		// it was saved with.
		this.gameRule = TripeaksGameRule.getTripeaksGameRule(this, gameRuleId);
		
		// 初始化游戏记录
		this.gameRecord = new TripeaksGameRecord(this);
		
		// 初始化游戏参数
		this.gamePreferences = new TripeaksGamePreferences(this);
		
		// 初始化游戏流程管理器
		this.gameMainFlowManager = new TripeaksGameMainFlowManager(this);
	}
	
	@Override
	public void gameStart() {
		initialPositionData();
		initialComponent();
		// A saved table is restored as it was; otherwise the deck is created in the draw pile,
		// with the shared flow as click handler, and dealt.
		if(GamePreferences.getSharedPreferences(getActivity()).getBoolean("tripeaks_has_blog_archive", false))
			loadGame();
		else {
			drawPile.createCards(this, DECK_OF_TRIPEAKS_GAME, false, TripeaksGameMainFlow.getInstance());
			initialGameTable();
		}
		updateTripeaksInfo();
	}
	
	@Override
	public void gameRestart() {
		// The record is replaced before the manager because the manager's constructor copies the
		// current record and rule; the rule object itself is kept.
		gameRecord = new TripeaksGameRecord(this);
		gamePreferences = new TripeaksGamePreferences(this);
		gameMainFlowManager = new TripeaksGameMainFlowManager(this);
		updateTripeaksInfo();
		recycleCards();
	}
	
	@Override
	public void gameOver() {
		// The dialog cannot be dismissed without a choice: close and new game both save the record
		// and achievements first, while revoke undoes the last operation and keeps playing.
		new AlertDialog
			.Builder(activity)
			.setCancelable(false)
			.setMessage(R.string.game_game_over)
			.setPositiveButton(R.string.game_game_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gamePreferences.saveGameRecord();
					gamePreferences.saveGameAchievement();
					activity.finish();
				}
			})
			.setNeutralButton(R.string.game_game_new, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gamePreferences.saveGameRecord();
					gamePreferences.saveGameAchievement();
					gameRestart();
				}
			})
			.setNegativeButton(R.string.game_game_revoke, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getTripeaksGameMainFlowManager().onFlowRevoke();
				}
			})
			.show();
	}
	
	@Override
	protected void initialPositionData() {
		ImageView card = new ImageView(activity);
		card.setImageResource(R.drawable.card01);
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		
		// Card size comes from the card01 drawable's intrinsic size, so all layout follows that
		// image.
		int windowsWidth = dm.widthPixels,
			windowsHeight = dm.heightPixels,
			cardWidth = card.getDrawable().getIntrinsicWidth(),
			cardHeight = card.getDrawable().getIntrinsicHeight();
		
		//--------------------------------计算并初始化牌堆相对坐标---------------------------------------
		CardTreeNode.cardWidthDistance = (int) (cardWidth * 0.6);
		// Node offsets are 60% of a card wide and half a card high; a 100x140 card gives 60 and
		// 70.
		CardTreeNode.cardHeightDistance = (int) (cardHeight * 0.5);
        
		// Peaks sit six node offsets apart; with a 60 offset the outer roots are 360 pixels either
		// side of centre.
		int peaksDistance = CardTreeNode.cardWidthDistance * (TRIPEAKS_TREE_HEIGHT + 2);
		
		// Each point is a top-left corner, so half a card is subtracted to centre the card on its
		// target. With a 1080x1920 screen and a 100x140 card the draw pile lands at x
		// 540-100-50=390, y 1920-105-70=1745, and the discard pile at x 590 on the same row.
		drawPilePosition = new Point(
	            windowsWidth / 2 - cardWidth - card.getDrawable().getIntrinsicWidth() / 2,
	            windowsHeight - (cardHeight * 3 / 4) - card.getDrawable().getIntrinsicHeight() / 2);
		
		discardPilePosition = new Point(
	            windowsWidth / 2 + cardWidth - card.getDrawable().getIntrinsicWidth() / 2,
	            windowsHeight - (cardHeight * 3 / 4) - card.getDrawable().getIntrinsicHeight() / 2);
		
		cardCastleRootsPosition = new Point[TRIPEAKS_TREE_ROOTS_COUNT];
		
		// Root centres sit one card height below the top; in the example above they land at x 130,
		// 490 and 850, y 70.
		cardCastleRootsPosition[0] = new Point(
                windowsWidth / 2 - peaksDistance - card.getDrawable().getIntrinsicWidth() / 2,
                cardHeight - card.getDrawable().getIntrinsicHeight() / 2);
		
		cardCastleRootsPosition[1] = new Point(
                windowsWidth / 2 - card.getDrawable().getIntrinsicWidth() / 2,
                cardHeight - card.getDrawable().getIntrinsicHeight() / 2);
		  
		cardCastleRootsPosition[2] = new Point(
                windowsWidth / 2 + peaksDistance - card.getDrawable().getIntrinsicWidth() / 2,
                cardHeight - card.getDrawable().getIntrinsicHeight() / 2);
		
		((TripeaksGameActivity) activity).tripeaksDrawpileBack.setX(drawPilePosition.x);
		((TripeaksGameActivity) activity).tripeaksDrawpileBack.setY(drawPilePosition.y);
	}
	
	@Override
	protected void initialComponent() {
		cardCastle = new CardMultiRootsTree(
				cardCastleRootsPosition,
				TRIPEAKS_TREE_HEIGHT,
				CardContainer.TRIPEAKS_CARDCASTLE);

		
		drawPile = new CardDrawPile(
				CARD_OF_TRIPEAKS_GAME,
				drawPilePosition,
				DRAWPILE_CARD_DISTANCE,
				CardContainer.TRIPEAKS_DRAWPILE);

		discardPile =
				new CardEmptyPile(
						CARD_OF_TRIPEAKS_GAME,
						discardPilePosition,
						DISCARDPILE_CARD_DISTANCE,
						CardContainer.TRIPEAKS_DISCARDPILE);
	}
	
	@Override
	protected void initialGameTable() {
		drawPile.shuffle();
		// A new deal starts a new run, free in either direction as after a cleared table.
		getTripeaksGameRule().onWinSet();
		
		// Each node of the three trees takes one card from the draw pile through initialDraw, in
		// traversal order; this traversal overrides hasCard to false, unlike the one in
		// recycleCards.
		CardTreeNodeQueue.ergodic(cardCastle.multiRoots, new CardTreeNodeErgodic() {
			@Override
			public boolean hasCard() {
				return false;
			}
			
			@Override
			public void ergodic(CardTreeNode node) {
				initialDraw(node);
			}
		});
		
		// One more card is turned up and moved to the discard pile as the first target for play.
		drawPile.top().setIsFace(true);
		discardPile.deal(drawPile.draw());
		
		// The clock starts only once the dealing animations finish, so dealing time is not
		// counted.
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
			@Override
			public void after() {
				gameRecord.setStartTime();
			}
		});
		gameAnimationSet.startSeriesAnimation();
		
		// A fresh deal makes any saved table stale, so the flag is cleared and the next start
		// deals instead of loading.
		GamePreferences.getSharedPreferences(getActivity()).edit().putBoolean("tripeaks_has_blog_archive", false).commit();
	}
	
	@Override
	public void recycleCards() {
		// Recorded operations are dropped so an undo cannot reach back into the previous deal.
		gameOperationSet.clear();
		
		// Castle cards go back face down first, then the discard pile is emptied into the draw
		// pile one card at a time.
		CardTreeNodeQueue.ergodic(cardCastle.multiRoots, new CardTreeNodeErgodic() {
			@Override
			public void ergodic(CardTreeNode node) {
				node.getCard().setIsFace(false);
				drawPile.deal(node.draw());
			}
		});
		while(!discardPile.isEmpty()) {
			discardPile.getCard().setIsFace(false);
			drawPile.deal(discardPile.draw());
		}
		
		// The redeal runs only after these moves animate, after a 200 ms delay; initialGameTable
		// then shuffles the refilled pile.
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
			@Override
			public void after() {
				initialGameTable();
			}
		});
		gameAnimationSet.startSeriesAnimationWithDelay(GAME_ANIMATION_DELAY);
	}
	
	/**
	 * triPeaks牌局初始发牌方法,负责从牌堆发牌并设置被发牌的正反面
	 * @param node
	 */
	private void initialDraw(final CardTreeNode node) {
		// Only cards placed at level 4 are turned face up; the flip is made on the draw pile's top
		// before drawing, so it lands on the card dealt here.
		if(node.getLevel() == TRIPEAKS_TREE_HEIGHT)
			drawPile.top().setIsFace(true);
		node.deal(drawPile.draw());
	}
	
	/**
	 * 更新triPeaks游戏界面状态信息
	 */
	public void updateTripeaksInfo() {
		updateTripeaksCompleate();
		updateTripeaksScore();
		updateTripeaksRemains();
	}
	
	public void updateTripeaksCompleate() {
		((TripeaksGameActivity) activity).setTripeaksCompleate(
				getTripeaksGameRecord().getCompleateDesks());
	}
	
	public void updateTripeaksScore() {
		((TripeaksGameActivity) activity).setTripeaksScore(
				gameRecord.getGameScore());
	}
	
	public void updateTripeaksRemains() {
		((TripeaksGameActivity) activity).setTripeaksRemains(
				getTripeaksGameRecord().getLastDealTimes());
	}
	
	public CardMultiRootsTree getCardCastle() {
		return cardCastle;
	}
	
	public CardDrawPile getDrawPile() {
		return drawPile;
	}
	
	public CardEmptyPile getDiscardPile() {
		return discardPile;
	}
	
	public TripeaksGameRule getTripeaksGameRule() {
		return (TripeaksGameRule) gameRule;
	}
	
	public TripeaksGameRecord getTripeaksGameRecord() {
		return (TripeaksGameRecord) gameRecord;
	}
	
	public TripeaksGamePreferences getTripeaksGamePreferences() {
		return (TripeaksGamePreferences) gamePreferences;
	}
	
	public TripeaksGameMainFlowManager getTripeaksGameMainFlowManager() {
		return (TripeaksGameMainFlowManager) gameMainFlowManager;
	}
	
	@Override
	public void setGameRuleId(int gameRuleId) {
		// The rule is rebuilt only on a change. The flow manager copied the rule when it was built
		// and keeps that object until a new manager is made.
		if(this.gameRuleId != gameRuleId) {
			this.gameRuleId = gameRuleId;
			this.gameRule = TripeaksGameRule.getTripeaksGameRule(this, gameRuleId);
		}
	}
	
	@Override
	public void saveGame() {
		// Writes only while no archive is flagged, so a second call leaves the existing save
		// untouched. The game's own rule id is stored with it.
		if(!GamePreferences.getSharedPreferences(
				getActivity()).getBoolean("tripeaks_has_blog_archive", false)) {
			GamePreferences.
				getSharedPreferences(getActivity()).edit()
											.putBoolean("tripeaks_has_blog_archive", true).commit();
			GamePreferences.
				getSharedPreferences(getActivity()).edit()
							.putInt("tripeaks_game_rule_id", gameRuleId)
							.commit();
			// Old saved cards are deleted, then the draw pile, discard pile and tree are written
			// in the order loadGame reads them back.
			CardEntityDAO cardEntityDAO = new CardEntityDAO(this);
			cardEntityDAO.openConnect();
			cardEntityDAO.deleteGame();
			cardEntityDAO.insertCardList(drawPile);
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
		// The flag is cleared first, so a save is restored once; the card and record rows are
		// deleted after they are read.
		GamePreferences.
		getSharedPreferences(getActivity()).edit()
											.putBoolean("tripeaks_has_blog_archive", false).commit();
		CardEntityDAO cardEntityDAO = new CardEntityDAO(this);
		cardEntityDAO.openConnect();
		// Each pile and the tree are filled from the saved rows, binding every card to the shared
		// flow as its click handler.
		cardEntityDAO.adaptCardList(drawPile, TripeaksGameMainFlow.getInstance());
		cardEntityDAO.adaptCardList(discardPile, TripeaksGameMainFlow.getInstance());
		cardEntityDAO.adaptCardMultiRootsTree(cardCastle, TripeaksGameMainFlow.getInstance());
		cardEntityDAO.deleteGame();
		cardEntityDAO.closeConnect();
		
		RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
		recordEntityDao.openConnect();
		gameRecord.setByMap(recordEntityDao.adaptRecordMap());
		recordEntityDao.deleteGame();
		recordEntityDao.closeConnect();
		
		updateTripeaksInfo();
		
		// Example: saved with start 1000 and end 61000, so 60000 ms had been played; if the
		// animations end at 500000, the start becomes 440000 and the clock resumes at one minute.
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
			@Override
			public void after() {
				// 按存档时已用的时长回推开始时间
				gameRecord.setStartTime((int) System.currentTimeMillis() - (gameRecord.getEndTime() - gameRecord.getStartTime()));
			}
		});
		gameAnimationSet.startSeriesAnimation();
	}
}
