/*
 * Advanced rule singleton whose onInitial leaves the dealt suits unchanged, so cards keep their
 * original suits.
 */
package com.solrara.solitaire.game.spider;

/**
 * 高级
 */
public class SpiderGameRuleAdvanced extends SpiderGameRule {

    private static SpiderGameRuleAdvanced spiderGameRuleAdvanced = new SpiderGameRuleAdvanced();

    public static SpiderGameRuleAdvanced getInstance() {
        return spiderGameRuleAdvanced;
    }

    private SpiderGameRuleAdvanced() {
    }

    @Override
    public void onInitial() {
    }
}
