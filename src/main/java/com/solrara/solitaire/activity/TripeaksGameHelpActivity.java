package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solrara.solitaire.R;

/**
 * Tripeaks Game Help Activity<br>
 * help user to know how to play the game
 */
public class TripeaksGameHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//initial
		initialWindows();
	}

	/**
	 * Initial the window without title and go full screen
	 */
	private void initialWindows(){
		// The title feature must be requested before setContentView, or Android rejects the
		// request once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_help_tripeaks);
	}
}
