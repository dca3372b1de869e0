/*
 * Robolectric tests for two Spider screens. The record test writes values straight into the game's
 * shared preferences. It then builds the record activity and reads back each text view, and the
 * resource each medal image was created from. The help test only checks the view layout and one
 * phrase of the rules.
 */
package com.solrara.solitaire.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.SpiderGameHelpActivity;
import com.solrara.solitaire.activity.SpiderGameHighRecordActivity;
import com.solrara.solitaire.game.GamePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpiderScreensTest {

	/**
	 * Casts the found view to TextView, so an id that points elsewhere fails with a
	 * ClassCastException rather than a wrong value.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The Robolectric shadow of the drawable reports the resource id it was inflated from, so the
	 * test can compare it against R.drawable constants.
	 */
	private static int medal(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void recordScreenShowsStoredRecordsAndEarnedMedal() {
		// commit() writes synchronously, so the values are stored before the activity below reads
		// them while it is created.
		GamePreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("spider_min_time", 1234).putInt("spider_last_is_win", 1)
				.putInt("spider_now_streaks_times", 3).putInt("spider_max_score", 777)
				.putInt("spider_max_streaks_times", 4).putInt("spider_total", 30)
				.putInt("spider_total_score", 9000).putInt("spider_total_compleate_desk", 22)
				.putBoolean("spider_achievement_mini_spider", true).commit();
		// setup() drives the activity through create, start and resume, so its views are filled
		// before the assertions.
		Activity a = Robolectric.buildActivity(SpiderGameHighRecordActivity.class).setup().get();
		assertEquals("1234", text(a, R.id.tv_spider_min_time));
		// The stored int 1 for the last game is shown as "yes".
		assertEquals("yes", text(a, R.id.tv_spider_last_is_win));
		assertEquals("3", text(a, R.id.tv_spider_now_streaks_times));
		assertEquals("777", text(a, R.id.tv_spider_max_score));
		assertEquals("4", text(a, R.id.tv_spider_max_streaks_times));
		assertEquals("30", text(a, R.id.tv_spider_total));
		assertEquals("9000", text(a, R.id.tv_spider_total_score));
		assertEquals("22", text(a, R.id.tv_spider_total_compleate_desk));
		assertEquals(R.drawable.medel, medal(a, R.id.iv_spider_achievement_mini_spider));
		// Only the mini-spider flag was stored, so the other achievements fall back to the
		// disabled medal.
		assertEquals(R.drawable.medel_disable, medal(a, R.id.iv_spider_achievement_surfing));
		assertEquals(R.drawable.medel_disable, medal(a, R.id.iv_spider_achievement_world_wide_web));
	}

	@Test
	public void helpScreenShowsTheRulesInAScrollView() {
		Activity a = Robolectric.buildActivity(SpiderGameHelpActivity.class).setup().get();
		ViewGroup content = a.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ScrollView);
		// The content's first child is a ScrollView whose single child is the page holding the
		// help texts; index 1 is the text with the rules.
		ViewGroup page = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
		assertTrue(((TextView) page.getChildAt(1)).getText().toString().contains("from King down to Ace"));
	}
}
