/*
 * Shows the Freecell help layout in a full-screen window with no title bar; it holds no state and
 * no handlers, only the window setup run from onCreate.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solrara.solitaire.R;

public class FreecellGameHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialWindows();
	}

	private void initialWindows() {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 加载游戏布局文件
		setContentView(R.layout.activity_help_freecell);
	}
}
