/*
 * Continuous variant of the rule: the first play of a streak may go up or down, and that play
 * fixes the direction for the rest of the streak. The direction is kept in continuance, which is
 * reset to two-way when a set is won, when a card is drawn, and when an undo leaves at most one
 * move in the streak. Because the rule is a shared singleton, continuance is shared by every game
 * that uses this rule.
 */
package com.solrara.solitaire.game.tripeaks;

import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.datastructure.CardTreeNodeSearch;
import com.solrara.solitaire.entity.Card;

public class TripeaksGameRuleContinuous extends TripeaksGameRule {

	private static TripeaksGameRuleContinuous tripeaksGameRuleContinuous = new TripeaksGameRuleContinuous();
	
	private static int CONTINUANCE_DECREASE = -1;
	private static int CONTINUANCE_TWO_WAY = 0;
	private static int CONTINUANCE_INCREASE = 1;
	/**
	 * -1 for descending, 1 for ascending, 0 while either direction is still allowed.
	 */
	private int continuance = CONTINUANCE_TWO_WAY;
	
	public static TripeaksGameRuleContinuous getInstance( ) {
		return tripeaksGameRuleContinuous; 
	}

	private TripeaksGameRuleContinuous() { }
	
	@Override
	public boolean isWinSet() {
		for(int i = 0; i < 3; ++i) {
			if(game.getCardCastle().multiRoots[i].hasCard()) {
				return false;				
			}
		}
        return true;
	}
	
	public boolean isLoseSet() {
        return game.getDrawPile().isEmpty() && !CardTreeNodeQueue.search(game.getCardCastle().multiRoots, new CardTreeNodeSearch() {
			@Override
			public boolean hasCard() {
				return true;
			}

			@Override
			public boolean search(CardTreeNode treeNode) {
				Card curCard = treeNode.getCard();
				return curCard.getIsFace() && isValidMove(curCard);	
			}	
        });	
	}

	public boolean isLoseGame() {
		return game.getTripeaksGameRecord().getLastDealTimes()==0 && game.getDrawPile().isEmpty() && !CardTreeNodeQueue.search(game.getCardCastle().multiRoots, new CardTreeNodeSearch() {
			@Override
			public boolean hasCard() {
				return true;
			}

			@Override
			public boolean search(CardTreeNode treeNode) {
				Card curCard = treeNode.getCard();
				return curCard.getIsFace() && isValidMove(curCard);
			}
		});
	}

	public boolean isValidMove(Card selectedCard) {
		int cardPoint = game.getDiscardPile().getCard().getCardPoint();
		int selectedPoint = selectedCard.getCardPoint();
		int pointDiff = selectedPoint - cardPoint;
		if(continuance == CONTINUANCE_TWO_WAY){

			// one rank up, or wrapping from king to ace
			if(pointDiff ==1 || pointDiff == -12){
				return true;
			}
			// one rank down, or wrapping from ace to king
			if(pointDiff == -1 || pointDiff == 12){
				return true;
			}
			return false;
		}
		else{
			// The rank difference minus the direction must be a multiple of CARD_PER_SUIT. A
			// difference equal to the direction (1 when ascending) always passes, and a wrap
			// passes when it differs from the direction by a whole suit.
			return (pointDiff - continuance) % Card.CARD_PER_SUIT == 0;
		}
	}

	@Override
	public void onWinSet() {
		continuance = CONTINUANCE_TWO_WAY;
	}

	@Override
	public void onRevoke() {
		// Once the streak is down to its first move or none, the direction no longer applies, so
		// the next play may go either way again.
		if(game.getTripeaksGameRecord().getContinuousMove() <= 1) {
			continuance = CONTINUANCE_TWO_WAY;
		}
	}

	@Override
	public void onMove(Card selectedCard) {

		// Reads the discard top before the selected card lands on it, so this must be called
		// before the move; called after it, the difference would be 0 and no direction would be
		// set.
		int cardPoint = game.getDiscardPile().getCard().getCardPoint();
		int selectedPoint = selectedCard.getCardPoint();
		int pointDiff = selectedPoint - cardPoint;

		if (continuance == CONTINUANCE_TWO_WAY) {
			if (pointDiff ==1 || pointDiff == -12) {
				continuance = CONTINUANCE_INCREASE;
			}
			else if (pointDiff ==-1 || pointDiff == 12) {
				continuance = CONTINUANCE_DECREASE;
			}
		}
	}

	@Override
	public void onPassiveMove() {
		// A draw ends the streak, so the next play may again go either way.
		continuance = CONTINUANCE_TWO_WAY;
	}
}
