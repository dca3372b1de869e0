/*
 * Displays saved Freecell statistics and medals on a full-screen page. onCreate sets the window
 * and layout, then looks up the views, then fills them from the stored high record and achievement
 * data read through FreecellGamePreferences. Views must be found before initialContent writes to
 * them. Nothing is written back, so the page shows the stored values as they were when it opened.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.freecell.FreecellGamePreferences;

public class FreecellGameHighRecordActivity extends Activity {

	public TextView tvMinTime;
	public TextView tvLastIsWin;
	public TextView tvNowStreaksTimes;
	public TextView tvMaxStreaksTimes;
	public TextView tvTotal;
	public TextView tvTotalCompleateDesk;
	public ImageView ivAchievementEarth;
	public ImageView ivAchievementSolarSystem;
	public ImageView ivAchievementGalacticSystem;
	public ImageView ivAchievementOverflow;
	public ImageView ivAchievementStable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same order as the game page: the window feature comes before the layout, and the view
		// lookups need the layout already set.
		initialWindows();
		initialComponent();
		initialContent();
	}

	private void initialWindows() {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 加载游戏布局文件
		setContentView(R.layout.activity_high_record_freecell);
	}

	private void initialComponent() {
		tvMinTime = (TextView) findViewById(R.id.tv_freecell_min_time);
		tvLastIsWin = (TextView) findViewById(R.id.tv_freecell_last_is_win);
		tvNowStreaksTimes = (TextView) findViewById(R.id.tv_freecell_now_streaks_times);
		tvMaxStreaksTimes = (TextView) findViewById(R.id.tv_freecell_max_streaks_times);
		tvTotal = (TextView) findViewById(R.id.tv_freecell_total);
		tvTotalCompleateDesk = (TextView) findViewById(R.id.tv_freecell_total_compleate_desk);
		ivAchievementEarth = (ImageView) findViewById(R.id.iv_freecell_achievement_earth);
		ivAchievementSolarSystem = (ImageView) findViewById(R.id.iv_freecell_achievement_solar_system);
		ivAchievementGalacticSystem = (ImageView) findViewById(R.id.iv_freecell_achievement_galactic_system);
	}

	private void initialContent() {
		// Both snapshots are read once from preferences, using the activity as context, before any
		// view is filled.
		FreecellGamePreferences.FreecellGameHighRecord gameHighRecord = FreecellGamePreferences
				.getGameRecord(this);
		FreecellGamePreferences.FreecellGameAchievement gameAchievement = FreecellGamePreferences
				.getGameAchievement(this);

		// Numbers are turned into text by concatenating with an empty string, so they are shown
		// unformatted.
		tvMinTime.setText(gameHighRecord.gameMinTime + "");
		// The last-game flag is an int: only 1 shows "yes", and any other value, including 0,
		// shows "No".
		tvLastIsWin.setText(gameHighRecord.gameLastIsWin == 1 ? "yes" : "No");
		tvNowStreaksTimes.setText(gameHighRecord.gameNowStreaksTimes + "");
		tvMaxStreaksTimes.setText(gameHighRecord.gameMaxStreaksTimes + "");
		tvTotal.setText(gameHighRecord.gameTotal + "");
		tvTotalCompleateDesk.setText(gameHighRecord.gameTotalCompleateDesk + "");

		// Each earned achievement swaps in the medal drawable; an unearned one keeps whatever
		// image the layout gives it.
		if (gameAchievement.achievementEarth)
			ivAchievementEarth.setImageResource(R.drawable.medel);
		if (gameAchievement.achievementSolarSystem)
			ivAchievementSolarSystem.setImageResource(R.drawable.medel);
		if (gameAchievement.achievementGalacticSystem)
			ivAchievementGalacticSystem.setImageResource(R.drawable.medel);
	}
}
