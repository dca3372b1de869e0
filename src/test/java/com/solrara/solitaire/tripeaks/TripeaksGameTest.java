/*
 * Plays TriPeaks end to end under Robolectric. Each test builds TripeaksGameActivity with start()
 * and pulls the TripeaksGame model out of a card on the table. It then clicks cards, buttons, menu
 * items and dialog buttons, and checks the piles, the status texts and the stored preferences. To
 * make a move legal or refused whatever the shuffle, tests rewrite card points in place with
 * next() and prev(), which wrap between King (13) and Ace (1). Clicks, menu choices and dialog
 * buttons are followed by idle(), so posted UI work has finished before the checks. table() gives
 * a text snapshot for comparing a table across saving, restoring or a refused action.
 */
package com.solrara.solitaire.tripeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.TripeaksGameActivity;
import com.solrara.solitaire.activity.TripeaksGameHelpActivity;
import com.solrara.solitaire.activity.TripeaksGameHighRecordActivity;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeErgodic;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.tripeaks.TripeaksGame;
import com.solrara.solitaire.game.tripeaks.TripeaksGamePreferences;
import com.solrara.solitaire.game.tripeaks.TripeaksGameRuleCommon;
import com.solrara.solitaire.game.tripeaks.TripeaksGameRuleContinuous;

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

/** TriPeaks played through TripeaksGameActivity as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class TripeaksGameTest {

	/**
	 * Kept so a test can call saveInstanceState on the activity it built; each start() replaces it
	 * with the newest activity.
	 */
	private ActivityController<TripeaksGameActivity> controller;
	private TripeaksGameActivity activity;
	/**
	 * Taken from a Card's getGame() in start(), so tests reach the model through the views.
	 */
	private TripeaksGame game;

	// ---------- the jobs ----------

	@Test
	public void dealsThreePeaksWithBottomRowFaceUp() {
		start();
		List<Card> castle = castle();
		// 28 castle cards + 23 stock + 1 discard make the 52-card deck; the loop below checks that
		// only the ten bottom-row cards start face up.
		assertEquals(28, castle.size());
		List<CardTreeNode> row = bottom();
		assertEquals(10, row.size());
		for (Card card : castle) {
			assertEquals(row.contains(card.getCardContainer()), card.getIsFace());
		}
		for (CardTreeNode root : game.getCardCastle().multiRoots) {
			assertTrue(root.hasCard());
		}
		assertEquals(23, game.getDrawPile().size());
		assertFalse(game.getDrawPile().getCard().getIsFace());
		assertEquals(1, game.getDiscardPile().size());
		assertTrue(discard().getIsFace());
		Set<Integer> deck = new HashSet<>();
		for (Card card : all()) {
			// With points 1 to 13, suit*13+point gives each card its own key, so 52 distinct keys
			// means no card was dealt twice.
			deck.add(card.getCardSuit() * 13 + card.getCardPoint());
		}
		assertEquals(52, deck.size());
		assertEquals("Score: 0|Tables cleared: 0|Deals left: 2", info());
	}

	@Test
	public void cardNextToDiscardLeavesPeaksWithRunScore() {
		start();
		List<CardTreeNode> row = bottom();
		Card a = row.get(0).getCard(), b = row.get(1).getCard();
		Card parent = row.get(0).getRightParent().getCard();
		// The discard becomes one above a, and b one below a, so the run goes down: a=5 gives
		// discard 6 and b 4.
		discard().setCardPoint(next(a.getCardPoint()));
		b.setCardPoint(prev(a.getCardPoint()));
		click(a);
		assertSame(a, discard());
		assertFalse(row.get(0).hasCard());
		// The parent stays face down while b, the other card under it, is still on the table.
		assertFalse(parent.getIsFace());
		assertEquals("Score: 100", text(R.id.tripeaks_textView_score));
		click(b);
		assertSame(b, discard());
		assertTrue(parent.getIsFace());
		// The second card of the same run scores 200, so 100 + 200 = 300.
		assertEquals("Score: 300", text(R.id.tripeaks_textView_score));
	}

	@Test
	public void refusesCardNotNextToDiscardAndFaceDownCard() {
		start();
		Card a = bottom().get(0).getCard();
		// Puts 1 and 12 on the discard and a, in either order; they are eleven apart, which even
		// the King-Ace wrap does not join.
		discard().setCardPoint(a.getCardPoint() == 1 ? 12 : 1);
		a.setCardPoint(a.getCardPoint() == 1 ? 1 : 12); // eleven apart
		click(a);
		// Peak tops start face down, so this root is refused even after being made one above the
		// discard.
		CardTreeNode root = game.getCardCastle().multiRoots[0];
		root.getCard().setCardPoint(next(discard().getCardPoint()));
		click(root.getCard());
		assertSame(a, bottom().get(0).getCard());
		assertTrue(root.hasCard());
		assertEquals(1, game.getDiscardPile().size());
		assertEquals("Score: 0", text(R.id.tripeaks_textView_score));
	}

	@Test
	public void drawFromStockEndsTheRun() {
		start();
		Card a = bottom().get(0).getCard();
		discard().setCardPoint(next(a.getCardPoint()));
		click(a);
		Card top = game.getDrawPile().getCard();
		// The drawn card turns face up on the discard and the stock goes from 23 to 22.
		click(game.getDrawPile().getCards()[0]); // any card of the stock turns its top card
		assertSame(top, discard());
		assertTrue(top.getIsFace());
		assertEquals(22, game.getDrawPile().size());
		// Drawing scores nothing but ends the run.
		assertEquals("Score: 100", text(R.id.tripeaks_textView_score));
		Card b = bottom().get(5).getCard();
		b.setCardPoint(next(top.getCardPoint()));
		click(b);
		assertSame(b, discard());
		// b starts a new run, so it adds 100 rather than 200.
		assertEquals("Score: 200", text(R.id.tripeaks_textView_score));
	}

	@Test
	public void drawPileBackDealsAgainUntilNoDealIsLeft() {
		start();
		final List<CardTreeNode> peak = new ArrayList<>(); // the first peak cleared
		// Moves the first peak's nodes straight onto the discard, without clicks and so without
		// score, to leave a cleared peak for the redeal to count.
		CardTreeNodeQueue.ergodic(game.getCardCastle().multiRoots[0], new CardTreeNodeErgodic() {
			@Override
			public void ergodic(CardTreeNode node) {
				peak.add(node);
			}
		});
		for (CardTreeNode node : peak) {
			game.getDiscardPile().deal(node.draw());
		}
		drawAll();
		// With the stock empty, clicking the pile's back redeals. It records the cleared peak,
		// uses one deal and refills the castle and stock.
		click(pileBack());
		assertEquals(1, game.getTripeaksGameRecord().getCompleatePeaks());
		assertEquals("Deals left: 1", text(R.id.tripeaks_textView_remain));
		assertEquals(28, castle().size());
		assertEquals(23, game.getDrawPile().size());
		drawAll();
		click(pileBack());
		assertEquals("Deals left: 0", text(R.id.tripeaks_textView_remain));
		drawAll();
		// With no deals left, a further click on the back must leave every card where it was.
		String table = table();
		click(pileBack());
		assertEquals(table, table());
		assertEquals("Deals left: 0", text(R.id.tripeaks_textView_remain));
	}

	@Test
	public void undoTakesBackMovesAndDraws() {
		start();
		List<CardTreeNode> row = bottom();
		Card first = discard(), a = row.get(0).getCard(), b = row.get(1).getCard();
		Card parent = row.get(0).getRightParent().getCard();
		discard().setCardPoint(next(a.getCardPoint()));
		b.setCardPoint(prev(a.getCardPoint()));
		click(a);
		click(b);
		// The first undo takes back b: b is on the table face up again, its parent is covered
		// again and the score returns to 100.
		click(revoke());
		assertSame(b, row.get(1).getCard());
		assertTrue(b.getIsFace());
		assertFalse(parent.getIsFace());
		assertSame(a, discard());
		assertEquals("Score: 100", text(R.id.tripeaks_textView_score));
		click(revoke());
		assertSame(a, row.get(0).getCard());
		assertSame(first, discard());
		assertEquals("Score: 0", text(R.id.tripeaks_textView_score));
		Card top = game.getDrawPile().getCard();
		// Drawing then undoing puts the same card back on the stock face down.
		click(top);
		click(revoke());
		assertSame(top, game.getDrawPile().getCard());
		assertFalse(top.getIsFace());
		assertSame(first, discard());
	}

	@Test
	public void restartDealsAgainAndSavesEachGamesRecord() {
		start();
		// A one-card game scores 100, and the restart records it as the first game.
		move(bottom().get(0).getCard());
		menu(R.id.menu_tripeaks_item_restart);
		assertEquals("Score: 0|Tables cleared: 0|Deals left: 2", info());
		assertEquals(28, castle().size());
		assertEquals(23, game.getDrawPile().size());
		assertEquals(1, prefs().getInt("tripeaks_total", 0));
		assertEquals(100, prefs().getInt("tripeaks_total_score", 0));
		move(bottom().get(0).getCard());
		move(bottom().get(1).getCard());
		// The second game scores 100 + 200 = 300. Totals then reach 2 games and 400 points, and
		// the max is the larger game.
		menu(R.id.menu_tripeaks_item_restart);
		assertEquals(2, prefs().getInt("tripeaks_total", 0));
		assertEquals(400, prefs().getInt("tripeaks_total_score", 0));
		assertEquals(300, prefs().getInt("tripeaks_max_score", 0));
	}

	@Test
	public void eachRuleIsStoredAndDealt() {
		start();
		assertTrue(game.getTripeaksGameRule() instanceof TripeaksGameRuleCommon);
		move(bottom().get(0).getCard());
		menu(R.id.menu_tripeaks_item_rule_continoue);
		// The default arguments (0 here, 1 further down) differ from the expected value, so a
		// missing key fails the check.
		assertEquals(1, prefs().getInt("tripeaks_game_rule_id", 0));
		assertTrue(game.getTripeaksGameRule() instanceof TripeaksGameRuleContinuous);
		// Changing the rule deals a new game, so the 100 from the move is gone.
		assertEquals("Score: 0", text(R.id.tripeaks_textView_score));
		assertEquals(28, castle().size());
		move(bottom().get(0).getCard());
		menu(R.id.menu_tripeaks_item_rule_common);
		assertEquals(0, prefs().getInt("tripeaks_game_rule_id", 1));
		assertTrue(game.getTripeaksGameRule() instanceof TripeaksGameRuleCommon);
		assertEquals("Score: 0", text(R.id.tripeaks_textView_score));
		assertEquals(28, castle().size());
	}

	@Test
	public void leavingSavesAndNewActivityRestoresTableRuleAndScore() {
		start();
		menu(R.id.menu_tripeaks_item_rule_continoue);
		move(bottom().get(0).getCard());
		String table = table();
		// Back shows a confirm dialog: the negative button stays in the game, and the positive one
		// finishes the activity.
		pressBack();
		button(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		pressBack();
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// A new activity on the same preferences gets back the table, score and chosen rule.
		start();
		assertEquals(table, table());
		assertEquals("Score: 100|Tables cleared: 0|Deals left: 2", info());
		assertEquals(1, game.getGameRuleId());
		assertTrue(game.getTripeaksGameRule() instanceof TripeaksGameRuleContinuous);
		// the clock goes on from the time played
		int played = (int) System.currentTimeMillis() - game.getTripeaksGameRecord().getStartTime();
		assertTrue(played >= 0 && played < 3600000);
	}

	@Test
	public void savedInstanceStateKeepsTheTableForTheNextActivity() {
		start();
		move(bottom().get(0).getCard());
		String table = table();
		// The bundle is not handed to the next activity, yet the table must come back, so saving
		// state has to reach what a new activity loads.
		controller.saveInstanceState(new Bundle());
		start();
		assertEquals(table, table());
		assertEquals("Score: 100", text(R.id.tripeaks_textView_score));
	}

	@Test
	public void clearedTableCountsDeskAndPeaksAndDealsAgain() {
		start();
		final CardTreeNode[] roots = game.getCardCastle().multiRoots;
		for (Card card : castle()) {
			CardTreeNode node = (CardTreeNode) card.getCardContainer();
			// Draws every node below the peak tops (level above 1) onto the discard, leaving only
			// the three roots.
			if (node.getLevel() > 1) {
				game.getDiscardPile().deal(node.draw());
			}
		}
		int point = discard().getCardPoint();
		// Gives the roots a rising chain from the discard, e.g. discard 12 makes them 13, 1 and 2.
		// They are turned up by hand because their covering cards left without clicks.
		for (CardTreeNode root : roots) {
			point = next(point);
			root.getCard().setCardPoint(point);
			root.getCard().setIsFace(true);
		}
		// Lets the views catch up with these direct changes before the clicks.
		idle();
		for (CardTreeNode root : roots) {
			click(root.getCard());
		}
		// One run of three scores 100 + 200 + 300 = 600. Clearing the last peak counts the table
		// and deals again without using a deal.
		assertEquals("Score: 600|Tables cleared: 1|Deals left: 2", info());
		assertEquals(28, castle().size());
		assertEquals(23, game.getDrawPile().size());
		assertTrue(prefs().getBoolean("tripeaks_achievement_easy_pie", false));
		assertFalse(prefs().getBoolean("tripeaks_achievement_cliff", false));
		menu(R.id.menu_tripeaks_item_restart);
		// The restart stores the finished game's counts: one table, three peaks and a run of three
		// moves.
		assertEquals(1, prefs().getInt("tripeaks_total_compleate_desk", 0));
		assertEquals(3, prefs().getInt("tripeaks_total_compleate_peak", 0));
		assertEquals(3, prefs().getInt("tripeaks_max_continuous_move", 0));
	}

	@Test
	public void endDialogWhenNoDealIsLeftOffersRevokeNewAndClose() {
		start();
		move(bottom().get(0).getCard());
		// After one move, loses the last deal so that the end dialog shows.
		loseLastDeal();
		// Revoke undoes the final draw, which puts one card back in the stock, and no game is
		// recorded yet.
		button(AlertDialog.BUTTON_NEGATIVE); // Revoke
		assertEquals(1, game.getDrawPile().size());
		assertEquals(0, prefs().getInt("tripeaks_total", 0));
		click(game.getDrawPile().getCard());
		// New records the game with its 100 points and deals a fresh table.
		button(AlertDialog.BUTTON_NEUTRAL); // New
		assertEquals(1, prefs().getInt("tripeaks_total", 0));
		assertEquals(100, prefs().getInt("tripeaks_total_score", 0));
		assertEquals("Score: 0|Tables cleared: 0|Deals left: 2", info());
		assertEquals(28, castle().size());
		loseLastDeal();
		button(AlertDialog.BUTTON_POSITIVE); // Close
		assertTrue(activity.isFinishing());
		// Closing records the second game as well.
		assertEquals(2, prefs().getInt("tripeaks_total", 0));
	}

	@Test
	public void recordScreenShowsStoredValuesAndEarnedMedal() {
		prefs().edit().putInt("tripeaks_max_score", 1234).putInt("tripeaks_total", 7)
				.putInt("tripeaks_total_compleate_peak", 9).putBoolean("tripeaks_achievement_cliff", true)
				.putBoolean("tripeaks_achievement_speed_climbing", true).commit();
		TripeaksGameHighRecordActivity records =
				Robolectric.buildActivity(TripeaksGameHighRecordActivity.class).setup().get();
		assertEquals("1234", ((TextView) records.findViewById(R.id.tv_tripeaks_max_score)).getText().toString());
		assertEquals("7", ((TextView) records.findViewById(R.id.tv_tripeaks_total)).getText().toString());
		assertEquals("9", ((TextView) records.findViewById(R.id.tv_tripeaks_total_compleate_peaks)).getText().toString());
		// No min time was stored, so the screen shows -1.
		assertEquals("-1", ((TextView) records.findViewById(R.id.tv_tripeaks_min_time)).getText().toString());
		assertEquals(R.drawable.medel, medal(records, R.id.iv_tripeaks_achievement_cliff));
		assertEquals(R.drawable.medel_disable, medal(records, R.id.iv_tripeaks_achievement_easy_pie));
		// The speed-climbing flag is read back through the preferences class, since this check
		// uses no view.
		assertTrue(((TripeaksGamePreferences.TripeaksGameAchievement)
				TripeaksGamePreferences.getGameAchievement(records)).achievementSpeedClimbing);
	}

	@Test
	public void helpScreenShowsTheRules() {
		TripeaksGameHelpActivity help = Robolectric.buildActivity(TripeaksGameHelpActivity.class).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		View page = content.getChildAt(0);
		assertTrue(page instanceof android.widget.ScrollView);
		ViewGroup texts = (ViewGroup) ((ViewGroup) page).getChildAt(0);
		// The third text on the scrolled page holds the move rule.
		assertTrue(((TextView) texts.getChildAt(2)).getText().toString().contains("one point above or below"));
	}

	// ---------- the rules and branches they rest on ----------

	@Test
	public void continuousRuleKeepsTheRunsDirection() {
		start();
		menu(R.id.menu_tripeaks_item_rule_continoue);
		List<CardTreeNode> row = bottom();
		Card a = row.get(0).getCard(), b = row.get(1).getCard(), c = row.get(2).getCard();
		int p = discard().getCardPoint();
		a.setCardPoint(next(p));
		click(a); // up
		b.setCardPoint(p);
		// After an upward first card, a card equal to the old discard, one below the new one, is
		// refused.
		click(b); // down: refused
		assertSame(b, row.get(1).getCard());
		// Undoing a empties the run, so both directions are open again.
		click(revoke()); // the run is empty again: both ways
		b.setCardPoint(prev(p));
		click(b); // down
		assertSame(b, discard());
		c.setCardPoint(p);
		click(c); // up: refused
		assertSame(c, row.get(2).getCard());
		// Drawing ends the run, so c may then go up.
		click(game.getDrawPile().getCard()); // the draw frees the direction
		c.setCardPoint(next(discard().getCardPoint()));
		click(c);
		assertSame(c, discard());
	}

	@Test
	public void continuousRuleRestartFreesTheDirection() {
		start();
		menu(R.id.menu_tripeaks_item_rule_continoue);
		// Starts an upward run, which the restart must forget.
		move(bottom().get(0).getCard()); // up
		menu(R.id.menu_tripeaks_item_restart);
		Card b = bottom().get(0).getCard();
		b.setCardPoint(prev(discard().getCardPoint()));
		click(b); // down, the new deal's first move
		assertSame(b, discard());
	}

	@Test
	public void commonRuleJoinsKingAndAce() {
		start();
		Card a = bottom().get(0).getCard();
		// King on the discard and Ace on the table: the common rule counts them as neighbours.
		discard().setCardPoint(13);
		a.setCardPoint(1);
		click(a);
		assertSame(a, discard());
	}

	@Test
	public void undoAfterDealingAgainTakesNothingBack() {
		start();
		// Empties the stock first, so the click on the pile's back below redeals.
		drawAll();
		move(bottom().get(0).getCard());
		// The redeal clears the undo history: revoke then changes neither the score, the revoke
		// count nor the new castle.
		click(pileBack());
		click(revoke());
		assertEquals("Score: 100", text(R.id.tripeaks_textView_score));
		assertEquals(0, game.getTripeaksGameRecord().getRevokeTimes());
		assertEquals(28, castle().size());
	}

	// ---------- helpers ----------

	private void start() {
		// setup() runs the lifecycle to resumed; idle() then runs whatever the deal posted on the
		// main looper.
		controller = Robolectric.buildActivity(TripeaksGameActivity.class).setup();
		activity = controller.get();
		idle();
		ViewGroup table = activity.findViewById(R.id.gameLayout);
		// Scans the table's children for the first Card and takes its game.
		for (int i = 0; ; i++) {
			if (table.getChildAt(i) instanceof Card) {
				game = (TripeaksGame) ((Card) table.getChildAt(i)).getGame();
				return;
			}
		}
	}

	private static void idle() {
		// Advances the main looper's clock by 20 seconds and runs every task posted or delayed
		// within that time, so animations and delayed updates finish before checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	private static void click(View view) {
		// performClick calls the click listener directly, with no touch events.
		view.performClick();
		idle();
	}

	/** Lays a face-up castle card on the discard pile, after making it one point above the top. */
	private void move(Card card) {
		card.setCardPoint(next(discard().getCardPoint()));
		click(card);
		// Fails the test if the click was refused.
		assertSame(card, discard());
	}

	private void drawAll() {
		// Each click on the stock's top card turns one card onto the discard.
		while (!game.getDrawPile().isEmpty()) {
			click(game.getDrawPile().getCard());
		}
	}

	/** Uses up the deals, leaves one card in the stock and no castle card to play on it, then draws it. */
	private void loseLastDeal() {
		// Two decreases use up both redeals of a fresh game.
		game.getTripeaksGameRecord().decreaseLastDealTimes();
		game.getTripeaksGameRecord().decreaseLastDealTimes();
		// Moves all but one stock card straight to the discard, face up, without clicks.
		while (game.getDrawPile().size() > 1) {
			Card card = game.getDrawPile().draw();
			card.setIsFace(true);
			game.getDiscardPile().deal(card);
		}
		idle();
		// far is six points above the last stock card, wrapped into 1..13: p=13 gives 6 and p=10
		// gives 3. That is six or seven apart either way round, so no castle card can follow it
		// under either rule.
		int far = (game.getDrawPile().getCard().getCardPoint() + 5) % 13 + 1;
		for (Card card : castle()) {
			card.setCardPoint(far);
		}
		// Drawing the last card leaves no stock, no deal and no move, which must bring up the end
		// dialog.
		click(game.getDrawPile().getCard());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private void menu(int id) {
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate; the
		// selection is then passed straight to the activity.
		PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.gameLayout));
		activity.onCreateOptionsMenu(popup.getMenu());
		activity.onOptionsItemSelected(popup.getMenu().findItem(id));
		idle();
	}

	private void pressBack() {
		// onKeyDown must return true, meaning the activity handled back itself.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	private static void button(int which) {
		// Acts on the newest dialog shown in the test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private View pileBack() {
		return activity.findViewById(R.id.tripeaks_drawpile_back);
	}

	private View revoke() {
		return activity.findViewById(R.id.tripeaks_imageButton_revoke);
	}

	private Card discard() {
		return game.getDiscardPile().getCard();
	}

	private static int next(int point) {
		// Wraps King to Ace: 13 gives 1, and 5 gives 6.
		return point % 13 + 1;
	}

	private static int prev(int point) {
		// Adding 11 instead of subtracting 1 keeps the remainder non-negative: 1 gives 13, and 6
		// gives 5.
		return (point + 11) % 13 + 1;
	}

	private SharedPreferences prefs() {
		// These are the preferences the game itself writes, which lets tests seed and read stored
		// records.
		return GamePreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String info() {
		// Joins the three status texts with '|' so one assertion checks them all.
		return text(R.id.tripeaks_textView_score) + "|" + text(R.id.tripeaks_textView_complete) + "|"
				+ text(R.id.tripeaks_textView_remain);
	}

	private static int medal(android.app.Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The castle's cards, peaks first, row by row. */
	private List<Card> castle() {
		final List<Card> cards = new ArrayList<>();
		// Uses the traversal's default search, unlike table().
		CardTreeNodeQueue.ergodic(game.getCardCastle().multiRoots, new CardTreeNodeErgodic() {
			@Override
			public void ergodic(CardTreeNode node) {
				cards.add(node.getCard());
			}
		});
		return cards;
	}

	/** The ten nodes of the bottom row, left to right. */
	private List<CardTreeNode> bottom() {
		List<CardTreeNode> row = new ArrayList<>();
		// Starts at the leftmost node under the first peak and follows right brothers until none
		// is left.
		for (CardTreeNode node = game.getCardCastle().multiRoots[0].leftMostNode(); node != null; node = node.rightBrotherNode()) {
			row.add(node);
		}
		return row;
	}

	private List<Card> all() {
		List<Card> cards = castle();
		// Reads only the first size() entries of each pile's card array.
		for (CardList pile : new CardList[] {game.getDrawPile(), game.getDiscardPile()}) {
			for (int i = 0; i < pile.size(); i++) {
				cards.add(pile.getCards()[i]);
			}
		}
		return cards;
	}

	/** Every card with its place: castle node by node (empty ones as '-'), then stock, then discard. */
	private String table() {
		final StringBuilder text = new StringBuilder();
		CardTreeNodeQueue.ergodic(game.getCardCastle().multiRoots, new CardTreeNodeErgodic() {
			@Override
			public boolean allSearch() {
				return true;
			}

			@Override
			public void ergodic(CardTreeNode node) {
				Card card = node.getCard();
				text.append(card == null ? "-" : card.getCardSuit() + ":" + card.getCardPoint() + ":" + card.getIsFace()).append(' ');
			}
		});
		// Stock and then discard, each preceded by '|'.
		for (CardList pile : new CardList[] {game.getDrawPile(), game.getDiscardPile()}) {
			text.append('|');
			for (int i = 0; i < pile.size(); i++) {
				Card card = pile.getCards()[i];
				text.append(card.getCardSuit() + ":" + card.getCardPoint() + ":" + card.getIsFace()).append(' ');
			}
		}
		return text.toString();
	}
}
