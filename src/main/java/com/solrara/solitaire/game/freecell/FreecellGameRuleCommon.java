/*
 * Provides the only rule in FreecellGameRule's registry as one shared instance, adding nothing to
 * the inherited checks, with a private constructor.
 */
package com.solrara.solitaire.game.freecell;

public class FreecellGameRuleCommon extends FreecellGameRule {
    private static FreecellGameRuleCommon freecellGameRuleCommon = new FreecellGameRuleCommon();

    public static FreecellGameRuleCommon getInstance() {
        return freecellGameRuleCommon;
    }

    private FreecellGameRuleCommon() {
        //nothing for this rule
    }
}
