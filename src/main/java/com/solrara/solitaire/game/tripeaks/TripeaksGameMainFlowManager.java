/*
 * Forwards each game event to the rule and the record, and performs the table changes for a tree
 * move and an undo. Rule and record are copied from the game at construction, so a manager works
 * with the objects that existed when it was made.
 */
package com.solrara.solitaire.game.tripeaks;

import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GameMainFlowManager;
import com.solrara.solitaire.util.GameOperation;

public class TripeaksGameMainFlowManager extends GameMainFlowManager<TripeaksGame> {
	
	public TripeaksGameMainFlowManager(TripeaksGame game) {
		super(game);
		
		this.gameRule = game.getTripeaksGameRule();
		this.gameRecord = game.getTripeaksGameRecord();
	}
	
	public TripeaksGameRule getGameRule() {
		return (TripeaksGameRule) gameRule;
	}
	
	public TripeaksGameRecord getGameRecord() {
		return (TripeaksGameRecord) gameRecord;
	}

	public void onFlowLoseSet() {
		getGameRule().onLoseSet();
	}

	public void onFlowWinSet() {
		gameRecord.setEndTime();
		game.getTripeaksGamePreferences().saveGameAchievement();
		getGameRule().onWinSet();
		getGameRecord().onWinSet();
	}

	public void onFlowMove(Card card) {
		// Record and rule see the card while it is still in the tree; onMove removes it last.
		getGameRecord().onMove();
		getGameRule().onMove(card);
		onMove(card);
	}

	public void onFlowPassiveMove() {
		getGameRecord().onPassiveMove();
		getGameRule().onPassiveMove();
	}

	public void onFlowRevoke() {
		// Rule and record are told before the operation set restores the table.
		getGameRule().onRevoke();
		getGameRecord().onRevoke();
		game.getGameOperationSet().undo();
	}
	
	/**
	 * 将牌从牌塔移到弃牌堆,并翻开因此露出的上层牌
	 */
	private void onMove(Card card) {
		GameOperation operation = new GameOperation(card, 0);
		CardTreeNode cardNode = (CardTreeNode) card.getCardContainer();
		CardTreeNode leftParent = cardNode.getLeftParent();
		CardTreeNode rightParent = cardNode.getRightParent();
		// The left parent turns up only when its left child is already empty, and the right parent
		// only when its right child is; both tests run before cardNode.draw(), and flipped parents
		// join the moved card in the operation.
		if(leftParent != null && !leftParent.getLeftChild().hasCard()) {
			operation.addAdditionCard(leftParent.getCard());
			leftParent.getCard().setIsFace(true);
		}
		if(rightParent != null && !rightParent.getRightChild().hasCard()) {
			operation.addAdditionCard(rightParent.getCard());
			rightParent.getCard().setIsFace(true);
		}
		game.getDiscardPile().deal(cardNode.draw());
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startAnimation();
	}
}
