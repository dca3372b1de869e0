/*
 * Runs one FreeCell table on an Android activity: it lays out four free cells, four foundations
 * and eight columns from the screen and card size, deals a shuffled deck round-robin into the
 * columns, and saves or restores the table through the card and record DAOs. gameStart must
 * compute positions, then build piles and clickable placeholders, then load or deal, in that
 * order. Placeholder clicks go to the flow manager, card clicks to FreecellGameMainFlow, and both
 * use the selected card and run length held here. autoMoveCard sends playable top cards to the
 * foundations pass after pass, 300 ms apart, and checks for a win once a pass moves nothing.
 */
package com.solrara.solitaire.game.freecell;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrara.solitaire.R;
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

/**
 * Freecell 游戏。
 * 
 */
public class FreecellGame extends Game<FreecellGame> {

	/** 序列化ID */
	private static final long serialVersionUID = -4902021110745397150L;

	/** 此游戏消耗几副牌 */
	private static final int DECK_OF_FREECELL_GAME = 1;
	/** 初始牌堆牌距离 */
	private static final int INITIAL_DRAWPILE_CARD_DISTANCE = 0;
	/** 临时牌堆牌距离 */
	private static final int TEMPORARY_CARD_DISTANCE = 0;
	/** 目标牌堆牌距离 */
	private static final int DESTINATION_CARD_DISTANCE = 0;
	/** 当前行牌堆牌距离 */
	private static final int MOVINGPILE_CARD_DISTANCE = 30;
	
	/** 初始牌堆牌表尺寸 */
	private static final int CARD_OF_FREECELL_GAME = 54;
	/** 临时牌堆牌表尺寸 */
	private static final int TEMPORARY_CARDLIST_SIZE = 1;
	/** 目标牌堆牌表尺寸 */
	private static final int DESTINATION_CARDLIST_SIZE = Card.CARD_PER_SUIT;
	/** 当前行牌堆牌表尺寸 */
	private static final int MOVINGPILE_CARDLIST_SIZE = CARD_OF_FREECELL_GAME;

	/** 动画延迟 */
	private static final int GAME_ANIMATION_DELAY = 200;
	
	////////////////////////////////////////////////////////////////////////////////////
	// 游戏组件
	////////////////////////////////////////////////////////////////////////////////////

	/** 存储临时牌堆背面的占位图片 */
	public ImageView[] temporaryBack;
	/** 选中的牌 */
	private Card selectedCard = null;
	/** 选中的牌的堆序列长 */
	private int currentListSize = 0;
	/** 存储目标牌堆组件 */
	private CardEmptyPile[] destinationPiles;
	/** 存储目标牌堆背面的占位图片 */
	public ImageView[] destinationBack;
	/** 存储当前行牌堆组件 */
	private CardEmptyPile[] movingPiles;
	/** 存储当前行牌堆标识，点击可将选中的以 K 开头的牌列移到此牌堆 */
	private ImageView[] movingPileMarks;
	/** 存储初始牌堆组件 */
	private CardDrawPile initialDrawPile;
	/** 存储临时牌堆组件 */
	private CardEmptyPile[] temporaryPiles;
	
	/** 目标牌堆(4个)以左上角、从右到左的坐标填入此数组 */
	public static Point[] destinationPilePositions;
	/** 临时牌堆(4个)以左上角、从左到右的坐标填入此数组 */
	public static Point[] temporaryPilePositions;
	/** 当前行牌堆(8个)以左上角、从左到右的坐标填入此数组 */
	public static Point[] movingPilePositions;
	/** 初始牌堆左上角的坐标 */
	public static Point initialDrawPilePosition;
	
	/** 目标牌堆个数 */
	public static final int DESTINATION_COUNT = 4;
	/** 临时牌堆个数 */
	public static final int TEMPORARY_COUNT = 4;
	/** 当前行牌堆个数 */
	public static final int MOVINGPILE_COUNT = 8;

	/** 用于延迟执行自动出牌 */
	private Handler handler = new Handler();
	
	////////////////////////////////////////////////////////////////////////////////////
	// 游戏方法定义
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 构造器，亦从此处开始，设置对应游戏的ID和游戏记录器，游戏主流程，和游戏规则。
	 * 
	 * @param activity 与游戏关联的 Activity
	 */
	public FreecellGame(Activity activity) {
		super(activity);
		gameId = ID_FREECELL_GAME;
		gameRecord = new FreecellGameRecord(this);
		gamePreferences = new FreecellGamePreferences(this);
		gameMainFlowManager = new FreecellGameMainFlowManager(this);
		// Rule id 0 is the starting rule; setGameRuleId swaps it later.
		gameRule = FreecellGameRule.getFreecellGameRule(this, 0);
	}

	/** 
	 * 实现父类的抽象方法，此法为游戏开始的主方法。
	 * 
	 * @see com.solrara.solitaire.game.Game#gameStart()
	 */
	@Override
	public void gameStart() {
		// Positions must exist before initialComponent, which reads the static point arrays to
		// place piles and placeholders.
		initialPositionData();
		initialComponent();
		// A true archive flag means saveGame stored a table; loadGame refills the piles from it,
		// and no cards are created or dealt on that path.
		if (GamePreferences.getSharedPreferences(getActivity()).getBoolean("freecell_has_blog_archive", false)) {
			loadGame();
		} else {
			// New cards are given the shared FreecellGameMainFlow instance, which handles card
			// clicks; initialGameTable then shuffles and deals them.
			initialDrawPile.createCards(this, DECK_OF_FREECELL_GAME, false, FreecellGameMainFlow.getInstance());
			initialGameTable();
		}
	}

	/** 
	 * 重写父类的此法。
	 * 
	 * @see com.solrara.solitaire.game.Game#gameOver()
	 */
	@Override
	public void gameOver() {
		(new CloseNewDialogBuilder(getActivity())).show();
	}

	/** 
	 * 重写父类的此法。
	 * 
	 * @see com.solrara.solitaire.game.Game#gameRestart()
	 */
	@Override
	public void gameRestart() {
		// Selection is cleared first, while the selected run still sits in its pile, so
		// setSelectedCard can walk that pile to unmark it.
		setSelectedCard(null);
		// Unless the game was won (its win is saved already), the old flow manager is told the game
		// is lost before it is replaced; recycleCards then redeals after its collection animation.
		if (!getFreecellGameRule().isWinGame())
			getFreecellGameMainFlowManager().onFlowLoseGame();
		// Fresh record, preferences and flow manager objects give the new deal its own state; the
		// rule object is kept.
		gameRecord = new FreecellGameRecord(this);
		gamePreferences = new FreecellGamePreferences(this);
		gameMainFlowManager = new FreecellGameMainFlowManager(this);
		recycleCards();
	}

	/**
	 * 计算游戏画板数据，我的计算方法是：
	 * 1、一个界面上放三行牌。
	 * 2、第一行是临时牌堆和目标牌堆，第二行是当前行牌堆，第三行放初始牌堆。
	 */
	@Override
	protected void initialPositionData() {
		// The ImageView only measures card01's intrinsic size, which every layout figure below is
		// based on; it is never added to a layout.
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(R.drawable.card01);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		
		int windowsWidth = dm.widthPixels;
		int windowsHeight = dm.heightPixels;
		int width = imageView.getDrawable().getIntrinsicWidth();
		int height = imageView.getDrawable().getIntrinsicHeight();
		
		// Gap between cards when nine card widths share the row: (screen width − 9 × card width) /
		// 9, e.g. (1080 − 900) / 9 = 20 px for a 1080 px screen and a 100 px card.
		double cardBlankWidth = (windowsWidth - width * (MOVINGPILE_COUNT + 1)) / (double) (MOVINGPILE_COUNT + 1);

		// The draw pile is centred horizontally, its top height/3*4 above the bottom edge; integer
		// division makes that (150 / 3) × 4 = 200 px for a 150 px card.
		initialDrawPilePosition = new Point((windowsWidth - width) / 2, windowsHeight - (height / 3 * 4));
		
		movingPilePositions = new Point[MOVINGPILE_COUNT];
		temporaryPilePositions = new Point[TEMPORARY_COUNT];
		destinationPilePositions = new Point[DESTINATION_COUNT];
		
		// 从左(index=0)向右(index=MOVINGPILE_COUNT - 1)
		for (int index = 0; index < MOVINGPILE_COUNT; index++) {
			// Column x = width/2 + (index+1)·gap + index·width, so with the example numbers column
			// 0 starts at 70 and column 7 ends at 1010, leaving 70 px at each side.
			movingPilePositions[index] = new Point((int)(width / 2.0 + (index + 1) * cardBlankWidth + index * width),
					(height / 3 * 4));
		}
		// 从左(index=0)向右(index=TEMPORARY_COUNT - 1)
		for (int index = 0; index < TEMPORARY_COUNT; index++) {
			// Free cells start one gap from the left edge: x = 20, 140, 260, 380 in the example,
			// at y = height/6.
			temporaryPilePositions[index] = new Point((int)((index + 1) * cardBlankWidth + index * width),
					(height / 6));
		}
		// 从右(index=DESTINATION_COUNT - 1)向左(index=0)
		for (int index = DESTINATION_COUNT - 1; index >= 0; index--) {
			// Foundations are packed against the right edge: index 3 at 1080 − 120 = 960 and index
			// 0 at 1080 − 4 × 120 = 600 in the example.
			destinationPilePositions[index] = new Point((int)(windowsWidth - (width + cardBlankWidth) * (DESTINATION_COUNT - index)),
					(height / 6));
		}
	}

	/** 
	 * 此法在 initialPositionData() 计算游戏画板数据后被调用。
	 * 
	 * 1、实例化牌堆组件，和创建目标牌堆、临时牌堆、当前行牌堆背面的占位图片和相应的监听器。
	 * 2、向主控件(mainLayout)增加各组件。
	 * 
	 */
	@Override
	protected void initialComponent() {		
		// Capacity 54 bounds how many cards the draw pile can hold; recycleCards returns the cards
		// of every other pile here.
		initialDrawPile = new CardDrawPile(CARD_OF_FREECELL_GAME, initialDrawPilePosition, INITIAL_DRAWPILE_CARD_DISTANCE, CardContainer.FREECELL_INITIAL_DRAWPILE);
		
		// 创建当前行牌堆组件，对应八个牌堆位置(容器类型 51)
		movingPiles = new CardEmptyPile[MOVINGPILE_COUNT];
		for (int index = 0; index < MOVINGPILE_COUNT; index++) {
			// Each column can hold up to 54 cards, offset 30 px apart along Y so a stacked run
			// fans downward.
			movingPiles[index] = new CardEmptyPile(MOVINGPILE_CARDLIST_SIZE, movingPilePositions[index], MOVINGPILE_CARD_DISTANCE, CardContainer.FREECELL_MOVING_PILE);
			movingPiles[index].setDirection(CardList.DIRECTION_Y);
		}
		// 创建临时牌堆组件(容器类型 52)
		temporaryPiles = new CardEmptyPile[TEMPORARY_COUNT];
		for (int index = 0; index < TEMPORARY_COUNT; index++) {
			// A list size of 1 gives each free cell room for one card.
			temporaryPiles[index] = new CardEmptyPile(TEMPORARY_CARDLIST_SIZE, temporaryPilePositions[index], TEMPORARY_CARD_DISTANCE, CardContainer.FREECELL_TEMPORARY_PILE);
		}
		// 创建目标牌堆组件(容器类型 53)
		destinationPiles = new CardEmptyPile[DESTINATION_COUNT];
		for (int index = 0; index < DESTINATION_COUNT; index++) {
			// Foundations are sized for one full suit, Card.CARD_PER_SUIT cards.
			destinationPiles[index] = new CardEmptyPile(DESTINATION_CARDLIST_SIZE, destinationPilePositions[index], DESTINATION_CARD_DISTANCE, CardContainer.FREECELL_DESTINATION_PILE);
		}
		// 为三种牌堆创建占位图片及其监听器
		RelativeLayout mainLayout = (RelativeLayout)activity.findViewById(R.id.gameLayout);
		temporaryBack = new ImageView[TEMPORARY_COUNT];
		for (int index = 0; index < TEMPORARY_COUNT; index++) {
			// The loop variable changes, so each listener captures its own final copy of the pile
			// index.
			final int index1 = index;
			temporaryBack[index1] = new ImageView(activity);
			temporaryBack[index1].setImageResource(R.drawable.placeholder_blank);
			temporaryBack[index1].setX(temporaryPilePositions[index1].x);
			temporaryBack[index1].setY(temporaryPilePositions[index1].y);
			temporaryBack[index1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking a free cell's blank placeholder passes that cell's index to the
					// flow manager.
					getFreecellGameMainFlowManager().onFlowTemporary(index1);
				}
			});
			mainLayout.addView(temporaryBack[index1]);
		}
		destinationBack = new ImageView[DESTINATION_COUNT];
		for (int index = 0; index < DESTINATION_COUNT; index++) {
			final int index1 = index;
			destinationBack[index1] = new ImageView(activity);
			destinationBack[index1].setImageResource(R.drawable.placeholder_blank);
			destinationBack[index1].setX(destinationPilePositions[index1].x);
			destinationBack[index1].setY(destinationPilePositions[index1].y);
			destinationBack[index1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFreecellGameMainFlowManager().onFlowDestination(index1);
				}
			});
			mainLayout.addView(destinationBack[index1]);
		}
		movingPileMarks = new ImageView[MOVINGPILE_COUNT];
		for (int index = 0; index < MOVINGPILE_COUNT; index++) {
			final int index1 = index;
			movingPileMarks[index1] = new ImageView(activity);
			movingPileMarks[index1].setImageResource(R.drawable.placeholder_blank);
			movingPileMarks[index1].setX(movingPilePositions[index1].x);
			movingPileMarks[index1].setY(movingPilePositions[index1].y);
			movingPileMarks[index1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 只有以 K(13) 开头的牌列才能移到空的当前行牌堆
					if (selectedCard != null && selectedCard.getCardPoint() == 13) {
						// Run length may not exceed empty free cells plus one; e.g. with two empty
						// cells a K-run of up to three cards moves, while a four-card run is
						// ignored.
						if (currentListSize <= getMovablePileSize()) {
							getFreecellGameMainFlowManager().onFlowMoveCardToMovingPiles(movingPiles[index1], selectedCard);
						}
					}
				}
			});
			mainLayout.addView(movingPileMarks[index1]);
		}
	}

	/** 
	 * 此法在initialComponent()之后调用。
	 * 
	 * 此法将牌随机填至当前行牌堆组件中，从初始牌堆抽取牌按次序分配到每一行。
	 * 同时设置动画完成后的回调，在发牌动画显示完成后设置游戏的开始时间。
	 * 
	 * @see com.solrara.solitaire.game.Game#initialGameTable()
	 */
	@Override
	protected void initialGameTable() {
		initialDrawPile.shuffle();
		// The loop ends when the draw pile is empty; card i goes to column i % 8, so the ninth
		// card drawn (i = 8) starts a second row on column 0.
		for (int i = 0; !initialDrawPile.isEmpty(); i++) {
			// The face is set on the top card before draw removes it, so every dealt card lands
			// face up.
			initialDrawPile.top().setIsFace(true);
			movingPiles[i % MOVINGPILE_COUNT].deal(initialDrawPile.draw());
		}
		// The callback runs after the deal animation, so the game timer does not count dealing
		// time; it replaces the callback recycleCards set.
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
			@Override
			public void after() {
				gameRecord.setStartTime();
			}
		});
		gameAnimationSet.startSeriesAnimation();
	}

	/** 
	 * 将游戏画板上的牌收回初始牌堆，并在动画完成后重新发牌。
	 *
	 * 首先调用 gameOperationSet 的 clear()方法，即清空记录操作的栈，如此操作撤销功能失效，
	 * 此法将当前行牌堆、临时牌堆、目标牌堆中的牌都回收。当动画序列完成后调用 initialGameTable() 重新发牌。 
	 * 
	 * @see com.solrara.solitaire.game.Game#recycleCards()
	 */
	@Override
	public void recycleCards() {
		// Clearing the operation stack first means undo cannot step back into the previous deal.
		gameOperationSet.clear();
		for (int index = 0; index < TEMPORARY_COUNT; index++) {
			while (!temporaryPiles[index].isEmpty()) {
				// Cards return face down; initialGameTable turns each face up again while dealing.
				temporaryPiles[index].getCard().setIsFace(false);
				initialDrawPile.deal(temporaryPiles[index].draw());
			}
		}
		for (int index = 0; index < DESTINATION_COUNT; index++) {
			while (!destinationPiles[index].isEmpty()) {
				destinationPiles[index].getCard().setIsFace(false);
				initialDrawPile.deal(destinationPiles[index].draw());
			}
		}
		for (int index = 0; index < MOVINGPILE_COUNT; index++) {
			while (!movingPiles[index].isEmpty()) {
				movingPiles[index].getCard().setIsFace(false);
				initialDrawPile.deal(movingPiles[index].draw());
			}
		}
		// Redealing waits until the collection animation, started after a 200 ms delay, has
		// finished.
		gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
			@Override
			public void after() {
				initialGameTable();
			}
		});
		gameAnimationSet.startSeriesAnimationWithDelay(GAME_ANIMATION_DELAY);
	}

	/** 
	 * 此法为此游戏的重要方法。
	 * 
	 * 此法将临时牌堆和当前行牌堆的顶牌与目标牌堆的顶牌进行比较，把能放入目标牌堆的牌全部放入。
	 * 如果有牌被移动，就调用 gameAnimationSet 执行延迟动画序列，并在延迟之后再次尝试自动出牌(autoMoveCardWithDelay)。
	 * 如果不能出牌，就检测游戏是否结束(getFreecellGameRule().isWinGame())，如果结束，就调用此游戏
	 * 对应主流程的 onFlowWinGame()方法。
	 * 
	 */
	public void autoMoveCard() {
		// Both arrays are indexed by suit, so getCardSuit must return 0..SUIT_OF_CARDS−1. Point 0
		// means no card of that suit is on a foundation, so only a point-1 card qualifies; pile
		// index −1 means no foundation holds the suit yet.
		int[] topPointOfDestination = new int[Card.SUIT_OF_CARDS];
		int[] pileOfTopPointOfDestination = new int[Card.SUIT_OF_CARDS];
		for (int index = 0; index < Card.SUIT_OF_CARDS; index++) {
			topPointOfDestination[index] = 0;
			pileOfTopPointOfDestination[index] = -1;
		}
		// Records each foundation's top card; e.g. a 3 of hearts on foundation 2 sets hearts to
		// point 3 and pile 2, so only a 4 of hearts can follow.
		for (int index = 0; index < DESTINATION_COUNT; index++) {
			Card card = destinationPiles[index].getCard();
			if (card != null) {
				topPointOfDestination[card.getCardSuit()] = card.getCardPoint();
				pileOfTopPointOfDestination[card.getCardSuit()] = index;
			}
		}
		
		boolean hasMoveCard = false;
		// All cards moved in this pass go into one operation, pushed onto the operation stack as a
		// single entry.
		GameOperation operation = new GameOperation(0);
		
		// 维护两组牌堆(MOVINGPILE_COUNT + TEMPORARY_COUNT = 12)
		CardEmptyPile[] cardMovePileEntry = new CardEmptyPile[MOVINGPILE_COUNT + TEMPORARY_COUNT];
		for (int index = 0; index < MOVINGPILE_COUNT; index++) {
			cardMovePileEntry[index] = movingPiles[index];
		}
		for (int index = 0; index < TEMPORARY_COUNT; index++) {
			cardMovePileEntry[index + MOVINGPILE_COUNT] = temporaryPiles[index];
		}
		// 分别遍历两组牌堆的牌堆，如果符合出牌规则就记录
		for (int index = 0; index < MOVINGPILE_COUNT + TEMPORARY_COUNT; index++) {
			Card card = cardMovePileEntry[index].getCard();
			if (card == null) {
				continue;
			}
			if (card.getCardPoint() == topPointOfDestination[card.getCardSuit()] + 1) {
				hasMoveCard = true;
				operation.addCard(card);
				// 说明以前的目标牌堆没有此花色
				if (pileOfTopPointOfDestination[card.getCardSuit()] == -1) {
					// A new suit takes the first empty foundation by index.
					for (int k = 0; k < DESTINATION_COUNT; k++) {
						if (destinationPiles[k].isEmpty()) {
							destinationPiles[k].deal(cardMovePileEntry[index].draw());
							break;
						}
					}
				} else {
					destinationPiles[pileOfTopPointOfDestination[card.getCardSuit()]].deal(cardMovePileEntry[index].draw());
				}
			}
		}
		// 根据情况设置动画
		if (hasMoveCard) {
			// After moves, animate them and schedule another pass; the chain stops only when a
			// pass moves nothing.
			gameOperationSet.pushOperation(operation);
			gameAnimationSet.startSeriesAnimation(GAME_ANIMATION_DELAY, 0);
			autoMoveCardWithDelay();
		} else {
			// Nothing moved: release the lock set by autoMoveCardWithDelay, then test for a win.
			gameAnimationSet.setLockIsMoving(false);
			if (getFreecellGameRule().isWinGame()) {
				getFreecellGameMainFlowManager().onFlowWinGame();
			}
		}
	}

	/** 
	 * 通过 handler 在动画显示之后调用 autoMoveCard()。
	 * 这里锁定了动画序列，此时由程序一步步自动把牌放到目标牌堆。
	 * 
	 */
	public void autoMoveCardWithDelay() {
		// The lock stays set across the 300 ms wait and every following pass; only the no-move
		// branch of autoMoveCard clears it.
		gameAnimationSet.setLockIsMoving(true);
		// The Handler was created without a Looper argument, so the pass runs on the thread that
		// constructed this game.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoMoveCard();
			}
		}, 300L);
	}

	/**
	 * Cards a run may hold when moved: empty free cells plus one, e.g. 3 empty cells allow 4
	 * cards; empty columns are not counted.
	 */
	public int getMovablePileSize() {
		return getTemporaryEmpty() + 1;
	}

	public int getTemporaryEmpty() {
		int temporaryEmpty = 0;
		for (int index = 0; index < TEMPORARY_COUNT; index++) {
			if (temporaryPiles[index].isEmpty()) {
				temporaryEmpty++;
			}
		}
		return temporaryEmpty;
	}

	public int getCurrentListSize() {
		return currentListSize;
	}

	public void setCurrentListSize(int currentListSize) {
		this.currentListSize = currentListSize;
	}

	public Card getSelectedCard() {
		return selectedCard;
	}

	public void setSelectedCard(Card selectedCard) {
		// Clears the highlight from the pile top down to the old selected card, so the whole old
		// run is unmarked; the container must be a CardEmptyPile.
		if (this.selectedCard != null) {
			CardEmptyPile currentPile = (CardEmptyPile) this.selectedCard.getCardContainer();
			Card[] aPileOfCards = currentPile.getCards();
			for (int i = currentPile.getTop(); i >= 0; i--) {
				aPileOfCards[i].setSelected(false);
				if (aPileOfCards[i] == this.selectedCard) {
					break;
				}
			}
		}
		this.selectedCard = selectedCard;
		// Marks the new card and every card above it, e.g. selecting index 3 in a pile whose top
		// is 5 highlights indices 5, 4 and 3.
		if (this.selectedCard != null) {
			CardEmptyPile currentPile = (CardEmptyPile) this.selectedCard.getCardContainer();
			Card[] aPileOfCards = currentPile.getCards();
			for (int i = currentPile.getTop(); i >= 0; i--) {
				aPileOfCards[i].setSelected(true);
				if (aPileOfCards[i] == this.selectedCard) {
					break;
				}
			}
		}
	}

	public CardDrawPile getInitialDrawPile() {
		return initialDrawPile;
	}

	public CardEmptyPile[] getTemporaryPiles() {
		return temporaryPiles;
	}
	
	public CardEmptyPile[] getDestinationPiles() {
		return destinationPiles;
	}
	
	public CardEmptyPile[] getMovingPiles() {
		return movingPiles;
	}

	public FreecellGameRule getFreecellGameRule() {
		return (FreecellGameRule) gameRule;
	}
	
	public FreecellGameRecord getFreecellGameRecord() {
		return (FreecellGameRecord) gameRecord;
	}

	public FreecellGamePreferences getFreecellGamePreferences() {
		return (FreecellGamePreferences) gamePreferences;
	}
	
	public FreecellGameMainFlowManager getFreecellGameMainFlowManager() {
		return (FreecellGameMainFlowManager) gameMainFlowManager;
	}

	@Override
	public void setGameRuleId(int gameRuleId) {
		// A new rule object is built only when the id changes, so setting the same id keeps the
		// current rule.
		if (this.gameRuleId != gameRuleId) {
			this.gameRuleId = gameRuleId;
			gameRule = FreecellGameRule.getFreecellGameRule(this, gameRuleId);
		}
	}

	@Override
	public void saveGame() {
		// Saving happens only while no archive exists; the flag is set true before writing, and
		// old stored cards and record are deleted before the columns, free cells and foundations
		// are inserted in that order. The draw pile is not stored.
		if (!GamePreferences.getSharedPreferences(getActivity()).getBoolean("freecell_has_blog_archive", false)) {
			GamePreferences.getSharedPreferences(getActivity()).edit()
					.putBoolean("freecell_has_blog_archive", true).commit();
			CardEntityDAO cardEntityDao = new CardEntityDAO(this);
			cardEntityDao.openConnect();
			cardEntityDao.deleteGame();
			cardEntityDao.insertCardLists(movingPiles);
			cardEntityDao.insertCardLists(temporaryPiles);
			cardEntityDao.insertCardLists(destinationPiles);
			cardEntityDao.closeConnect();
			RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
			recordEntityDao.openConnect();
			recordEntityDao.deleteGame();
			recordEntityDao.insertRecordMap(gameRecord.toMap());
			recordEntityDao.closeConnect();
		}
	}

	@Override
	public void loadGame() {
		// The flag is cleared before reading, so an archive is loaded at most once; the next
		// gameStart deals anew unless saveGame runs again.
		GamePreferences.getSharedPreferences(getActivity()).edit()
			.putBoolean("freecell_has_blog_archive", false).commit();
		CardEntityDAO cardEntityDao = new CardEntityDAO(this);
		cardEntityDao.openConnect();
		// Piles are refilled in the order saveGame wrote them, with the shared click handler, and
		// the stored rows are deleted afterwards.
		cardEntityDao.adaptCardLists(movingPiles, FreecellGameMainFlow.getInstance());
		cardEntityDao.adaptCardLists(temporaryPiles, FreecellGameMainFlow.getInstance());
		cardEntityDao.adaptCardLists(destinationPiles, FreecellGameMainFlow.getInstance());
		cardEntityDao.deleteGame();
		cardEntityDao.closeConnect();
		RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
		recordEntityDao.openConnect();
		// Restores the record fields from the saved map before its rows are deleted.
		gameRecord.setByMap(recordEntityDao.adaptRecordMap());
		recordEntityDao.deleteGame();
		recordEntityDao.closeConnect();
		gameAnimationSet.startSeriesAnimation();
	}

}
