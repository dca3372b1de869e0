/*
 * Runs one Klondike table: it works out pile positions from the screen and card sizes, builds the
 * draw pile, three open-card slots, four complete piles and seven moving piles with tap marks,
 * then either restores a saved game or shuffles and deals. Card taps go through
 * KlondikeGameMainFlow, which reads and sets the selected card and list size kept here, while the
 * moves themselves are made by the flow manager. autoMoveCard calls itself on a timer until a pass
 * moves nothing, then checks for a win. Saving and loading use the card and record DAOs, gated by
 * a shared-preferences flag.
 */
package com.solrara.solitaire.game.klondike;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.KlondikeGameActivity;
import com.solrara.solitaire.database.dao.CardEntityDAO;
import com.solrara.solitaire.database.dao.RecordEntityDAO;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.Game;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.util.GameAnimationSet;
import com.solrara.solitaire.util.GameOperation;

public class KlondikeGame extends Game<KlondikeGame>
{
	private static final long								serialVersionUID		= 8529900122923414931L;
	private static final int								CARD_OF_KLONDIKE_GAME	= 54;
	private static final int								DECK_OF_KLONDIKE_GAME	= 1;
	public static final int									MULTILIST_COUNT			= 3;
	public static final int									COMPLETEPILE_COUNT		= 4;
	private static final int								MOVINGPILE_COUNT		= 7;
	private static final int								GAME_ANIMATION_DELAY	= 200;

	/**
	 * Spacing handed to each pile; only the moving piles (25 px per card) and the offset between
	 * the three multi-list slots (30 px) are non-zero.
	 */
	private static final int								DRAWPILE_CARD_DISTANCE	= 0;
	private static final int								COMPLETEPILE_CARD_DISTANCE	= 0;
	private static final int								MULTIPILE_CARD_DISTANCE	= 0;
	private static final int								MOVINGPILE_CARD_DISTANCE	= 25;
	private static final int								MULTIPILE_CARDLIST_CARD_DISTANCE	= 30;

	/**
	 * Static, so all instances share them; initialPositionData rewrites them on each gameStart,
	 * and initialComponent reads them, so it must run after it.
	 */
	public static Point										drawPilePosition;
	public static Point[]									multiListPosition;
	public static Point[]									completePilePositions;
	public static Point[]									movingPilePositions;

	private CardEmptyPile[]									multiList;
	private CardEmptyPile[]									completePiles;
	private CardEmptyPile[]									movingPiles;

	private CardDrawPile									initialDrawPile;

	private ImageView										drawPileMarks;
	private ImageView[]										completePileMarks;
	private ImageView[]										movingPileMarks;

	// 当前移动的卡牌
	private Card											selectedCard			= null;

	// 当前移动的卡牌列表大小
	private int												currentListSize			= 0;

	/**
	 * Built with the no-argument constructor, so the delayed auto-move passes run on the looper of
	 * the thread that created the game.
	 */
	private Handler											handler					= new Handler();

	public KlondikeGame(Activity activity)
	{
		super(activity);
		gameId = ID_KLONDIKE_GAME;
		// The rule id is stored under a preferences key and defaults to 0; the record, preferences
		// and flow manager made here are made again by gameRestart.
		gameRuleId = GamePreferences.getSharedPreferences(getActivity()).getInt(
				"klondike_game_rule_id", 0);
		gameRule = KlondikeGameRule.getKlondikeGameRule(this, gameRuleId);
		gameRecord = new KlondikeGameRecord(this);
		gamePreferences = new KlondikeGamePreferences(this);
		gameMainFlowManager = new KlondikeGameMainFlowManager(this);
	}

	/**
	 * 开始游戏或者继续游戏调用
	 */
	public void gameStart()
	{
		initialPositionData();
		initialComponent();
		// A true flag means saveGame stored a game that has not been loaded yet; loadGame sets it
		// back to false.
		if (GamePreferences.getSharedPreferences(getActivity()).getBoolean(
				"klondike_has_blog_archive", false))
		{
			loadGame();
		} else
		{
			// Cards get the shared click listener when created, and are then shuffled and dealt.
			initialDrawPile.createCards(this, DECK_OF_KLONDIKE_GAME, false, KlondikeGameMainFlow.getInstance());
			initialGameTable();
		}
		updateKlondikeInfo();
	}

	/**
	 * 游戏结束需要显示游戏结果
	 */
	public void gameOver()
	{
		// 显示是否开始新游戏对话框
		new CloseNewDialogBuilder(getActivity()).show();
	}

	public void gameRestart()
	{
		setSelectedCard(null);
		gameRecord = new KlondikeGameRecord(this);
		gamePreferences = new KlondikeGamePreferences(this);
		gameMainFlowManager = new KlondikeGameMainFlowManager(this);
		updateKlondikeInfo();
		// Must come after the new record is made: recycling gathers every card and redeals after
		// its animation, and that deal sets the new record's start time.
		recycleCards();
	}

	@Override
	protected void initialPositionData()
	{
		ImageView tmpCard = new ImageView(activity);
		tmpCard.setImageResource(R.drawable.card01);
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		int screenWidth = metric.widthPixels;
		int screenHeight = metric.heightPixels;
		int cardWidth = tmpCard.getDrawable().getIntrinsicWidth();
		int cardHeight = tmpCard.getDrawable().getIntrinsicHeight();
		// Gap left when the width is split into 8 slots: with a 1080-px screen and a 100-px card,
		// skip = 135 - 100 = 35, so the draw pile sits at x = 35 + 50 = 85 and the multi-list
		// slots at 220, 250 and 280. (int) binds to skip before the multiply.
		double skip = screenWidth / 8.0 - cardWidth;

		drawPilePosition = new Point((int) skip + cardWidth / 2 + DRAWPILE_CARD_DISTANCE, cardHeight / 3);
		multiListPosition = new Point[MULTILIST_COUNT];
		for (int i = 0; i < MULTILIST_COUNT; ++i)
		{
			multiListPosition[i] = new Point((int) skip * 2 + (cardWidth * 3) / 2 + MULTIPILE_CARD_DISTANCE
					+ i * MULTIPILE_CARDLIST_CARD_DISTANCE, cardHeight / 3);
		}
		completePilePositions = new Point[COMPLETEPILE_COUNT];
		for (int i = 0; i < COMPLETEPILE_COUNT; ++i)
		{
			// Filled right to left, i = 0 taking the last slot; with the numbers above, slots 3,
			// 2, 1, 0 get x = 895, 760, 625, 490, matching the x of moving piles 6, 5, 4, 3.
			completePilePositions[COMPLETEPILE_COUNT - i - 1] = new Point((int) (screenWidth - (cardWidth + skip) * (i + 1)
					- cardWidth / 2) + COMPLETEPILE_CARD_DISTANCE, cardHeight / 3);
		}

		movingPilePositions = new Point[MOVINGPILE_COUNT];
		for (int i = 0; i < MOVINGPILE_COUNT; ++i)
		{
			// x runs from 35 + 50 = 85 for pile 0 to 245 + 650 = 895 for pile 6 with the numbers
			// above; cardHeight / 2 is integer division before the * 3, so a 151-px card gives y =
			// 225.
			movingPilePositions[i] = new Point((int) skip * (i + 1) + (i * 2 + 1) * cardWidth / 2,
					cardHeight / 2 * 3);
		}
	}

	@Override
	protected void initialComponent()
	{
		RelativeLayout gameLayout = (RelativeLayout) activity.findViewById(R.id.gameLayout);
		initialDrawPile = new CardDrawPile(CARD_OF_KLONDIKE_GAME, drawPilePosition, DRAWPILE_CARD_DISTANCE, CardContainer.KLONDIKE_DRAWPILE);

		// initialize multiple card list which used to open card in the draw pile
		multiList = new CardEmptyPile[MULTILIST_COUNT];
		multiList[0] = new CardEmptyPile(CARD_OF_KLONDIKE_GAME, multiListPosition[0],
				MULTIPILE_CARD_DISTANCE, CardContainer.KLONDIKE_MULTILIST);
		for (int i = 1; i < MULTILIST_COUNT; ++i)
		{
			multiList[i] = new CardEmptyPile(DECK_OF_KLONDIKE_GAME, multiListPosition[i],
					MULTIPILE_CARD_DISTANCE, CardContainer.KLONDIKE_MULTILIST);
		}

		// initialize complete pile which used to pile cards with same suits
		completePiles = new CardEmptyPile[COMPLETEPILE_COUNT];
		for (int i = 0; i < COMPLETEPILE_COUNT; ++i)
		{
			completePiles[i] = new CardEmptyPile(CARD_OF_KLONDIKE_GAME, completePilePositions[i],
					COMPLETEPILE_CARD_DISTANCE, CardContainer.KLONDIKE_COMPLETE_PILE);
		}

		// initialize moving pile which used to pile cards with different suits
		movingPiles = new CardEmptyPile[MOVINGPILE_COUNT];
		for (int i = 0; i < MOVINGPILE_COUNT; ++i)
		{
			movingPiles[i] = new CardEmptyPile(CARD_OF_KLONDIKE_GAME, movingPilePositions[i],
					MOVINGPILE_CARD_DISTANCE, CardContainer.KLONDIKE_MOVING_PILE);
			// Moving piles spread their cards along Y, 25 px apart.
			movingPiles[i].setDirection(CardList.DIRECTION_Y);
		}

		// Placeholder circles sit at each pile position with their own listeners, separate from
		// the card listener in KlondikeGameMainFlow; this one passes taps to
		// onFlowReverseDrawPile.
		drawPileMarks = new ImageView(activity);
		drawPileMarks.setImageResource(R.drawable.placeholder_circle);
		drawPileMarks.setX(drawPilePosition.x);
		drawPileMarks.setY(drawPilePosition.y);
		drawPileMarks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getKlondikeGameMainFlowManager().onFlowReverseDrawPile();
			}
		});
		gameLayout.addView(drawPileMarks);

		completePileMarks = new ImageView[COMPLETEPILE_COUNT];
		for (int i = 0; i < COMPLETEPILE_COUNT; ++i)
		{
			// Copied to a final local so each listener keeps its own pile; a tap does anything
			// only when the selected card is an ace (point 1).
			final int index = i;
			completePileMarks[index] = new ImageView(activity);
			completePileMarks[index].setImageResource(R.drawable.placeholder_circle);
			completePileMarks[index].setX(completePilePositions[index].x);
			completePileMarks[index].setY(completePilePositions[index].y);
			completePileMarks[index].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (selectedCard != null && selectedCard.getCardPoint() == 1)
					{
						getKlondikeGameMainFlowManager().onFlowCompletePile(completePiles[index], selectedCard);
					}
				}
			});
			gameLayout.addView(completePileMarks[index]);
		}

		movingPileMarks = new ImageView[MOVINGPILE_COUNT];
		for (int i = 0; i < MOVINGPILE_COUNT; ++i)
		{
			// Here only a selected king (point 13) is handed to the flow manager.
			final int index = i;
			movingPileMarks[index] = new ImageView(activity);
			movingPileMarks[index].setImageResource(R.drawable.placeholder_circle);
			movingPileMarks[index].setX(movingPilePositions[index].x);
			movingPileMarks[index].setY(movingPilePositions[index].y);
			movingPileMarks[index].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (selectedCard != null && selectedCard.getCardPoint() == 13)
					{
						getKlondikeGameMainFlowManager().onFlowMovingPile(movingPiles[index], selectedCard);
					}
				}
			});
			gameLayout.addView(movingPileMarks[index]);
		}
	}

	@Override
	protected void initialGameTable()
	{
		initialDrawPile.shuffle();
		// Pile i takes i face-down cards, then one card turned face up while still on top of the
		// draw pile: 0+1+...+6 = 21 hidden plus 7 open, 28 cards in all.
		for (int i = 0; i < MOVINGPILE_COUNT; ++i)
		{
			for (int j = 0; j < i; ++j)
			{
				movingPiles[i].deal(initialDrawPile.draw());
			}
			initialDrawPile.top().setIsFace(true);
			movingPiles[i].deal(initialDrawPile.draw());
		}

		// 保存游戏开始的时间
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter()
		{
			@Override
			public void after()
			{
				gameRecord.setStartTime();
			}
		});

		// The callback is registered before the series starts, so the start time is recorded when
		// the animation series ends.
		gameAnimationSet.startSeriesAnimation();
	}

	@Override
	public void recycleCards()
	{
		// Stored operations are cleared first so no earlier move carries into the new deal; each
		// card is turned face down before it returns to the draw pile, and the redeal waits for
		// the return animation, delayed by 200 ms.
		gameOperationSet.clear();
		for (int i = 0; i < MULTILIST_COUNT; ++i)
		{
			while (!multiList[i].isEmpty())
			{
				multiList[i].getCard().setIsFace(false);
				initialDrawPile.deal(multiList[i].draw());
			}
		}

		for (int i = 0; i < COMPLETEPILE_COUNT; ++i)
		{
			while (!completePiles[i].isEmpty())
			{
				completePiles[i].getCard().setIsFace(false);
				initialDrawPile.deal(completePiles[i].draw());
			}
		}

		for (int i = 0; i < MOVINGPILE_COUNT; ++i)
		{
			while (!movingPiles[i].isEmpty())
			{
				movingPiles[i].getCard().setIsFace(false);
				initialDrawPile.deal(movingPiles[i].draw());
			}
		}

		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter()
		{
			@Override
			public void after()
			{
				initialGameTable();
			}
		});

		gameAnimationSet.startSeriesAnimationWithDelay(GAME_ANIMATION_DELAY);

	}

	public void autoMoveCard()
	{
		// 依次遍历移动区、多重列表可以放入同种颜色的牌
		int[] topPoint = new int[Card.SUIT_OF_CARDS];
		// Per suit, topPoint holds the point of the top card on the complete pile holding that
		// suit (0 if none), and topPointPile that pile's index (-1 if none).
		int[] topPointPile = new int[Card.SUIT_OF_CARDS];
		for (int i = 0; i < Card.SUIT_OF_CARDS; ++i)
		{
			topPoint[i] = 0;
			topPointPile[i] = -1;
		}

		for (int i = 0; i < COMPLETEPILE_COUNT; ++i)
		{
			Card card = completePiles[i].getCard();
			if (card != null)
			{
				topPoint[card.getCardSuit()] = card.getCardPoint();
				topPointPile[card.getCardSuit()] = i;
			}
		}

		int movedCount = 0;
		// Eight candidates: the seven moving piles, plus slot 7 for the highest-index non-empty
		// multi-list slot, left null when all three are empty.
		CardEmptyPile[] cardMovePile = new CardEmptyPile[8];
		for (int i = 0; i < MOVINGPILE_COUNT; ++i)
		{
			cardMovePile[i] = movingPiles[i];
		}

		for (int i = 2; i >= 0; --i)
		{
			if (!multiList[i].isEmpty())
			{
				cardMovePile[7] = multiList[i];
				break;
			}
		}

		GameOperation operation = new GameOperation(0);

		// A candidate's top card moves when it is exactly one above its suit's top: if a suit's
		// complete pile shows a 3, a 4 of that suit moves onto it, and an ace goes to the first
		// empty complete pile. topPoint is not updated in the loop, so a card made playable in
		// this pass waits for the next one.
		for (int i = 0; i < 8; ++i)
		{
			if (cardMovePile[i] == null)
			{
				continue;
			}
			Card card = cardMovePile[i].getCard();
			if (card == null)
			{
				continue;
			}
			// 判断是否可移动
			if (card.getCardPoint() == topPoint[card.getCardSuit()] + 1)
			{
				movedCount++;
				operation.addCard(card);
				if (topPointPile[card.getCardSuit()] == -1)
				{
					for (int j = 0; j < COMPLETEPILE_COUNT; ++j)
					{
						if (completePiles[j].isEmpty())
						{
							completePiles[j].deal(cardMovePile[i].draw());
							break;
						}
					}
				} else
				{
					completePiles[topPointPile[card.getCardSuit()]].deal(cardMovePile[i].draw());
				}
				// The card uncovered by the move is turned face up and kept in the same operation
				// as the move.
				if (!cardMovePile[i].isEmpty() && !cardMovePile[i].getCard().getIsFace())
				{
					operation.addAdditionCard(cardMovePile[i].getCard());
					cardMovePile[i].getCard().setIsFace(true);
				}
			}
		}

		// A pass that moved cards counts them, stores the operation, plays it and schedules
		// another pass; the chain stops only after a pass that moves nothing, which releases the
		// moving lock and runs the win check.
		if (movedCount != 0)
		{
			getKlondikeGameRecord().onAutoMoveCard(movedCount);
			gameOperationSet.pushOperation(operation);
			// 每一个回合后面都检测是否有可移动的卡牌
			gameAnimationSet.startSeriesAnimation(GAME_ANIMATION_DELAY, 0);
			autoMoveCardWithDelay();
		} else
		{
			gameAnimationSet.setLockIsMoving(false);
			if(getKlondikeGameRule().isWinGame())
			{
				getKlondikeGameMainFlowManager().onFlowWinGame();
			}
		}
	}

	public void autoMoveCardWithDelay()
	{
		// The moving lock stays held through the 300 ms wait between passes; the final pass of
		// autoMoveCard releases it.
		gameAnimationSet.setLockIsMoving(true);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				autoMoveCard();
			}
		}, 300L);
	}

	/**
	 * Casts the activity, so the game must run inside a KlondikeGameActivity.
	 */
	public void updateKlondikeInfo()
	{
		((KlondikeGameActivity) activity).setKlondikeScore(gameRecord.getGameScore());
	}

	public int getCurrentListSize()
	{
		return currentListSize;
	}

	public void setCurrentListSize(int currentListSize)
	{
		this.currentListSize = currentListSize;
	}

	public Card getSelectedCard()
	{
		return selectedCard;
	}

	public void setSelectedCard(Card selectedCard)
	{
		// A selection covers a card and every card above it: the old one is cleared from its
		// container's top down to the old card, then the new one is marked from its container's
		// top down to the new card. Passing null only clears.
		if (this.selectedCard != null)
		{
			CardList cardPile = (CardList) this.selectedCard.getCardContainer();
			Card[] cards = cardPile.getCards();
			for (int i = cardPile.getTop(); i >= 0; --i)
			{
				cards[i].setSelected(false);
				if (cards[i] == this.selectedCard)
				{
					break;
				}
			}
		}
		this.selectedCard = selectedCard;
		if (this.selectedCard != null)
		{
			CardList cardPileNew = (CardList) this.selectedCard.getCardContainer();
			Card[] cardsNew = cardPileNew.getCards();
			for (int i = cardPileNew.getTop(); i >= 0; --i)
			{
				cardsNew[i].setSelected(true);
				if (cardsNew[i] == this.selectedCard)
				{
					break;
				}
			}
		}
	}

	public CardDrawPile getDrawPile()
	{
		return this.initialDrawPile;
	}

	public CardEmptyPile[] getMovingPiles()
	{
		return this.movingPiles;
	}

	public CardEmptyPile[] getCompletePiles()
	{
		return this.completePiles;
	}

	public CardEmptyPile[] getMultiList()
	{
		return this.multiList;
	}

	public KlondikeGameRule getKlondikeGameRule()
	{
		return (KlondikeGameRule) gameRule;
	}

	public KlondikeGameRecord getKlondikeGameRecord()
	{
		return (KlondikeGameRecord) gameRecord;
	}

	public KlondikeGamePreferences getKlondikeGamePreferences()
	{
		return (KlondikeGamePreferences) gamePreferences;
	}

	public KlondikeGameMainFlowManager getKlondikeGameMainFlowManager()
	{
		return (KlondikeGameMainFlowManager) gameMainFlowManager;
	}

	@Override
	public void setGameRuleId(int klondikeGameRuleId)
	{
		// The rule is rebuilt only when the id changes; passing the current id keeps the existing
		// rule object.
		if (gameRuleId != klondikeGameRuleId)
		{
			gameRuleId = klondikeGameRuleId;
			gameRule = KlondikeGameRule.getKlondikeGameRule(this, klondikeGameRuleId);
		}
	}

	@Override
	// 保存游戏状态
	public void saveGame()
	{
		// 如果此时不是开始新游戏则保存
		if (!GamePreferences.getSharedPreferences(getActivity()).getBoolean(
				"klondike_has_blog_archive", false))
		{
			// The flag is set before writing; while it stays true, later calls write nothing, and
			// only loadGame clears it.
			GamePreferences.getSharedPreferences(getActivity()).edit()
					.putBoolean("klondike_has_blog_archive", true).commit();
			// 插入牌的信息数据
			CardEntityDAO cardEntityDao = new CardEntityDAO(this);
			cardEntityDao.openConnect();
			// Old rows go first so only this game is stored; piles are written in the same order
			// loadGame reads them: draw pile, multi-list, moving piles, complete piles.
			cardEntityDao.deleteGame();
			cardEntityDao.insertCardList(initialDrawPile);
			cardEntityDao.insertCardLists(multiList);
			cardEntityDao.insertCardLists(movingPiles);
			cardEntityDao.insertCardLists(completePiles);
			cardEntityDao.closeConnect();

			// 插入游戏记分统计数据
			RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
			recordEntityDao.openConnect();
			recordEntityDao.deleteGame();
			recordEntityDao.insertRecordMap(gameRecord.toMap());
			recordEntityDao.closeConnect();
		}
	}

	@Override
	// 继续游戏恢复游戏状态
	public void loadGame()
	{
		// Clearing the flag first lets the next saveGame write again; restored cards get the
		// shared click listener, and the stored rows are deleted once read, so an archive is
		// loaded at most once.
		GamePreferences.getSharedPreferences(getActivity()).edit()
				.putBoolean("klondike_has_blog_archive", false).commit();
		CardEntityDAO cardEntityDao = new CardEntityDAO(this);
		cardEntityDao.openConnect();
		cardEntityDao.adaptCardList(initialDrawPile, KlondikeGameMainFlow.getInstance());
		cardEntityDao.adaptCardLists(multiList, KlondikeGameMainFlow.getInstance());
		cardEntityDao.adaptCardLists(movingPiles, KlondikeGameMainFlow.getInstance());
		cardEntityDao.adaptCardLists(completePiles, KlondikeGameMainFlow.getInstance());
		cardEntityDao.deleteGame();
		cardEntityDao.closeConnect();

		RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
		recordEntityDao.openConnect();
		gameRecord.setByMap(recordEntityDao.adaptRecordMap());
		recordEntityDao.deleteGame();
		recordEntityDao.closeConnect();

		gameAnimationSet.startSeriesAnimation();
	}
}
