/*
 * Sets up and runs a two-deck Spider solitaire table in an Android activity. It computes screen
 * positions for the piles, builds the pile objects and the empty-column click targets, and then
 * either deals a shuffled table or restores a saved one. Card clicks go to SpiderGameMainFlow,
 * which selects runs, while SpiderGameMainFlowManager changes the piles and reads the selection
 * and run length kept here. The static position arrays are filled by initialPositionData before
 * initialComponent reads them, and both must run before dealing or loading. A saved game is marked
 * by a shared-preference flag that saveGame sets and loadGame clears.
 */
package com.solrara.solitaire.game.spider;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.SpiderGameActivity;
import com.solrara.solitaire.database.dao.CardEntityDAO;
import com.solrara.solitaire.database.dao.RecordEntityDAO;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.Game;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.util.GameAnimationSet;

public class SpiderGame extends Game<SpiderGame> {
    public static final int DECK_OF_SPIDER_GAME = 2;

    public static final int DRAW_MULTILIST_SIZE = 5;
    public static final int MOVINGPILE_COUNT = 10;
    //注意,如果改变DECK_OF_SPIDER_GAME,以下每个常量都要跟着改变,初始位置,最后的位置等都需要修改

    private static final int CARD_OF_SPIDER_GAME = DECK_OF_SPIDER_GAME * 52;

    private static final int DRAW_MULTILIST_REMAINLIST_SIZE = DRAW_MULTILIST_SIZE;
    private static final int MOVINGPILE_CARD_DISTANCE = 25;
    /**
     * Cards per draw pile: five piles of ten hold 50 of the 104 cards, which leaves 54 for the ten
     * moving piles.
     */
    private static final int DRAW_MULTICHILDLIST_SIZE = 10;


    /**
     * One complete pile for each full single-suit run the 104 cards can form.
     */
    private static final int COMPLEATE_MULTILIST_SIZE = CARD_OF_SPIDER_GAME / Card.CARD_PER_SUIT;
    private static final int COMPLEATE_MULTICHILDLIST_SIZE = Card.CARD_PER_SUIT;

    private static final int INITIAL_DRAWPILE_CARD_DISTANCE = 0;
    /**
     * Negative, so each later draw pile sits 20 pixels left of the one before and the piles
     * overlap as a fanned stack.
     */
    private static final int DRAWPILE_CARD_DISTANCE = -20;
    private static final int COMPLETEPILE_CARD_DISTANCE = 30;

    private static final int DRAWPILE_CARDLIST_CARD_DISTANCE = 0;
    private static final int COMPLETEPILE_CARDLIST_CARD_DISTANCE = 0;

    private static final int GAME_ANIMATION_DELAY = 200;

    private static final long serialVersionUID = -8091431522607628403L;

    private ImageView[] movingPileMarks;

    /**
     * Deepest card of the selected run, or null when nothing is selected; currentListSize holds
     * how many cards that run spans, counted from the pile top.
     */
    private Card selectedCard = null;
    private int currentListSize = 0;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the game.
     */
    private Handler handler = new Handler();

    /**
     * Static, so every instance shares the layout last computed from the display size by
     * initialPositionData.
     */
    public static Point initialDrawPilePosition;
    public static Point[] movingPilePositions;
    public static Point[] drawPilePosition;
    public static Point[] completePilePosition;
    private CardDrawPile initialDrawPile;
    private CardEmptyPile[] movingPiles;
    private CardEmptyPile[] drawPiles;
    private CardEmptyPile[] completePiles;

    /**
     * The record is created before the flow manager because the manager's constructor reads the
     * rule and record from this game.
     */
    public SpiderGame(Activity activity) {
        super(activity);
        gameId = ID_SPIDER_GAME;
        gameRuleId = GamePreferences.getSharedPreferences(getActivity())
                .getInt("spider_game_rule_id", 0);
        gameRule = SpiderGameRule.getSpiderGameRule(this, gameRuleId);
        gameRecord = new SpiderGameRecord(this);
        gamePreferences = new SpiderGamePreferences(this);
        gameMainFlowManager = new SpiderGameMainFlowManager(this);

    }

    @Override
    public void gameStart() {
        initialPositionData();
        initialComponent();
        // A true flag means saveGame stored a game that has not been loaded yet; loadGame clears
        // it, so a save is restored only once.
        if (GamePreferences.getSharedPreferences(getActivity())
                .getBoolean("spider_has_blog_archive", false)) {
            loadGame();
        } else {
            initialGameTable();
        }
        updateSpiderInfo();
    }

    @Override
    public void gameOver() {
        CloseNewDialogBuilder builder = new CloseNewDialogBuilder(getActivity());
        builder.show();

    }

    @Override
    public void gameRestart() {
        // Clears the selection flags while the cards still sit in their piles, before recycleCards
        // moves them.
        setSelectedCard(null);
        gameRecord = new SpiderGameRecord(this);
        gamePreferences = new SpiderGamePreferences(this);
        // Built after the new record so that the manager caches the new record, not the old one.
        gameMainFlowManager = new SpiderGameMainFlowManager(this);
        updateSpiderInfo();
        // Recycling ends by dealing a fresh table from its animation callback.
        recycleCards();
    }

    @Override
    protected void initialPositionData() {
        // A throwaway ImageView supplies the card bitmap's intrinsic size, which every layout
        // figure below uses.
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.card01);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int tableWidth = dm.widthPixels;
        int tableHeight = dm.heightPixels;
        int cardWidth = imageView.getDrawable().getIntrinsicWidth();
        int cardHeight = imageView.getDrawable().getIntrinsicHeight();
        // Gap chosen so that ten columns and eleven gaps fill the width. Example: width 1080 and
        // card width 90 give (1080 - 900) / 11 = 16.36.
        double cardBlankWidth = (tableWidth - cardWidth * 10) / 11.0;

        drawPilePosition = new Point[DRAW_MULTILIST_SIZE];
        for (int i = 0; i < DRAW_MULTILIST_SIZE; i++) {
            // Integer division runs first in cardHeight / 3 * 4, so a height of 100 places the row
            // 33 * 4 = 132 pixels above the bottom, not 133.
            drawPilePosition[i] = new Point(tableWidth - cardWidth * 2 + i * DRAWPILE_CARD_DISTANCE,
                    tableHeight - cardHeight / 3 * 4);
        }

        completePilePosition = new Point[COMPLEATE_MULTILIST_SIZE];
        for (int i = 0; i < COMPLEATE_MULTILIST_SIZE; i++) {
            completePilePosition[i] = new Point(cardWidth + i * COMPLETEPILE_CARD_DISTANCE,
                    tableHeight - cardHeight / 3 * 4);
        }
        initialDrawPilePosition = new Point(tableWidth - cardWidth * 2 - 100, tableHeight - cardHeight / 3 * 4);

        movingPilePositions = new Point[MOVINGPILE_COUNT];
        for (int i = 0; i < MOVINGPILE_COUNT; i++) {
            // The gap is truncated before it is multiplied. With gap 16.36 and card width 90,
            // column 0 sits at x 16 and column 9 at 16 * 10 + 810 = 970.
            movingPilePositions[i] = new Point((int) cardBlankWidth * (i + 1) + cardWidth * i,
                    cardHeight / 3);
        }
    }

    @Override
    protected void initialComponent() {
        RelativeLayout gameLayout = (RelativeLayout) activity.findViewById(R.id.gameLayout);
        initialDrawPile = new CardDrawPile(CARD_OF_SPIDER_GAME, initialDrawPilePosition,
                INITIAL_DRAWPILE_CARD_DISTANCE, CardContainer.SPIDER_INITIAL_DRAWPILE);
        drawPiles = new CardEmptyPile[DRAW_MULTILIST_SIZE];
        for (int i = 0; i < DRAW_MULTILIST_SIZE; i++) {
            drawPiles[i] = new CardEmptyPile(DRAW_MULTICHILDLIST_SIZE, drawPilePosition[i],
                    DRAWPILE_CARDLIST_CARD_DISTANCE, CardContainer.SPIDER_DRAWPILE);
        }
        completePiles = new CardEmptyPile[COMPLEATE_MULTILIST_SIZE];
        for (int i = 0; i < COMPLEATE_MULTILIST_SIZE; i++) {
            completePiles[i] = new CardEmptyPile(COMPLEATE_MULTICHILDLIST_SIZE, completePilePosition[i],
                    COMPLETEPILE_CARDLIST_CARD_DISTANCE, CardContainer.SPIDER_COMPLETE_PILE);
        }
        movingPiles = new CardEmptyPile[MOVINGPILE_COUNT];
        for (int i = 0; i < MOVINGPILE_COUNT; i++) {
            // Capacity equals the card count of the whole game, so a column has room for every
            // card.
            movingPiles[i] = new CardEmptyPile(CARD_OF_SPIDER_GAME, movingPilePositions[i],
                    MOVINGPILE_CARD_DISTANCE, CardContainer.SPIDER_MOVING_PILE);
            movingPiles[i].setDirection(2);
        }
        movingPileMarks = new ImageView[MOVINGPILE_COUNT];
        // Placeholder circles at each column's position act as click targets. A click moves the
        // selected run onto that column through the flow manager and does nothing when no run is
        // selected.
        for (int i = 0; i < MOVINGPILE_COUNT; i++) {
            // Copied into a final local so each listener keeps its own column index.
            final int index = i;
            movingPileMarks[index] = new ImageView(activity);
            movingPileMarks[index].setImageResource(R.drawable.placeholder_circle);
            movingPileMarks[index].setX(movingPilePositions[index].x);
            movingPileMarks[index].setY(movingPilePositions[index].y);
            movingPileMarks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedCard != null) {
                        getSpiderGameMainFlowManager().onFlowMoveList(movingPiles[index], selectedCard);
                    }
                }
            });
            gameLayout.addView(movingPileMarks[index]);
        }
    }

    @Override
    protected void initialGameTable() {
        RelativeLayout gameLayout = (RelativeLayout) getActivity().findViewById(R.id.gameLayout);

        // Removes the previous round's card views from the layout; createCards then builds a new
        // set of cards whose clicks go to the shared SpiderGameMainFlow listener.
        while (!initialDrawPile.isEmpty()) {
            gameLayout.removeView(initialDrawPile.draw());
        }
        initialDrawPile.createCards(this, DECK_OF_SPIDER_GAME, false, SpiderGameMainFlow.getInstance());
        getSpiderGameMainFlowManager().onInitial();
        initialDrawPile.shuffle();

        for (int i = 0; i < DRAW_MULTILIST_SIZE; i++) {
            for (int j = 0; j < DRAW_MULTICHILDLIST_SIZE; j++) {
                drawPiles[i].dealInstant(initialDrawPile.draw());
            }
        }
        // Deals the remaining 54 cards round robin, so columns 0 to 3 get six cards and columns 4
        // to 9 get five. Only the last ten deals, i from 44 to 53, are turned face up, and because
        // they reach each column once, every column ends with exactly one face-up card on top.
        for (int i = 0; i < CARD_OF_SPIDER_GAME - DRAW_MULTICHILDLIST_SIZE * DRAW_MULTILIST_SIZE; i++) {
            if (i >= CARD_OF_SPIDER_GAME - DRAW_MULTICHILDLIST_SIZE * DRAW_MULTILIST_SIZE -
                    MOVINGPILE_COUNT) {
                initialDrawPile.top().setIsFace(true);
            }
            movingPiles[i % MOVINGPILE_COUNT].deal(initialDrawPile.draw());
        }
        // The start time is recorded when the dealing animation finishes, not when it begins.
        gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
            @Override
            public void after() {
                gameRecord.setStartTime();
            }
        });
        gameAnimationSet.startSeriesAnimation(GAME_ANIMATION_DELAY, 50);
    }

    @Override
    public void recycleCards() {
        // Clears the undo history so that no operation refers to the old layout.
        gameOperationSet.clear();
        // Every card is turned face down and stacked back on the initial draw pile, with the
        // columns using deal rather than dealInstant. The series animation then calls
        // initialGameTable, which removes these card views and creates a new set.
        for (int i = 0; i < DRAW_MULTILIST_SIZE; i++) {
            while (!drawPiles[i].isEmpty()) {
                drawPiles[i].getCard().setIsFace(false);
                initialDrawPile.dealInstant(drawPiles[i].draw());
            }
        }
        for (int i = 0; i < COMPLEATE_MULTILIST_SIZE; i++) {
            while (!completePiles[i].isEmpty()) {
                completePiles[i].getCard().setIsFace(false);
                initialDrawPile.dealInstant(completePiles[i].draw());
            }
        }

        for (int i = 0; i < MOVINGPILE_COUNT; i++) {
            while (!movingPiles[i].isEmpty()) {
                movingPiles[i].getCard().setIsFace(false);
                initialDrawPile.deal(movingPiles[i].draw());
            }
        }
        gameAnimationSet.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
            @Override
            public void after() {
                initialGameTable();
            }
        });
        gameAnimationSet.startSeriesAnimationWithDelay(GAME_ANIMATION_DELAY);
    }

    @Deprecated
    private void moveCompleatePile(CardEmptyPile cardPile) {


        int top = getSpiderGameRecord().getCompletePilesTop();
        for (int j = 0; j < COMPLEATE_MULTICHILDLIST_SIZE; j++) {
            completePiles[top].deal(cardPile.draw());
        }
        getSpiderGameRecord().setCompletePilesTop(top + 1);
    }

    /**
     * Hands the pile to onFlowCompletePile only when it holds at least CARD_PER_SUIT cards, the
     * top card has point 1, and each card j places below the top shares that suit and has point j
     * + 1. getTop() is the top card's index, so getTop() + 1 is the card count, and any mismatch
     * returns without change.
     */
    public void findCompletePile(CardEmptyPile cardPile) {
        if (cardPile.getTop() + 1 < COMPLEATE_MULTICHILDLIST_SIZE ||
                cardPile.top().getCardPoint() != 1) {
            return;
        }
        final int top = cardPile.getTop(), suit = cardPile.top().getCardSuit();
        final Card cards[] = cardPile.getCards();
        // Example: a top card at index 20 with point 1 needs index 19 at point 2, index 18 at
        // point 3, and so on for CARD_PER_SUIT - 1 steps.
        for (int j = 1; j < COMPLEATE_MULTICHILDLIST_SIZE; j++) {
            if (cards[top - j].getCardSuit() != suit ||
                    cards[top - j].getCardPoint() != cards[top - j + 1].getCardPoint() + 1) {
                return;
            }
        }
        getSpiderGameMainFlowManager().onFlowCompletePile(cardPile);
    }

    /**
     * Runs the completion check 240 ms later on the handler's thread instead of at once.
     */
    public void autoFindCompleatePileWithDelay(final CardEmptyPile cardPile) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findCompletePile(cardPile);
            }
        }, 240L);
    }

    /**
     * The hosting activity must be a SpiderGameActivity, or the cast throws ClassCastException.
     */
    public void updateSpiderInfo() {
        ((SpiderGameActivity) activity).setSpiderScore(gameRecord.getGameScore());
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

    /**
     * Clears the selected flag on the old run by walking from its pile's top down to the old
     * selected card, then sets the flag on the new run the same way. Example: a top index of 7 and
     * a selected card at index 5 mark indices 7, 6 and 5. A card missing from its pile's array
     * would mark the whole pile down to index 0, and both cards must sit in a CardEmptyPile or the
     * cast fails.
     */
    public void setSelectedCard(Card selectedCard) {
        if (this.selectedCard != null) {
            CardEmptyPile cardPile = (CardEmptyPile) this.selectedCard.getCardContainer();
            Card[] cards = cardPile.getCards();
            for (int i = cardPile.getTop(); i >= 0; i--) {
                cards[i].setSelected(false);
                if (cards[i] == this.selectedCard) {
                    break;
                }
            }
        }
        this.selectedCard = selectedCard;
        if (this.selectedCard != null) {
            CardEmptyPile cardPileNew = (CardEmptyPile) this.selectedCard.getCardContainer();
            Card[] cardsNew = cardPileNew.getCards();
            for (int i = cardPileNew.getTop(); i >= 0; i--) {
                cardsNew[i].setSelected(true);
                if (cardsNew[i] == this.selectedCard) {
                    break;
                }
            }
        }
    }

    public CardDrawPile getInitialDrawPile() {
        return initialDrawPile;
    }

    public CardEmptyPile[] getDrawPiles() {
        return drawPiles;
    }

    public CardEmptyPile[] getMovingPiles() {
        return movingPiles;
    }

    public CardEmptyPile[] getCompletePiles() {
        return completePiles;
    }

    public SpiderGameRule getSpiderGameRule() {
        return (SpiderGameRule) gameRule;
    }

    public SpiderGameRecord getSpiderGameRecord() {
        return (SpiderGameRecord) gameRecord;
    }

    public SpiderGamePreferences getSpiderGamePreferences() {
        return (SpiderGamePreferences) gamePreferences;
    }

    public SpiderGameMainFlowManager getSpiderGameMainFlowManager() {
        return (SpiderGameMainFlowManager) gameMainFlowManager;
    }

    @Override
    public void setGameRuleId(int spiderGameRuleId) {
        // Rebuilds the rule only when the id changes, so passing the current id keeps the existing
        // rule object.
        if (gameRuleId != spiderGameRuleId) {
            gameRuleId = spiderGameRuleId;
            gameRule = SpiderGameRule.getSpiderGameRule(this, spiderGameRuleId);
        }
    }

    @Override
    public void saveGame() {
        // Skips saving while an unloaded save exists. Otherwise it sets the flag first, then
        // deletes the old rows and writes every pile's cards and the record's map.
        if (!GamePreferences.getSharedPreferences(getActivity())
                .getBoolean("spider_has_blog_archive", false)) {
            GamePreferences.getSharedPreferences(getActivity()).edit()
                    .putBoolean("spider_has_blog_archive", true).commit();
            CardEntityDAO dao = new CardEntityDAO(this);
            dao.openConnect();
            dao.deleteGame();
            dao.insertCardList(initialDrawPile);
            dao.insertCardLists(drawPiles);
            dao.insertCardLists(movingPiles);
            dao.insertCardLists(completePiles);
            dao.closeConnect();

            RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
            recordEntityDao.openConnect();
            recordEntityDao.deleteGame();
            recordEntityDao.insertRecordMap(gameRecord.toMap());
            recordEntityDao.closeConnect();
        }
    }

    @Override
    public void loadGame() {
        // Clears the flag before reading so the save is used up; the stored rows are deleted once
        // they are read into the piles.
        GamePreferences.getSharedPreferences(getActivity()).edit()
                .putBoolean("spider_has_blog_archive", false).commit();
        CardEntityDAO dao = new CardEntityDAO(this);
        dao.openConnect();
        dao.adaptCardList(initialDrawPile, SpiderGameMainFlow.getInstance());
        dao.adaptCardLists(drawPiles, SpiderGameMainFlow.getInstance());
        dao.adaptCardLists(movingPiles, SpiderGameMainFlow.getInstance());
        dao.adaptCardLists(completePiles, SpiderGameMainFlow.getInstance());
        dao.deleteGame();
        dao.closeConnect();

        // 重新计算drawPilesTop
        SpiderGameRecord gameRecord = getSpiderGameRecord();
        // Example: a drawPilesTop of 5 with draw piles 3 and 4 empty steps down to 3, so the next
        // deal draws from pile 2.
        while (gameRecord.getDrawPilesTop() > 0 && drawPiles[gameRecord.getDrawPilesTop() - 1].isEmpty()) {
            gameRecord.setDrawPilesTop(gameRecord.getDrawPilesTop() - 1);
        }
        // 重新计算completePilesTop
        while (gameRecord.getCompletePilesTop() < completePiles.length
                && !completePiles[gameRecord.getCompletePilesTop()].isEmpty()) {
            // Example: complete piles 0 and 1 filled and pile 2 empty leave completePilesTop at 2,
            // the next pile to fill.
            gameRecord.setCompletePilesTop(gameRecord.getCompletePilesTop() + 1);
        }

        RecordEntityDAO recordEntityDao = new RecordEntityDAO(this);
        recordEntityDao.openConnect();
        gameRecord.setByMap(recordEntityDao.adaptRecordMap());
        recordEntityDao.deleteGame();
        recordEntityDao.closeConnect();
        gameAnimationSet.startSeriesAnimation();
    }

}
