/*
 * Plays Klondike through its activity under Robolectric and checks its record and help screens.
 * The game object is taken from the first Card on the table layout. Positions are set up by
 * reusing the game's own cards: arrange() empties every pile into a pool and deals them again with
 * new points, suits and facing. Each tap is followed by 20 s of simulated looper time. The table
 * reads as stock, waste slots, tableau piles and foundations joined by '|', with '#' before
 * face-down cards. Score and records are checked through the score text and shared preferences.
 */
package com.solrara.solitaire.klondike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.KlondikeGameActivity;
import com.solrara.solitaire.activity.KlondikeGameHelpActivity;
import com.solrara.solitaire.activity.KlondikeGameHighRecordActivity;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.klondike.KlondikeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KlondikeGameTest {

	/**
	 * Both are set by open(); game keeps its old value if the table has no Card child.
	 */
	private KlondikeGameActivity act;
	private KlondikeGame game;

	// ---- driving the game as a user does ----

	private static void idle() {
		// 20 s of simulated looper time, enough for queued animations; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	private void open() {
		open(Robolectric.buildActivity(KlondikeGameActivity.class).setup().get());
	}

	private void open(KlondikeGameActivity a) {
		act = a;
		idle();
		ViewGroup table = act.findViewById(R.id.gameLayout);
		// Takes the first Card child's game and assumes every card points to the same one.
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof Card) {
				game = (KlondikeGame) ((Card) table.getChildAt(i)).getGame();
				break;
			}
		}
	}

	private static void tap(View v) {
		v.performClick();
		idle();
	}

	private View mark(Point p) {
		ViewGroup table = act.findViewById(R.id.gameLayout);
		for (int i = 0; i < table.getChildCount(); i++) {
			View v = table.getChildAt(i);
			// A mark is an ImageView that is neither a Card nor an ImageButton and sits at exactly
			// the given coordinates.
			if (v instanceof ImageView && !(v instanceof Card) && !(v instanceof ImageButton)
					&& v.getX() == p.x && v.getY() == p.y) {
				return v;
			}
		}
		// No match fails with the point in the message.
		throw new AssertionError("no mark at " + p);
	}

	private void undo() {
		tap(act.findViewById(R.id.klondike_imageButton_revoke));
	}

	private void menu(int id) {
		shadowOf(act).clickMenuItem(id);
		idle();
	}

	private AlertDialog back() {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	private String score() {
		return ((TextView) act.findViewById(R.id.klondike_textView_score)).getText().toString();
	}

	private static SharedPreferences prefs() {
		return GamePreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// ---- the table ----

	private CardList pile(int i) {
		return game.getMovingPiles()[i];
	}

	private CardList found(int i) {
		return game.getCompletePiles()[i];
	}

	private CardList waste(int i) {
		return game.getMultiList()[i];
	}

	private CardList stock() {
		return game.getDrawPile();
	}

	private static String name(Card c) {
		// Face-down point 5 of suit 3 prints as "#5C".
		return (c.getIsFace() ? "" : "#") + "A23456789TJQK".charAt(c.getCardPoint() - 1) + "SHDC".charAt(c.getCardSuit());
	}

	/** A pile bottom first, e.g. "#5C KS". */
	private static String cards(CardList p) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < p.size(); i++) {
			s.append(i == 0 ? "" : " ").append(name(p.getCards()[i]));
		}
		return s.toString();
	}

	private String table() {
		// The stock comes first, so an empty stock makes the text start with '|'.
		StringBuilder s = new StringBuilder(cards(stock()));
		for (CardList[] group : new CardList[][] { game.getMultiList(), game.getMovingPiles(), game.getCompletePiles() }) {
			for (CardList p : group) {
				s.append('|').append(cards(p));
			}
		}
		return s.toString();
	}

	/**
	 * Arranges the table through the game's own piles and cards: piles[0..6] are the tableau,
	 * piles[7..10] the foundations, each bottom first ("#" face down); the stock gets the cards
	 * left over (as face-down kings of clubs) under the given stock cards.
	 */
	private void arrange(String stockCards, String... piles) {
		List<Card> pool = new ArrayList<>();
		// Emptying order is stock, waste, tableau, foundations; cards are reused from the front of
		// the pool in that order.
		for (CardList[] group : new CardList[][] { { stock() }, game.getMultiList(), game.getMovingPiles(), game.getCompletePiles() }) {
			for (CardList p : group) {
				while (!p.isEmpty()) {
					pool.add(p.draw());
				}
			}
		}
		for (int i = 0; i < piles.length; i++) {
			// Arguments 0..6 fill tableau piles, and 7 on fill foundations through i - 7.
			deal(pool, i < 7 ? pile(i) : found(i - 7), piles[i], false);
		}
		// Pads the stock with face-down KC fillers until the pool holds just the named stock
		// cards. "" splits into one empty token, hence the isEmpty test. base() lays 12 cards and
		// names 4, so 52 - 12 - 4 = 36 fillers.
		while (pool.size() > (stockCards.isEmpty() ? 0 : stockCards.split(" ").length)) {
			deal(pool, stock(), "#KC", true);
		}
		// The named cards go in last, above the fillers, so the last one named (5C in base()) is
		// the stock's top.
		deal(pool, stock(), stockCards, true);
		game.getGameAnimationSet().startSeriesAnimation();
		idle();
	}

	private static void deal(List<Card> pool, CardList p, String spec, boolean down) {
		for (String t : spec.split(" ")) {
			if (t.isEmpty()) {
				continue;
			}
			// Only point, suit and facing change, so the same name may appear many times, as the
			// KC fillers do.
			Card c = pool.remove(0);
			String k = t.replace("#", "");
			// Uses the same letter strings as name(): "TS" gives point 10 and suit 0.
			c.setCardPoint("A23456789TJQK".indexOf(k.charAt(0)) + 1);
			c.setCardSuit("SHDC".indexOf(k.charAt(1)));
			// down forces the card face down whether or not it has '#'.
			c.setIsFace(!down && !t.startsWith("#"));
			p.deal(c);
		}
	}

	/**
	 * A table where no card moves to a foundation by itself. A draw of three shows 5C 6S 5S (5S
	 * on top), a draw of one 5C.
	 */
	private void base() {
		arrange("7D 5S 6S 5C", "9H", "#2C TS", "#3C #4C JD", "#5C KS", "TH", "#6C 6H", "QC");
	}

	// ---- the jobs ----

	@Test
	public void dealsSevenPilesAndAStock() {
		open();
		Set<String> all = new HashSet<>();
		for (int i = 0; i < 7; i++) {
			// Pile i has i + 1 cards with only the top one face up; 1 + ... + 7 = 28, and with the
			// 24 in the stock that makes 52.
			assertEquals(i + 1, pile(i).size());
			for (int j = 0; j <= i; j++) {
				assertEquals(j == i, pile(i).getCards()[j].getIsFace());
				all.add(name(pile(i).getCards()[j]));
			}
		}
		assertEquals(24, stock().size());
		for (int j = 0; j < 24; j++) {
			assertFalse(stock().getCards()[j].getIsFace());
			all.add(name(stock().getCards()[j]));
		}
		assertEquals(52, all.size());
		assertTrue(waste(0).isEmpty() && found(0).isEmpty());
		assertEquals("Score: 0", score());
	}

	@Test
	public void eachRuleIsStoredAndDealtAndDrawsItsCards() {
		open();
		// The default rule draws three: 24 becomes 21.
		tap(stock().top());
		assertEquals(21, stock().size());

		// Picking the simple rule stores id 1 and deals again. Its draw takes one card (24 to 23)
		// and fills only the first waste slot.
		menu(R.id.menu_klondike_item_rule_simple);
		assertEquals(1, prefs().getInt("klondike_game_rule_id", -1));
		assertEquals(24, stock().size());
		assertEquals(7, pile(6).size());
		tap(stock().top());
		assertEquals(23, stock().size());
		assertTrue(waste(1).isEmpty() && waste(2).isEmpty());

		// The common rule stores id 0 and draws three again.
		menu(R.id.menu_klondike_item_rule_common);
		assertEquals(0, prefs().getInt("klondike_game_rule_id", -1));
		assertEquals(24, stock().size());
		tap(stock().top());
		assertEquals(21, stock().size());
	}

	@Test
	public void runsMoveOntoTheOtherColourOneHigherAndKingsOntoEmptyPiles() {
		open();
		base();
		tap(pile(0).top());
		tap(pile(4).top()); // 9H onto TH: same colour, refused; TH is selected instead
		assertEquals("9H", cards(pile(0)));
		assertSame(pile(4).top(), game.getSelectedCard());

		tap(pile(0).top());
		tap(pile(1).top());
		assertEquals("", cards(pile(0)));
		assertEquals("#2C TS 9H", cards(pile(1)));

		// Tapping a card below the top selects it with everything above it, and the run moves onto
		// JD as one.
		tap(pile(1).getCards()[1]); // the run TS 9H
		tap(pile(2).top());
		assertEquals("#3C #4C JD TS 9H", cards(pile(2)));
		// The face-down 2C left behind is turned up.
		assertEquals("2C", cards(pile(1)));

		tap(pile(3).top());
		// movingPilePositions[0] is where the empty first pile's mark sits.
		tap(mark(KlondikeGame.movingPilePositions[0]));
		assertEquals("KS", cards(pile(0)));
		assertEquals("5C", cards(pile(3)));
		// Moves between tableau piles leave the score unchanged.
		assertEquals("Score: 0", score());

		// Undo goes last move first: the king move, then the run move.
		undo();
		assertEquals("", cards(pile(0)));
		assertEquals("#5C KS", cards(pile(3)));
		undo();
		assertEquals("#2C TS 9H", cards(pile(1)));
		assertEquals("#3C #4C JD", cards(pile(2)));
	}

	@Test
	public void aCardTappedOntoItsFoundationScoresAndUndoTakesItBack() {
		open();
		arrange("", "#9C 4H", "5H", "", "", "", "", "", "AH 2H 3H");
		tap(pile(0).top());
		tap(found(0).top());
		// 4H by the tap, then 5H by the auto-move
		assertEquals("AH 2H 3H 4H 5H", cards(found(0)));
		assertEquals("9C", cards(pile(0)));
		// 10 points per foundation card: 4H and 5H make 20.
		assertEquals("Score: 20", score());

		// The auto-moved 5H is its own undo step, so the first undo takes back only 5H and its 10
		// points.
		undo();
		assertEquals("5H", cards(pile(1)));
		assertEquals("Score: 10", score());
		undo();
		assertEquals("#9C 4H", cards(pile(0)));
		assertEquals("AH 2H 3H", cards(found(0)));
		assertEquals("Score: 0", score());
	}

	@Test
	public void anAceGoesOntoAnEmptyFoundationByItsMark() {
		open();
		arrange("", "#9C AS");
		tap(pile(0).top());
		// completePilePositions[2] is the third foundation's mark; the ace lands where the tap is.
		tap(mark(KlondikeGame.completePilePositions[2]));
		assertEquals("AS", cards(found(2)));
		assertEquals("9C", cards(pile(0)));
		assertEquals("Score: 10", score());
	}

	@Test
	public void aWasteCardScoresFiveAndTheWasteTurnsBackIntoTheStock() {
		open();
		base();
		int inStock = stock().size();
		tap(stock().top());
		assertEquals("5S", cards(waste(2)));
		tap(waste(0).top()); // any waste card selects the top one, 5S
		tap(pile(5).top());
		assertEquals("#6C 6H 5S", cards(pile(5)));
		// The waste shifts: 6S is now the top, in slot 1.
		assertEquals("6S", cards(waste(1)));
		// Waste to tableau is worth 5.
		assertEquals("Score: 5", score());

		// selecting a waste card is no move: the undo after it takes back 5S and its 5 points
		tap(waste(1).top());
		undo();
		assertEquals("5S", cards(waste(2)));
		assertEquals("Score: 0", score());

		// Draws until the stock is empty, then taps the stock's mark to turn the whole waste back.
		while (!stock().isEmpty()) {
			tap(stock().top());
		}
		tap(mark(KlondikeGame.drawPilePosition));
		assertEquals(inStock, stock().size());
		assertTrue(waste(0).isEmpty() && waste(1).isEmpty() && waste(2).isEmpty());
		assertFalse(stock().top().getIsFace());
		// 5C, the first card drawn, is on top again, so the stock's order is restored.
		assertEquals("#5C", name(stock().top()));
	}

	@Test
	public void undoOfASecondDrawOfThreePutsAllBack() {
		open();
		base();
		tap(stock().top());
		String before = table();
		tap(stock().top());
		// The second draw gathers the earlier three and 7D into slot 0; one undo must restore all
		// of it.
		assertEquals("5C 6S 5S 7D", cards(waste(0)));
		undo();
		assertEquals(before, table());
	}

	@Test
	public void restartSavesThePlayedGameAndDealsAgain() {
		open();
		base();
		tap(stock().top());
		tap(waste(2).top());
		tap(pile(5).top());
		menu(R.id.menu_klondike_item_restart);
		// Restart counts the game and adds its score of 5 to the total.
		assertEquals(1, prefs().getInt("klondike_total", 0));
		assertEquals(5, prefs().getInt("klondike_total_score", 0));
		assertEquals("Score: 0", score());
		assertEquals(24, stock().size());
		assertEquals(7, pile(6).size());
		assertTrue(waste(0).isEmpty());
		String dealt = table();
		// Nothing from the old game is left to undo after the restart.
		undo();
		assertEquals(dealt, table());
	}

	@Test
	public void restartLeavesNoCardMarked() {
		open();
		base();
		Card ten = pile(4).top();
		tap(ten);
		assertTrue(ten.isSelected());
		menu(R.id.menu_klondike_item_restart);
		assertFalse(ten.isSelected());
	}

	@Test
	public void backExitSavesAndTheNextGameRestoresTableScoreAndRule() {
		open();
		// The rule is chosen before arranging, and the reopened game must still use it.
		menu(R.id.menu_klondike_item_rule_simple);
		base();
		tap(stock().top());
		tap(waste(0).top());
		tap(pile(5).top());
		String saved = table();
		press(back(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());

		open();
		assertEquals(saved, table());
		assertEquals("Score: 5", score());
		// Rule 1 is restored: the next draw puts only 6S into the first waste slot.
		assertEquals(1, game.getGameRuleId());
		tap(stock().top());
		assertEquals("6S", cards(waste(0)));
		assertTrue(waste(1).isEmpty());
	}

	@Test
	public void theSavedInstanceStateKeepsTheTableForTheNextGame() {
		ActivityController<KlondikeGameActivity> ctl = Robolectric.buildActivity(KlondikeGameActivity.class).setup();
		open(ctl.get());
		base();
		tap(pile(0).top());
		tap(pile(1).top());
		String saved = table();
		// The bundle is dropped; the next open() builds a new activity without it.
		ctl.pause().saveInstanceState(new Bundle()).stop();
		open();
		assertEquals(saved, table());
	}

	@Test
	public void backDialogGoesBackOrDealsANewGame() {
		open();
		String dealt = table();
		AlertDialog d = back();
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertFalse(act.isFinishing());
		assertEquals(dealt, table());

		// Neutral counts one game played and deals a new table, which must differ from the first.
		press(back(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, prefs().getInt("klondike_total", 0));
		assertNotEquals(dealt, table());
		assertEquals(24, stock().size());
	}

	/** All but the four kings on the foundations. */
	private void nearlyWon() {
		String[] f = new String[4];
		for (int s = 0; s < 4; s++) {
			f[s] = "";
			for (int p = 0; p < 12; p++) {
				// For s = 0 this gives " AS 2S ... QS"; the leading space becomes an empty token,
				// which deal() skips.
				f[s] += " " + "A23456789TJQ".charAt(p) + "SHDC".charAt(s);
			}
		}
		// Kings on piles 0..3, piles 4..6 empty, A to Q on each foundation; all 52 cards are
		// placed, so the stock is empty.
		arrange("", "KS", "KH", "KD", "KC", "", "", "", f[0], f[1], f[2], f[3]);
	}

	private int win(int seconds) {
		tap(pile(0).top());
		// Moves the start back seconds * 1000 ms; the clock is cast to int to fit setStartTime.
		game.getKlondikeGameRecord().setStartTime((int) System.currentTimeMillis() - seconds * 1000);
		tap(found(0).top()); // KS by the tap, the other kings by the auto-move
		for (int i = 0; i < 4; i++) {
			assertEquals(13, found(i).size());
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return game.getKlondikeGameRecord().getGameScore();
	}

	@Test
	public void aWinShowsTheDialogAndSavesRecordsAndAchievements() {
		prefs().edit().putInt("klondike_total_compleate_desk", 11).commit();
		open();
		nearlyWon();
		int first = win(100);
		// Four kings at 10 points each make 40, and the win score has to be above that.
		assertTrue(first > 40);
		assertEquals("Score: " + first, score());
		assertEquals(12, prefs().getInt("klondike_total_compleate_desk", 0));
		assertTrue(prefs().getBoolean("klondike_achievement_snow", false));
		assertFalse(prefs().getBoolean("klondike_achievement_snowstorm", false));
		assertEquals(1, prefs().getInt("klondike_last_is_win", 0));
		assertEquals(first, prefs().getInt("klondike_max_score", 0));
		int time = prefs().getInt("klondike_min_time", -1);
		// A 100 s game stores from 1000 to 1099, the same elapsed milliseconds divided by 100.
		assertTrue(time >= 1000 && time < 1100);

		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE); // New
		assertEquals(24, stock().size());
		assertTrue(found(0).isEmpty());
		assertFalse(act.isFinishing());

		nearlyWon();
		int second = win(50);
		// The total score is the sum of both wins.
		assertEquals(first + second, prefs().getInt("klondike_total_score", 0));
		assertEquals(2, prefs().getInt("klondike_now_streaks_times", 0));
		assertTrue(prefs().getInt("klondike_min_time", -1) < 600);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // Close
		assertTrue(act.isFinishing());
	}

	@Test
	public void aDrawUnderTheSimpleRuleDropsTheWasteSelection() {
		open();
		menu(R.id.menu_klondike_item_rule_simple);
		base();
		tap(stock().top());
		Card first = waste(0).top();
		tap(first);
		// Under the simple rule a new draw drops the waste selection.
		tap(stock().top());
		assertNull(game.getSelectedCard());
		assertFalse(first.isSelected());
		tap(pile(5).top()); // selects 6H; it does not take 6S onto it
		assertEquals("#6C 6H", cards(pile(5)));
		assertEquals("5C 6S", cards(waste(0)));
	}

	@Test
	public void aFoundationCardTakenBackCostsTenAndStaysOnThePile() {
		open();
		arrange("", "4S", "", "", "", "", "", "", "AH 2H 3H");
		// 3H comes back onto 4S and costs 10 points.
		tap(found(0).top());
		tap(pile(0).top());
		assertEquals("4S 3H", cards(pile(0)));
		assertEquals("Score: -10", score());
	}

	@Test
	public void theRecordScreenShowsStoredRecordsAndEarnedMedals() {
		prefs().edit().putInt("klondike_min_time", 1234).putInt("klondike_last_is_win", 1)
				.putInt("klondike_max_score", 777).putInt("klondike_total", 9)
				.putInt("klondike_total_compleate_desk", 60).putBoolean("klondike_achievement_snow", true)
				.putBoolean("klondike_achievement_snowstorm", true).commit();
		KlondikeGameHighRecordActivity r = Robolectric.buildActivity(KlondikeGameHighRecordActivity.class).setup().get();
		assertEquals("1234", ((TextView) r.findViewById(R.id.tv_klondike_min_time)).getText().toString());
		assertEquals("yes", ((TextView) r.findViewById(R.id.tv_klondike_last_is_win)).getText().toString());
		assertEquals("777", ((TextView) r.findViewById(R.id.tv_klondike_max_score)).getText().toString());
		assertEquals("9", ((TextView) r.findViewById(R.id.tv_klondike_total)).getText().toString());
		assertEquals("60", ((TextView) r.findViewById(R.id.tv_klondike_total_compleate_desk)).getText().toString());
		assertEquals(R.drawable.medel, medal(r, R.id.iv_klondike_achievement_snowstorm));
		// The freeze flag is not set, so its medal shows the disabled image.
		assertEquals(R.drawable.medel_disable, medal(r, R.id.iv_klondike_achievement_freeze));
	}

	private static int medal(KlondikeGameHighRecordActivity r, int id) {
		return shadowOf(((ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theHelpScreenShowsTheRules() {
		KlondikeGameHelpActivity h = Robolectric.buildActivity(KlondikeGameHelpActivity.class).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
		// The rules text is the second child of the page's first child group.
		String text = ((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(1)).getText().toString();
		assertTrue(text.contains("three cards") && text.contains("one card"));
	}
}
