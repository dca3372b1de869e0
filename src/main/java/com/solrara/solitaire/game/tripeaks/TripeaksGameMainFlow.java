/*
 * Handles every TriPeaks card click through one shared listener and ignores clicks while an
 * animation runs. A face-up tree card that passes the rule's move check goes to the discard pile
 * through the flow manager; a win then gathers and redeals the table, otherwise a loss is checked.
 * A click on the draw pile moves a card to the discard pile and then checks for a loss.
 */
package com.solrara.solitaire.game.tripeaks;

import android.view.View;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.util.GameAnimationSet;
import com.solrara.solitaire.util.GameOperation;
import com.solrara.solitaire.util.GameOperationSet;

/**
 * triPeaks牌戏主流程控制单例
 * 负责处理牌的点击事件
 * 控制用户操作接收到下达命令的流向
 */
public class TripeaksGameMainFlow implements View.OnClickListener {
	
	/* 静态单例 */
	private static TripeaksGameMainFlow tripeaksGameMainFlow = new TripeaksGameMainFlow();
	
	/**
	 * @return TripeaksGameMainFlow
	 */
	public static TripeaksGameMainFlow getInstance() {
		return tripeaksGameMainFlow;
	}
	
	/**
	 * 私有构造函数
	 */
	private TripeaksGameMainFlow() {}
	
	@Override
	public void onClick(View v) {
		// The view is cast to Card, so this listener must only be attached to cards; game, piles
		// and rule are all reached through that card.
		Card card = (Card) v;
		TripeaksGame triPeaksGame = (TripeaksGame) card.getGame();
		CardDrawPile cardDrawPile = triPeaksGame.getDrawPile();
		CardEmptyPile cardDiscardPile = triPeaksGame.getDiscardPile();
		CardContainer cardContainer = card.getCardContainer();
		GameAnimationSet gameAnimationSet = triPeaksGame.getGameAnimationSet();
		GameOperationSet triPeaksOperationSet = triPeaksGame.getGameOperationSet();
		TripeaksGameRule tripeaksGameRule = triPeaksGame.getTripeaksGameRule();
		TripeaksGameMainFlowManager tripeaksGameMainFlowManager = triPeaksGame.getTripeaksGameMainFlowManager();
		
		if(!gameAnimationSet.isMoving()) {
			if(card.getContainerType() == CardContainer.TRIPEAKS_CARDCASTLE) {
				if(card.getIsFace() && tripeaksGameRule.isValidMove(card)) {
					tripeaksGameMainFlowManager.onFlowMove(card);
					
					if(tripeaksGameRule.isWinSet()) {
						tripeaksGameMainFlowManager.onFlowWinSet();
						triPeaksGame.recycleCards();
					} else if(tripeaksGameRule.isLoseSet())
						tripeaksGameMainFlowManager.onFlowLoseSet();
				}
			} else if(card.getContainerType() == CardContainer.TRIPEAKS_DRAWPILE) {
				// Whichever draw-pile card was clicked, the one moved is the card the container's
				// getCard returns.
				card = cardContainer.getCard();
				
				tripeaksGameMainFlowManager.onFlowPassiveMove();
				GameOperation operation = new GameOperation(card, 0);
	            card.setIsFace(true);
	            cardDiscardPile.deal(cardDrawPile.draw());
	            // The operation, built before the flip and deal, is pushed so this draw can be
	            // undone.
	            triPeaksOperationSet.pushOperation(operation);
	            gameAnimationSet.startAnimation();
				
	            if(tripeaksGameRule.isLoseSet())
					tripeaksGameMainFlowManager.onFlowLoseSet();
			}
		}
	}
}
