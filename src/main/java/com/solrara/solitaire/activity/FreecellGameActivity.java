/*
 * Hosts a full-screen Freecell table: onCreate builds the FreecellGame, sets up the window and
 * layout, wires the undo button, then starts play. The game object is the shared state every
 * handler reaches into for undo, saving and restarting. The back key is swallowed and replaced by
 * an exit, new-game or cancel dialog. The options menu saves records before it acts.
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

import com.solrara.solitaire.R;
import com.solrara.solitaire.game.GameRecord;
import com.solrara.solitaire.game.freecell.FreecellGame;

public class FreecellGameActivity extends Activity {

	private FreecellGame mFreecellGame;

	private ImageButton cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because the undo listener and every later handler dereference it.
		mFreecellGame = new FreecellGame(this);

		// Order matters: the no-title feature must be requested before the layout is set, the
		// button lookup needs the layout, and the listener needs the button.
		initialWindows();
		initialComponent();
		initialListener();

		mFreecellGame.gameStart();
	}

	private void initialWindows() {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 加载游戏布局文件
		setContentView(R.layout.activity_game_freecell);
	}

	private void initialComponent() {
		cancelBtn = (ImageButton) findViewById(R.id.freecell_imageButton_revoke);
	}

	private void initialListener() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo is ignored while a card animation runs, so a revoke cannot start in the
				// middle of a move.
				if (!mFreecellGame.getGameAnimationSet().isMoving())
					mFreecellGame.getFreecellGameMainFlowManager()
							.onFlowRevoke();
			}

		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The game is written out whenever the system may destroy the activity, not only on an
		// explicit exit.
		mFreecellGame.saveGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isValid;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(R.string.freecell_game_title)
					.setPositiveButton(R.string.freecell_game_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mFreecellGame.saveGame();
									finish();
								}
							})
					.setNeutralButton(R.string.freecell_game_new,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mFreecellGame.gameRestart();
								}
							})
					.setNegativeButton(R.string.freecell_game_back,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			// Returning true consumes the back key, so the activity stays open until the user
			// picks exit in the dialog.
			isValid = true;
		} else {
			isValid = super.onKeyDown(keyCode, event);
		}
		return isValid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Record and achievement data are written only once a game has started, and before any
		// menu action such as restart takes effect.
		if (mFreecellGame.getFreecellGameRecord().getGameStart() == GameRecord.TRUE) {
			mFreecellGame.getFreecellGamePreferences().saveGameRecord();
			mFreecellGame.getFreecellGamePreferences().saveGameAchievement();
		}

		switch (item.getItemId()) {
		case R.id.menu_freecell_item_restart:
			mFreecellGame.gameRestart();
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_freecell, menu);
		return true;
	}

}
