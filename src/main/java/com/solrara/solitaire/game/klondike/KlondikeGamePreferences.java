/*
 * Saves Klondike statistics and achievement flags in SharedPreferences and reads them back as
 * plain snapshot objects. saveGameRecord is called by both the win flow and the lose flow. It
 * turns the current record into best time, best score, streaks, totals and achievement flags, all
 * written through one editor and committed together. The static getters build snapshots from an
 * activity and need no game.
 */
package com.solrara.solitaire.game.klondike;

import android.app.Activity;
import android.content.SharedPreferences;

import com.solrara.solitaire.game.GamePreferences;

public class KlondikeGamePreferences extends GamePreferences<KlondikeGame> {
    /**
     * These are the stored preference names; renaming one strands any value already saved under
     * the old name.
     */
    public static final String KEY_KLONDIKE_MIN_TIME = "klondike_min_time";
    public static final String KEY_KLONDIKE_MAX_SCORE = "klondike_max_score";
    public static final String KEY_KLONDIKE_MAX_STREAKS_TIMES = "klondike_max_streaks_times";
    public static final String KEY_KLONDIKE_NOW_STREAKS_TIMES = "klondike_now_streaks_times";
    public static final String KEY_KLONDIKE_LAST_IS_WIN = "klondike_last_is_win";
    public static final String KEY_KLONDIKE_TOTAL = "klondike_total";
    public static final String KEY_KLONDIKE_TOTAL_SCORE = "klondike_total_score";
    public static final String KEY_KLONDIKE_TOTAL_COMPLEATE_DESK = "klondike_total_compleate_desk";
    public static final String KEY_KLONDIKE_HAS_BLOG_ARCHIVE = "klondike_has_blog_archive";
    public static final String KEY_KLONDIKE_ACHIEVEMENT_SNOW = "klondike_achievement_snow";
    public static final String KEY_KLONDIKE_ACHIEVEMENT_SNOWSTORM = "klondike_achievement_snowstorm";
    public static final String KEY_KLONDIKE_ACHIEVEMENT_FREEZE = "klondike_achievement_freeze";
    public static final String KEY_KLONDIKE_GAME_RULE_ID = "klondike_game_rule_id";

    public KlondikeGamePreferences(KlondikeGame game) {
        super(game);
        // gameRecord is a base field; getGameRecord casts it back to KlondikeGameRecord.
        this.gameRecord = game.getKlondikeGameRecord();
    }

    public KlondikeGameRecord getGameRecord() {
        return (KlondikeGameRecord) this.gameRecord;
    }

    /**
     * 保存最高成绩
     */
    @Override
    public void saveGameRecord() {
        // Puts on this editor are not visible through sharedPreferences until commit, so every
        // read below sees the values stored before this game.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 修改记录
        if (game.getKlondikeGameRule().isWinGame() && (gameRecord.getEndTime() - gameRecord.getStartTime()) / 100 < sharedPreferences.getInt(KEY_KLONDIKE_MIN_TIME, 1000000))
            editor.putInt(KEY_KLONDIKE_MIN_TIME, (gameRecord.getEndTime() - gameRecord.getStartTime()) / 100);
        // Each saved game adds its score to the running total, whether it was won or not.
        editor.putInt(KEY_KLONDIKE_TOTAL_SCORE, sharedPreferences.getInt(KEY_KLONDIKE_TOTAL_SCORE, 0) + gameRecord.getGameScore());
        if (gameRecord.getGameScore() > sharedPreferences.getInt(KEY_KLONDIKE_MAX_SCORE, 0))
            editor.putInt(KEY_KLONDIKE_MAX_SCORE, gameRecord.getGameScore());
        if (game.getKlondikeGameRule().isWinGame()) {
            editor.putInt(KEY_KLONDIKE_LAST_IS_WIN, 1);       // 设置记录值为1,表示游戏胜利
            // Example: stored current streak 3 and best streak 3. A win writes 4 to both, while a
            // loss resets only the current streak to 0 and leaves the best at 3.
            int nowStreaksTimes = sharedPreferences.getInt(KEY_KLONDIKE_NOW_STREAKS_TIMES, 0) + 1;
            editor.putInt(KEY_KLONDIKE_NOW_STREAKS_TIMES, nowStreaksTimes);
            if (sharedPreferences.getInt(KEY_KLONDIKE_MAX_STREAKS_TIMES, 0) < nowStreaksTimes)
                editor.putInt(KEY_KLONDIKE_MAX_STREAKS_TIMES, nowStreaksTimes);
        } else {
            editor.putInt(KEY_KLONDIKE_LAST_IS_WIN, 0);
            editor.putInt(KEY_KLONDIKE_NOW_STREAKS_TIMES, 0);
        }
        // Counts every saved game; the won-games count below grows only on a win.
        editor.putInt(KEY_KLONDIKE_TOTAL, sharedPreferences.getInt(KEY_KLONDIKE_TOTAL, 0) + 1);
        if (game.getKlondikeGameRule().isWinGame()) {
            editor.putInt(KEY_KLONDIKE_TOTAL_COMPLEATE_DESK, sharedPreferences.getInt(KEY_KLONDIKE_TOTAL_COMPLEATE_DESK, 0) + 1); // 累计完成牌局次数
        }

        // 更新成就
        int totalCompleateDesk = sharedPreferences.getInt(KEY_KLONDIKE_TOTAL_COMPLEATE_DESK, 0)
                + (game.getKlondikeGameRule().isWinGame() ? 1 : 0);
        if (totalCompleateDesk > 10) {
            // The stored count does not yet hold the one put in the editor above, so this game's
            // win is added to it. The 11th win grants this achievement. Each tier needs the one
            // before.
            editor.putBoolean(KEY_KLONDIKE_ACHIEVEMENT_SNOW, true);
            if (totalCompleateDesk > 50) {
                editor.putBoolean(KEY_KLONDIKE_ACHIEVEMENT_SNOWSTORM, true);
                if (totalCompleateDesk > 250) {
                    editor.putBoolean(KEY_KLONDIKE_ACHIEVEMENT_FREEZE, true);
                }
            }
        }

        // commit writes all the puts above together and returns only after the write finishes.
        editor.commit();
    }

    @Override
    public void saveGameAchievement() {

    }

    /**
     * Only reads the stored values; nothing is written here.
     */
    public static KlondikeGameHighRecord getGameRecord(Activity activity) {
        KlondikeGameHighRecord highRecord = new KlondikeGameHighRecord();
        SharedPreferences sp = getSharedPreferences(activity);

        // Returns -1 when no winning time has been stored. The save path instead compares against
        // a default of 1000000.
        highRecord.gameMinTime = sp.getInt(KEY_KLONDIKE_MIN_TIME, -1);
        highRecord.gameMaxScore = sp.getInt(KEY_KLONDIKE_MAX_SCORE, 0);
        highRecord.gameMaxStreaksTimes = sp.getInt(KEY_KLONDIKE_MAX_STREAKS_TIMES, 0);
        // Holds 1 after a saved win and 0 after a saved loss, as written by saveGameRecord.
        highRecord.gameLastIsWin = sp.getInt(KEY_KLONDIKE_LAST_IS_WIN, 0);
        highRecord.gameNowStreaksTimes = sp.getInt(KEY_KLONDIKE_NOW_STREAKS_TIMES, 0);
        highRecord.gameTotal = sp.getInt(KEY_KLONDIKE_TOTAL, 0);
        highRecord.gameTotalScore = sp.getInt(KEY_KLONDIKE_TOTAL_SCORE, 0);
        highRecord.gameTotalCompleateDesk = sp.getInt(KEY_KLONDIKE_TOTAL_COMPLEATE_DESK, 0);

        return highRecord;
    }

    public static KlondikeGameAchievement getGameAchievement(Activity activity) {
        KlondikeGameAchievement achievement = new KlondikeGameAchievement();
        SharedPreferences sp = getSharedPreferences(activity);

        achievement.achievementSnow = sp.getBoolean(KEY_KLONDIKE_ACHIEVEMENT_SNOW, false);
        achievement.achievementSnowStorm = sp.getBoolean(KEY_KLONDIKE_ACHIEVEMENT_SNOWSTORM, false);
        achievement.achievementFreeze = sp.getBoolean(KEY_KLONDIKE_ACHIEVEMENT_FREEZE, false);

        return achievement;
    }

    /**
     * Its public fields mirror the stored keys one for one and are filled by getGameRecord.
     */
    public static class KlondikeGameHighRecord extends GameHighRecord {
        public int gameMinTime;
        public int gameMaxScore;
        public int gameMaxStreaksTimes;
        public int gameLastIsWin;
        public int gameNowStreaksTimes;
        public int gameTotal;
        public int gameTotalScore;
        public int gameTotalCompleateDesk;
    }

    /**
     * saveGameRecord only ever sets these flags to true, so once a tier is reached its flag stays
     * set.
     */
    public static class KlondikeGameAchievement extends GameAchievement {
        public boolean achievementSnow;
        public boolean achievementSnowStorm;
        public boolean achievementFreeze;
    }

}
