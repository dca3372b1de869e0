/*
 * Stores Freecell statistics and achievements in SharedPreferences under the keys below, and reads
 * them back into plain holder objects. Both the win and the lose flow call saveGameRecord, which
 * updates best time, streaks, totals and the win-count tiers, then writes them in one editor
 * commit. saveGameAchievement grants two play-style achievements from this game's record maxima.
 * The static readers get the preferences through GamePreferences for an Activity and fill
 * FreecellGameHighRecord and FreecellGameAchievement, using defaults for absent keys.
 */
package com.solrara.solitaire.game.freecell;

import android.app.Activity;
import android.content.SharedPreferences;

import com.solrara.solitaire.game.GamePreferences;

public class FreecellGamePreferences extends GamePreferences<FreecellGame> {
    public final static String KEY_FREECELL_MIN_TIME = "freecell_min_time";
    public final static String KEY_FREECELL_MAX_STREAKS_TIMES = "freecell_max_streaks_times";
    public final static String KEY_FREECELL_LAST_IS_WIN = "freecell_last_is_win";
    public final static String KEY_FREECELL_NOW_STREAKS_TIMES = "freecell_now_streaks_times";
    public final static String KEY_FREECELL_TOTAL = "freecell_total";
    public final static String KEY_FREECELL_TOTAL_COMPLEATE_DESK = "freecell_total_compleate_desk";

    public final static String KEY_FREECELL_ACHIEVEMENT_EARTH = "freecell_achievement_earth";
    public final static String KEY_FREECELL_ACHIEVEMENT_SOLAR_SYSTEM = "freecell_achievement_solar_system";
    public final static String KEY_FREECELL_ACHIEVEMENT_GALACTIC_SYSTEM = "freecell_achievement_galactic_system";
    public final static String KEY_FREECELL_ACHIEVEMENT_STABLE = "freecell_achievement_stablem";
    public final static String KEY_FREECELL_ACHIEVEMENT_OVERFLOW = "freecell_achievement_overflow";

    public final static String KEY_FREECELL_HAS_BLOG_ARCHIVE = "freecell_has_blog_archive";

    public FreecellGamePreferences(FreecellGame game) {
        super(game);
        // getGameRecord casts this field back, so it must be the game's Freecell record.
        this.gameRecord = game.getFreecellGameRecord();
    }

    public FreecellGameRecord getGameRecord() {
        return (FreecellGameRecord) this.gameRecord;
    }

    @Override
    public void saveGameRecord() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        // Elapsed time is stored as (end - start) / 100. For example, start 0 and end 54321 give
        // 543. The default of 1000000 means a first win stores its time unless the scaled value
        // reaches that default.
        if (game.getFreecellGameRule().isWinGame() && (gameRecord.getEndTime() - gameRecord.getStartTime())/100 < this.sharedPreferences
                .getInt(KEY_FREECELL_MIN_TIME, 1000000)) {
            editor.putInt(KEY_FREECELL_MIN_TIME, (gameRecord.getEndTime() - gameRecord.getStartTime())/100);
        }

        // A win extends the current streak and raises the best streak when it is passed. For
        // example, stored now 2 and max 2 become 3 and 3, while a loss resets the current streak
        // to 0 and keeps the max.
        if (game.getFreecellGameRule().isWinGame()) {
            editor.putInt(KEY_FREECELL_LAST_IS_WIN,
                    1);

            int newStreaks = this.sharedPreferences.getInt(KEY_FREECELL_NOW_STREAKS_TIMES, 0) + 1;

            editor.putInt(KEY_FREECELL_NOW_STREAKS_TIMES,
                    newStreaks);
            if (this.sharedPreferences.getInt(KEY_FREECELL_MAX_STREAKS_TIMES, 0) < newStreaks) {
                editor.putInt(KEY_FREECELL_MAX_STREAKS_TIMES,
                        newStreaks);
            }
        } else {
            editor.putInt(KEY_FREECELL_LAST_IS_WIN,
                    0);
            editor.putInt(KEY_FREECELL_NOW_STREAKS_TIMES, 0);
        }

        // The total counts every saved game, win or loss.
        editor.putInt(KEY_FREECELL_TOTAL,
                this.sharedPreferences.getInt(KEY_FREECELL_TOTAL, 0) + 1);

        if (game.getFreecellGameRule().isWinGame()) {
            editor.putInt(KEY_FREECELL_TOTAL_COMPLEATE_DESK,
                    this.sharedPreferences.getInt(KEY_FREECELL_TOTAL_COMPLEATE_DESK, 0) + 1);
        }

        // The count committed earlier does not yet include the increment put in this editor, so
        // this game's win is added to it. Tiers are nested, so a higher achievement implies the
        // lower ones.
        int totalCompleateDesk = this.sharedPreferences.getInt(KEY_FREECELL_TOTAL_COMPLEATE_DESK, 0)
                + (game.getFreecellGameRule().isWinGame() ? 1 : 0);
        // The thresholds are strict, so the 11th, 51st and 251st completed games earn the three
        // tiers. The flags are only ever set to true, never cleared.
        if (totalCompleateDesk > 10) {
            editor.putBoolean(KEY_FREECELL_ACHIEVEMENT_EARTH, true);

            if (totalCompleateDesk > 50) {
                editor.putBoolean(KEY_FREECELL_ACHIEVEMENT_SOLAR_SYSTEM, true);

                if (totalCompleateDesk > 250) {
                    editor.putBoolean(KEY_FREECELL_ACHIEVEMENT_GALACTIC_SYSTEM, true);
                }
            }
        }

        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    @Override
    public void saveGameAchievement() {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        // The stable achievement needs a win in which no stack ever grew past LIST_SIZE_MAX_START
        // (7) cards.
        if (game.getFreecellGameRule().isWinGame() && getGameRecord().getListSizeMax() <= FreecellGameRecord.LIST_SIZE_MAX_START) {
            editor.putBoolean(KEY_FREECELL_ACHIEVEMENT_STABLE, true);
        }

        // The overflow achievement needs a win with at most 2 temporary cells ever occupied at the
        // same time.
        if (game.getFreecellGameRule().isWinGame() && getGameRecord().getTemporaryUsedMax() <= 2) {
            editor.putBoolean(KEY_FREECELL_ACHIEVEMENT_OVERFLOW, true);
        }

        editor.commit();
    }

    public static FreecellGameHighRecord getGameRecord(Activity activity) {
        FreecellGameHighRecord record = new FreecellGameHighRecord();
        SharedPreferences sp = GamePreferences.getSharedPreferences(activity);

        // -1 marks that no best time has been saved yet, which differs from the 1000000 default
        // used as the comparison bound in saveGameRecord.
        record.gameMinTime = sp.getInt(KEY_FREECELL_MIN_TIME, -1);
        record.gameMaxStreaksTimes = sp.getInt(KEY_FREECELL_MAX_STREAKS_TIMES, 0);
        record.gameLastIsWin = sp.getInt(KEY_FREECELL_LAST_IS_WIN, 0);
        record.gameNowStreaksTimes = sp.getInt(KEY_FREECELL_NOW_STREAKS_TIMES, 0);
        record.gameTotal = sp.getInt(KEY_FREECELL_TOTAL, 0);
        record.gameTotalCompleateDesk = sp.getInt(KEY_FREECELL_TOTAL_COMPLEATE_DESK, 0);

        return record;
    }

    public static FreecellGameAchievement getGameAchievement(Activity activity) {
        FreecellGameAchievement achievement = new FreecellGameAchievement();
        SharedPreferences sp = GamePreferences.getSharedPreferences(activity);

        achievement.achievementEarth = sp.getBoolean(KEY_FREECELL_ACHIEVEMENT_EARTH, false);
        achievement.achievementSolarSystem = sp.getBoolean(KEY_FREECELL_ACHIEVEMENT_SOLAR_SYSTEM, false);
        achievement.achievementGalacticSystem = sp.getBoolean(KEY_FREECELL_ACHIEVEMENT_GALACTIC_SYSTEM, false);
        achievement.achievementStable = sp.getBoolean(KEY_FREECELL_ACHIEVEMENT_STABLE, false);
        achievement.achievementOverflow = sp.getBoolean(KEY_FREECELL_ACHIEVEMENT_OVERFLOW, false);

        return achievement;
    }

    /**
     * The fields are filled one-to-one from the preference keys by getGameRecord(Activity).
     */
    public static class FreecellGameHighRecord extends GameHighRecord {
        public int gameMinTime;
        public int gameMaxStreaksTimes;
        public int gameLastIsWin;
        public int gameNowStreaksTimes;
        public int gameTotal;
        public int gameTotalCompleateDesk;
    }

    public static class FreecellGameAchievement extends GameAchievement {
        public boolean achievementEarth;
        public boolean achievementSolarSystem;
        public boolean achievementGalacticSystem;
        public boolean achievementStable;
        public boolean achievementOverflow;
    }
}
