/*
 * Plays the pyramid variant in which only two cards totalling 13 form a pair and isSpecialKing
 * reports true. A set is won once the pyramid's top node is empty. A set is lost only when no
 * reversals remain, the draw pile is empty, and no uncovered pyramid card or used-pile top gives a
 * king or a 13-sum pair.
 */
package com.solrara.solitaire.game.pyramid;

import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeErgodic;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.entity.Card;

public class PyramidGameRuleCommon extends PyramidGameRule {
    private static PyramidGameRuleCommon pyramidGameRuleCommon =
            new PyramidGameRuleCommon();

    public static PyramidGameRuleCommon getInstance() {
        return pyramidGameRuleCommon;
    }

    private PyramidGameRuleCommon() {}

    @Override
    public boolean isSpecialKing() {
        return true;
    }

    @Override
    public boolean isValidPair(Card target) {
        // The selected card must be set, since its point is read without a check; for example 6+7
        // or 12+1 pass, while 13+13 fails.
        return game.getSelectedCard().getCardPoint() + target.getCardPoint() == 13;
    }

    @Override
    public void onKingSelect() {}


    @Override
    public boolean isWinSet() {
        // Only multiRoots[0] is checked, so cards left in the draw or used pile do not block a win
        // here.
        return !game.getCardCastle().multiRoots[0].hasCard();
    }

    @Override
    public boolean isLoseSet() {
        // While reversals remain or the draw pile still holds cards, another move may come from
        // the deck, so the set is never called lost.
        if (game.getPyramidGameRecord().getLastReverseTimes() == 0 &&
                game.getDrawPile().isEmpty()) {
            // The array is indexed by card point 1 to 13, and index 0 stays unused.
            final boolean[] points = new boolean[14];

            if (!game.getUsedPile().isEmpty()) {
                points[game.getUsedPile().getCard().getCardPoint()] = true;
            }

            CardTreeNodeQueue.ergodic(game.getCardCastle().multiRoots[0], new CardTreeNodeErgodic() {
                @Override
                public boolean hasCard() {
                    return true;
                }

                @Override
                public void ergodic(CardTreeNode node) {
                    // A node is uncovered when both children hold no card, and only uncovered
                    // cards mark their point as playable.
                    if (!CardTreeNode.hasCard(node.getLeftChild()) && !CardTreeNode.hasCard(node
                            .getRightChild())) {
                        points[node.getCard().getCardPoint()] = true;
                    }
                }
            });

            // A playable king is removed alone, so it counts as a remaining move.
            if (points[13]) {
                return false;
            }

            // Looping i from 1 to 6 checks each 13-sum pair once: 1+12 through 6+7. For example,
            // an uncovered 4 with a 9 on the used pile means the set is not lost.
            for (int i = 1;i <= 6;i++) {
                if (points[i] && points[13 - i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
