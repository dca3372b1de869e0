/*
 * Keeps Tripeaks lifetime statistics and achievement flags in shared preferences and reads them
 * back for display. saveGameRecord folds one finished game's record into the stored totals and
 * maxima. saveGameAchievement sets flags and the best win time from the live game state. The two
 * static getters build snapshot objects from the stored values without needing a game. Each save
 * method reads the old stored values, stages every change in one editor and commits once at the
 * end, so the reads inside a method always see values from before that call.
 */
package com.solrara.solitaire.game.tripeaks;

import android.app.Activity;
import android.content.SharedPreferences;

import com.solrara.solitaire.game.GamePreferences;

public class TripeaksGamePreferences extends GamePreferences<TripeaksGame> {
	
    public static final String KEY_TRIPEAKS_GAME_RULE_ID = "tripeaks_game_rule_id";
    public static final String KEY_TRIPEAKS_HAS_BLOG_ARCHIVE = "tripeaks_has_blog_archive";

    public static final String KEY_TRIPEAKS_TOTAL_SCORE = "tripeaks_total_score";
    public static final String KEY_TRIPEAKS_MAX_SCORE = "tripeaks_max_score";
    public static final String KEY_TRIPEAKS_TOTAL_COMPLEATE_DESKS = "tripeaks_total_compleate_desk";
    public static final String KEY_TRIPEAKS_MAX_COMPLEATE_DESKS = "tripeaks_max_compleate_desk";
    public static final String KEY_TRIPEAKS_TOTAL_COMPLEATE_PEAKS = "tripeaks_total_compleate_peak";
    public static final String KEY_TRIPEAKS_MAX_COMPLEATE_PEAKS = "tripeaks_max_compleate_peak";
    public static final String KEY_TRIPEAKS_MAX_CONTINUOUS_MOVE = "tripeaks_max_continuous_move";
    public static final String KEY_TRIPEAKS_TOTAL = "tripeaks_total";
    public static final String KEY_TRIPEAKS_MIN_TIME = "tripeaks_min_time";
    
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_CLIFF = "tripeaks_achievement_cliff";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_EASY_PIE = "tripeaks_achievement_easy_pie";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_FAN = "tripeaks_achievement_climb_fan";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_ADVANCED = "tripeaks_achievement_climb_advanced";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_MASTER = "tripeaks_achievement_climb_master";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_QOMOLANGMA = "tripeaks_achievement_qomolangma";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_SPEED_CLIMBING = "tripeaks_achievement_speed_climbing";
    public static final String KEY_TRIPEAKS_ACHIEVEMENT_CONTINUES_CLIMBING = "tripeaks_achievement_continues_climbing";
    
    /**
     * Read-only snapshot filled by the static getGameRecord(Activity); the max fields are
     * single-game bests and the total fields are sums over all saved games.
     */
    public static class TripeaksGameHighRecord extends GameHighRecord {
    	
    	public int gameMaxScore;
        public int gameMaxCompleateDesks;
        public int gameMaxCompleatePeaks;
        public int gameMaxContinueMoves;
        public int gameTotal;
        public int gameTotalScore;
        public int gameTotalCompleateDesks;
        public int gameTotalCompleatePeaks;
        
        /**
         * Read with a default of -1 rather than 0, so a player with no stored win time can be told
         * apart from one with a real time; the stored value is elapsed time divided by 100.
         */
        public int gameMinTime;
        

    }

    /**
     * Snapshot of the stored achievement flags; each field is false until its flag has been
     * written as true.
     */
    public static class TripeaksGameAchievement extends GameAchievement {
    	
        public boolean achievementCliff;
        public boolean achievementEasyPie;
        public boolean achievementClimbFan;
        public boolean achievementClimbAdvanced;
        public boolean achievementClimbMaster;
        public boolean achievementQomolangma;
        public boolean achievementSpeedClimbing;
        
    }
    
	public TripeaksGamePreferences(TripeaksGame game) {
		super(game);
		this.gameRecord = game.getTripeaksGameRecord();
	}
	
	/**
	 * Narrows the inherited gameRecord to TripeaksGameRecord for the desk, peak and streak
	 * getters; the cast holds because the constructor took the record from
	 * game.getTripeaksGameRecord().
	 */
	public TripeaksGameRecord getGameRecord() {
		return (TripeaksGameRecord) this.gameRecord;
	}

	@Override
	public void saveGameRecord() {
		// Each total is stored value plus this game's value, with a default of 0 for a first save:
		// a stored score of 1500 and a game score of 400 store 1900.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putInt(KEY_TRIPEAKS_TOTAL_SCORE, sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_SCORE, 0) + gameRecord.getGameScore());
		// A maximum is replaced only when strictly greater, so equalling the stored best leaves it
		// unchanged.
		if(gameRecord.getGameScore() > sharedPreferences.getInt(KEY_TRIPEAKS_MAX_SCORE, 0)) {
			editor.putInt(KEY_TRIPEAKS_MAX_SCORE, gameRecord.getGameScore());
		}
		
		editor.putInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_DESKS, sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_DESKS, 0) + getGameRecord().getCompleateDesks());
		if(getGameRecord().getCompleateDesks() > sharedPreferences.getInt(KEY_TRIPEAKS_MAX_COMPLEATE_DESKS, 0)) {
			editor.putInt(KEY_TRIPEAKS_MAX_COMPLEATE_DESKS, getGameRecord().getCompleateDesks());
        }

        // Strict thresholds on the stored desk total with this game's desks added: 21 sets the
        // fan flag and 20 does not. The nesting means master implies advanced, and advanced
        // implies fan.
        int totalCompleateDesks = sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_DESKS, 0)
                + getGameRecord().getCompleateDesks();
        if (totalCompleateDesks>20)
        {
            editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_FAN, true);

            if (totalCompleateDesks>100)
            {
                editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_ADVANCED, true);

                if (totalCompleateDesks>500)
                {
                    editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_MASTER, true);
                }
            }
        }

		editor.putInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_PEAKS, sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_PEAKS, 0) + getGameRecord().getCompleatePeaks());
		if(getGameRecord().getCompleatePeaks() > sharedPreferences.getInt(KEY_TRIPEAKS_MAX_COMPLEATE_PEAKS, 0)) {
			editor.putInt(KEY_TRIPEAKS_MAX_COMPLEATE_PEAKS, getGameRecord().getCompleatePeaks());
		}
        // The longest streak is kept only as a maximum; no running total is stored for it.
        if (getGameRecord().getContinuousMoveMax() > sharedPreferences.getInt(KEY_TRIPEAKS_MAX_CONTINUOUS_MOVE, 0)) {
            editor.putInt(KEY_TRIPEAKS_MAX_CONTINUOUS_MOVE, getGameRecord().getContinuousMoveMax());
        }
		
		// Adds one game per call, so this method must run once per finished game or the
		// games-played count and every total are counted twice.
		editor.putInt(KEY_TRIPEAKS_TOTAL, sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL, 0) + 1);
		
		// commit writes synchronously; until then the puts above sit only in the editor, which is
		// why the desk total is recomputed above instead of being read back.
		editor.commit();
	}
	
	/**
	 * Unlike saveGameRecord, these checks read the live game (rule, draw pile) as well as the
	 * record, so this must run before the game state is reset. Flags are only ever set to true
	 * here and never cleared.
	 */
	@Override
	public void saveGameAchievement() {
		SharedPreferences.Editor editor = sharedPreferences.edit();


        // A won set with nothing left to draw; Easy Pie below needs 15 or more cards left instead.
        if (game.getTripeaksGameRule().isWinSet() && game.getDrawPile().isEmpty()){
            editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIFF, true);
        }

        if (game.getTripeaksGameRule().isWinSet() && game.getDrawPile().size()>=15){
            editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_EASY_PIE, true);
        }

        // Counts desks cleared in this one game and does not depend on the current set being won.
        if (getGameRecord().getCompleateDesks()>=10)
        {
            editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_QOMOLANGMA, true);
        }

        // Compares the raw difference of the record's times, while the best time below stores it
        // divided by 100: a start of 1000 and an end of 1250 give 250, which passes.
        if (game.getTripeaksGameRule().isWinSet() && gameRecord.getEndTime() - gameRecord.getStartTime() <= 300 )
        {
            editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_SPEED_CLIMBING, true);
        }

        // Uses the current streak, not continuousMoveMax, so only a streak still running at save
        // time counts.
        if (getGameRecord().getContinuousMove() >= 12)
        {
            editor.putBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CONTINUES_CLIMBING, true);
        }

        // The 1000000 default lets a first win always become the best time; integer division
        // truncates, so 4530 elapsed stores 45.
        if (game.getTripeaksGameRule().isWinSet() && (gameRecord.getEndTime() - gameRecord.getStartTime())/100< sharedPreferences.getInt(KEY_TRIPEAKS_MIN_TIME, 1000000)) {
            editor.putInt(KEY_TRIPEAKS_MIN_TIME, (gameRecord.getEndTime() - gameRecord.getStartTime())/100);
        }
		
		editor.commit();
	}
	

	/**
	 * Static so a stats screen can read records without a running game; the return type is the
	 * base class, and callers cast it to TripeaksGameHighRecord to reach the fields.
	 */
	public static GameHighRecord getGameRecord(Activity activity) {
		TripeaksGameHighRecord record = new TripeaksGameHighRecord();
		SharedPreferences sharedPreferences = GamePreferences.getSharedPreferences(activity);

        record.gameMinTime = sharedPreferences.getInt(KEY_TRIPEAKS_MIN_TIME, -1);
		record.gameMaxScore = sharedPreferences.getInt(KEY_TRIPEAKS_MAX_SCORE, 0);
        record.gameMaxCompleateDesks = sharedPreferences.getInt(KEY_TRIPEAKS_MAX_COMPLEATE_DESKS, 0);
        record.gameMaxCompleatePeaks = sharedPreferences.getInt(KEY_TRIPEAKS_MAX_COMPLEATE_PEAKS, 0);
        record.gameMaxContinueMoves = sharedPreferences.getInt(KEY_TRIPEAKS_MAX_CONTINUOUS_MOVE, 0);
		record.gameTotal = sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL, 0);
        record.gameTotalScore = sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_SCORE, 0);
        record.gameTotalCompleateDesks = sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_DESKS, 0);
        record.gameTotalCompleatePeaks = sharedPreferences.getInt(KEY_TRIPEAKS_TOTAL_COMPLEATE_PEAKS, 0);
	
		return record;
		
	}
	
	/**
	 * Reads each flag with a default of false, so a flag that was never written reads as not
	 * earned.
	 */
	public static GameAchievement getGameAchievement(Activity activity) {
		TripeaksGameAchievement tripeaksGameAchievement = new TripeaksGameAchievement();
		SharedPreferences sharedPreferences = getSharedPreferences(activity);
		
        tripeaksGameAchievement.achievementCliff = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIFF, false);
        tripeaksGameAchievement.achievementEasyPie = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_EASY_PIE, false);
        tripeaksGameAchievement.achievementClimbFan = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_FAN, false);
        tripeaksGameAchievement.achievementQomolangma = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_QOMOLANGMA, false);
        tripeaksGameAchievement.achievementClimbMaster = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_MASTER, false);
        tripeaksGameAchievement.achievementClimbAdvanced = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_CLIMB_ADVANCED, false);
        tripeaksGameAchievement.achievementSpeedClimbing = sharedPreferences.getBoolean(KEY_TRIPEAKS_ACHIEVEMENT_SPEED_CLIMBING, false);
		
		return tripeaksGameAchievement;
	
	}

}
