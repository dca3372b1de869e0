package com.solrara.solitaire.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.game.spider.SpiderGame;
import com.solrara.solitaire.game.spider.SpiderGameRule;

/**
 * Spider Game Activity<br>
 * initial windows without title and go full screen, then start the game
 */
public class SpiderGameActivity extends Activity{
	/** game instance */
	private SpiderGame mSpiderGame;
	/** top buttons */
	private ImageButton cancelBtn;
	/** Spider Game Score TextView */
	private TextView tvSpiderScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The game is created before the layout is set, but it is started only after the views and
		// listeners are bound.
		mSpiderGame = new SpiderGame(this);
		//initial
		initialWindows();
		initialComponent();
		initialListener();
		mSpiderGame.gameStart();
	}

	/**
	 * Initial the window without title and go full screen
	 */
	private void initialWindows(){
		// The title feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//no status
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_spider);
	}

	/**
	 * Initial  the View associated with the key of the layout file
	 */
	private void initialComponent(){
		cancelBtn = (ImageButton) findViewById(R.id.spider_imageButton_revoke);
		tvSpiderScore = (TextView) findViewById(R.id.spider_textView_score);
	}
	
	/*
	 * Initial  the Listener associated with the key 'View'  of the initial View
	 */
	private void initialListener(){
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//can not revoke the card that is moving
				if (!mSpiderGame.getGameAnimationSet().isMoving()) {
					mSpiderGame.getSpiderGameMainFlowManager().onFlowRevoke();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The table is kept by the game's own save; outState holds only the activity's state.
		super.onSaveInstanceState(outState);
		mSpiderGame.saveGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and only opens the confirmation. The activity finishes only from the
		// positive button, after the game is saved. The dialog cannot be dismissed by back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.spider_exit_game)
			.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSpiderGame.saveGame();
					SpiderGameActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		//save before restart or select rule
		if (mSpiderGame.getSpiderGameRecord().getGameStart() == GameRecord.TRUE) {
			mSpiderGame.getSpiderGamePreferences().saveGameRecord();
			mSpiderGame.getSpiderGamePreferences().saveGameAchievement();
		}
		switch (item.getItemId()) {
		case R.id.menu_spider_item_restart:
			mSpiderGame.gameRestart();
			break;
		case R.id.menu_spider_item_rule_advanced:
			// Rule ids are 0 advanced, 1 intermediate and 2 primary. commit writes synchronously,
			// so the stored rule is in place before the restart.
			if (mSpiderGame.getGameRuleId() != SpiderGameRule.SPIDER_GAME_RULE_ADVANCED) {//change rule id
				mSpiderGame.setGameRuleId(SpiderGameRule.SPIDER_GAME_RULE_ADVANCED);
				//save data and restart game
				GamePreferences.getSharedPreferences(this).edit()
					.putInt("spider_game_rule_id", SpiderGameRule.SPIDER_GAME_RULE_ADVANCED).commit();
				mSpiderGame.gameRestart();
			}
			break;
		case R.id.menu_spider_item_rule_intermediate:
			if (mSpiderGame.getGameRuleId() != SpiderGameRule.SPIDER_GAME_RULE_INTERMEDIATE) {//change rule id
				mSpiderGame.setGameRuleId(SpiderGameRule.SPIDER_GAME_RULE_INTERMEDIATE);
				//save data and restart game
				GamePreferences.getSharedPreferences(this).edit()
					.putInt("spider_game_rule_id", SpiderGameRule.SPIDER_GAME_RULE_INTERMEDIATE).commit();
				mSpiderGame.gameRestart();
			}
			break;
		case R.id.menu_spider_item_rule_primary:
			if (mSpiderGame.getGameRuleId() != SpiderGameRule.SPIDER_GAME_RULE_PRIMARY) {//change rule id
				mSpiderGame.setGameRuleId(SpiderGameRule.SPIDER_GAME_RULE_PRIMARY);
				//save data and restart game
				GamePreferences.getSharedPreferences(this).edit()
					.putInt("spider_game_rule_id", SpiderGameRule.SPIDER_GAME_RULE_PRIMARY).commit();
				mSpiderGame.gameRestart();
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//inflate the menu items use layout file
		getMenuInflater().inflate(R.menu.menu_spider, menu);
		return true;
	}
	
	/**
	 * The resource string is a format pattern that takes the score as its single argument.
	 */
	public void setSpiderScore(int point) {
		//score text
		String string = getResources().getString(R.string.spider_title_score);
		string = String.format(string, point);
		tvSpiderScore.setText(string);
	}
}
