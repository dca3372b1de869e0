package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.spider.SpiderGamePreferences;

/**
 * Spider Game High Record Activity<br>
 * show user high score and achievement
 */
public class SpiderGameHighRecordActivity extends Activity {
	/** best record */
	public TextView tvMinTime;
	public TextView tvLastIsWin;
	public TextView tvNowStreaksTimes;
	public TextView tvMaxScore;
	public TextView tvMaxStreaksTimes;
	public TextView tvTotal;
	public TextView tvTotalScore;
	public TextView tvTotalCompleateDesk;
	/** achievement */
	public ImageView ivAchievementMiniSpider;
	public ImageView ivAchievementSurfing;
	public ImageView ivAchievementWorldWideWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//initial
		initialWindows();
		// initialWindows must run first, since it sets the content view that these findViewById
		// lookups need; initialContent then reads the found views.
		initialComponent();
		initialContent();
	}

	/**
	 * Initial the window without title and go full screen
	 */
	private void initialWindows(){
		// The title request has to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_high_record_spider);
	}

	/**
	 * Initial  the View associated with the key of the layout file
	 */
	private void initialComponent(){
		//best record
		tvMinTime = (TextView) findViewById(R.id.tv_spider_min_time);
		tvLastIsWin = (TextView) findViewById(R.id.tv_spider_last_is_win);
		tvNowStreaksTimes = (TextView) findViewById(R.id.tv_spider_now_streaks_times);
		tvMaxScore = (TextView) findViewById(R.id.tv_spider_max_score);
		tvMaxStreaksTimes = (TextView) findViewById(R.id.tv_spider_max_streaks_times);
		tvTotal = (TextView) findViewById(R.id.tv_spider_total);
		tvTotalScore = (TextView) findViewById(R.id.tv_spider_total_score);
		tvTotalCompleateDesk = (TextView) findViewById(R.id.tv_spider_total_compleate_desk);
		//achievement
		ivAchievementMiniSpider = (ImageView) findViewById(R.id.iv_spider_achievement_mini_spider);
		ivAchievementSurfing = (ImageView) findViewById(R.id.iv_spider_achievement_surfing);
		ivAchievementWorldWideWeb = (ImageView) findViewById(R.id.iv_spider_achievement_world_wide_web);
	}
	
	private void initialContent(){
		//best record
		SpiderGamePreferences.SpiderGameHighRecord gameRecord = SpiderGamePreferences.getGameRecord(this);
		// Both records are read once at creation, so the screen does not update if they change
		// while it is open.
		SpiderGamePreferences.SpiderGameAchievement gameAchievement = SpiderGamePreferences.getGameAchievement(this);
		// Ints are concatenated into strings because setText(int) would treat the value as a
		// string resource id.
		tvMinTime.setText("" + gameRecord.gameMinTime);
		// Only a stored 1 shows "yes"; any other value shows "No".
		tvLastIsWin.setText(gameRecord.gameLastIsWin == 1 ? "yes" : "No");
		tvNowStreaksTimes.setText("" + gameRecord.gameNowStreaksTimes);
		tvMaxScore.setText("" + gameRecord.gameMaxScore);
		tvMaxStreaksTimes.setText("" + gameRecord.gameMaxStreaksTimes);
		tvTotal.setText("" + gameRecord.gameTotal);
		tvTotalScore.setText("" + gameRecord.gameTotalScore);
		tvTotalCompleateDesk.setText("" + gameRecord.gameTotalCompleateDesk);
		//achievement
		if (gameAchievement.achievementMiniSpider)
			ivAchievementMiniSpider.setImageResource(R.drawable.medel);
		// Each medel image is set only for an earned achievement. Unearned ones keep the image
		// given in the layout.
		if (gameAchievement.achievementSurfing)
			ivAchievementSurfing.setImageResource(R.drawable.medel);
		if (gameAchievement.achievementWorldWideWeb)
			ivAchievementWorldWideWeb.setImageResource(R.drawable.medel);
	}
}
