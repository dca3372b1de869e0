/*
 * Keeps the undo history for a game as a stack of GameOperation records. undo pops the latest
 * record and returns its cards to their recorded containers and face states. It calls draw on each
 * container the cards sat in before the undo, restores extra face states and runs follow-up
 * actions. Then it either continues into a linked earlier record or starts the game's animation
 * series.
 */
package com.solrara.solitaire.util;

import com.solrara.solitaire.entity.CardContainer;
import com.solrara.solitaire.game.Game;

import java.util.Stack;

public final class GameOperationSet {

    private Game<?> game;

    protected Stack<GameOperation> operations;

    public GameOperationSet(Game<?> game) {
        this.game = game;
        operations = new Stack<>();
    }

    public final boolean hasOperation() {
        return !operations.isEmpty();
    }

    public final void pushOperation(GameOperation record) {
        operations.push(record);
    }

    public final GameOperation topOperation() {
        return hasOperation() ? operations.peek() : null;
    }

    public final GameOperation popOperation() {
        return hasOperation() ? operations.pop() : null;
    }

    public final void clear() {
        while (hasOperation()) {
            operations.clear();
        }
    }

    /**
     * Does nothing when the history is empty.
     */
    public final void undo() {
        if (hasOperation()) {
            GameOperation gameRecord = popOperation();
            Stack<GameOperation.CardOperation> cardRecords = gameRecord.getCardRecords();
            Stack<GameOperation.CardOperation> additionalEffects = gameRecord.getAdditionEffects();
            Stack<GameOperation.GameOperationAfter> gameOperationAfters = gameRecord.getGameOperationAfter();
            Stack<CardContainer> originCardContainers = new Stack<>();
            Stack<CardContainer> originCardContainersCopy = new Stack<>();

            // 保留撤销前卡牌容器顺序
            for (int i = 0; i < cardRecords.size(); i++) {
                // Index order matches cardRecords, so popping both stacks in step pairs each
                // record with the container its card sits in now.
                originCardContainers.push(cardRecords.get(i).card.getCardContainer());
            }
            originCardContainersCopy.addAll(originCardContainers);

            // 恢复撤销前卡牌原有状态
            while (!cardRecords.isEmpty()) {
                GameOperation.CardOperation cardRecord = cardRecords.pop();
                // 恢复卡牌正反状态
                cardRecord.card.setIsFace(cardRecord.isFace);

                // 确保不在同一个容器时才处理, 避免错误移动卡牌容器的卡牌顺序
                if (cardRecord.cardContainer != originCardContainers.pop()) {
                    // Records pop last-added first, so with two cards the second one is dealt back
                    // before the first.
                    cardRecord.cardContainer.deal(cardRecord.card);
                }

            }
            // 恢复撤销前卡牌容器原有状态
            while (!originCardContainersCopy.isEmpty()) {
                // Calls draw on each pre-undo container once for every record whose card sat in
                // it, so a container that held two moved cards is drawn twice.
                originCardContainersCopy.pop().draw();
            }

            // 恢复额外卡牌状态
            while (!additionalEffects.isEmpty()) {
                // 恢复卡牌正反状态
                boolean isFace = additionalEffects.peek().isFace;
                // peek and pop reach the same top entry, so the face value belongs to the card
                // being restored.
                additionalEffects.pop().card.setIsFace(isFace);

            }

            while (!gameOperationAfters.isEmpty()) {
                // Actions run in reverse order of registration.
                gameOperationAfters.pop().after();
            }

            // 如果本次操作链接下次操作,则撤销操作
            if (gameRecord.isLinkNextRecord()) {
                // Linked records unwind recursively as one undo.
                undo();
            } else {
                // Starts the series only at the end of a chain, so two linked records lead to one
                // series call.
                game.getGameAnimationSet().startSeriesAnimation();
            }
        }
    }
}
