/*
 * Keeps spider solitaire statistics and achievements in SharedPreferences. Each instance is built
 * around a SpiderGame and takes that game's SpiderGameRecord as its gameRecord, which
 * getGameRecord() casts back. saveGameRecord and saveGameAchievement each read the committed
 * values, queue changes on one editor and commit once at the end, so reads inside a method never
 * see that method's own pending writes. The static readers copy stored values into the plain
 * holder classes, using defaults for keys never written.
 */
package com.solrara.solitaire.game.spider;

import android.app.Activity;
import android.content.SharedPreferences;

import com.solrara.solitaire.game.GamePreferences;

public class SpiderGamePreferences extends GamePreferences<SpiderGame> {

    /**
     * 游戏记录
     */
    public static class SpiderGameHighRecord extends GameHighRecord {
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
     * Holder for the achievement flags read by getGameAchievement; each is false until its key has
     * been stored as true.
     */
    public static class SpiderGameAchievement extends GameAchievement {
        public boolean achievementDanger;
        public boolean achievementMiniSpider;
        public boolean achievementSurfing;
        public boolean achievementWorldWideWeb;
        public boolean achievementColorSuit;
    }

    public static final String KEY_SPIDER_GAME_RULE_ID = "spider_game_rule_id";

    public static final String KEY_SPIDER_MIN_TIME = "spider_min_time";

    public static final String KEY_SPIDER_MAX_SCORE = "spider_max_score";

    public static final String KEY_SPIDER_MAX_STREAKS_TIMES = "spider_max_streaks_times";

    public static final String KEY_SPIDER_LAST_IS_WIN = "spider_last_is_win";

    public static final String KEY_SPIDER_NOW_STREAKS_TIMES = "spider_now_streaks_times";

    public static final String KEY_SPIDER_TOTAL = "spider_total";

    public static final String KEY_SPIDER_TOTAL_SCORE = "spider_total_score";

    public static final String KEY_SPIDER_TOTAL_COMPLEATE_DESKS = "spider_total_compleate_desk";

    public static final String KEY_SPIDER_HAS_BLOG_ARCHIVE = "spider_has_blog_archive";

    public static final String KEY_SPIDER_ACHIEVEMENT_DANGER = "spider_achievement_danger";

    public static final String KEY_SPIDER_ACHIEVEMENT_MINI_SPIDER = "spider_achievement_mini_spider";

    public static final String KEY_SPIDER_ACHIEVEMENT_SURFING = "spider_achievement_surfing";

    public static final String KEY_SPIDER_ACHIEVEMENT_WORLD_WIDE_WEB = "spider_achievement_world_wide_web";

    public static final String KEY_SPIDER_ACHIEVEMENT_COLOR_SUIT = "spider_achievement_color_suit";

    /**
     * The record is fetched from the game once here, and later saves read that same object.
     */
    public SpiderGamePreferences(SpiderGame game) {
        super(game);
        gameRecord = game.getSpiderGameRecord();
    }

    public SpiderGameRecord getGameRecord() {
        return (SpiderGameRecord) gameRecord;
    }

    /**
     * 保存游戏记录(游戏积分，游戏时间)
     */
    @Override
    public void saveGameRecord() {
        // Every value below is read from the committed preferences and written through this one
        // editor, so all statistics for a game land in a single commit.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Elapsed time of a won game is stored as (end - start) / 100 with integer division, e.g.
        // 12345 - 0 gives 123. The default of 1000000 lets the first win always be recorded.
        if (game.getSpiderGameRule().isWinGame() && ((gameRecord.getEndTime() - gameRecord.getStartTime()) / 100) < sharedPreferences.getInt(KEY_SPIDER_MIN_TIME, 1000000)) {
            editor.putInt(KEY_SPIDER_MIN_TIME, (gameRecord.getEndTime() - gameRecord.getStartTime()) / 100);
        }

        // The game's score is added to the running total whether or not it was won; the maximum
        // changes only when it is strictly exceeded.
        editor.putInt(KEY_SPIDER_TOTAL_SCORE, sharedPreferences.getInt(KEY_SPIDER_TOTAL_SCORE, 0) + gameRecord.getGameScore());
        if (gameRecord.getGameScore() > sharedPreferences.getInt(KEY_SPIDER_MAX_SCORE, 0)) {
            editor.putInt(KEY_SPIDER_MAX_SCORE, gameRecord.getGameScore());
        }

        // A win extends the current streak and raises the best streak when beaten: with 3 stored,
        // a win writes 4 for the streak and, if the max was 3, 4 for the max too. A loss resets
        // the streak to 0.
        if (game.getSpiderGameRule().isWinGame()) {
            editor.putInt(KEY_SPIDER_LAST_IS_WIN, 1);
            int nowStreaksTimes = sharedPreferences.getInt(KEY_SPIDER_NOW_STREAKS_TIMES, 0);
            editor.putInt(KEY_SPIDER_NOW_STREAKS_TIMES, nowStreaksTimes + 1);
            if (sharedPreferences.getInt(KEY_SPIDER_MAX_STREAKS_TIMES, 0) < nowStreaksTimes + 1) {
                editor.putInt(KEY_SPIDER_MAX_STREAKS_TIMES, nowStreaksTimes + 1);
            }
        } else {
            editor.putInt(KEY_SPIDER_LAST_IS_WIN, 0);
            editor.putInt(KEY_SPIDER_NOW_STREAKS_TIMES, 0);
        }

        // Every saved game counts once toward the total played.
        editor.putInt(KEY_SPIDER_TOTAL, sharedPreferences.getInt(KEY_SPIDER_TOTAL, 0) + 1);

        // Only a win adds to the completed-desk count.
        if (game.getSpiderGameRule().isWinGame()) {
            editor.putInt(KEY_SPIDER_TOTAL_COMPLEATE_DESKS, sharedPreferences.getInt(KEY_SPIDER_TOTAL_COMPLEATE_DESKS, 0) + 1);
        }

        // The committed count does not yet include the increment queued above, so this game's win
        // is added to it. The 21st win grants MINI_SPIDER. The nesting only checks the higher
        // thresholds once the lower one is passed.
        int totalCompleateDesks = sharedPreferences.getInt(KEY_SPIDER_TOTAL_COMPLEATE_DESKS, 0)
                + (game.getSpiderGameRule().isWinGame() ? 1 : 0);
        if (totalCompleateDesks > 20) {
            editor.putBoolean(KEY_SPIDER_ACHIEVEMENT_MINI_SPIDER, true);
            // The 101st and 501st wins also grant SURFING and WORLD_WIDE_WEB.
            if (totalCompleateDesks > 100) {
                editor.putBoolean(KEY_SPIDER_ACHIEVEMENT_SURFING, true);
                if (totalCompleateDesks > 500) {
                    editor.putBoolean(KEY_SPIDER_ACHIEVEMENT_WORLD_WIDE_WEB, true);
                }
            }
        }

        // commit writes all queued changes synchronously.
        editor.commit();
    }

    /**
     * 保存游戏成就(成就)
     */
    @Override
    public void saveGameAchievement() {
        // Achievements are only ever set to true here; a flag already stored stays as it is when
        // its condition fails.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // DANGER needs a win where pilesWhenStart reached 0, meaning every draw pile was dealt
        // before the first list move.
        if (game.getSpiderGameRule().isWinGame() && getGameRecord().getPilesWhenStart() == 0) {
            editor.putBoolean(KEY_SPIDER_ACHIEVEMENT_DANGER, true);
        }

        // COLOR_SUIT needs a win under the advanced rule id, whose cards keep their dealt suits.
        if (game.getSpiderGameRule().isWinGame() && game.getGameRuleId() == SpiderGameRule.SPIDER_GAME_RULE_ADVANCED) {
            editor.putBoolean(KEY_SPIDER_ACHIEVEMENT_COLOR_SUIT, true);
        }

        editor.commit();
    }

    /**
     * 读取游戏记录
     *
     * @param activity 使用的activity
     * @return 游戏记录
     */
    public static SpiderGameHighRecord getGameRecord(Activity activity) {
        // Builds a fresh snapshot on each call; changing its fields does not touch the stored
        // values.
        SpiderGameHighRecord record = new SpiderGameHighRecord();
        SharedPreferences sharedPreferences = getSharedPreferences(activity);
        // -1 marks that no winning time has been stored yet, unlike the 1000000 fallback used when
        // saving.
        record.gameMinTime = sharedPreferences.getInt(KEY_SPIDER_MIN_TIME, -1);
        record.gameMaxScore = sharedPreferences.getInt(KEY_SPIDER_MAX_SCORE, 0);
        record.gameMaxStreaksTimes = sharedPreferences.getInt(KEY_SPIDER_MAX_STREAKS_TIMES, 0);
        record.gameLastIsWin = sharedPreferences.getInt(KEY_SPIDER_LAST_IS_WIN, 0);
        record.gameNowStreaksTimes = sharedPreferences.getInt(KEY_SPIDER_NOW_STREAKS_TIMES, 0);
        record.gameTotal = sharedPreferences.getInt(KEY_SPIDER_TOTAL, 0);
        record.gameTotalScore = sharedPreferences.getInt(KEY_SPIDER_TOTAL_SCORE, 0);
        record.gameTotalCompleateDesk = sharedPreferences.getInt(KEY_SPIDER_TOTAL_COMPLEATE_DESKS, 0);
        return record;
    }

    public static SpiderGameAchievement getGameAchievement(Activity activity) {
        // Each flag defaults to false when its key was never written.
        SpiderGameAchievement achievement = new SpiderGameAchievement();
        SharedPreferences sharedPreferences = getSharedPreferences(activity);
        achievement.achievementDanger = sharedPreferences.getBoolean(KEY_SPIDER_ACHIEVEMENT_DANGER, false);
        achievement.achievementMiniSpider = sharedPreferences.getBoolean(KEY_SPIDER_ACHIEVEMENT_MINI_SPIDER, false);
        achievement.achievementSurfing = sharedPreferences.getBoolean(KEY_SPIDER_ACHIEVEMENT_SURFING, false);
        achievement.achievementWorldWideWeb = sharedPreferences.getBoolean(KEY_SPIDER_ACHIEVEMENT_WORLD_WIDE_WEB, false);
        achievement.achievementColorSuit = sharedPreferences.getBoolean(KEY_SPIDER_ACHIEVEMENT_COLOR_SUIT, false);
        return achievement;
    }
}
