/*
 * Hosts one Pyramid game. onCreate builds the PyramidGame around this activity, sets a full-screen
 * layout, binds the undo button and the draw-pile back image, then starts play. The game's
 * progress is shown through three public setters: remaining cards, completed desks and score. The
 * draw-pile back is enabled or disabled through setPyramidDrawpileBack. The back key asks before
 * saving and leaving. The options menu saves records, then restarts or switches among four rules,
 * storing the chosen one in shared preferences.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.game.pyramid.PyramidGame;
import com.solrara.solitaire.game.pyramid.PyramidGameRule;

public class PyramidGameActivity extends Activity {

	private PyramidGame pyramidGame;

	private ImageButton cancel;
	private TextView pyramidRemains;
	private TextView pyramidComplete;
	private TextView pyramidScore;
	/**
	 * Public, so code outside this class can reach the draw-pile back image. Its image and click
	 * handler are swapped by setPyramidDrawpileBack.
	 */
	public ImageView pyramidDrawpileBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The game gets only the activity at construction. gameStart runs last because the setters
		// and the draw-pile image need the views bound in initialComponent.
		pyramidGame = new PyramidGame(this);
		initialWindows();
		initialComponent();
		initialListener();

		// 开始游戏
		pyramidGame.gameStart();
	}

	/**
	 * requestWindowFeature has to precede setContentView, or Android throws.
	 */
	private void initialWindows() {
		// 设置全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.activity_game_pyramid);
	}

	private void initialComponent() {
		cancel = (ImageButton) this.findViewById(R.id.pyramid_imageButton_revoke);
		pyramidRemains = (TextView) this.findViewById(R.id.pyramid_textView_remain);
		pyramidComplete = (TextView) this.findViewById(R.id.pyramid_textView_complete);
		pyramidScore = (TextView) this.findViewById(R.id.pyramid_textView_score);
		pyramidDrawpileBack = (ImageView) this.findViewById(R.id.pyramid_drawpile_back);
	}

	private void initialListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo is skipped while any card animation is still moving.
				if (!pyramidGame.getGameAnimationSet().isMoving()) {
					pyramidGame.getPyramidGameMainFlowManager().onFlowRevoke();
				}
			}
		});
		
		// The draw-pile back starts enabled, so it answers taps as soon as the screen is up.
		setPyramidDrawpileBack(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the game whenever the system asks for instance state; outState holds only what
		// the activity itself keeps.
		super.onSaveInstanceState(outState);
		pyramidGame.saveGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is always consumed. The dialog cannot be cancelled: its positive button
		// saves and finishes, and its negative button, whose listener is null, only closes the
		// dialog so play continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(getString(R.string.pyramid_exit_game))
				.setPositiveButton(getString(R.string.certain), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving comes before finish so the current deal is stored before the
						// activity goes away.
						pyramidGame.saveGame();
						finish();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		// 记录游戏
		if (pyramidGame.getPyramidGameRecord().getGameStart() == GameRecord.TRUE) {
			// Records and achievements are saved for any selected item once a game has started,
			// before the switch runs, even if the chosen rule is already in force.
			pyramidGame.getPyramidGamePreferences().saveGameRecord();
			pyramidGame.getPyramidGamePreferences().saveGameAchievement();
		}

		// 判断规则
		switch (item.getItemId()) {
			case R.id.menu_pyramid_item_restart:
				pyramidGame.gameRestart();
				break;
			case R.id.menu_pyramid_item_rule_common:
				// 规则不同，切换规则并重新游戏
				if (pyramidGame.getGameRuleId() != PyramidGameRule.PYRAMID_GAME_RULE_COMMON) {
					// Each rule case sets the id on the game, commits it under
					// pyramid_game_rule_id so the choice persists, and then restarts. Picking the
					// rule already in force changes nothing here.
					pyramidGame.setGameRuleId(PyramidGameRule.PYRAMID_GAME_RULE_COMMON);
					GamePreferences.getSharedPreferences(PyramidGameActivity.this)
							.edit()
							.putInt("pyramid_game_rule_id", PyramidGameRule.PYRAMID_GAME_RULE_COMMON)
							.commit();
					// 开始游戏
					pyramidGame.gameRestart();
				}
				break;
			case R.id.menu_pyramid_item_rule_remove_all:
				// 规则不同，切换规则并重新游戏
				if (pyramidGame.getGameRuleId() != PyramidGameRule.PYRAMID_GAME_RULE_REMOVE_ALL) {
					pyramidGame.setGameRuleId(PyramidGameRule.PYRAMID_GAME_RULE_REMOVE_ALL);
					GamePreferences.getSharedPreferences(PyramidGameActivity.this)
							.edit()
							.putInt("pyramid_game_rule_id", PyramidGameRule.PYRAMID_GAME_RULE_REMOVE_ALL)
							.commit();
					// 开始游戏
					pyramidGame.gameRestart();
				}
				break;
			case R.id.menu_pyramid_item_rule_king_omnipotent:
				// 规则不同，切换规则并重新游戏
				if (pyramidGame.getGameRuleId() != PyramidGameRule.PYRAMID_GAME_RULE_KING_OMNIPOTENT) {
					pyramidGame.setGameRuleId(PyramidGameRule.PYRAMID_GAME_RULE_KING_OMNIPOTENT);
					GamePreferences.getSharedPreferences(PyramidGameActivity.this)
							.edit()
							.putInt("pyramid_game_rule_id", PyramidGameRule.PYRAMID_GAME_RULE_KING_OMNIPOTENT)
							.commit();
					// 开始游戏
					pyramidGame.gameRestart();
				}
				break;
			case R.id.menu_pyramid_item_rule_king_omnipotent_remove_all:
				// 规则不同，切换规则并重新游戏
				if (pyramidGame.getGameRuleId() != PyramidGameRule.PYRAMID_GAME_RULE_KING_OMNIPOTENT_REMOVE_ALL) {
					pyramidGame.setGameRuleId(PyramidGameRule.PYRAMID_GAME_RULE_KING_OMNIPOTENT_REMOVE_ALL);
					GamePreferences.getSharedPreferences(PyramidGameActivity.this)
							.edit()
							.putInt("pyramid_game_rule_id", PyramidGameRule.PYRAMID_GAME_RULE_KING_OMNIPOTENT_REMOVE_ALL)
							.commit();
					// 开始游戏
					pyramidGame.gameRestart();
				}
				break;
		}

		// Every item counts as handled, including ids not listed in the switch.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pyramid, menu);
		return true;
	}

	public void setPyramidCompleate(int compleateDesks) {
		// This setter and the two below each fill a resource template with String.format. For
		// example, a template holding %d with 3 desks shows 3 in its place.
		String string = getResources().getString(R.string.pyramid_title_compleate);
		string = String.format(string, compleateDesks);
		pyramidComplete.setText(string);
	}

	public void setPyramidScore(int point) {
		String string = getResources().getString(R.string.pyramid_title_score);
		string = String.format(string, point);
		pyramidScore.setText(string);
	}

	public void setPyramidRemains(int cardRemains) {
		String string = getResources().getString(R.string.pyramid_remains);
		string = String.format(string, cardRemains);
		pyramidRemains.setText(string);
	}

	// 启用时点击牌堆背面可翻转抽牌堆，禁用时显示叉号且不响应点击
	public void setPyramidDrawpileBack(boolean isEnable) {
		if (isEnable) {
			pyramidDrawpileBack.setImageResource(R.drawable.placeholder_circle);
			pyramidDrawpileBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pyramidGame.getPyramidGameMainFlowManager().onFlowReverseDrawPile();
				}
			});
		} else {
			pyramidDrawpileBack.setImageResource(R.drawable.placeholder_fork);
			// Clearing the listener is what stops the disabled image from answering taps; swapping
			// the image alone would not.
			pyramidDrawpileBack.setOnClickListener(null);
		}
	}
}
