/*
 * Handles card clicks for FreeCell through one shared instance that holds no game state: it
 * reaches the game through the clicked card and keeps the selection there. Clicks are ignored
 * during animation; otherwise a click toggles the selection off, selects a card or run, or asks
 * the flow manager to move the selection onto a foundation or column.
 */
package com.solrara.solitaire.game.freecell;

import android.view.View;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameAnimationSet;

/**
 * Freecell Solitaire 处理牌点击的主要流程。
 * 
 */
public class FreecellGameMainFlow implements View.OnClickListener {

	/**
	 * One instance serves every card; everything it needs is read from the clicked card.
	 */
	private static FreecellGameMainFlow freecellGameMainFlow = new FreecellGameMainFlow();
	
	public static FreecellGameMainFlow getInstance() {
		return freecellGameMainFlow;
	}
	
	private FreecellGameMainFlow() {
	}
	
	/**
	 * 点击某牌后调用此法。
	 * 一、如果动画正在进行，不做操作直接返回。
	 * 二、如果玩家点击的牌为已选中牌，就调用牌重置方法直接重置选择的牌。
	 * 
	 * 1、如果玩家点击的牌在临时牌堆中，就选中当前牌。
	 * 2、如果玩家点击的牌在目标牌堆中很可能是想把已选中牌放到此目标牌堆，如果符合规则就执行放牌操作，否则选中当前牌。
	 * 3、如果玩家点击的牌在当前行牌堆中，且已选中牌可以移到此牌上，就执行放牌操作；
	 * 否则从此牌起选择可移动的牌列。 
	 * 
	 */
	@Override
	public void onClick(View v) {
		Card card = (Card) v;
		FreecellGame game = (FreecellGame) card.getGame();
		FreecellGameRule gameRule = game.getFreecellGameRule();
		FreecellGameMainFlowManager gameMainFlowManager = game.getFreecellGameMainFlowManager();
		GameAnimationSet gameAnimationSet = game.getGameAnimationSet();
		
		CardContainer cardContainer = card.getCardContainer();
		int containerType = cardContainer.getContainerType();
		Card selectedCard = game.getSelectedCard();
		if (gameAnimationSet.isMoving()) {
			return;
		}
		if (card == game.getSelectedCard()) {
			unSelectedCardList(card);
		} else if (containerType == CardContainer.FREECELL_TEMPORARY_PILE) {
			// 临时牌堆
			selectCard(card);
		} else if (containerType == CardContainer.FREECELL_DESTINATION_PILE) {
			// 目标牌堆
			if (selectedCard == null ||
					game.getCurrentListSize() != 1 ||
					selectedCard.getCardPoint() != card.getCardPoint() + 1 ||
					selectedCard.getCardSuit() != card.getCardSuit()) {
				// A move to a foundation needs one selected card, one point higher and of the same
				// suit, e.g. a 5 of spades onto a 4 of spades; anything else selects the clicked
				// foundation card.
				selectCard(card);
			} else {
				gameMainFlowManager.onFlowMoveCardToDestination(cardContainer, selectedCard);
			}
		} else if (containerType == CardContainer.FREECELL_MOVING_PILE) {
			// 当前行牌堆
			if (gameRule.isMovable(card, selectedCard)) {
				// Besides the rule check, the selection must come from another column and be one
				// point below that column's top card; otherwise the click does nothing.
				CardContainer selectedContainer = selectedCard.getCardContainer();
				if (selectedContainer != cardContainer &&
						selectedCard.getCardPoint() == cardContainer.getCard().getCardPoint() - 1) {
					gameMainFlowManager.onFlowMoveCardToMovingPiles(cardContainer, selectedCard);
				}
			} else {
				selectCardList(card);
			}
		}
	}
	
	public void selectCard(Card card) {
		FreecellGame game = (FreecellGame) card.getGame();
		game.setSelectedCard(card);
		game.setCurrentListSize(1);
	}

	public void selectCardList(Card card) {
		FreecellGame game = (FreecellGame) card.getGame();
		CardEmptyPile currentPile = (CardEmptyPile) card.getCardContainer();
		Card[] aPileOfCards = currentPile.getCards();
		
		// Walks down from the top while each card is face up, opposite in colour and one point
		// higher than the card above; on a break it steps back to the last valid card. E.g.
		// top-down 3 red, 4 black, 5 red, clicking the 5 gives size 3 with the 5 selected.
		int listSize = 1;
		int index = currentPile.getTop();
		for (; index >= 0; index--) {
			if (index != currentPile.getTop()) {
				// 判断是否是单调递减且不同颜色
				if (!aPileOfCards[index].getIsFace() ||
						aPileOfCards[index].getCardColor() == aPileOfCards[index + 1].getCardColor() ||
						aPileOfCards[index].getCardPoint() != aPileOfCards[index + 1].getCardPoint() + 1) {
					index++;
					break;
				}
			}
			game.setCurrentListSize(listSize++);
			if (aPileOfCards[index] == card) {
				break;
			}
		}
		game.setSelectedCard(aPileOfCards[index]);
	}
	
	private void unSelectedCardList(Card card) {
		FreecellGame game = (FreecellGame) card.getGame();
		CardEmptyPile currentPile = (CardEmptyPile) card.getCardContainer();
		Card[] aPileOfCards = currentPile.getCards();
		// Stops at the first unselected card, since a selection runs from the pile top down.
		for (int index = currentPile.getTop(); index >= 0; index--) {
			if (!aPileOfCards[index].isSelected()) {
				break;
			}
			aPileOfCards[index].setSelected(false);
		}
		game.setSelectedCard(null);
		game.setCurrentListSize(0);
	}
	
}
