/*
 * Applies Spider moves for a SpiderGame: moving a run between columns, dealing a row from a draw
 * pile, removing a finished run and undoing. Each is recorded as a GameOperation pushed to the
 * game's operation set and followed by the series animation. The public onFlow methods update the
 * score record first and then call the private step that changes the piles. Moves and deals
 * schedule completion checks on the game, which call back into onFlowCompletePile; that step
 * merges into the last operation and then checks for a win.
 */
package com.solrara.solitaire.game.spider;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameMainFlowManager;
import com.solrara.solitaire.util.GameOperation;
import com.solrara.solitaire.util.GameOperationSet;

public class SpiderGameMainFlowManager extends GameMainFlowManager<SpiderGame> {

    /**
     * Caches the rule and record the game holds at this moment, so a new record needs a new
     * manager.
     */
    public SpiderGameMainFlowManager(SpiderGame spiderGame) {
        super(spiderGame);
        gameRule = spiderGame.getSpiderGameRule();
        gameRecord = spiderGame.getSpiderGameRecord();
    }

    public SpiderGameRule getGameRule() {
        return (SpiderGameRule) gameRule;
    }

    public SpiderGameRecord getGameRecord() {
        return (SpiderGameRecord) gameRecord;
    }


    public void onInitial() {
        getGameRule().onInitial();
    }

    public void onFlowWinGame() {
        gameRecord.setEndTime();
        game.getSpiderGamePreferences().saveGameRecord();
        game.gameOver();
    }

    public void onFlowLoseGame() {
        game.getSpiderGamePreferences().saveGameRecord();
        game.gameRestart();
    }

    public void onFlowDrawNewPile() {
        GameOperation.GameOperationAfter after = getGameRecord().onDrawPile();
        onDrawNewPile(after);
    }

    public void onFlowMoveList(CardContainer cardContainer, Card selectedCard) {
        getGameRecord().onMoveList();
        onMoveList(cardContainer, selectedCard);
    }

    /**
     * Draws listSize cards from the source top into the array back to front, so cards[0] is the
     * deepest card, then deals them in index order to keep the same order on the target. Example:
     * a run 6, 5, 4 with 4 on top fills cards[2]=4, cards[1]=5, cards[0]=6 and deals 6, 5, 4.
     * listSize comes from currentListSize, which was set when the run was selected.
     */
    private void onMoveList(CardContainer cardContainer, Card selectedCard) {
        int listSize = game.getCurrentListSize();
        CardContainer cardPile = selectedCard.getCardContainer();
        GameOperation operation = new GameOperation(0);
        Card cards[] = new Card[listSize];
        for (int i = listSize - 1; i >= 0; i--) {
            cards[i] = cardPile.draw();
            operation.addCard(cards[i]);
        }
        for (int i = 0; i < listSize; i++) {
            cardContainer.deal(cards[i]);
        }
        // A face-down card exposed on the source is turned up and stored as an addition card of
        // the same operation.
        if (cardPile.getCard() != null && !cardPile.getCard().getIsFace()) {
            operation.addAdditionCard(cardPile.getCard());
            cardPile.getCard().setIsFace(true);
        }
        // The selected card's container is now the target, so the flags cleared are those on the
        // moved cards.
        game.setSelectedCard(null);
        game.autoFindCompleatePileWithDelay((CardEmptyPile) cardContainer);
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation();
    }

    /**
     * Deals one card from the highest non-empty draw pile, index drawPilesTop - 1, face up onto
     * each of the ten columns, so drawPilesTop must be above 0. The undo callback restores the
     * captured top value, and every column is checked for a completed run.
     */
    private void onDrawNewPile(GameOperation.GameOperationAfter after) {
        CardEmptyPile drawPile[] = game.getDrawPiles();
        CardEmptyPile movingPiles[] = game.getMovingPiles();
        GameOperation operation = new GameOperation(0);
        final int drawPilesTop = getGameRecord().getDrawPilesTop();
        for (int i = 0; i < SpiderGame.MOVINGPILE_COUNT; i++) {
            operation.addCard(drawPile[drawPilesTop - 1].top());
            drawPile[drawPilesTop - 1].top().setIsFace(true);
            movingPiles[i].deal(drawPile[drawPilesTop - 1].draw());
        }
        getGameRecord().setDrawPilesTop(drawPilesTop - 1);
        operation.addGameOperationAfter(after);
        operation.addGameOperationAfter(new GameOperation.GameOperationAfter() {
            @Override
            public void after() {
                game.getSpiderGameRecord().setDrawPilesTop(drawPilesTop);
            }
        });
        game.setSelectedCard(null);
        for (int i = 0; i < SpiderGame.MOVINGPILE_COUNT; i++) {
            game.autoFindCompleatePileWithDelay(movingPiles[i]);
        }
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation();
    }

    private void onWinGame() {

    }

    public void onFlowRevoke() {
        // Selection is cleared before undo moves the cards back, while the flags still match the
        // piles.
        game.setSelectedCard(null);
        getGameRecord().onRevoke();
        game.getGameOperationSet().undo();
    }


    public void onFlowCompletePile(CardEmptyPile cardPile) {
        getGameRecord().onCompletePile();
        onCompletePile(cardPile);
    }

    private void onCompletePile(CardEmptyPile cardPile) {

        GameOperationSet gameOperationSet = game.getGameOperationSet();
        // Pops the move or deal that finished the run and extends it, so one undo reverts both.
        // remainSize counts the recorded cards that now lie on this pile. Example: a 3-card move
        // gives remainSize 3 and adds the 10 cards below, indices top-12 to top-3; a deal gives 1.
        GameOperation operation = gameOperationSet.popOperation();
        CardEmptyPile completePiles[] = game.getCompletePiles();
        Card cards[] = cardPile.getCards();
        int remainSize = 0;
        for (GameOperation.CardOperation cardRecord : operation.getCardRecords()) {
            if (cardRecord.card.getCardContainer() == cardPile) {
                remainSize++;
            }
        }
        for (int i = Card.CARD_PER_SUIT - remainSize - 1; i >= 0; i--) {
            operation.addCard(cards[cardPile.getTop() - Card.CARD_PER_SUIT + 1 + i]);
        }
        // The card just below the run, if any and face down, is turned up and recorded; the bounds
        // test covers a run that fills the whole column.
        if (cardPile.getTop() - Card.CARD_PER_SUIT >= 0 && !cards[cardPile.getTop() - Card.CARD_PER_SUIT].getIsFace()) {
            operation.addAdditionCard(cards[cardPile.getTop() - Card.CARD_PER_SUIT]);
            cards[cardPile.getTop() - Card.CARD_PER_SUIT].setIsFace(true);
        }
        final int completePilesTop = getGameRecord().getCompletePilesTop();
        // Cards move top first, so the point-1 card lands at the bottom of the complete pile.
        for (int j = 0; j < Card.CARD_PER_SUIT; j++) {
            completePiles[completePilesTop].deal(cardPile.draw());
        }
        getGameRecord().setCompletePilesTop(completePilesTop + 1);
        operation.addGameOperationAfter(new GameOperation.GameOperationAfter() {
            @Override
            public void after() {
                game.getSpiderGameRecord().setCompletePilesTop(completePilesTop);
            }
        });
        gameOperationSet.pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation();
        // The win check runs only after the operation is pushed and the animation started.
        if (getGameRule().isWinGame()) {
            onFlowWinGame();
        }
    }

}
