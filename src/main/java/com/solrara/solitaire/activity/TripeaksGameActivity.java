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
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.game.tripeaks.TripeaksGame;
import com.solrara.solitaire.game.tripeaks.TripeaksGameRecord;
import com.solrara.solitaire.game.tripeaks.TripeaksGameRule;

/**
 * Tripeaks game screen with a full screen window, revoke and draw pile controls, and labels for
 * complete, remains and score.
 */
public final class TripeaksGameActivity extends Activity {
	/** game instance */
	private TripeaksGame tripeaksGame;
	/** top buttons */
	private ImageButton cancelBtn;
	/** dealTime ImageView*/
	public ImageView tripeaksDrawpileBack;
	/** Tripeaks Game Compleate TextView */
	private TextView tripeaksComplete;
	/** Tripeaks Game Remains TextView */
	private TextView tripeaksRemains;
	/** Tripeaks Game Score TextView */
	private TextView tripeaksScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The game is created before the layout is set, but it is started only after the views and
		// listeners are bound.
		tripeaksGame = new TripeaksGame(this);
		//initial
		initialWindows();
		initialComponent();
		initialListener();
		tripeaksGame.gameStart();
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
		setContentView(R.layout.activity_game_tripeaks);
	}

	/**
	 * Initial  the View associated with the key of the layout file
	 */
	private void initialComponent(){
		cancelBtn = (ImageButton) findViewById(R.id.tripeaks_imageButton_revoke);
		tripeaksComplete = (TextView) findViewById(R.id.tripeaks_textView_complete);
		tripeaksRemains = (TextView) findViewById(R.id.tripeaks_textView_remain);
		tripeaksScore = (TextView) findViewById(R.id.tripeaks_textView_score);
		tripeaksDrawpileBack = (ImageView) findViewById(R.id.tripeaks_drawpile_back);
	}
	
	/*
	 * Initial  the Listener associated with the key 'View'  of the initial View
	 */
	private void initialListener(){
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//can not revoke the card that is moving
				if (!tripeaksGame.getGameAnimationSet().isMoving()) {
					tripeaksGame.getTripeaksGameMainFlowManager().onFlowRevoke();
				}
			}
		});
		tripeaksDrawpileBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//can not deal the card that is moving
				if (!tripeaksGame.getGameAnimationSet().isMoving()) {
					// With no deals left the tap does nothing. Otherwise the record's lose hooks
					// run around the achievement save before the cards are recycled.
					TripeaksGameRecord gameRecord = tripeaksGame.getTripeaksGameRecord();
					//if no deal times stand action
					if (gameRecord.getLastDealTimes() == 0) {
						return;
					}
					//skip while cards are moving
					if (!tripeaksGame.getGameAnimationSet().isMoving()) {
						//update the record before saving the achievement
						gameRecord.onLoseSetBefore();
						
						//save game achievement
						tripeaksGame.getTripeaksGamePreferences().saveGameAchievement();
						
						//update the record after saving the achievement
						gameRecord.onLoseSetAfter();
						// Recycling and the deal count decrease come after the achievement save,
						// so that save sees the record as onLoseSetBefore left it.
						tripeaksGame.recycleCards();
						tripeaksGame.getTripeaksGameRecord().decreaseLastDealTimes();
						// After every deal the draw pile back shows the blank placeholder.
						tripeaksDrawpileBack.setImageResource(R.drawable.placeholder_blank);
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The table is kept by the game's own save; outState holds only the activity's state.
		super.onSaveInstanceState(outState);
		tripeaksGame.saveGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and only opens the confirmation. The activity finishes only from the
		// positive button, after the game is saved. The dialog cannot be dismissed by back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.tripeaks_exit_game)
			.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					tripeaksGame.saveGame();
					TripeaksGameActivity.this.finish();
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
		if (tripeaksGame.getTripeaksGameRecord().getGameStart() == GameRecord.TRUE) {
			tripeaksGame.getTripeaksGamePreferences().saveGameRecord();
			tripeaksGame.getTripeaksGamePreferences().saveGameAchievement();
		}
		switch (item.getItemId()) {
		case R.id.menu_tripeaks_item_restart:
			tripeaksGame.gameRestart();
			break;
		case R.id.menu_tripeaks_item_rule_common:
			// Rule ids are 0 common and 1 continoue. commit writes synchronously, so the stored
			// rule is in place before the restart.
			if (tripeaksGame.getGameRuleId() != TripeaksGameRule.TRIPEAKS_GAME_RULE_COMMON) {//change rule id
				tripeaksGame.setGameRuleId(TripeaksGameRule.TRIPEAKS_GAME_RULE_COMMON);
				//save data and restart game
				GamePreferences.getSharedPreferences(this).edit()
					.putInt("tripeaks_game_rule_id", TripeaksGameRule.TRIPEAKS_GAME_RULE_COMMON).commit();
				tripeaksGame.gameRestart();
			}
			break;
		case R.id.menu_tripeaks_item_rule_continoue:
			if (tripeaksGame.getGameRuleId() != TripeaksGameRule.TRIPEAKS_GAME_RULE_CONTINUOUS) {//change rule id
				tripeaksGame.setGameRuleId(TripeaksGameRule.TRIPEAKS_GAME_RULE_CONTINUOUS);
				//save data and restart game
				GamePreferences.getSharedPreferences(this).edit()
					.putInt("tripeaks_game_rule_id", TripeaksGameRule.TRIPEAKS_GAME_RULE_CONTINUOUS).commit();
				tripeaksGame.gameRestart();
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
		getMenuInflater().inflate(R.menu.menu_tripeaks, menu);
		return true;
	}
	
	/**
	 * The resource string is a format pattern that takes the count as its single argument.
	 */
	public void setTripeaksCompleate(int compleate) {
		//compleate text
		String string = getResources().getString(R.string.tripeaks_title_compleate);
		string = String.format(string, compleate);
		tripeaksComplete.setText(string);
	}

	/**
	 * The resource string is a format pattern that takes the score as its single argument.
	 */
	public void setTripeaksScore(int point) {
		//score text
		String string = getResources().getString(R.string.tripeaks_title_score);
		string = String.format(string, point);
		tripeaksScore.setText(string);
	}

	/**
	 * The resource string is a format pattern that takes the remaining count as its single
	 * argument.
	 */
	public void setTripeaksRemains(int remains) {
		//remains text
		String string = getResources().getString(R.string.tripeaks_title_remains);
		string = String.format(string, remains);
		tripeaksRemains.setText(string);
	}
}
