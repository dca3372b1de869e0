/*
 * Plays Spider through SpiderGameActivity under Robolectric, tapping cards, empty-pile marks, the
 * undo button and menu items, and checks the piles, the score label and the stored preferences.
 * Helpers are static and take the activity or game, since each test starts its own activity and
 * the game is reached through the first Card view on the table. set and run rewrite dealt cards in
 * place to build a chosen position while the table keeps its 104 cards. table serialises the
 * moving, draw and complete piles so that undo, restart and restore can be checked by comparing
 * strings.
 */
package com.solrara.solitaire.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.SpiderGameActivity;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardEmptyPile;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.spider.SpiderGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SpiderGameTest {

	private static void idle() {
		// Advances simulated time by ten seconds so that posted moves and deal animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private static SpiderGameActivity start() {
		SpiderGameActivity a = Robolectric.buildActivity(SpiderGameActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Returns null when the table has no Card view.
	 */
	private static SpiderGame game(Activity a) {
		ViewGroup table = a.findViewById(R.id.gameLayout);
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof Card) {
				return (SpiderGame) ((Card) table.getChildAt(i)).getGame();
			}
		}
		return null;
	}

	private static String score(Activity a) {
		return ((TextView) a.findViewById(R.id.spider_textView_score)).getText().toString();
	}

	private static SharedPreferences prefs(Activity a) {
		return GamePreferences.getSharedPreferences(a);
	}

	/**
	 * Rewrites a card where it lies; nothing keeps two cards from ending up with the same suit and
	 * point.
	 */
	private static void set(Card c, int suit, int point, boolean face) {
		c.setCardSuit(suit);
		c.setCardPoint(point);
		c.setIsFace(face);
	}

	/** Lays face-up cards of one suit, points high down to low, on the pile, taken from the first draw rows. */
	private static void run(SpiderGame g, CardEmptyPile pile, int suit, int high, int low) {
		// For each point from high down to low, takes the top of the first non-empty draw row,
		// rewrites it face up and lays it on the pile. Example: run(g, pile, 1, 13, 2) adds 12
		// cards, King to Two of suit 1, taking all 10 of draw row 0 and 2 of row 1. Points stop
		// being added silently once every row is empty.
		for (int p = high; p >= low; p--) {
			for (CardEmptyPile row : g.getDrawPiles()) {
				if (!row.isEmpty()) {
					Card c = row.draw();
					set(c, suit, p, true);
					pile.dealInstant(c);
					break;
				}
			}
		}
	}

	/**
	 * Taps the undo button and lets the result settle.
	 */
	private static void revoke(Activity a) {
		a.findViewById(R.id.spider_imageButton_revoke).performClick();
		idle();
	}

	/**
	 * Each card becomes "suit,point" followed by '+' if face up or '-' if not, and each pile ends
	 * with '|'; for example a face-up 8 and 7 of suit 1 give "1,8+1,7+|".
	 */
	private static String table(SpiderGame g) {
		StringBuilder s = new StringBuilder();
		for (CardEmptyPile[] piles : new CardEmptyPile[][] {g.getMovingPiles(), g.getDrawPiles(), g.getCompletePiles()}) {
			for (CardEmptyPile pile : piles) {
				for (int i = 0; i < pile.size(); i++) {
					Card c = pile.getCards()[i];
					s.append(c.getCardSuit()).append(',').append(c.getCardPoint()).append(c.getIsFace() ? '+' : '-');
				}
				s.append('|');
			}
		}
		return s.toString();
	}

	/**
	 * Counts suits on the moving and draw piles only, not on completed runs.
	 */
	private static Set<Integer> suits(SpiderGame g) {
		Set<Integer> suits = new HashSet<>();
		for (CardEmptyPile[] piles : new CardEmptyPile[][] {g.getMovingPiles(), g.getDrawPiles()}) {
			for (CardEmptyPile pile : piles) {
				for (int i = 0; i < pile.size(); i++) {
					suits.add(pile.getCards()[i].getCardSuit());
				}
			}
		}
		return suits;
	}

	/** Checks a fresh deal: five face-down rows of ten, 54 cards on the piles, only the tops face up. */
	private static void assertDealt(SpiderGame g) {
		// Each draw row holds 10 cards face down, 50 in all.
		for (CardEmptyPile row : g.getDrawPiles()) {
			assertEquals(10, row.size());
			for (int i = 0; i < 10; i++) {
				assertFalse(row.getCards()[i].getIsFace());
			}
		}
		for (int p = 0; p < 10; p++) {
			CardEmptyPile pile = g.getMovingPiles()[p];
			// Piles 0 to 3 hold 6 and piles 4 to 9 hold 5: 24 + 30 = 54 cards, and with the draw
			// rows 104. Only the card at the top index is face up.
			assertEquals(p < 4 ? 6 : 5, pile.size());
			for (int i = 0; i < pile.size(); i++) {
				assertEquals(i == pile.getTop(), pile.getCards()[i].getIsFace());
			}
		}
		for (CardEmptyPile done : g.getCompletePiles()) {
			assertTrue(done.isEmpty());
		}
	}

	/** Completes the eighth run: a King-to-Two run on pile 0 and an Ace moved onto it from pile 1. */
	private static void win(SpiderGameActivity a) {
		SpiderGame g = game(a);
		// Marking seven runs as done makes the run this method completes the eighth.
		g.getSpiderGameRecord().setCompletePilesTop(7);
		run(g, g.getMovingPiles()[0], 2, 13, 2);
		set(g.getMovingPiles()[1].top(), 2, 1, true);
		// Tapping the Ace selects it and tapping the Two moves it onto the run, which completes
		// it.
		g.getMovingPiles()[1].top().performClick();
		g.getMovingPiles()[0].top().performClick();
		idle();
	}

	@Test
	public void dealsTwoDecksOntoTenPilesAndFiveRows() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		ViewGroup table = a.findViewById(R.id.gameLayout);
		int cards = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			cards += table.getChildAt(i) instanceof Card ? 1 : 0;
		}
		// 104 cards make two 52-card decks.
		assertEquals(104, cards);
		assertDealt(g);
		int[] faces = new int[52];
		for (CardEmptyPile[] piles : new CardEmptyPile[][] {g.getMovingPiles(), g.getDrawPiles()}) {
			for (CardEmptyPile pile : piles) {
				for (int i = 0; i < pile.size(); i++) {
					// Index suit * 13 + point - 1 maps suits 0 to 3 and points 1 to 13 onto 0 to
					// 51; example suit 3 point 13 gives 51. Every slot must be counted exactly
					// twice.
					faces[pile.getCards()[i].getCardSuit() * 13 + pile.getCards()[i].getCardPoint() - 1]++;
				}
			}
		}
		for (int n : faces) {
			assertEquals(2, n);
		}
		// A new game starts at 500 points.
		assertEquals("Score: 500", score(a));
	}

	@Test
	public void movesRunOntoCardOnePointHigherAndTurnsUpTheCardBelow() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		CardEmptyPile from = g.getMovingPiles()[0], to = g.getMovingPiles()[1];
		// Pile 0 deals 6 cards, so index 5 is its top, 4 the card under it and 3 the one below
		// that.
		Card eight = from.getCards()[4], seven = from.getCards()[5], below = from.getCards()[3];
		set(eight, 1, 8, true);
		set(seven, 1, 7, true);
		set(to.top(), 2, 9, true);
		// Tapping the 8 selects it with the 7 of the same suit above it; tapping the 9 of another
		// suit moves both.
		eight.performClick();
		assertTrue(eight.isSelected() && seven.isSelected());
		to.top().performClick();
		idle();
		// Pile 0 goes from 6 to 4 and the card now on top is turned up; pile 1 goes from 6 to 8,
		// and the move costs one point.
		assertEquals(4, from.size());
		assertTrue(below.getIsFace());
		assertEquals(8, to.size());
		assertTrue(to.getCards()[6] == eight && to.getCards()[7] == seven);
		assertFalse(eight.isSelected() || seven.isSelected());
		assertEquals("Score: 499", score(a));
	}

	@Test
	public void refusesMoveOntoCardNotOnePointHigherAndSelectsTheTappedCard() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		Card five = g.getMovingPiles()[0].top(), nine = g.getMovingPiles()[1].top();
		set(five, 0, 5, true);
		set(nine, 0, 9, true);
		// The 5 cannot go on the 9, so the second tap only moves the selection to the 9.
		five.performClick();
		nine.performClick();
		idle();
		assertEquals(6, g.getMovingPiles()[0].size());
		assertEquals(6, g.getMovingPiles()[1].size());
		assertFalse(five.isSelected());
		assertTrue(nine.isSelected());
		assertEquals("Score: 500", score(a));
	}

	@Test
	public void selectionStopsWhereTheRunBreaksAndEmptyPileTakesAnyRunThroughItsMark() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		// Pile 9 starts with 5 cards and is emptied below to test a move onto an empty pile.
		CardEmptyPile from = g.getMovingPiles()[0], empty = g.getMovingPiles()[9];
		Card below = from.getCards()[4], top = from.top();
		set(below, 3, 6, true);
		set(top, 0, 5, true);
		// The 6 and the 5 above it differ in suit, so tapping the 6 selects only the 5.
		below.performClick();
		assertTrue(top.isSelected());
		assertFalse(below.isSelected());
		while (!empty.isEmpty()) {
			g.getInitialDrawPile().dealInstant(empty.draw());
		}
		ViewGroup table = a.findViewById(R.id.gameLayout);
		View mark = null;
		// Empty-pile marks are the ImageViews that are neither Card nor ImageButton; marks++ == 9
		// compares before adding, so the tenth such view in child order is taken for pile 9's
		// mark.
		for (int i = 0, marks = 0; i < table.getChildCount(); i++) {
			View v = table.getChildAt(i);
			if (v instanceof ImageView && !(v instanceof Card) && !(v instanceof ImageButton) && marks++ == 9) {
				mark = v;
			}
		}
		mark.performClick();
		idle();
		// The 5 alone goes onto the empty pile, leaving 5 cards on pile 0 and costing one point.
		assertEquals(1, empty.size());
		assertTrue(empty.top() == top);
		assertEquals(5, from.size());
		assertEquals("Score: 499", score(a));
	}

	@Test
	public void dealsOneRowFaceUpIgnoringTapsWhileItMovesAndUndoTakesItBack() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		String before = table(g);
		g.getDrawPiles()[4].top().performClick();
		// This tap comes while row 4 is still being dealt, before idle, and is ignored: row 3
		// keeps its 10 cards.
		g.getDrawPiles()[3].top().performClick();
		idle();
		assertTrue(g.getDrawPiles()[4].isEmpty());
		assertEquals(10, g.getDrawPiles()[3].size());
		// One row was dealt, so the draw-row top falls from 5 to 4.
		assertEquals(4, g.getSpiderGameRecord().getDrawPilesTop());
		for (int p = 0; p < 10; p++) {
			// Each moving pile gains one face-up card, 6 or 5 becoming 7 or 6, and the deal costs
			// one point.
			assertEquals(p < 4 ? 7 : 6, g.getMovingPiles()[p].size());
			assertTrue(g.getMovingPiles()[p].top().getIsFace());
		}
		assertEquals("Score: 499", score(a));
		revoke(a);
		assertEquals(before, table(g));
		assertEquals(5, g.getSpiderGameRecord().getDrawPilesTop());
		assertEquals("Score: 500", score(a));
	}

	@Test
	public void completedKingToAceRunLeavesForCompletePileAndUndoBringsItBack() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		CardEmptyPile run = g.getMovingPiles()[0], ace = g.getMovingPiles()[1];
		// Pile 0 gets King to Two of suit 1 and pile 1's top becomes that suit's Ace, so moving
		// the Ace completes the run.
		run(g, run, 1, 13, 2);
		set(ace.top(), 1, 1, true);
		String before = table(g);
		ace.top().performClick();
		run.top().performClick();
		idle();
		// The completed run holds 13 cards with Ace at index 0 up to King at index 12, all of suit
		// 1.
		assertEquals(13, g.getCompletePiles()[0].size());
		for (int i = 0; i < 13; i++) {
			assertEquals(i + 1, g.getCompletePiles()[0].getCards()[i].getCardPoint());
			assertEquals(1, g.getCompletePiles()[0].getCards()[i].getCardSuit());
		}
		assertEquals(6, run.size());
		assertEquals(5, ace.size());
		assertEquals(1, g.getSpiderGameRecord().getCompletePilesTop());
		// 500 - 1 for the move + 100 for the run = 599; no dialog opens since this is the first
		// run, not the eighth.
		assertEquals("Score: 599", score(a));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		revoke(a);
		assertEquals(before, table(g));
		assertEquals(0, g.getSpiderGameRecord().getCompletePilesTop());
		assertEquals("Score: 500", score(a));
	}

	@Test
	public void dealThatCompletesRunIsUndoneWhole() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		// Pile 0 gets King to Two of suit 0 and row 4's top becomes a face-down Ace of that suit,
		// so dealing row 4 lays the Ace on the run and completes it.
		run(g, g.getMovingPiles()[0], 0, 13, 2);
		set(g.getDrawPiles()[4].top(), 0, 1, false);
		String before = table(g);
		g.getDrawPiles()[4].top().performClick();
		idle();
		assertEquals(13, g.getCompletePiles()[0].size());
		assertEquals(6, g.getMovingPiles()[0].size());
		assertEquals("Score: 599", score(a));
		// A single undo takes back both the deal and the completed run: the score, the draw-row
		// top and the complete-pile count all return.
		revoke(a);
		assertEquals(before, table(g));
		assertEquals(0, g.getSpiderGameRecord().getCompletePilesTop());
		assertEquals(5, g.getSpiderGameRecord().getDrawPilesTop());
		assertEquals("Score: 500", score(a));
	}

	@Test
	public void undoTakesBackMoveCardsAndScoreAndDoesNothingWithoutMoves() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		String dealt = table(g);
		// Undo with no moves made leaves the table and score unchanged.
		revoke(a);
		assertEquals(dealt, table(g));
		assertEquals("Score: 500", score(a));
		set(g.getMovingPiles()[0].top(), 0, 4, true);
		set(g.getMovingPiles()[1].top(), 3, 5, true);
		String before = table(g);
		// The 4 of suit 0 goes onto the 5 of suit 3, so pile 1 grows to 7 and the card under the 4
		// is turned up.
		g.getMovingPiles()[0].top().performClick();
		g.getMovingPiles()[1].top().performClick();
		idle();
		assertEquals(7, g.getMovingPiles()[1].size());
		// Undo puts the 4 back, turns the card under it face down again and refunds the point.
		revoke(a);
		assertEquals(before, table(g));
		assertFalse(g.getMovingPiles()[0].getCards()[4].getIsFace());
		assertEquals("Score: 500", score(a));
	}

	@Test
	public void restartDealsAgainAndSavesTheLostGameWithoutBestTime() {
		SpiderGameActivity a = start();
		SpiderGame g = game(a);
		// the clock's millis as an int, positive as for half of real clock values
		g.getSpiderGameRecord().setStartTime(1000);
		set(g.getMovingPiles()[0].top(), 0, 4, true);
		set(g.getMovingPiles()[1].top(), 3, 5, true);
		g.getMovingPiles()[0].top().performClick();
		g.getMovingPiles()[1].top().performClick();
		idle();
		// Restart records the game left: one game, 499 points, not a win, and no best time since
		// it was not won.
		shadowOf(a).clickMenuItem(R.id.menu_spider_item_restart);
		idle();
		// Read again after restart so that later checks use the game the new deal's cards point
		// to.
		g = game(a);
		assertDealt(g);
		assertEquals("Score: 500", score(a));
		String dealt = table(g);
		// Undo right after restart has nothing to take back.
		revoke(a);
		assertEquals(dealt, table(g));
		assertEquals(1, prefs(a).getInt("spider_total", 0));
		assertEquals(499, prefs(a).getInt("spider_total_score", 0));
		assertEquals(0, prefs(a).getInt("spider_last_is_win", -1));
		assertFalse(prefs(a).contains("spider_min_time"));
	}

	@Test
	public void restartLeavesNoCardMarked() {
		SpiderGameActivity a = start();
		Card top = game(a).getMovingPiles()[0].top();
		top.performClick();
		idle();
		assertTrue(top.isSelected());
		shadowOf(a).clickMenuItem(R.id.menu_spider_item_restart);
		idle();
		assertFalse(top.isSelected());
	}

	@Test
	public void eachRuleIsStoredAndDealsItsSuits() {
		SpiderGameActivity a = start();
		// The default rule deals all four suits, and the menu has four items.
		assertEquals(Set.of(0, 1, 2, 3), suits(game(a)));
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals(a.getString(R.string.spider_menu_item_restart), menu.findItem(R.id.menu_spider_item_restart).getTitle());
		int[] items = {R.id.menu_spider_item_rule_intermediate, R.id.menu_spider_item_rule_primary, R.id.menu_spider_item_rule_advanced};
		int[] titles = {R.string.spider_menu_item_rule_intermediate, R.string.spider_menu_item_rule_primary, R.string.spider_menu_item_rule_advanced};
		Object[] dealt = {Set.of(0, 1), Set.of(0), Set.of(0, 1, 2, 3)};
		// Picking items[i] stores rule id (i + 1) % 3: intermediate gives 1 with suits 0 and 1,
		// primary 2 with suit 0 only, and advanced 0 with all four suits; each pick deals again.
		for (int i = 0; i < 3; i++) {
			assertEquals(a.getString(titles[i]), menu.findItem(items[i]).getTitle());
			a.onOptionsItemSelected(menu.findItem(items[i]));
			idle();
			assertEquals((i + 1) % 3, prefs(a).getInt("spider_game_rule_id", -1));
			assertEquals((i + 1) % 3, game(a).getGameRuleId());
			assertDealt(game(a));
			assertEquals(dealt[i], suits(game(a)));
		}
	}

	@Test
	public void backThenLeaveSavesAndNewActivityRestoresTableScoreAndRule() {
		SpiderGameActivity a = start();
		// The primary rule has id 2, which the new activity must bring back.
		shadowOf(a).clickMenuItem(R.id.menu_spider_item_rule_primary);
		idle();
		SpiderGame g = game(a);
		// Dealing row 4 leaves 4 rows and costs one point, so the restored score must be 499.
		g.getDrawPiles()[4].top().performClick();
		idle();
		String before = table(g);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.spider_exit_game), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());

		SpiderGameActivity b = start();
		g = game(b);
		assertEquals(before, table(g));
		assertEquals("Score: 499", score(b));
		assertEquals(2, g.getGameRuleId());
		// Play goes on after the restore: dealing row 3 empties it and pile 0 grows from 6 to 7 to
		// 8.
		g.getDrawPiles()[3].top().performClick();
		idle();
		assertTrue(g.getDrawPiles()[3].isEmpty());
		assertEquals(8, g.getMovingPiles()[0].size());
	}

	@Test
	public void recreatedActivityRestoresTheTableSavedByOnSaveInstanceState() {
		ActivityController<SpiderGameActivity> c = Robolectric.buildActivity(SpiderGameActivity.class).setup();
		idle();
		String before = table(game(c.get()));
		// recreate destroys the activity and builds a new one from the saved instance state.
		c.recreate();
		idle();
		assertEquals(before, table(game(c.get())));
	}

	@Test
	public void winShowsDialogSavesRecordsAndCloseFinishes() {
		SpiderGameActivity a = start();
		// Prefilled so that 22 after the win shows the count went up by one.
		prefs(a).edit().putInt("spider_total_compleate_desk", 21).commit();
		win(a);
		// 500 - 1 for the Ace move + 100 for the run = 599.
		assertEquals("Score: 599", score(a));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.game_game_win), shadowOf(dialog).getMessage().toString());
		SharedPreferences p = prefs(a);
		assertEquals(1, p.getInt("spider_total", 0));
		assertEquals(1, p.getInt("spider_last_is_win", 0));
		assertEquals(1, p.getInt("spider_now_streaks_times", 0));
		assertEquals(1, p.getInt("spider_max_streaks_times", 0));
		assertEquals(599, p.getInt("spider_max_score", 0));
		assertEquals(22, p.getInt("spider_total_compleate_desk", 0));
		assertTrue(p.getInt("spider_min_time", -1) >= 0);
		assertTrue(p.getBoolean("spider_achievement_mini_spider", false));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void winThenNewDealsAgainAndTheNewGameIsRecordedOnItsOwn() {
		SpiderGameActivity a = start();
		win(a);
		int best = prefs(a).getInt("spider_min_time", -1);
		// The negative button deals a new game without finishing the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		SpiderGame g = game(a);
		assertDealt(g);
		assertEquals("Score: 500", score(a));
		set(g.getMovingPiles()[0].top(), 0, 4, true);
		set(g.getMovingPiles()[1].top(), 3, 5, true);
		g.getMovingPiles()[0].top().performClick();
		g.getMovingPiles()[1].top().performClick();
		idle();
		// Restarting the new game records it as a loss: two games, 599 + 499 points in all, the
		// current streak back to 0 while the best streak stays 1, and the best time from the win
		// kept.
		shadowOf(a).clickMenuItem(R.id.menu_spider_item_restart);
		idle();
		SharedPreferences p = prefs(a);
		assertEquals(2, p.getInt("spider_total", 0));
		assertEquals(599 + 499, p.getInt("spider_total_score", 0));
		assertEquals(0, p.getInt("spider_last_is_win", -1));
		assertEquals(0, p.getInt("spider_now_streaks_times", -1));
		assertEquals(1, p.getInt("spider_max_streaks_times", 0));
		assertEquals(1, p.getInt("spider_total_compleate_desk", 0));
		assertEquals(best, p.getInt("spider_min_time", -1));
	}
}
