/*
 * Checks that a GameAnimationSet after-callback may register a replacement callback while it runs,
 * and that the following start calls then run that replacement.
 */
package com.solrara.solitaire.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAnimationSetTest {

	@Test
	public void afterCallbackMayRegisterTheNextOne() {
		final GameAnimationSet set = new GameAnimationSet();
		final List<String> ran = new ArrayList<String>();
		set.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
			public void after() {
				ran.add("first");
				set.setGameAnimationAfter(new GameAnimationSet.GameAnimationAfter() {
					public void after() {
						ran.add("second");
					}
				});
			}
		});
		// The expected list shows that this start sequence runs the first callback once and then
		// the one it registered, with neither run twice.
		set.startSeriesAnimation();
		set.startAnimation();
		set.startSeriesAnimation();
		assertEquals(List.of("first", "second"), ran);
	}
}
