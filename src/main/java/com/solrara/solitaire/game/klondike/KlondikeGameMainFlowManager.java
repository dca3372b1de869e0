/*
 * Carries out each Klondike player action. Every onFlow method first updates the score record,
 * then changes the piles and pushes a GameOperation for undo, then starts its animation. The
 * record goes first because it reads the selected card's container type while the card is still in
 * its source. Moves onto a moving pile or a complete pile end by scheduling an automatic move.
 * Filling every complete pile triggers the win flow, which saves statistics through the game's
 * preferences.
 */
package com.solrara.solitaire.game.klondike;

import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.entity.CardDrawPile;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GameMainFlowManager;
import com.solrara.solitaire.util.GameOperation;

/**
 * 经典纸牌游戏的主流程管理器
 */
public class KlondikeGameMainFlowManager extends GameMainFlowManager<KlondikeGame>{

    public KlondikeGameMainFlowManager(KlondikeGame game) {
        super(game);
        // gameRule and gameRecord are base fields, set here after the superclass constructor; the
        // getters below cast them back to the Klondike types.
        this.gameRule = game.getKlondikeGameRule();
        this.gameRecord = game.getKlondikeGameRecord();
    }

    public KlondikeGameRule getGameRule(){
        return (KlondikeGameRule) this.gameRule;
    }

    public KlondikeGameRecord getGameRecord(){
        return (KlondikeGameRecord) this.gameRecord;
    }

    public void onFlowWinGame() {
        // onWinGame fixes the end time and adds the time bonus before the save, so the saved
        // statistics include that bonus.
        getGameRecord().onWinGame();
        game.getKlondikeGamePreferences().saveGameRecord();
        game.gameOver();
    }

    public void onFlowLoseGame() {
        game.getKlondikeGamePreferences().saveGameRecord();
        game.gameRestart();
    }

    public void onFlowDrawPile() {
        getGameRecord().onDrawPile();
        getGameRule().onDrawPile();
    }

    public void onFlowMultiPile() {
        getGameRecord().onMultiPile();
        onMultiPile();
    }

    public void onFlowReverseDrawPile() {
        getGameRecord().onReverseDrawPile();
        onReverseDrawPile();
    }

    public void onFlowMovingPile(CardContainer targetCardContainer, Card selectedCard) {
        // This must run before onMovingPile, because the record scores the move by the selected
        // card's container type while the card still sits in its source.
        getGameRecord().onMoveToMovingPile(targetCardContainer, selectedCard);
        onMovingPile(targetCardContainer, selectedCard);
    }

    public void onFlowCompletePile(CardContainer targetCompletePile, Card selectedCard) {
        getGameRecord().onCompletePile(targetCompletePile,selectedCard);
        onCompletePile(targetCompletePile, selectedCard);
    }

    public void onFlowRevoke() {
        // The selection is cleared first. Then one score entry is popped and the last pushed
        // operation is undone.
        game.setSelectedCard(null);
        getGameRecord().onRevoke();
        game.getGameOperationSet().undo();
    }

    /**
     * 匹配牌
     */
    private void onMovingPile(CardContainer targetCardContainer, Card selectedCard) {
        int currentListSize = game.getCurrentListSize();
        // This is taken before the move, so it names the pile the cards came from.
        int selectedCardType = selectedCard.getContainerType();
        CardContainer selectedCardContainer = selectedCard.getCardContainer();

        // 保存对局记录
        GameOperation operation = new GameOperation(0);

        // Cards are drawn from the top but stored from the last index down, so moveList[0] holds
        // the deepest card and dealing in index order keeps the stack's order. Example with three
        // cards 8, 7, 6 (6 on top): the draws fill slots 2, 1, 0 with 6, 7, 8, and the target
        // receives 8, then 7, then 6.
        Card[] moveList = new Card[currentListSize];
        for (int i = currentListSize - 1; i >= 0; i--) {
            moveList[i] = selectedCardContainer.draw();
            operation.addCard(moveList[i]);
        }
        for (int i = 0; i < currentListSize; i++) {
            targetCardContainer.deal(moveList[i]);
        }

        // 保存拖出牌后容器的Card
        if (selectedCardContainer.getCard() != null && !selectedCardContainer.getCard().getIsFace()) {
            // The face-down card just exposed is recorded on the same operation before it is
            // turned face up.
            operation.addAdditionCard(selectedCardContainer.getCard());
            selectedCardContainer.getCard().setIsFace(true);
        }

        game.setSelectedCard(null);
        // 保存对局操作
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation(200, 0);

        // No automatic move is scheduled when the card was taken back from a complete pile.
        if (selectedCardType != CardContainer.KLONDIKE_COMPLETE_PILE) {
            game.autoMoveCardWithDelay();
        }
    }

    /**
     * 将多余牌放回待选牌堆
     */
    private void onReverseDrawPile() {
        CardDrawPile drawPile = game.getDrawPile();
        CardEmptyPile[] multiList = game.getMultiList();
        GameOperation operation = new GameOperation(0);
        // Empties the extra piles from the last to the first, each from its top. Every card is
        // turned face down and put on the draw pile, and the whole return is one operation.
        for (int i = multiList.length - 1; i >= 0; i--) {
            while (!multiList[i].isEmpty()) {
                operation.addCard(multiList[i].top());
                multiList[i].top().setIsFace(false);
                drawPile.deal(multiList[i].draw());
            }
        }
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation();            // 开始发牌动画
    }

    /**
     * 选中多余牌中的牌
     */
    private void onMultiPile() {
        CardEmptyPile[] multiList = game.getMultiList();
        // Checks index 2 first; if every extra pile is empty, nothing gets selected.
        for (int i = 2; i >= 0; i--) {
            if (!multiList[i].isEmpty()) {
                KlondikeGameMainFlow.getInstance().selectCard(multiList[i].top());
                break;
            }
        }
    }

    /**
     * 匹配完成牌
     */
    public void onCompletePile(CardContainer targetCompletePile, Card selectedCard) {
        CardContainer selectedCardContainer = selectedCard.getCardContainer();

        // 保存对局操作
        GameOperation operation = new GameOperation(selectedCard, 0);
        targetCompletePile.deal(selectedCardContainer.draw());
        if (selectedCardContainer.getCard() != null && !selectedCardContainer.getCard().getIsFace()) {
            operation.addAdditionCard(selectedCardContainer.getCard());
            selectedCardContainer.getCard().setIsFace(true);
        }

        // 重置待选状态
        game.setSelectedCard(null);
        game.getGameOperationSet().pushOperation(operation);
        game.getGameAnimationSet().startSeriesAnimation(200, 0);

        // The win check runs after the operation is pushed. A win goes straight to onFlowWinGame
        // with no automatic move.
        if (getGameRule().isWinGame()) {                    // 判断游戏是否胜利
            onFlowWinGame();
        } else {
            game.autoMoveCardWithDelay();
        }
    }

}
