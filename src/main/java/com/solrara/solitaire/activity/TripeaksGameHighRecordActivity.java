/*
 * Shows the Tripeaks best and total statistics and achievement medals, read from shared
 * preferences when the screen is created. onCreate sets up an untitled full-screen window with the
 * high-record layout, looks up each text and image view by id, then fills them. Integer keys
 * become label text, and each boolean achievement key that is true switches its image to the medal
 * drawable. Nothing here reads the preferences again, so the screen shows what was stored when it
 * was created.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.GamePreferences;

/**
 * Tripeaks Game High Record Activity<br>
 * show user high score and achievement
 */
public class TripeaksGameHighRecordActivity extends Activity {
	/** record */
	public TextView tvMinTime;
	/**
	 * Each record view below is paired with one integer preference key read in initialContent.
	 */
	public TextView tvMaxScore;
	public TextView tvMaxContinueMoves;
	public TextView tvMaxCompleateDesks;
	public TextView tvMaxCompleatePeaks;
	public TextView tvTotal;
	public TextView tvTotalScore;
	public TextView tvTotalCompleateDesks;
	public TextView tvTotalCompleatePeaks;
	/** achievement */
	public ImageView ivAchievementCliff;
	/**
	 * Each achievement view is paired with one boolean preference key; when the key is false or
	 * absent, the view keeps the image the layout gives it.
	 */
	public ImageView ivAchievementEasyPie;
	public ImageView ivAchievementClimbFan;
	public ImageView ivAchievementQomolangma;
	public ImageView ivAchievementClimbMaster;
	public ImageView ivAchievementClimbAdvanced;
	public ImageView ivAchievementSpeedClimbing;
	public ImageView ivAchievementContinuesClimbing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//initial
		initialWindows();
		initialComponent();
		// initialWindows must run first, since it sets the content view that the findViewById
		// lookups need; initialContent then fills the found views.
		initialContent();
	}

	/**
	 * Initial the window without title and go full screen
	 */
	private void initialWindows(){
		// The title request has to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passing FLAG_FULLSCREEN as both value and mask sets only that flag and leaves the other
		// window flags as they were.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_high_record_tripeaks);
	}

	/**
	 * Initial  the View associated with the key of the layout file
	 */
	private void initialComponent(){
		//best record
		tvMinTime = (TextView) findViewById(R.id.tv_tripeaks_min_time);
		// findViewById returns null for an id that is not in the current layout, so each id here
		// must exist in activity_high_record_tripeaks or the matching setText in initialContent
		// throws.
		tvMaxScore = (TextView) findViewById(R.id.tv_tripeaks_max_score);
		tvMaxContinueMoves = (TextView) findViewById(R.id.tv_tripeaks_max_continue_moves);
		tvMaxCompleateDesks = (TextView) findViewById(R.id.tv_tripeaks_max_compleate_desks);
		tvMaxCompleatePeaks = (TextView) findViewById(R.id.tv_tripeaks_max_compleate_peaks);
		tvTotal = (TextView) findViewById(R.id.tv_tripeaks_total);
		tvTotalScore = (TextView) findViewById(R.id.tv_tripeaks_total_score);
		tvTotalCompleateDesks = (TextView) findViewById(R.id.tv_tripeaks_total_compleate_desks);
		tvTotalCompleatePeaks = (TextView) findViewById(R.id.tv_tripeaks_total_compleate_peaks);
		//achievement
		ivAchievementCliff = (ImageView) findViewById(R.id.iv_tripeaks_achievement_cliff);
		ivAchievementEasyPie = (ImageView) findViewById(R.id.iv_tripeaks_achievement_easy_pie);
		ivAchievementClimbFan = (ImageView) findViewById(R.id.iv_tripeaks_achievement_climb_fan);
		ivAchievementQomolangma = (ImageView) findViewById(R.id.iv_tripeaks_achievement_qomolangma);
		ivAchievementClimbMaster = (ImageView) findViewById(R.id.iv_tripeaks_achievement_climb_master);
		ivAchievementClimbAdvanced = (ImageView) findViewById(R.id.iv_tripeaks_achievement_climb_advanced);
		ivAchievementSpeedClimbing = (ImageView) findViewById(R.id.iv_tripeaks_achievement_speed_climbing);
		ivAchievementContinuesClimbing = (ImageView) findViewById(R.id.iv_tripeaks_achievement_continues_climbing);
	}
	
	/**
	 * All values come from the one SharedPreferences object returned by GamePreferences. An absent
	 * key falls back to its default, so with nothing stored the labels show zeros and no medals.
	 */
	private void initialContent(){
		//best record
		SharedPreferences preferences = GamePreferences.getSharedPreferences(this);
		// The minimum time defaults to -1 rather than 0, so a never-written key shows "-1".
		// Concatenating with "" turns each int into its decimal text.
		tvMinTime.setText("" + preferences.getInt("tripeaks_min_time", -1));
		tvMaxScore.setText("" + preferences.getInt("tripeaks_max_score", 0));
		tvMaxContinueMoves.setText("" + preferences.getInt("tripeaks_max_continuous_move", 0));
		tvMaxCompleateDesks.setText("" + preferences.getInt("tripeaks_max_compleate_desk", 0));
		tvMaxCompleatePeaks.setText("" + preferences.getInt("tripeaks_max_compleate_peak", 0));
		tvTotal.setText("" + preferences.getInt("tripeaks_total", 0));
		tvTotalScore.setText("" + preferences.getInt("tripeaks_total_score", 0));
		tvTotalCompleateDesks.setText("" + preferences.getInt("tripeaks_total_compleate_desk", 0));
		tvTotalCompleatePeaks.setText("" + preferences.getInt("tripeaks_total_compleate_peak", 0));
		//achievement
		if (preferences.getBoolean("tripeaks_achievement_cliff", false))
			ivAchievementCliff.setImageResource(R.drawable.medel);
		// Only a true flag changes the image; a false flag sets nothing, so the layout's own image
		// stays.
		if (preferences.getBoolean("tripeaks_achievement_easy_pie", false))
			ivAchievementEasyPie.setImageResource(R.drawable.medel);
		if (preferences.getBoolean("tripeaks_achievement_climb_fan", false))
			ivAchievementClimbFan.setImageResource(R.drawable.medel);
		if (preferences.getBoolean("tripeaks_achievement_qomolangma", false))
			ivAchievementQomolangma.setImageResource(R.drawable.medel);
		if (preferences.getBoolean("tripeaks_achievement_climb_master", false))
			ivAchievementClimbMaster.setImageResource(R.drawable.medel);
		if (preferences.getBoolean("tripeaks_achievement_climb_advanced", false))
			ivAchievementClimbAdvanced.setImageResource(R.drawable.medel);
		if (preferences.getBoolean("tripeaks_achievement_speed_climbing", false))
			ivAchievementSpeedClimbing.setImageResource(R.drawable.medel);
		if (preferences.getBoolean("tripeaks_achievement_continues_climbing", false))
			ivAchievementContinuesClimbing.setImageResource(R.drawable.medel);
	}
}
