/*
 * Handles every click on a card as the one shared listener given to createCards and adaptCardList.
 * It finds the game through the clicked card and ignores clicks while an animation is moving. A
 * draw pile click stands for the pile's top card, and covered castle cards are ignored. Otherwise
 * the click either discards a special king, starts, cancels or replaces a selection, moves the
 * draw pile top to the used pile, or plays a valid pair, and after a move it checks for a won or
 * lost set.
 */
package com.solrara.solitaire.game.pyramid;

import android.view.View;

import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.util.GameAnimationSet;

public class PyramidGameMainFlow implements View.OnClickListener {
	
	/**
	 * The instance holds no state, so one object serves every card of every game.
	 */
	private static PyramidGameMainFlow pyramidGameMainFlow = new PyramidGameMainFlow();
	
	public static PyramidGameMainFlow getInstance() {
		return pyramidGameMainFlow;
	}

	private PyramidGameMainFlow() {
		
	}
	
	@Override
	public void onClick(View v) {
		// The cast holds because this listener is only attached to Card views.
		Card selectedCard = (Card) v;
		
		PyramidGame pyramidGame = (PyramidGame)selectedCard.getGame();
		CardDrawPile drawPile = pyramidGame.getDrawPile();
		GameAnimationSet gameAnimationSet = pyramidGame.getGameAnimationSet();
		PyramidGameRule pyramidGameRule = pyramidGame.getPyramidGameRule();
		PyramidGameMainFlowManager pyramidGameMainFlowManager = pyramidGame.getPyramidGameMainFlowManager();
		
		CardContainer cardContainer = selectedCard.getCardContainer();
		int containerType = cardContainer.getContainerType();
		
		Card lastSelectedCard = pyramidGame.getSelectedCard();
		
		if (!gameAnimationSet.isMoving()) {
			// 21: draw pile
			if(selectedCard.getContainerType() == CardContainer.PYRAMID_DRAWPILE) {
				// containerType and cardContainer still come from the clicked card, which is in
				// the same pile.
				selectedCard = drawPile.top();
			}
			
			// 23: pyramid tree node; only uncovered cards can be picked
			if(containerType == CardContainer.PYRAMID_CARDCASTLE && !CardTreeNode.isLeafCard((CardTreeNode)cardContainer)) {
				return;
			}
			
			// 13: king
			if (selectedCard.getCardPoint() == 13 && pyramidGameRule.isSpecialKing()) {
				pyramidGameMainFlowManager.onFlowKingSelect(selectedCard);
				if(pyramidGameRule.isWinSet()) {
					pyramidGameMainFlowManager.onFlowWinSet();
				} else if (pyramidGameRule.isLoseSet()) {
					pyramidGameMainFlowManager.onFlowLoseSet();
				}
			} else if (lastSelectedCard == null) {
				pyramidGame.setSelectedCard(selectedCard);
			} else if (lastSelectedCard == selectedCard) {
				if (containerType == CardContainer.PYRAMID_DRAWPILE) {
					pyramidGameMainFlowManager.onFlowPassiveMove(cardContainer.getCard());
					if(pyramidGameRule.isLoseSet()) {
						pyramidGameMainFlowManager.onFlowLoseSet();
					}
				} else {
					pyramidGame.setSelectedCard(null);
				}
			} else if (pyramidGameRule.isValidPair(selectedCard)) {
				pyramidGameMainFlowManager.onFlowValidPairMove(selectedCard, lastSelectedCard);
				if(pyramidGameRule.isWinSet()) {
					pyramidGameMainFlowManager.onFlowWinSet(); 
				} else {
					if (pyramidGameRule.isLoseSet()) {
						pyramidGameMainFlowManager.onFlowLoseSet();
					}
					// validPairMove starts no animation itself, so it is started here. On a win,
					// recycleCards runs its own animation instead.
					gameAnimationSet.startSeriesAnimation();
				}
			} else {
				// A card that does not pair with the selection becomes the new selection.
				pyramidGame.setSelectedCard(selectedCard);
			}
		}
	}
}
