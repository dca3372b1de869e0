/*
 * Displays saved Pyramid statistics and five achievement medals. onCreate sets a full-screen
 * layout, binds every text and image view, then copies one snapshot from PyramidGamePreferences
 * into them. The figures are best time, maximum and total score, and maximum and total counts of
 * desks, pairs and levels. Because they are read once, the screen shows what was stored when it
 * was created.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.pyramid.PyramidGamePreferences;

public class PyramidGameHighRecordActivity extends Activity {

	/**
	 * These public view fields stay null until initialComponent assigns them during onCreate.
	 */
	public TextView tvMinTime;
	public TextView tvMaxScore;
	public TextView tvMaxCompleateDesks;
	public TextView tvMaxCompleatePairs;
	public TextView tvMaxCompleateLevel;
	public TextView tvTotal;
	public TextView tvTotalScore;
	public TextView tvTotalCompleateDesks;
	public TextView tvTotalCompleatePairs;
	public TextView tvTotalCompleateLevel;
	public ImageView ivAchievementSupremeChallenge;
	public ImageView ivAchievementMummyBaby;
	public ImageView ivAchievementPharaoh;
	public ImageView ivAchievementPharaohKing;
	public ImageView ivAchievementDigQuickly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化
		initialWindows();
		// Order matters: views can only be found after initialWindows sets the layout, and
		// initialContent writes into those views.
		initialComponent();
		initialContent();

	}

	private void initialWindows() {
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_high_record_pyramid);
	}

	private void initialComponent() {
		// Each id is looked up in activity_high_record_pyramid. An id absent from that layout
		// leaves its field null, and initialContent then fails on it.
		tvMinTime = (TextView) this.findViewById(R.id.tv_pyramid_min_time);
		tvMaxScore = (TextView) this.findViewById(R.id.tv_pyramid_max_score);
		tvMaxCompleateDesks = (TextView) this.findViewById(R.id.tv_pyramid_max_compleate_desks);
		tvMaxCompleatePairs = (TextView) this.findViewById(R.id.tv_pyramid_max_compleate_pairs);
		tvMaxCompleateLevel = (TextView) this.findViewById(R.id.tv_pyramid_max_compleate_level);
		tvTotal = (TextView) this.findViewById(R.id.tv_pyramid_total);
		tvTotalScore = (TextView) this.findViewById(R.id.tv_pyramid_total_score);
		tvTotalCompleateDesks = (TextView) this.findViewById(R.id.tv_pyramid_total_compleate_desks);
		tvTotalCompleatePairs = (TextView) this.findViewById(R.id.tv_pyramid_total_compleate_pairs);
		tvTotalCompleateLevel = (TextView) this.findViewById(R.id.tv_pyramid_total_compleate_level);
		ivAchievementSupremeChallenge = (ImageView) this.findViewById(R.id.iv_pyramid_achievement_supreme_challenge);
		ivAchievementMummyBaby = (ImageView) this.findViewById(R.id.iv_pyramid_achievement_mummy_baby);
		ivAchievementPharaoh = (ImageView) this.findViewById(R.id.iv_pyramid_achievement_pharaoh);
		ivAchievementPharaohKing = (ImageView) this.findViewById(R.id.iv_pyramid_achievement_pharaoh_king);
		ivAchievementDigQuickly = (ImageView) this.findViewById(R.id.iv_pyramid_achievement_dig_quickly);
	}

	private void initialContent() {

		// Record and achievement snapshots are loaded together here, and neither is reloaded
		// later, so a later change in preferences needs a new instance of this screen.
		PyramidGamePreferences.PyramidGameHighRecord pyramidGameHighRecord = PyramidGamePreferences.getGameRecord(this);
		PyramidGamePreferences.PyramidGameAchievement pyramidGameAchievement = PyramidGamePreferences.getGameAchievement(this);

		// Each number becomes text by appending an empty string, so a stored 0 shows as "0".
		tvMinTime.setText((pyramidGameHighRecord.gameMinTime) + "");
		tvMaxScore.setText((pyramidGameHighRecord.gameMaxScore) + "");
		tvMaxCompleateDesks.setText((pyramidGameHighRecord.gameMaxCompleateDesks) + "");
		tvMaxCompleatePairs.setText((pyramidGameHighRecord.gameMaxCompleatePairs) + "");
		tvMaxCompleateLevel.setText((pyramidGameHighRecord.gameMaxCompleateLevel) + "");
		tvTotal.setText((pyramidGameHighRecord.gameTotal) + "");;
		tvTotalScore.setText((pyramidGameHighRecord.gameTotalScore) + "");
		tvTotalCompleateDesks.setText((pyramidGameHighRecord.gameTotalCompleateDesks) + "");
		tvTotalCompleatePairs.setText((pyramidGameHighRecord.gameTotalCompleatePairs) + "");
		tvTotalCompleateLevel.setText((pyramidGameHighRecord.gameTotalCompleateLevel) + "");

		// Each of the five medals is set only when its flag is true; a false flag leaves the
		// layout's default image untouched.
		if (pyramidGameAchievement.achievementSupremeChallenge) {
			ivAchievementSupremeChallenge.setImageResource(R.drawable.medel);
		}
		if (pyramidGameAchievement.achievementMummyBaby) {
			ivAchievementMummyBaby.setImageResource(R.drawable.medel);
		}
		if (pyramidGameAchievement.achievementPharaoh) {
			ivAchievementPharaoh.setImageResource(R.drawable.medel);
		}
		if (pyramidGameAchievement.achievementPharaohKing) {
			ivAchievementPharaohKing.setImageResource(R.drawable.medel);
		}
		if (pyramidGameAchievement.achievementDigQuickly) {
			ivAchievementDigQuickly.setImageResource(R.drawable.medel);
		}
	}
}
