/*
 * Shows the Klondike help layout full screen with no title bar; it keeps no state and sets no
 * listeners.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solrara.solitaire.R;

public class KlondikeGameHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initialWindows();
	}

	/**
	 * The title must be removed before setContentView, or Android throws.
	 */
	private void initialWindows() {
		// 设置全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_help_klondike);
	}
}
