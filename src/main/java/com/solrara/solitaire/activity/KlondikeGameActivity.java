/*
 * Hosts one Klondike game. onCreate builds the KlondikeGame around this activity, sets a
 * full-screen layout, binds the undo button and only then starts play. The back key opens a dialog
 * with three choices: save and leave, start a new deal through the game's flow manager, or return
 * to play. The options menu first saves records, then restarts or switches between two rules. The
 * score text is written through setKlondikeScore.
 */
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
import com.solrara.solitaire.game.klondike.KlondikeGame;
import com.solrara.solitaire.game.klondike.KlondikeGameRule;

public class KlondikeGameActivity extends Activity {

	private KlondikeGame mKlondikeGame;

	private ImageButton btnCancel;
	private TextView tvKlondikeScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The game is built before the layout exists. gameStart waits until views are bound,
		// because setKlondikeScore dereferences tvKlondikeScore, which is null before
		// initialComponent runs.
		mKlondikeGame = new KlondikeGame(this);
		initialWindows();
		initialComponent();
		initialListener();

		// 开始游戏
		mKlondikeGame.gameStart();
	}

	/**
	 * requestWindowFeature must run before setContentView, otherwise Android throws, so the window
	 * features are set first and the layout is set last.
	 */
	private void initialWindows() {
		// 设置全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		
		this.setContentView(R.layout.activity_game_klondike);
	}

	private void initialComponent() {
		btnCancel = (ImageButton) this.findViewById(R.id.klondike_imageButton_revoke);
		tvKlondikeScore = (TextView) this.findViewById(R.id.klondike_textView_score);
	}

	private void initialListener() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo is ignored while a card animation is still moving, so a revoke never starts
				// over a move in flight.
				if (!mKlondikeGame.getGameAnimationSet().isMoving()) {
					// 撤销上一步
					mKlondikeGame.getKlondikeGameMainFlowManager().onFlowRevoke();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存游戏
		mKlondikeGame.saveGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is always consumed by returning true, so the activity never closes on its
		// own. The dialog cannot be cancelled, which leaves its three buttons as the only way to
		// dismiss it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setCancelable(false)
						.setMessage(R.string.klondike_game_title)
						.setPositiveButton(R.string.klondike_game_exit, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mKlondikeGame.saveGame();
								finish();
							}
						})
						.setNeutralButton(R.string.klondike_game_new, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A new deal here goes through the flow manager's lose-game step,
								// not through gameRestart as the menu does. The plain back button
								// just lets the dialog dismiss itself.
								mKlondikeGame.getKlondikeGameMainFlowManager().onFlowLoseGame();
							}
						})
						.setNegativeButton(R.string.klondike_game_back, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		// 记录游戏
		if (mKlondikeGame.getKlondikeGameRecord().getGameStart() == GameRecord.TRUE) {
			// Records and achievements are saved for any menu item once a game has started, before
			// the switch runs, even when the chosen rule is already active.
			mKlondikeGame.getKlondikeGamePreferences().saveGameRecord();
			mKlondikeGame.getKlondikeGamePreferences().saveGameAchievement();
		}

		// 判断规则
		switch (item.getItemId()) {
			// 游戏重新
			case R.id.menu_klondike_item_restart:
				mKlondikeGame.gameRestart();
				break;
				
			// 游戏规则
			case R.id.menu_klondike_item_rule_common:
				// 规则不同，切换规则并重新游戏
				if (mKlondikeGame.getGameRuleId() != KlondikeGameRule.KLONDIKE_GAME_RULE_COMMON) {
					// The rule id is set on the game and stored under klondike_game_rule_id.
					// commit writes synchronously, so the choice persists before the restart deals
					// with the new rule.
					mKlondikeGame.setGameRuleId(KlondikeGameRule.KLONDIKE_GAME_RULE_COMMON);
					GamePreferences.getSharedPreferences(KlondikeGameActivity.this)
							.edit()
							.putInt("klondike_game_rule_id", KlondikeGameRule.KLONDIKE_GAME_RULE_COMMON)
							.commit();
					// 开始游戏
					mKlondikeGame.gameRestart();
				}
				break;
				
			case R.id.menu_klondike_item_rule_simple:
				// 规则不同，切换规则并重新游戏
				if (mKlondikeGame.getGameRuleId() != KlondikeGameRule.KLONDIKE_GAME_RULE_SIMPLE) {
					mKlondikeGame.setGameRuleId(KlondikeGameRule.KLONDIKE_GAME_RULE_SIMPLE);
					GamePreferences.getSharedPreferences(KlondikeGameActivity.this)
							.edit()
							.putInt("klondike_game_rule_id", KlondikeGameRule.KLONDIKE_GAME_RULE_SIMPLE)
							.commit();
					// 开始游戏
					mKlondikeGame.gameRestart();
				}
				break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_klondike, menu);
		return true;
	}

	// 设置分数
	public void setKlondikeScore(int point) {
		// The resource template is filled with String.format. For example, a template such as
		// "Score: %d" with point 120 shows "Score: 120".
		String string = this.getResources().getString(R.string.klondike_title_score);
		string = String.format(string, point);
		tvKlondikeScore.setText(string);
	}

}
