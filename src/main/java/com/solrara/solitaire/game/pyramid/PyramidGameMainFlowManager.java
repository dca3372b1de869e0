/*
 * Carries out each move that PyramidGameMainFlow chooses. Each move is recorded as a GameOperation
 * pushed onto the game's operation set, which onFlowRevoke undoes. Each onFlow method first gets a
 * callback for the move from PyramidGameRecord, then moves the cards and attaches that callback to
 * the operation. When a move leaves a face-down card on top of the draw pile, that card is turned
 * up and added to the operation as an addition card.
 */
package com.solrara.solitaire.game.pyramid;

import android.view.View;

import com.solrara.solitaire.activity.PyramidGameActivity;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameMainFlowManager;
import com.solrara.solitaire.util.GameOperation;

public class PyramidGameMainFlowManager extends GameMainFlowManager<PyramidGame> {

	/**
	 * The rule and record are cached from the game here, so PyramidGame rebuilds this manager
	 * whenever it makes a new record.
	 */
	public PyramidGameMainFlowManager(PyramidGame pyramidGame) {
		super(pyramidGame);
		gameRule = pyramidGame.getPyramidGameRule();
		gameRecord = pyramidGame.getPyramidGameRecord();
	}
	
	public PyramidGameRule getGameRule() {
		return (PyramidGameRule)gameRule;
	}
	
	public PyramidGameRecord getGameRecord() {
		return (PyramidGameRecord)gameRecord;
	}
	
	public void onFlowKingSelect(Card card) {
		GameOperation.GameOperationAfter gameOperationAfter = getGameRecord().onKingSelect(card);
		kingSelect(card, gameOperationAfter);
	}

	public void onFlowPassiveMove(Card card) {
		GameOperation.GameOperationAfter gameOperationAfter = getGameRecord().onPassiveMove();
		passiveMove(card, gameOperationAfter);
	}
	
	public void onFlowValidPairMove(Card cardA, Card cardB) {
		GameOperation.GameOperationAfter gameOperationAfter = getGameRecord().onPairMove(cardA, cardB);
		validPairMove(cardA, cardB, gameOperationAfter);
	}

	/**
	 * This needs an operation already on the stack, which is the move just made. The callback
	 * hides the button that is shown below.
	 */
	public void onFlowLoseSet() {
		GameOperation gameOperation = game.getGameOperationSet().topOperation(); 
		gameOperation.addGameOperationAfter(new GameOperation.GameOperationAfter(){
			@Override
			public void after() {
				game.recycleCard.setVisibility(View.INVISIBLE);
			}});	
		game.recycleCard.setVisibility(View.VISIBLE);
	}

	/**
	 * The end time is set before the achievement is saved and the rule and record are updated.
	 * recycleCards then deals the next table.
	 */
	public void onFlowWinSet() {
		getGameRecord().setEndTime();
		game.getPyramidGamePreferences().saveGameAchievement();
		getGameRule().onWinSet();
		getGameRecord().onWinSet();
		game.recycleCards();
	}

	public void onFlowReverseDrawPile() {
		GameOperation.GameOperationAfter gameOperationAfter = getGameRecord().onReverseDrawPile();
		reverseDrawpile(gameOperationAfter);
	}
	
	/**
	 * The record is rolled back before the operations are undone, and the selection is cleared
	 * because the selected card may have moved.
	 */
	public void onFlowRevoke() {
		getGameRecord().onRevoke();
		game.getGameOperationSet().undo();
		game.setSelectedCard(null);
	}

	/**
	 * The king is drawn from whichever container holds it. The draw pile check covers an empty
	 * pile through the null test.
	 */
	private void kingSelect(Card card, GameOperation.GameOperationAfter after) {
		CardDrawPile drawPile = game.getDrawPile();
		CardEmptyPile discardPile = game.getDiscardPile();

		GameOperation gameOperation = new GameOperation(card, 0);
		discardPile.deal(card.getCardContainer().draw());

		if(drawPile.top() != null && !drawPile.top().getIsFace()) {
			gameOperation.addAdditionCard(drawPile.top());
			drawPile.top().setIsFace(true);
		}

		gameOperation.addGameOperationAfter(after);
		game.getGameOperationSet().pushOperation(gameOperation);

		game.getGameAnimationSet().startAnimation();
	}

	private void passiveMove(Card card, GameOperation.GameOperationAfter after) {
		CardDrawPile drawPile = game.getDrawPile();
		CardEmptyPile usedPile = game.getUsedPile();

		GameOperation gameOperation = new GameOperation(card, 0);

		usedPile.deal(drawPile.draw());

		if(drawPile.top() != null && !drawPile.top().getIsFace()) {
			gameOperation.addAdditionCard(drawPile.top());
			drawPile.top().setIsFace(true);
		}

		gameOperation.addGameOperationAfter(after);
		game.setSelectedCard(null);
		game.getGameOperationSet().pushOperation(gameOperation);
		game.getGameAnimationSet().startAnimation();
	}

	/**
	 * The earlier selection, cardB, is discarded before cardA. No animation is started here; the
	 * caller starts it.
	 */
	public void validPairMove(Card cardA, Card cardB, GameOperation.GameOperationAfter after) {
		CardDrawPile drawPile = game.getDrawPile();
		CardEmptyPile discardPile = game.getDiscardPile();

		GameOperation gameOperation = new GameOperation(cardB, cardA, 0);

		discardPile.deal(cardB.getCardContainer().draw());
		discardPile.deal(cardA.getCardContainer().draw());

		if(drawPile.top() != null && !drawPile.top().getIsFace()) {
			gameOperation.addAdditionCard(drawPile.top());
			drawPile.top().setIsFace(true);
		}

		gameOperation.addGameOperationAfter(after);
		game.setSelectedCard(null);
		game.getGameOperationSet().pushOperation(gameOperation);
	}
	
	/**
	 * When the record reports no turns left, the draw pile back is hidden. The whole used pile is
	 * dealt face down, top first, so its order flips: used A, B, C with C on top becomes a draw
	 * pile with A on top, turned face up. The extra callback adds back the turn taken and shows
	 * the back again.
	 */
	public void reverseDrawpile(GameOperation.GameOperationAfter after) {
		CardDrawPile drawPile = game.getDrawPile();
		CardEmptyPile usedPile = game.getUsedPile();
		
		final PyramidGameActivity pyramidGameActivity = (PyramidGameActivity)game.getActivity();
		
		if(getGameRecord().decreaseLastReverseTimes() == 0)
			pyramidGameActivity.setPyramidDrawpileBack(false);
		
		// The size is read once because each pass of the loop shrinks the pile.
		int usedPileLength = usedPile.size();
		
		GameOperation gameOperation = new GameOperation(0);
		for(int i = 0; i < usedPileLength; i++) {
			gameOperation.addCard(usedPile.top());
			usedPile.top().setIsFace(false);
			drawPile.deal(usedPile.draw());
		}
		
		if(drawPile.top() != null)
			drawPile.top().setIsFace(true);

		gameOperation.addGameOperationAfter(after);
		gameOperation.addGameOperationAfter(new GameOperation.GameOperationAfter() {
			@Override
			public void after() {
				getGameRecord().increaseLastReverseTimes();
				pyramidGameActivity.setPyramidDrawpileBack(true);
			}});
		game.getGameOperationSet().pushOperation(gameOperation);
		game.getGameAnimationSet().startSeriesAnimation();
	}
}
