/*
 * Standard Tripeaks rule: a face-up castle card may be played when its rank is one away from the
 * discard top, wrapping between king and ace. A set is won when the three castle roots are empty.
 * A set is lost when the draw pile is empty and no face-up card can be played, and the game is
 * lost when, in addition, no redeals remain.
 */
package com.solrara.solitaire.game.tripeaks;

import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.datastructure.CardTreeNodeSearch;
import com.solrara.solitaire.entity.Card;

public class TripeaksGameRuleCommon extends TripeaksGameRule {
	
	private static TripeaksGameRuleCommon tripeaksGameRuleCommon = new TripeaksGameRuleCommon();
	
	public static TripeaksGameRuleCommon getInstance( ) {
		return tripeaksGameRuleCommon; 
	}
	
	private TripeaksGameRuleCommon() { }

	
	/**
	 * Only the first three roots are checked, one per peak.
	 */
	public boolean isWinSet() {	
		for(int i = 0; i < 3; ++i) {
			if(game.getCardCastle().multiRoots[i].hasCard()) {
				return false;				
			}
		}
        return true;
	}
	
	public boolean isLoseSet() {
        // hasCard returning true makes the search look at nodes that hold cards; the set is lost
        // only if no face-up one passes isValidMove.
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
		// Among rank differences of 0 to 12, only 1 and 12 leave remainder 1 when divided by 11,
		// so both neighbours and the king-ace wrap (difference 12) count as valid, while 0 does
		// not.
		return Math.abs(selectedCard.getCardPoint() - game.getDiscardPile().getCard().getCardPoint()) % 11 == 1;
	}
}
