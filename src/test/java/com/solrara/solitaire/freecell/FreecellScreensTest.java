/*
 * Checks FreeCell's record and help screens under Robolectric. The record test writes values into
 * the game's shared preferences before building the activity. It then compares each text view with
 * the expected string and each medal image with its drawable resource. The help test joins the
 * texts under the content root and looks for key phrases.
 */
package com.solrara.solitaire.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.FreecellGameHelpActivity;
import com.solrara.solitaire.activity.FreecellGameHighRecordActivity;
import com.solrara.solitaire.game.GamePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FreeCell's record and help screens. */
@RunWith(RobolectricTestRunner.class)
public class FreecellScreensTest {

	@Test
	public void recordScreenShowsStoredRecordsAndEarnedMedal() {
		// Written before the activity is built, so they are in place when setup fills the screen.
		GamePreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("freecell_min_time", 734).putInt("freecell_last_is_win", 1)
				.putInt("freecell_now_streaks_times", 2).putInt("freecell_max_streaks_times", 3)
				.putInt("freecell_total", 9).putInt("freecell_total_compleate_desk", 12)
				.putBoolean("freecell_achievement_earth", true).commit();
		Activity activity = Robolectric.buildActivity(FreecellGameHighRecordActivity.class).setup().get();
		int[] ids = {R.id.tv_freecell_min_time, R.id.tv_freecell_last_is_win, R.id.tv_freecell_now_streaks_times,
				R.id.tv_freecell_max_streaks_times, R.id.tv_freecell_total, R.id.tv_freecell_total_compleate_desk};
		// Same order as ids; last_is_win 1 shows as "yes", and the other values show as stored.
		String[] shown = {"734", "yes", "2", "3", "9", "12"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
		// Only the earth flag is set, so the other two medals show the disabled image.
		assertEquals(R.drawable.medel, medal(activity, R.id.iv_freecell_achievement_earth));
		assertEquals(R.drawable.medel_disable, medal(activity, R.id.iv_freecell_achievement_solar_system));
		assertEquals(R.drawable.medel_disable, medal(activity, R.id.iv_freecell_achievement_galactic_system));
	}

	@Test
	public void helpScreenShowsTheRules() {
		Activity activity = Robolectric.buildActivity(FreecellGameHelpActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ScrollView);
		// Expects the content root's first child to be a ScrollView wrapping one group; every
		// child of that group must be a TextView, or the cast below throws.
		ViewGroup rules = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		String text = "";
		for (int i = 0; i < rules.getChildCount(); i++) {
			text += ((TextView) rules.getChildAt(i)).getText() + "\n";
		}
		// The joined text is the failure message, so a miss prints what the screen showed.
		assertTrue(text, text.contains("eight columns") && text.contains("free cell") && text.contains("King"));
	}

	private static int medal(Activity activity, int id) {
		// getCreatedFromResId gives the resource a drawable was loaded from, which tells the
		// enabled and disabled medals apart.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
