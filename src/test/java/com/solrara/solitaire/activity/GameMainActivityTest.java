/*
 * Checks the main menu under Robolectric. The menu must be the package's launch target and show
 * all fifteen entries. Each entry must first show a waiting dialog and only later start its game,
 * record or help screen. The back key must ask before finishing. The two arrays line up by index,
 * so entry i must open screens[i].
 */
package com.solrara.solitaire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.solrara.solitaire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {

	/**
	 * Built in a field initializer, so JUnit's new instance per test method gives each test its
	 * own menu activity.
	 */
	private final GameMainActivity menu = Robolectric.buildActivity(GameMainActivity.class).setup().get();

	/**
	 * Five game buttons, then five record buttons, then five help layouts, in the same suit order
	 * as the screens array below.
	 */
	private static final int[] ENTRIES = { R.id.btn_spider_game, R.id.btn_pyramid_game, R.id.btn_tripeaks_game,
			R.id.btn_klondike_game, R.id.btn_freecell_game, R.id.btn_spider_high_records,
			R.id.btn_pyramid_high_records, R.id.btn_tripeaks_high_records,
			R.id.btn_klondike_high_records, R.id.btn_freecell_high_records, R.id.ll_help_spider,
			R.id.ll_help_pyramid, R.id.ll_help_tripeaks, R.id.ll_help_klondike, R.id.ll_help_freecell };

	@Test
	public void opensAsLauncherWithItsFifteenEntries() {
		Intent launch = menu.getPackageManager().getLaunchIntentForPackage(menu.getPackageName());
		assertEquals(GameMainActivity.class.getName(), launch.getComponent().getClassName());
		for (int entry : ENTRIES) {
			assertTrue(menu.findViewById(entry).isShown());
		}
	}

	@Test
	public void eachEntryOpensItsScreenAfterTheWait() throws InterruptedException {
		Class<?>[] screens = { SpiderGameActivity.class, PyramidGameActivity.class,
				TripeaksGameActivity.class, KlondikeGameActivity.class, FreecellGameActivity.class,
				SpiderGameHighRecordActivity.class, PyramidGameHighRecordActivity.class,
				TripeaksGameHighRecordActivity.class, KlondikeGameHighRecordActivity.class,
				FreecellGameHighRecordActivity.class, SpiderGameHelpActivity.class,
				PyramidGameHelpActivity.class, TripeaksGameHelpActivity.class,
				KlondikeGameHelpActivity.class, FreecellGameHelpActivity.class };
		for (int i = 0; i < ENTRIES.length; i++) {
			menu.findViewById(ENTRIES[i]).performClick();
			// Right after the click a dialog must be showing and no activity may have started yet;
			// the start only comes later.
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			assertNull(shadowOf(menu).getNextStartedActivity());
			Intent started = null;
			// Polls up to 100 times with a 100 ms real sleep, about ten seconds, and idles the
			// main looper each time so work the click scheduled gets to run. If nothing starts,
			// started stays null and the next assert fails with a NullPointerException.
			for (int tries = 0; started == null && tries < 100; tries++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				started = shadowOf(menu).getNextStartedActivity();
			}
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertFalse(wait.isShowing());
			// Resumes the menu directly, as on returning from the started screen, before the next
			// entry is tapped.
			menu.onResume();
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		// True means the menu consumed the key instead of finishing at once.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog; the positive one below is what makes the
		// menu finish.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(menu.isFinishing());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}
}
