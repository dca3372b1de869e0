/*
 * Displays saved Klondike statistics and achievements. onCreate sets a full-screen layout, looks
 * up each stat view and medal image, then fills them from KlondikeGamePreferences. The values are
 * read only once, so a stats change made while this screen is open shows only after the screen is
 * created again.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.klondike.KlondikeGamePreferences;

public class KlondikeGameHighRecordActivity extends Activity {

	/**
	 * These public view fields stay null until initialComponent assigns them during onCreate.
	 */
	public TextView tvMinTime;
	public TextView tvLastIsWin;
	public TextView tvNowStreaksTimes;
	public TextView tvMaxScore;
	public TextView tvMaxStreaksTimes;
	public TextView tvTotal;
	public TextView tvTotalScore;
	public TextView tvTotalCompleateDesk;
	public ImageView ivAchievementSnow;
	public ImageView ivAchievementSnowStorm;
	public ImageView ivAchievementFreeze;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化
		initialWindows();
		// initialComponent must follow initialWindows, since findViewById finds nothing before the
		// layout is set. initialContent needs the bound views.
		initialComponent();
		initialContent();

	}

	private void initialWindows() {
		// requestWindowFeature has to precede setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_high_record_klondike);
	}

	private void initialComponent() {
		tvMinTime = (TextView) this.findViewById(R.id.tv_klondike_min_time);
		tvLastIsWin = (TextView) this.findViewById(R.id.tv_klondike_last_is_win);
		tvNowStreaksTimes = (TextView) this.findViewById(R.id.tv_klondike_now_streaks_times);
		tvMaxScore = (TextView) this.findViewById(R.id.tv_klondike_max_score);
		tvMaxStreaksTimes = (TextView) this.findViewById(R.id.tv_klondike_max_streaks_times);
		tvTotal = (TextView) this.findViewById(R.id.tv_klondike_total);
		tvTotalScore = (TextView) this.findViewById(R.id.tv_klondike_total_score);
		tvTotalCompleateDesk = (TextView) this.findViewById(R.id.tv_klondike_total_compleate_desk);
		ivAchievementSnow = (ImageView) this.findViewById(R.id.iv_klondike_achievement_snow);
		ivAchievementSnowStorm = (ImageView) this.findViewById(R.id.iv_klondike_achievement_snowstorm);
		ivAchievementFreeze = (ImageView) this.findViewById(R.id.iv_klondike_achievement_freeze);
	}

	private void initialContent() {

		// Both snapshots are loaded from preferences here. Each text view then gets its number as
		// text by appending an empty string.
		KlondikeGamePreferences.KlondikeGameHighRecord klondikeGameHighRecord = KlondikeGamePreferences.getGameRecord(this);
		KlondikeGamePreferences.KlondikeGameAchievement klondikeGameAchievement = KlondikeGamePreferences.getGameAchievement(this);

		tvMinTime.setText((klondikeGameHighRecord.gameMinTime) + "");
		// Only a stored value of exactly 1 reads as "yes"; 0 or any other number reads as "No".
		tvLastIsWin.setText((klondikeGameHighRecord.gameLastIsWin == 1) ? "yes" : "No");
		tvNowStreaksTimes.setText((klondikeGameHighRecord.gameNowStreaksTimes) + "");
		tvMaxScore.setText((klondikeGameHighRecord.gameMaxScore) + "");
		tvMaxStreaksTimes.setText((klondikeGameHighRecord.gameMaxStreaksTimes) + "");
		tvTotal.setText((klondikeGameHighRecord.gameTotal) + "");
		tvTotalScore.setText((klondikeGameHighRecord.gameTotalScore) + "");
		tvTotalCompleateDesk.setText((klondikeGameHighRecord.gameTotalCompleateDesk) + "");

		// A medal image replaces the layout's default only for an earned achievement; an unearned
		// one keeps whatever image the layout declares.
		if (klondikeGameAchievement.achievementSnow) {
			ivAchievementSnow.setImageResource(R.drawable.medel);
		}
		if (klondikeGameAchievement.achievementSnowStorm) {
			ivAchievementSnowStorm.setImageResource(R.drawable.medel);
		}
		if (klondikeGameAchievement.achievementFreeze) {
			ivAchievementFreeze.setImageResource(R.drawable.medel);
		}
	}

}
