/*
 * Plays FreeCell through its real activity under Robolectric. The activity's private game object
 * is reached by reflection, and positions are set up by moving the game's own cards between piles.
 * Moves are made as a player makes them, a tap on a card and then a tap on a target, with the main
 * looper idled after every tap so queued animations finish. Piles are read back as text: piles
 * split by ',', cards bottom first split by ' ', names like "9H". Records and medals come from the
 * game's shared preferences. start() must run before any helper that reads game.
 */
package com.solrara.solitaire.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.FreecellGameActivity;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.freecell.FreecellGame;
import com.solrara.solitaire.game.freecell.FreecellGameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** FreeCell played through FreecellGameActivity as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class FreecellGameTest {

	/**
	 * All three are replaced by start(), so after a second start() a test works on the new
	 * activity only.
	 */
	private ActivityController<FreecellGameActivity> controller;
	private FreecellGameActivity activity;
	private FreecellGame game;

	@Test
	public void dealsFiftyTwoCardsFaceUpOnEightPiles() {
		start();
		ViewGroup table = activity.findViewById(R.id.gameLayout);
		assertNotNull(activity.findViewById(R.id.freecell_imageButton_revoke));
		Set<String> names = new HashSet<>();
		int cards = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof Card) {
				Card card = (Card) table.getChildAt(i);
				assertTrue(card.getIsFace());
				names.add(name(card));
				cards++;
			}
		}
		// 52 Card children and 52 distinct names together show that every card was dealt exactly
		// once.
		assertEquals(52, cards);
		assertEquals(52, names.size());
		for (int i = 0; i < 8; i++) {
			// Four piles of 7 and four of 6: 4*7 + 4*6 = 52.
			assertEquals(i < 4 ? 7 : 6, game.getMovingPiles()[i].size());
		}
		// Four empty free cells and four empty foundations each print as three commas.
		assertEquals(",,,|,,,", piles(game.getTemporaryPiles()) + "|" + piles(game.getDestinationPiles()));
		assertTrue(game.getInitialDrawPile().isEmpty());
	}

	@Test
	public void cardGoesToAFreeCellAndBackOntoAColumn() {
		start();
		arrange("KS 9H,TC", "", "");
		tap(card("9H"));
		// temporaryBack holds the views behind the free cells; index 2 aims the selected card at
		// the third cell.
		tap(game.temporaryBack[2]);
		assertEquals("KS,TC,,,,,,|,,9H,", table());
		tap(card("9H"));
		// 9H goes back out of the cell onto TC, a black ten.
		tap(card("TC"));
		assertEquals("KS,TC 9H,,,,,,|,,,", table());
	}

	@Test
	public void runMovesOntoOneHigherOfTheOtherColourAsFarAsFreeCellsAllow() {
		start();
		// Two free cells taken: 2 empty + 1 = 3 cards may move.
		arrange("8S 7H 6S,9D", "2C,3C", "");
		tap(card("8S"));
		// getCurrentListSize is the length of the selected run: 8S 7H 6S counts 3.
		assertEquals(3, game.getCurrentListSize());
		tap(card("9D"));
		assertEquals(",9D 8S 7H 6S,,,,,,|2C,3C,,", table());
		// Three free cells taken: only 2 may move, so the run of 3 stays.
		arrange("8S 7H 6S,9D", "2C,3C,4C", "");
		tap(card("8S"));
		tap(card("9D"));
		assertEquals("8S 7H 6S,9D,,,,,,|2C,3C,4C,", table());
	}

	@Test
	public void refusedMovesLeaveTheTable() throws Exception {
		start();
		// Each tap pair below offers the selected card one target that breaks one rule; the
		// trailing comments name the rule.
		arrange("8S 7H,9C,9D 7D,QH", "", "");
		String before = table();
		tap(card("8S"));
		tap(card("9C")); // same colour
		tap(card("8S"));
		tap(card("7D")); // not one higher
		tap(card("8S"));
		tap(game.temporaryBack[0]); // a run of two into a free cell
		tap(card("QH"));
		// marks() reads the private movingPileMarks; index 5 is the mark of an empty moving pile.
		tap(marks()[5]); // only a King leads into an empty pile
		tap(game.destinationBack[0]); // only an Ace opens a foundation
		assertEquals(before, table());
		// Refused moves leave nothing to undo and never raise the highest free-cell count in the
		// record.
		assertFalse(game.getGameOperationSet().hasOperation());
		assertEquals(0, game.getFreecellGameRecord().getTemporaryUsedMax());
		// Tapping the selected card drops the selection.
		tap(card("QH"));
		assertNull(game.getSelectedCard());
		assertFalse(card("QH").isSelected());
	}

	@Test
	public void aceOpensAFoundationAndItsSuitFollows() {
		start();
		arrange("AH,2H,3H", "", "");
		tap(card("AH"));
		// destinationBack[1] aims the selected ace at the second foundation.
		tap(game.destinationBack[1]);
		// 2H and 3H follow by themselves.
		assertEquals(",,,,,,,|,,,|,AH 2H 3H,,", table() + "|" + piles(game.getDestinationPiles()));
		// AS starts on the first foundation, so tapping AS as a target puts 2S on it.
		arrange("2S,3H", "", "AS");
		tap(card("2S"));
		tap(card("AS"));
		assertEquals("AS 2S,,,", piles(game.getDestinationPiles()));
		// A foundation's card comes back onto a column and is not moved up again.
		tap(card("2S"));
		tap(card("3H"));
		// 2S lands on 3H and stays there; the foundation shows only AS afterwards.
		assertEquals(",3H 2S,,,,,,|,,,|AS,,,", table() + "|" + piles(game.getDestinationPiles()));
	}

	@Test
	public void kingLedRunGoesToAnEmptyPile() throws Exception {
		start();
		arrange("KS QH,9C", "", "");
		tap(card("KS"));
		// Pile 5 is empty, so its mark is the target for the king-led run.
		tap(marks()[5]);
		assertEquals(",9C,,,,KS QH,,|,,,", table());
	}

	@Test
	public void undoTakesBackMovesOneAtATime() {
		start();
		arrange("9H 8S,TC,AS,2S", "", "");
		String start = table() + "|" + piles(game.getDestinationPiles());
		tap(card("8S"));
		tap(game.temporaryBack[0]);
		tap(card("9H"));
		tap(card("TC"));
		// The cell move let AS and 2S go up by themselves, in two passes.
		assertEquals(",TC 9H,,,,,,|8S,,,|AS 2S,,,", table() + "|" + piles(game.getDestinationPiles()));
		// Steps in order were: 8S to a cell, AS up, 2S up, 9H onto TC. Two revokes undo the 9H
		// move and the 2S auto-move, leaving AS up.
		revoke();
		revoke();
		assertEquals("9H,TC,,2S,,,,|8S,,,|AS,,,", table() + "|" + piles(game.getDestinationPiles()));
		revoke();
		// These two undo AS going up and the cell move, which gets back to the start.
		revoke();
		assertEquals(start, table() + "|" + piles(game.getDestinationPiles()));
		revoke(); // nothing is left to take back
		assertEquals(start, table() + "|" + piles(game.getDestinationPiles()));
		// Five revoke taps give 5, so a tap with nothing left to undo still counts.
		assertEquals(5, game.getFreecellGameRecord().getRevokeTimes());
	}

	@Test
	public void restartDealsAgainAndSavesALoss() {
		start();
		arrange("KS QH,9C", "5D", "AH");
		// Selecting QH first checks that no selection survives the new deal.
		tap(card("QH"));
		shadowOf(activity).clickMenuItem(R.id.menu_freecell_item_restart);
		idle();
		assertDealt();
		assertFalse(card("QH").isSelected());
		// One game counted and last_is_win 0 mark the restart as a loss; the -1 default would
		// catch a key that was never written.
		assertEquals(1, prefs().getInt("freecell_total", 0));
		assertEquals(0, prefs().getInt("freecell_last_is_win", -1));
	}

	@Test
	public void backAsksAndExitSavesTheTableForTheNextOpening() {
		start();
		String dealt = table();
		// Negative keeps the game, neutral deals a new one and counts the old one as played, and
		// positive finishes the activity.
		back(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertEquals(dealt, table());
		back(AlertDialog.BUTTON_NEUTRAL);
		assertDealt();
		assertEquals(1, prefs().getInt("freecell_total", 0));
		arrange("KS QH,9C,8D", "7C", "AD");
		tap(card("QH"));
		tap(game.temporaryBack[3]);
		String saved = table() + "|" + piles(game.getDestinationPiles());
		// Snapshot taken before exit, to compare with the record the next activity loads.
		Map<String, Integer> record = game.getFreecellGameRecord().toMap();
		back(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// A fresh activity has to load the table and record that the exit stored.
		start();
		assertEquals(saved, table() + "|" + piles(game.getDestinationPiles()));
		assertEquals(record, game.getFreecellGameRecord().toMap());
		// The restored cards play on.
		tap(card("QH"));
		tap(card("KS"));
		assertEquals("KS QH,9C,8D,,,,,|7C,,,", table());
	}

	@Test
	public void savedInstanceStateKeepsTheTable() {
		start();
		String saved = table() + "|" + piles(game.getDestinationPiles());
		// The second activity is built without this bundle, so its table has to come from what the
		// first one stored while saving state.
		controller.saveInstanceState(new Bundle());
		start();
		assertEquals(saved, table() + "|" + piles(game.getDestinationPiles()));
	}

	@Test
	public void winShowsTheDialogAndSavesRecordsAndMedal() {
		// Starting the won count at 11 makes the first win the 12th, which the test expects to
		// earn the earth medal but not the solar-system one.
		prefs().edit().putInt("freecell_total_compleate_desk", 11).commit();
		start();
		FreecellGameRecord first = game.getFreecellGameRecord();
		first.setStartTime(first.getStartTime() - 100000); // a first game of 100 s
		win();
		// Elapsed milliseconds divided by 100: the 100000 ms shift alone gives 1000, so the stored
		// minimum must be at least that.
		int firstTime = (first.getEndTime() - first.getStartTime()) / 100;
		assertTrue(firstTime >= 1000);
		assertEquals(firstTime, prefs().getInt("freecell_min_time", 0));
		// One game played, 12 won, and a streak of 1.
		assertRecord(1, 12, 1);
		assertTrue(prefs().getBoolean("freecell_achievement_earth", false));
		assertFalse(prefs().getBoolean("freecell_achievement_solar_system", false));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button deals a new game and leaves the stored records as they were.
		assertDealt();
		assertRecord(1, 12, 1);
		// The second, faster game's own time becomes the best one.
		win();
		FreecellGameRecord second = game.getFreecellGameRecord();
		int secondTime = (second.getEndTime() - second.getStartTime()) / 100;
		// The second game starts unshifted, so its time is far shorter and replaces the stored
		// minimum.
		assertTrue(secondTime < firstTime);
		assertEquals(secondTime, prefs().getInt("freecell_min_time", 0));
		assertRecord(2, 13, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	private void win() {
		// Builds A through Q for each suit in the order S, H, D, C, one foundation each, leaving
		// the four kings on the first four moving piles.
		StringBuilder up = new StringBuilder();
		for (String suit : new String[] {"S", "H", "D", "C"}) {
			for (char point : "A23456789TJQ".toCharArray()) {
				up.append(point).append(suit).append(' ');
			}
			up.append(',');
		}
		arrange("KS,KH,KD,KC", "", up.toString());
		tap(card("KS"));
		// KS into an empty cell is a legal move; after it the game must reach the win, with the
		// winning dialog showing.
		tap(game.temporaryBack[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.game_game_win), shadowOf(dialog).getMessage().toString());
	}

	private void assertRecord(int total, int won, int streak) {
		assertEquals(total, prefs().getInt("freecell_total", 0));
		assertEquals(won, prefs().getInt("freecell_total_compleate_desk", 0));
		// Only called after wins, so the last game is always a win here.
		assertEquals(1, prefs().getInt("freecell_last_is_win", 0));
		assertEquals(streak, prefs().getInt("freecell_now_streaks_times", 0));
		// Every game in this test is won, so the current streak and the longest streak are equal.
		assertEquals(streak, prefs().getInt("freecell_max_streaks_times", 0));
	}

	private void assertDealt() {
		int cards = 0;
		for (int i = 0; i < 8; i++) {
			cards += game.getMovingPiles()[i].size();
		}
		assertEquals(52, cards);
		assertEquals(",,,|,,,", piles(game.getTemporaryPiles()) + "|" + piles(game.getDestinationPiles()));
		assertFalse(game.getGameOperationSet().hasOperation());
	}

	/**
	 * Idles after setup so the deal's animations finish. It then reads the private mFreecellGame;
	 * a missing or inaccessible field turns into an AssertionError.
	 */
	private void start() {
		controller = Robolectric.buildActivity(FreecellGameActivity.class).setup();
		activity = controller.get();
		idle();
		try {
			Field field = FreecellGameActivity.class.getDeclaredField("mFreecellGame");
			field.setAccessible(true);
			game = (FreecellGame) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private ImageView[] marks() throws Exception {
		Field field = FreecellGame.class.getDeclaredField("movingPileMarks");
		field.setAccessible(true);
		return (ImageView[]) field.get(game);
	}

	private void back(int button) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private void revoke() {
		tap(activity.findViewById(R.id.freecell_imageButton_revoke));
	}

	private static void tap(View view) {
		view.performClick();
		idle();
	}

	private static void idle() {
		// Advances simulated looper time by 10 s so posted animations run; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private SharedPreferences prefs() {
		return GamePreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String name(Card card) {
		// Point 1..13 maps to A..K and suit 0..3 to S, H, D, C; point 10 with suit 2 gives "TD".
		return "A23456789TJQK".charAt(card.getCardPoint() - 1) + "" + "SHDC".charAt(card.getCardSuit());
	}

	private List<CardList> allPiles() {
		List<CardList> all = new ArrayList<>();
		// The draw pile comes first and the destination piles last; card() searches in this order.
		all.add(game.getInitialDrawPile());
		for (CardList[] group : new CardList[][] {game.getMovingPiles(), game.getTemporaryPiles(), game.getDestinationPiles()}) {
			for (CardList pile : group) {
				all.add(pile);
			}
		}
		return all;
	}

	private Card card(String name) {
		for (CardList pile : allPiles()) {
			for (int i = 0; i < pile.size(); i++) {
				if (name(pile.getCards()[i]).equals(name)) {
					return pile.getCards()[i];
				}
			}
		}
		// An unknown name fails with that name as the message.
		throw new AssertionError(name);
	}

	private static String piles(CardList[] piles) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < piles.length; i++) {
			// The comma goes before every pile but the first, so four empty piles print as ",,,".
			text.append(i > 0 ? "," : "");
			for (int j = 0; j < piles[i].size(); j++) {
				text.append(j > 0 ? " " : "").append(name(piles[i].getCards()[j]));
			}
		}
		return text.toString();
	}

	/** The moving piles and the free cells. */
	private String table() {
		return piles(game.getMovingPiles()) + "|" + piles(game.getTemporaryPiles());
	}

	/**
	 * Lays out a position through the game's piles: moving piles, free cells, foundations, each a
	 * list of piles split by ',' with cards bottom first split by ' '. The other cards wait in the
	 * draw pile, where no rule reaches them.
	 */
	private void arrange(String moving, String cells, String foundations) {
		// Clears the selection before any card moves.
		game.setSelectedCard(null);
		Map<String, Card> pool = new HashMap<>();
		for (CardList pile : allPiles()) {
			// Empties every pile into the pool, keyed by name, so the pool holds all 52 cards
			// before laying starts.
			while (!pile.isEmpty()) {
				Card card = pile.draw();
				pool.put(name(card), card);
			}
		}
		lay(pool, game.getMovingPiles(), moving);
		lay(pool, game.getTemporaryPiles(), cells);
		lay(pool, game.getDestinationPiles(), foundations);
		for (Card card : pool.values()) {
			game.getInitialDrawPile().dealInstant(card);
		}
		// Runs the animations the deals queued and lets them finish before any tap.
		game.getGameAnimationSet().startSeriesAnimation();
		idle();
	}

	private static void lay(Map<String, Card> pool, CardList[] piles, String spec) {
		// Entry i of the split fills pile i, and an empty entry leaves that pile empty. The -1
		// limit keeps trailing empty entries.
		String[] specs = spec.split(",", -1);
		for (int i = 0; i < specs.length; i++) {
			// Runs of spaces split as one; an empty entry yields a single empty name, which is
			// skipped.
			for (String name : specs[i].trim().split(" +")) {
				if (!name.isEmpty()) {
					// A name not in the pool, such as a typo or a card named twice, gives null,
					// and setIsFace then throws.
					Card card = pool.remove(name);
					// Every laid card is turned face up, whatever it was before.
					card.setIsFace(true);
					piles[i].dealInstant(card);
				}
			}
		}
	}
}
