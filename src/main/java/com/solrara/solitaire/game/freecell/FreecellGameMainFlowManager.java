/*
 * Carries out Freecell moves once a target is chosen: moving a run of cards between stacks,
 * placing one card in a temporary cell or a destination pile, undoing, and finishing a game. Each
 * move draws cards from the selected card's container and deals them to the target. It then pushes
 * a GameOperation onto the game's operation set, starts animation and clears the selection. Moves
 * to the moving piles first let the record raise its run-length maximum, and any restore callback
 * it returns is attached to the operation. Win and lose both save the record, but only a win
 * stamps the end time and calls gameOver.
 */
package com.solrara.solitaire.game.freecell;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.game.GameMainFlowManager;
import com.solrara.solitaire.util.GameOperation;

public class FreecellGameMainFlowManager extends GameMainFlowManager<FreecellGame> {
    public FreecellGameMainFlowManager(FreecellGame game) {
        super(game);
        // The getters below cast these inherited fields back, so they must hold the Freecell rule
        // and record.
        this.gameRule = game.getFreecellGameRule();
        this.gameRecord = game.getFreecellGameRecord();
    }

    public FreecellGameRule getGameRule() {
        return (FreecellGameRule) this.gameRule;
    }

    public FreecellGameRecord getGameRecord() {
        return (FreecellGameRecord) this.gameRecord;
    }

    /**
     * The end time is set before saving because saveGameRecord derives the best time from start
     * and end.
     */
    public void onFlowWinGame() {
        this.gameRecord.setEndTime();
        game.getFreecellGamePreferences().saveGameRecord();
        game.gameOver();
    }

    /**
     * No end time is set here, which is fine because saveGameRecord only reads the times when
     * isWinGame is true.
     */
    public void onFlowLoseGame() {
        game.setSelectedCard(null);
        game.getFreecellGamePreferences().saveGameRecord();
    }

    public void onFlowMoveCardToMovingPiles(CardContainer destination, Card selectedCard) {
        // after is null when the move sets no new maximum, and it is passed on unchanged.
        GameOperation.GameOperationAfter after = getGameRecord().onMoveList(destination);

        onMoveList(destination, selectedCard, after);
    }

    public void onFlowMoveCardToDestination(CardContainer destination, Card selectedCard) {
        // Passing null means moves to a destination never touch the record's run-length maximum.
        onMoveList(destination, selectedCard, null);
    }

    /**
     * The run is drawn from the top of the source into tempCard and then dealt back in reverse so
     * it keeps its order. For example, with listSize 3 and a source ending 9, 8, 7 (7 on top), the
     * draws give [7, 8, 9] and the deals go 9, 8, 7, leaving 7 on top of the destination.
     */
    private void onMoveList(CardContainer destination, Card selectedCard, GameOperation.GameOperationAfter afterOperation) {
        int listSize = game.getCurrentListSize();
        // The container type is read before any card moves, so it describes where the run came
        // from.
        int containerType = selectedCard.getContainerType();
        CardContainer source = selectedCard.getCardContainer();
        GameOperation operation = new GameOperation(0);
        Card[] tempCard = new Card[listSize];

        for (int ixCard = 0; ixCard < listSize; ixCard++) {
            operation.addCard(source.getCard());
            tempCard[ixCard] = source.draw();
        }

        for (int ixCard = listSize - 1; ixCard >= 0; ixCard--) {
            destination.deal(tempCard[ixCard]);
        }

        // A face-down card left on top of the source is flipped face up and recorded as an
        // addition card on the same operation.
        if (source.getCard() != null && !source.getCard().getIsFace()) {
            operation.addAdditionCard(source.getCard());
            source.getCard().setIsFace(true);
        }

        operation.addGameOperationAfter(afterOperation);

        game.setSelectedCard(null);
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation(200, 0);

        // Runs taken from a FREECELL_DESTINATION_PILE skip the automatic follow-up move.
        if (containerType != CardContainer.FREECELL_DESTINATION_PILE) {
            game.autoMoveCardWithDelay();
        }
    }

    public void onFlowTemporary(int index) {
        Card movingCard = game.getSelectedCard();

        // Only the top card of its container may go to a temporary cell, and only that move
        // updates the record.
        if (movingCard != null && movingCard == movingCard.getCardContainer().getCard()) {
            GameOperation.GameOperationAfter afterOperation = getGameRecord().onTemporary();
            // index is not checked here, so it must be a valid cell index.
            GameOperation operation = new GameOperation(movingCard, 0);

            operation.addGameOperationAfter(afterOperation);
            game.getGameOperationSet().pushOperation(operation);
            game.getTemporaryPiles()[index].deal(movingCard.getCardContainer().draw());
            game.getGameAnimationSet().startAnimation();
            game.autoMoveCardWithDelay();
            game.setSelectedCard(null);
        }
    }

    public void onFlowDestination(int index) {
        Card movingCard = game.getSelectedCard();

        // Only a card whose point is 1 is accepted, and any other selection is ignored with no
        // change.
        if (movingCard != null && movingCard.getCardPoint() == 1) {
            GameOperation operation = new GameOperation(movingCard, 0);

            game.getGameOperationSet().pushOperation(operation);
            game.getDestinationPiles()[index].deal(movingCard.getCardContainer().draw());
            game.getGameAnimationSet().startAnimation();
            game.autoMoveCardWithDelay();
            game.setSelectedCard(null);
        }
    }

    public void onFlowRevoke() {
        // The revoke count rises before the operation set undoes the last move.
        getGameRecord().onRevoke();
        game.setSelectedCard(null);
        game.getGameOperationSet().undo();
    }
}
