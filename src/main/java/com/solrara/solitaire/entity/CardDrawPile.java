/*
 * A CardList that builds its own cards. createCards makes one Card per suit and point for each
 * requested deck, plus two jokers per deck if asked. Each card is stored in the pile, placed
 * horizontally by its index times the pile's spacing, given the click listener, and added to the
 * game layout. The constructor stores the position, spacing and type in fields inherited from
 * CardList.
 */
package com.solrara.solitaire.entity;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrara.solitaire.R;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.game.Game;

public class CardDrawPile extends CardList {

	public CardDrawPile(int drawPileSize, Point drawPilePos, int drawPileDis, int drawPileType) {
		super(drawPileSize);
		this.pilePosition = drawPilePos;
		this.cardDistance = drawPileDis;
		containerType = drawPileType;
	}

	/**
	 * 根据对象参数生成牌
	 * @param game 游戏
	 * @param deckCount 需要的牌的副数
	 * @param withJokers 是否需要大小王
	 * @param onClickListener 牌组的点击事件监听
	 * @return 完成后的CardDrawPile对象
	 */
	public CardDrawPile createCards(Game<?> game, int deckCount, boolean withJokers, View.OnClickListener onClickListener) {
		RelativeLayout table = (RelativeLayout) game.getActivity().findViewById(R.id.gameLayout);
		// A deckCount of 0 yields no cards. One deck gives 52 cards, or 54 with
		// jokers.
		for (int j = 0; j < deckCount; j++) {
			for (int i = 0; i < Card.SUIT_OF_CARDS; i++) {
				for (int k = 0; k < Card.CARD_PER_SUIT; k++) {
					Card tempCardView = new Card(game, i, k + 1);
					this.configureCard(tempCardView, onClickListener);
					// Adds top(), counting on setCard in configureCard having made the new card
					// the top of the pile.
					table.addView(this.top());
				}
			}
			if(withJokers) {
				for(int i = 0; i < 2; i++) {
					// Jokers use suit 4 with points 0 and 1, so updateImage chooses the images at
					// card01+51 and card01+52, after the 52 regular cards.
					Card tempCardView = new Card(game, 4, i);
					this.configureCard(tempCardView, onClickListener);
					table.addView(this.top());
				}
			}
		}
		// Sets the layout, which now holds the card views, as the activity's content.
		game.getActivity().setContentView(table);
		return this;
	}
	
	/**
	 * 配置新生成的卡牌
	 */
	private void configureCard(Card card, View.OnClickListener onClickListener) {
		this.setCard(card);
		// x is pilePosition.x plus top times cardDistance, read after setCard; with pile x 10,
		// spacing 2 and top 5, the card lands at x 20 on the pile's y.
		card.setPosition(this.pilePosition.x + this.top * this.cardDistance,this.pilePosition.y);
		card.setOnClickListener(onClickListener);
	}

}
