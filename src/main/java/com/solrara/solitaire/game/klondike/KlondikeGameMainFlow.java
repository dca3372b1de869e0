/*
 * Handles every Klondike card tap through one shared listener: it finds the game from the tapped
 * card, ignores taps while animations run, and sends each tap by its container type to the game's
 * flow manager or to the selection helpers. Selection lives in the game's selected card and list
 * size, which these helpers set.
 */
package com.solrara.solitaire.game.klondike;

import android.view.View;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameAnimationSet;

public class KlondikeGameMainFlow implements View.OnClickListener
{
	/**
	 * Eager singleton given to cards as their listener on creation and restore; it keeps no
	 * per-game state.
	 */
	private static KlondikeGameMainFlow	klondikeGameMainFlow	= new KlondikeGameMainFlow();

	public static KlondikeGameMainFlow getInstance()
	{
		return klondikeGameMainFlow;
	}

	private KlondikeGameMainFlow()
	{

	}

	@Override
	public void onClick(View v)
	{
		Card card = (Card) v;
		KlondikeGame game = (KlondikeGame) card.getGame();
		GameAnimationSet gameAnimationSet = game.getGameAnimationSet();
		KlondikeGameRule gameRule = game.getKlondikeGameRule();
		KlondikeGameMainFlowManager klondikeGameMainFlowManager = game.getKlondikeGameMainFlowManager();

		CardContainer cardContainer = card.getCardContainer();
		int containerType = cardContainer.getContainerType();
		Card selectedCard = game.getSelectedCard();

		if (!gameAnimationSet.isMoving())
		{
			if (card == game.getSelectedCard())
			{
				unSelectedCardList(card);
			} else
			{
				// The container type is a single value, so at most one of these four branches
				// runs.
				if (containerType == CardContainer.KLONDIKE_MULTILIST) // 多重列表
				{
					klondikeGameMainFlowManager.onFlowMultiPile();
				}
				if (containerType == CardContainer.KLONDIKE_DRAWPILE) // 翻牌区
				{
					klondikeGameMainFlowManager.onFlowDrawPile();
					game.setSelectedCard(null);
				}
				if (containerType == CardContainer.KLONDIKE_COMPLETE_PILE) // 完成区
				{
					// A move here needs exactly one selected card and the rule's approval; with no
					// single selection the tapped card becomes the selection, and a refused move
					// does nothing.
					if (selectedCard != null && game.getCurrentListSize() == 1)
					{
						if (gameRule.isMovableToCompletePile(cardContainer, selectedCard))
						{
							klondikeGameMainFlowManager.onFlowCompletePile(cardContainer, selectedCard);
						}
					} else
					{
						selectCard(card);
					}
				}
				if (containerType == CardContainer.KLONDIKE_MOVING_PILE) // 移动区
				{
					// The rule is asked even when nothing is selected; when it refuses, the tapped
					// card's run is selected instead.
					if (gameRule.isMovableToMovingPile(cardContainer, selectedCard))
					{
						klondikeGameMainFlowManager.onFlowMovingPile(cardContainer, selectedCard);
					} else
					{
						selectCardList(card);
					}
				}
			}
		}

	}

	public void selectCard(Card card)
	{
		KlondikeGame game = (KlondikeGame) card.getGame();
		game.setSelectedCard(card);
		game.setCurrentListSize(1);
	}

	public void selectCardList(Card card)
	{
		KlondikeGame game = (KlondikeGame) card.getGame();
		CardEmptyPile pile = (CardEmptyPile) card.getCardContainer();
		Card[] cards = pile.getCards();
		int size = 1;
		// Walks down from the top while each lower card is face up and one point above the card
		// over it; with face-down, 9, 8, 7, tapping 8 selects 8 with size 2, and tapping the
		// face-down card ends the run and selects 9 with size 3.
		for (int i = pile.getTop(); i >= 0; --i)
		{
			if (i != pile.getTop())
			{
				if (!cards[i].getIsFace() || cards[i].getCardPoint() != cards[i + 1].getCardPoint() + 1)
				{
					game.setSelectedCard(cards[i + 1]);
					break;
				}
			}
			game.setCurrentListSize(size);
			++size;
			if (cards[i] == card)
			{
				game.setSelectedCard(cards[i]);
				break;
			}
		}
	}

	private void unSelectedCardList(Card card)
	{
		KlondikeGame game = (KlondikeGame) card.getGame();
		CardEmptyPile pile = (CardEmptyPile) card.getCardContainer();
		Card[] cards = pile.getCards();
		// Flags are cleared from the top down, stopping at the first unselected card.
		for (int i = pile.getTop(); i >= 0; --i)
		{
			if (cards[i].isSelected())
			{
				cards[i].setSelected(false);
			} else
			{
				break;
			}
		}
		game.setSelectedCard(null);
		game.setCurrentListSize(0);
	}

}
