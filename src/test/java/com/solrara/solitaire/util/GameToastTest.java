/*
 * Builds a real GameMainActivity under Robolectric and checks that GameToast.showToast puts the
 * text into the toast_text view of its custom layout and uses the long duration.
 */
package com.solrara.solitaire.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameToastTest {

	@SuppressWarnings("deprecation")
	@Test
	public void showsTheText() {
		GameToast.showToast(Robolectric.buildActivity(GameMainActivity.class).setup().get(), "Well done");
		// ShadowToast records toasts instead of drawing them, so the latest one is the toast just
		// shown.
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Well done", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
	}
}
