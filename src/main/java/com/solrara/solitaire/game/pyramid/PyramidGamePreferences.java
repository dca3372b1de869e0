/*
 * Keeps the pyramid game's lifetime statistics and achievement flags in SharedPreferences.
 * saveGameRecord adds one game's PyramidGameRecord, taken from the game in the constructor, into
 * stored totals and maxima. saveGameAchievement sets flags from the rule's won-set state, the game
 * id and the elapsed time. Each save method opens an editor, reads the previously stored values,
 * and commits once at the end. The two static getters read the same keys back into plain holder
 * classes and need only an Activity. Every call to saveGameRecord adds to the totals, so it should
 * run once per finished game.
 */
package com.solrara.solitaire.game.pyramid;

import android.app.Activity;
import android.content.SharedPreferences;

import com.solrara.solitaire.game.GamePreferences;

public class PyramidGamePreferences extends GamePreferences<PyramidGame> {

	/**
	 * Plain snapshot of stored statistics filled by getGameRecord(Activity); the maxima and totals
	 * default to 0 when a key was never written.
	 */
	public static class PyramidGameHighRecord extends GameHighRecord {
		public int gameMinTime;
		public int gameMaxScore;
		public int gameMaxCompleateDesks;
		public int gameMaxCompleatePairs;
		public int gameMaxCompleateLevel;
		public int gameTotal;
		public int gameTotalScore;
		public int gameTotalCompleateDesks;
		public int gameTotalCompleatePairs;
		public int gameTotalCompleateLevel;
	}

	/**
	 * Snapshot of five stored achievement flags filled by getGameAchievement; each defaults to
	 * false when never written.
	 */
	public static class PyramidGameAchievement extends GameAchievement {
		public boolean achievementSupremeChallenge;
		public boolean achievementMummyBaby;
		public boolean achievementPharaoh;
		public boolean achievementPharaohKing;
		public boolean achievementDigQuickly;
	}

	/**
	 * These strings are the storage keys, so stored values are found under a key's text, not under
	 * the constant's name. Changing the text leaves earlier values behind under the old key.
	 */
	public static final String KEY_PYRAMID_GAME_RULE_ID = "pyramid_game_rule_id";
	public static final String KEY_PYRAMID_TOTAL_SCORE = "pyramid_total_score";
	public static final String KEY_PYRAMID_MAX_SCORE = "pyramid_max_score";
	public static final String KEY_PYRAMID_MAX_COMPLEATE_DESKS = "pyramid_max_compleate_desks";
	public static final String KEY_PYRAMID_MAX_COMPLEATE_PAIRS = "pyramid_max_compleate_pairs";
	public static final String KEY_PYRAMID_MAX_COMPLEATE_LEVEL = "pyramid_max_compleate_level";
	public static final String KEY_PYRAMID_TOTAL = "pyramid_total";
	public static final String KEY_PYRAMID_TOTAL_COMPLEATE_DESKS = "pyramid_total_compleate_desks";
	public static final String KEY_PYRAMID_TOTAL_COMPLEATE_PAIRS = "pyramid_total_compleate_paris";
	public static final String KEY_PYRAMID_TOTAL_COMPLEATE_LEVEL = "pyramid_total_compleate_level";
	public static final String KEY_PYRAMID_HAS_BLOG_ARCHIVE = "pyramid_has_blog_archive";

	public static final String KEY_PYRAMID_ACHIEVEMENT_SUPREME_CHALLENGE = "pyramid_achievement_supreme_challenge";
	public static final String KEY_PYRAMID_ACHIEVEMENT_MUMMY_BABY = "pyramid_achievement_mummy_baby";
	public static final String KEY_PYRAMID_ACHIEVEMENT_PHARAOH = "pyramid_achievement_pharaoh";
	public static final String KEY_PYRAMID_ACHIEVEMENT_PHARAOH_KING = "pyramid_achievement_pharaoh_king";
	public static final String KEY_PYRAMID_ACHIEVEMENT_DIG_QUICKLY = "pyramid_achievement_dig_quickly";
	public static final String KEY_PYRAMID_ACHIEVEMENT_I_AM_THE_KING = "pyramid_achievement_I_am_the_king";

	public static final String KEY_PYRAMID_ACHIEVEMENT_DIG_CAREFULLY = "pyramid_achievement_dig_carefully";
	public static final String KEY_PYRAMID_ACHIEVEMENT_TREASURY_HOUSE = "pyramid_achievement_treasury_house";

	public static final String KEY_PYRAMID_MIN_TIME = "pyramid_min_time";

	public PyramidGamePreferences(PyramidGame game) {
		super(game);
		// The cast in getGameRecord relies on this field holding the game's pyramid record;
		// another record type here would make that cast throw ClassCastException.
		this.gameRecord = game.getPyramidGameRecord();
	}

	public PyramidGameRecord getGameRecord() {
		return (PyramidGameRecord) gameRecord;
	}

	@Override
	public void saveGameRecord() {
		// The reads below go to sharedPreferences, not to the editor, so they return the values
		// from before this call; nothing put on the editor is visible until commit.
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(KEY_PYRAMID_TOTAL_SCORE, sharedPreferences.getInt(KEY_PYRAMID_TOTAL_SCORE, 0) + gameRecord.getGameScore());
		if (gameRecord.getGameScore() > sharedPreferences.getInt(KEY_PYRAMID_MAX_SCORE, 0)) {
			editor.putInt(KEY_PYRAMID_MAX_SCORE, gameRecord.getGameScore());
		}

		// King achievement
		if (getGameRecord().getRemovedKings() > 25) {
			// Set from this game's removed-king count alone, not from a stored total, so at least
			// 26 kings must be removed in a single game.
			editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_I_AM_THE_KING, true);
		}

		editor.putInt(KEY_PYRAMID_TOTAL_COMPLEATE_DESKS, sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_DESKS, 0)
				+ getGameRecord().getCompleateDesks());
		if (getGameRecord().getCompleateDesks() > sharedPreferences.getInt(KEY_PYRAMID_MAX_COMPLEATE_DESKS, 0)) {
			editor.putInt(KEY_PYRAMID_MAX_COMPLEATE_DESKS, getGameRecord().getCompleateDesks());
		}

		// Desks achievement, on the stored total with this game's desks added
		int totalCompleateDesks = sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_DESKS, 0)
				+ getGameRecord().getCompleateDesks();
		// For example, a stored total of 18 plus 3 desks this game gives 21, which sets only
		// MUMMY_BABY. The nesting means PHARAOH needs more than 100 and PHARAOH_KING more than
		// 250, and no flag is ever set back to false here.
		if (totalCompleateDesks > 20) {
			editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_MUMMY_BABY, true);
			if (totalCompleateDesks > 100) {
				editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_PHARAOH, true);
				if (totalCompleateDesks > 250) {
					editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_PHARAOH_KING, true);
				}
			}
		}

		editor.putInt(KEY_PYRAMID_TOTAL_COMPLEATE_PAIRS, sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_PAIRS, 0) + getGameRecord().getCompleatePairs());
		if (getGameRecord().getCompleatePairs() > sharedPreferences.getInt(KEY_PYRAMID_MAX_COMPLEATE_PAIRS, 0)) {
			editor.putInt(KEY_PYRAMID_MAX_COMPLEATE_PAIRS, getGameRecord().getCompleatePairs());
		}

		editor.putInt(KEY_PYRAMID_TOTAL_COMPLEATE_LEVEL, sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_LEVEL, 0) + getGameRecord().getCompleateLevel());
		if (getGameRecord().getCompleateLevel() > sharedPreferences.getInt(KEY_PYRAMID_MAX_COMPLEATE_LEVEL, 0)) {
			editor.putInt(KEY_PYRAMID_MAX_COMPLEATE_LEVEL, getGameRecord().getCompleateLevel());
		}

		// Counts one game per call whatever the result, so calling this twice for the same game
		// would count it twice in every total.
		editor.putInt(KEY_PYRAMID_TOTAL, sharedPreferences.getInt(KEY_PYRAMID_TOTAL, 0) + 1);

		// One commit writes all the changes above together; until it runs, nothing from this
		// method is stored.
		editor.commit();
	}

	@Override
	public void saveGameAchievement() {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Supreme achievement
		if (game.getPyramidGameRule().isWinSet() && game.getGameId() == 1) {
			// Needs both a won set and a game id of exactly 1; any other id never sets this flag.
			editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_SUPREME_CHALLENGE, true);
		}

		// Quickly achievement
		if (game.getPyramidGameRule().isWinSet() && (gameRecord.getEndTime() - gameRecord.getStartTime()) <= 300) {
			// Elapsed time is endTime minus startTime in the record's own units, compared with 300
			// before any division, so 300 still qualifies and 301 does not.
			editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_DIG_QUICKLY, true);
		}

		// Only a won set stores a time; the default of 1000000 makes the first win always store it.
		// For example, an elapsed time of 12345 is stored as 123; integer division drops the remainder.
		if (game.getPyramidGameRule().isWinSet() && (gameRecord.getEndTime() - gameRecord.getStartTime()) / 100 < sharedPreferences.getInt(KEY_PYRAMID_MIN_TIME, 1000000)) {
			editor.putInt(KEY_PYRAMID_MIN_TIME, (gameRecord.getEndTime() - gameRecord.getStartTime()) / 100);
		}
		
		// Unlike the flags above, this one needs no won set: a run of six pair moves with no
		// passive move, draw-pile reversal or set end between them is enough.
		if ( getGameRecord().getContinueMoveCastleMax() >= 6){
			editor.putBoolean(KEY_PYRAMID_ACHIEVEMENT_DIG_CAREFULLY, true);
		}

		editor.commit();
	}

	/**
	 * Min time falls back to -1 here but to 1000000 where saveGameAchievement compares it, so -1
	 * means no won set has stored a time yet.
	 */
	public static PyramidGameHighRecord getGameRecord(Activity activity) {
		PyramidGameHighRecord record = new PyramidGameHighRecord();
		SharedPreferences sharedPreferences = getSharedPreferences(activity);
		record.gameMinTime = sharedPreferences.getInt(KEY_PYRAMID_MIN_TIME, -1);
		record.gameMaxScore = sharedPreferences.getInt(KEY_PYRAMID_MAX_SCORE, 0);
		record.gameMaxCompleateDesks = sharedPreferences.getInt(KEY_PYRAMID_MAX_COMPLEATE_DESKS, 0);
		record.gameMaxCompleatePairs = sharedPreferences.getInt(KEY_PYRAMID_MAX_COMPLEATE_PAIRS, 0);
		record.gameMaxCompleateLevel = sharedPreferences.getInt(KEY_PYRAMID_MAX_COMPLEATE_LEVEL, 0);
		record.gameTotal = sharedPreferences.getInt(KEY_PYRAMID_TOTAL, 0);
		record.gameTotalScore = sharedPreferences.getInt(KEY_PYRAMID_TOTAL_SCORE, 0);
		record.gameTotalCompleateDesks = sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_DESKS, 0);
		record.gameTotalCompleatePairs = sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_PAIRS, 0);
		record.gameTotalCompleateLevel = sharedPreferences.getInt(KEY_PYRAMID_TOTAL_COMPLEATE_LEVEL, 0);
		return record;
	}

	/**
	 * Reads only the five flags the holder has fields for; the king and dig-carefully flags
	 * written by the save methods are not read back here.
	 */
	public static PyramidGameAchievement getGameAchievement(Activity activity) {
		PyramidGameAchievement achievement = new PyramidGameAchievement();
		SharedPreferences sharedPreferences = getSharedPreferences(activity);
		achievement.achievementSupremeChallenge = sharedPreferences.getBoolean(KEY_PYRAMID_ACHIEVEMENT_SUPREME_CHALLENGE, false);
		achievement.achievementMummyBaby = sharedPreferences.getBoolean(KEY_PYRAMID_ACHIEVEMENT_MUMMY_BABY, false);
		achievement.achievementPharaoh = sharedPreferences.getBoolean(KEY_PYRAMID_ACHIEVEMENT_PHARAOH, false);
		achievement.achievementPharaohKing = sharedPreferences.getBoolean(KEY_PYRAMID_ACHIEVEMENT_PHARAOH_KING, false);
		achievement.achievementDigQuickly = sharedPreferences.getBoolean(KEY_PYRAMID_ACHIEVEMENT_DIG_QUICKLY, false);
		return achievement;
	}

}
