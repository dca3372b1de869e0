/*
 * Plays Pyramid through PyramidGameActivity under Robolectric, tapping cards, buttons and menu
 * items as a user does, and checks the table, the score labels and the stored preferences. start
 * builds the activity and reaches the game through the first Card view on the table, so every
 * helper that reads game or activity needs start to have run first. row and give rearrange the
 * dealt cards in place by swapping suit and point, so a chosen position is set up while the deck
 * keeps its 52 distinct cards. idle advances the main looper after each step so that posted work
 * and animations finish before anything is asserted.
 */
package com.solrara.solitaire.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.activity.PyramidGameActivity;
import com.solrara.solitaire.activity.PyramidGameHelpActivity;
import com.solrara.solitaire.activity.PyramidGameHighRecordActivity;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeErgodic;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.game.GamePreferences;
import com.solrara.solitaire.game.pyramid.PyramidGame;
import com.solrara.solitaire.game.pyramid.PyramidGameRuleCommon;
import com.solrara.solitaire.game.pyramid.PyramidGameRuleKingOmnipotent;
import com.solrara.solitaire.game.pyramid.PyramidGameRuleKingOmnipotentRemoveAll;
import com.solrara.solitaire.game.pyramid.PyramidGameRuleRemoveAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pyramid played through PyramidGameActivity as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class PyramidGameTest {

	/**
	 * Reassigned by every start call; a second start in one test replaces the controller, activity
	 * and game with those of a new activity.
	 */
	private ActivityController<PyramidGameActivity> controller;
	private PyramidGameActivity activity;
	private PyramidGame game;
	/**
	 * Cards already given their point in the current arrangement: row clears it, give adds to it,
	 * and give never takes a swap partner from it, so a later give cannot undo an earlier one.
	 */
	private final List<Card> fixed = new ArrayList<>();

	private void start() {
		// setup drives the activity through create, start and resume before the test touches it.
		controller = Robolectric.buildActivity(PyramidGameActivity.class).setup();
		activity = controller.get();
		idle();
		// The game is read from a Card view rather than from the activity, which needs at least
		// one Card child on the table; with none, get(0) throws.
		game = (PyramidGame) cards().get(0).getGame();
	}

	private static void idle() {
		// Advancing the simulated clock by a minute lets tasks and animations due within that span
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
	}

	/**
	 * Collects only the direct children of gameLayout that are Card views, in child order.
	 */
	private List<Card> cards() {
		ViewGroup table = activity.findViewById(R.id.gameLayout);
		List<Card> cards = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof Card) {
				cards.add((Card) table.getChildAt(i));
			}
		}
		return cards;
	}

	/** Gives target the point p by swapping suit and point with a card not yet arranged. */
	private Card give(Card target, int p) {
		// Takes the first card, in child order, that has point p and is not yet fixed, and trades
		// suit and point with it. Example: if target is suit 2 point 9 and the partner is suit 0
		// point 6, give(target, 6) leaves target as suit 0 point 6 and the partner as suit 2 point
		// 9. If target itself is free and already has p, it may be picked and swap with itself,
		// which changes nothing.
		for (Card c : cards()) {
			if (c.getCardPoint() == p && !fixed.contains(c)) {
				int suit = c.getCardSuit();
				c.setCardSuit(target.getCardSuit());
				c.setCardPoint(target.getCardPoint());
				target.setCardSuit(suit);
				target.setCardPoint(p);
				break;
			}
		}
		// Added even when no free card had point p, in which case target keeps its own suit and
		// point.
		fixed.add(target);
		return target;
	}

	/** Arranges the bottom row of the pyramid, left to right, to the points p. */
	private Card[] row(int... p) {
		// Starts a fresh arrangement, so cards fixed by an earlier call can be traded again.
		fixed.clear();
		Card[] row = new Card[p.length];
		// Starts at the leftmost node of the first root and walks right one brother at a time,
		// giving position i the point p[i].
		CardTreeNode node = game.getCardCastle().multiRoots[0].leftMostNode();
		for (int i = 0; i < p.length; i++, node = node.rightBrotherNode()) {
			row[i] = give(node.getCard(), p[i]);
		}
		return row;
	}

	/** Moves every pyramid card but the given ones to the discard pile. */
	private void clearPyramidBut(Card... keep) {
		List<Card> kept = List.of(keep);
		for (Card c : cards()) {
			// Only cards whose container type is 23, the same type pyramidCards counts, are moved;
			// the kept cards stay where they are.
			if (c.getContainerType() == 23 && !kept.contains(c)) {
				// Moves the card straight from its container to the discard pile rather than
				// through taps or the rules.
				game.getDiscardPile().deal(c.getCardContainer().draw());
			}
		}
		// Starts the queued moves, and idle lets them finish before the test taps anything.
		game.getGameAnimationSet().startSeriesAnimation();
		idle();
	}

	/** Moves draw cards to the used pile until n are left, then starts their animations. */
	private void drawDownTo(int n) {
		// With n = 0 this empties the draw pile; the turns left on the record are not touched.
		while (game.getDrawPile().size() > n) {
			game.getUsedPile().deal(game.getDrawPile().draw());
		}
		game.getGameAnimationSet().startSeriesAnimation();
		idle();
	}

	/**
	 * Arranges the bottom row to p, leaves one draw card of point last with no turn left and
	 * turns it onto the used pile the way a user does.
	 */
	private void drawLast(int last, int... p) {
		row(p);
		drawDownTo(1);
		// A fresh deal allows two turns of the draw pile, as drawPileTurnsOverTwiceThenRefuses
		// shows, so two decreases leave none and the used pile can no longer be turned back.
		game.getPyramidGameRecord().decreaseLastReverseTimes();
		game.getPyramidGameRecord().decreaseLastReverseTimes();
		Card card = give(game.getDrawPile().top(), last);
		// The first tap selects the draw card and the second sends it to the used pile, as
		// drawCardGoesToUsedPile checks.
		click(card);
		click(card);
	}

	private static void click(View v) {
		// performClick runs the click listener at once; idle then lets any animation it starts
		// finish.
		v.performClick();
		idle();
	}

	private void menu(int id) {
		// Builds a fresh RoboMenu each time, fills it through onCreateOptionsMenu and passes the
		// item with the given id to onOptionsItemSelected, as picking it from the options menu
		// would.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		return GamePreferences.getSharedPreferences(activity);
	}

	private int pyramidCards() {
		int n = 0;
		for (Card c : cards()) {
			if (c.getContainerType() == 23) {
				n++;
			}
		}
		return n;
	}

	private boolean lost() {
		// The recycle card is shown only when no move is left; the tests tap it to go on after a
		// loss.
		return game.recycleCard.getVisibility() == View.VISIBLE;
	}

	private static int drawable(ImageView v) {
		// Gives the resource id the drawable was loaded from, so the tests can compare it with
		// R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dealsPyramidDrawPileAndCounters() {
		start();
		// 52 = 28 cards of container type 23 plus the 24 in the draw pile.
		assertEquals(52, cards().size());
		assertEquals(28, pyramidCards());
		for (Card c : cards()) {
			// Of all 52, the cards of container type 23 and the top of the draw pile are face up,
			// and no others.
			assertEquals(c.getContainerType() == 23 || c == game.getDrawPile().top(), c.getIsFace());
		}
		assertEquals(24, game.getDrawPile().size());
		assertTrue(game.getUsedPile().isEmpty() && game.getDiscardPile().isEmpty());
		assertEquals("Score: 0", text(R.id.pyramid_textView_score));
		assertEquals("Desks: 0", text(R.id.pyramid_textView_complete));
		assertEquals("Deals left: 2", text(R.id.pyramid_textView_remain));
	}

	@Test
	public void pairOf13GoesToDiscardPileWithScore() {
		start();
		Card[] r = row(6, 7, 8);
		// The first tap selects; the second, on a card making 13 with it (6 + 7), sends both to
		// the discard pile for 200 points.
		click(r[0]);
		assertTrue(r[0].isSelected());
		click(r[1]);
		assertSame(game.getDiscardPile(), r[0].getCardContainer());
		assertSame(game.getDiscardPile(), r[1].getCardContainer());
		assertEquals(2, game.getDiscardPile().size());
		assertEquals("Score: 200", text(R.id.pyramid_textView_score));

		// A tap anywhere on the draw pile plays its top card; the next one is turned up.
		Card top = give(game.getDrawPile().top(), 5);
		click(game.getDrawPile().getCards()[0]);
		assertTrue(top.isSelected());
		click(r[2]);
		assertSame(game.getDiscardPile(), top.getCardContainer());
		// 24 - 1 = 23 cards are left in the draw pile.
		assertEquals(23, game.getDrawPile().size());
		assertTrue(game.getDrawPile().top().getIsFace());
		assertEquals("Score: 400", text(R.id.pyramid_textView_score));
	}

	@Test
	public void kingIsRemovedAloneOrPairsWithAnyCardUnderKingOmnipotent() {
		start();
		// Under the default rule a lone uncovered king goes on one tap and scores nothing.
		Card[] r = row(13);
		click(r[0]);
		assertSame(game.getDiscardPile(), r[0].getCardContainer());
		assertEquals("Score: 0", text(R.id.pyramid_textView_score));

		// Changing the rule deals again, so row arranges cards of the new deal; under this rule
		// the first tap on the king only selects it.
		menu(R.id.menu_pyramid_item_rule_king_omnipotent);
		r = row(13, 4);
		click(r[0]);
		assertTrue(r[0].isSelected());
		click(r[1]);
		assertEquals(2, game.getDiscardPile().size());
		assertEquals("Score: 200", text(R.id.pyramid_textView_score));
	}

	@Test
	public void refusedPairAndCoveredCardMoveNothing() {
		start();
		// 6 + 5 = 11, so the pair is refused.
		Card[] r = row(6, 5);
		click(r[0]);
		click(r[1]);
		assertTrue(game.getDiscardPile().isEmpty());
		// The refused second tap moves the selection onto the card just tapped.
		assertTrue(r[1].isSelected());
		assertFalse(r[0].isSelected());
		// The node right above r[0] is still covered while r[0] and r[1] are in place, so tapping
		// its card selects nothing.
		Card covered = ((CardTreeNode) r[0].getCardContainer()).getRightParent().getCard();
		click(covered);
		assertFalse(covered.isSelected());
		// Tapping the selected card again clears the selection.
		click(r[1]);
		assertNull(game.getSelectedCard());
		assertEquals("Score: 0", text(R.id.pyramid_textView_score));
	}

	@Test
	public void drawCardGoesToUsedPile() {
		start();
		Card top = game.getDrawPile().top();
		// One tap selects the draw top and the next moves it to the used pile.
		click(top);
		click(top);
		assertSame(top, game.getUsedPile().top());
		assertEquals(23, game.getDrawPile().size());
		assertTrue(game.getDrawPile().top().getIsFace());
	}

	@Test
	public void drawPileTurnsOverTwiceThenRefuses() {
		start();
		ImageView back = activity.findViewById(R.id.pyramid_drawpile_back);
		for (int turn = 0; turn < 2; turn++) {
			// Each pass empties the draw pile, then the back image turns the 24 used cards over
			// into it face down except the new top.
			drawDownTo(0);
			click(back);
			assertEquals(24, game.getDrawPile().size());
			assertTrue(game.getUsedPile().isEmpty());
			assertTrue(game.getDrawPile().top().getIsFace());
		}
		// After both turns the back image shows the fork and performClick returns false, which
		// Android does only when the view has no click listener.
		assertEquals(R.drawable.placeholder_fork, drawable(back));
		assertFalse(back.performClick());

		// Undoing the last turn gives it back; a restart gives every turn back.
		click(activity.findViewById(R.id.pyramid_imageButton_revoke));
		assertEquals(24, game.getUsedPile().size());
		assertEquals(R.drawable.placeholder_circle, drawable(back));
		assertEquals(1, game.getPyramidGameRecord().getLastReverseTimes());
		// This tap spends that turn again, so the restart is what brings the circle back.
		click(back);
		menu(R.id.menu_pyramid_item_restart);
		assertEquals(R.drawable.placeholder_circle, drawable(back));
		assertTrue(back.performClick());
	}

	@Test
	public void undoTakesBackPairAndScore() {
		start();
		Card[] r = row(6, 7);
		// The node is saved before the pair leaves so undo can be checked to put each card back in
		// the same place.
		CardTreeNode node = (CardTreeNode) r[0].getCardContainer();
		click(r[0]);
		click(r[1]);
		click(activity.findViewById(R.id.pyramid_imageButton_revoke));
		assertSame(r[0], node.getCard());
		assertSame(r[1], node.rightBrotherNode().getCard());
		assertTrue(game.getDiscardPile().isEmpty());
		assertEquals("Score: 0", text(R.id.pyramid_textView_score));
	}

	@Test
	public void undoTakesBackKingThatClearsRowOneMoveAtATime() {
		start();
		// 1 + 12, 2 + 11 and 3 + 10 each make 13, so the six taps remove three adjacent pairs for
		// 600 points and the king tap clears the row. Score 700 means that tap adds 100, while a
		// lone king that leaves others in the row scores nothing in the king test.
		Card[] r = row(1, 12, 2, 11, 3, 10, 13);
		for (int i = 0; i < 6; i++) {
			click(r[i]);
		}
		click(r[6]);
		assertEquals("Score: 700", text(R.id.pyramid_textView_score));
		View revoke = activity.findViewById(R.id.pyramid_imageButton_revoke);
		// One undo takes back only the king (700 to 600); the next takes back the last pair (600
		// to 400).
		click(revoke);
		assertEquals("Score: 600", text(R.id.pyramid_textView_score));
		assertSame(r[6].getCardContainer().getCard(), r[6]);
		click(revoke);
		assertEquals("Score: 400", text(R.id.pyramid_textView_score));
	}

	@Test
	public void restartDealsAgainAndEachGameSavesItsOwnRecord() {
		start();
		Card[] r = row(6, 7);
		click(r[0]);
		click(r[1]);
		// Restart records the abandoned game: one game played with 200 points in all.
		menu(R.id.menu_pyramid_item_restart);
		assertEquals(28, pyramidCards());
		assertTrue(game.getDiscardPile().isEmpty() && game.getUsedPile().isEmpty());
		assertEquals("Score: 0", text(R.id.pyramid_textView_score));
		assertEquals(1, prefs().getInt("pyramid_total", 0));
		assertEquals(200, prefs().getInt("pyramid_total_score", 0));

		// Two pairs score 400, so the totals become 200 + 400 = 600 and the best score 400.
		r = row(6, 7, 5, 8);
		for (Card c : r) {
			click(c);
		}
		menu(R.id.menu_pyramid_item_restart);
		assertEquals(2, prefs().getInt("pyramid_total", 0));
		assertEquals(600, prefs().getInt("pyramid_total_score", 0));
		assertEquals(400, prefs().getInt("pyramid_max_score", 0));
	}

	@Test
	public void eachRuleIsStoredAndDealt() {
		start();
		int[] items = {R.id.menu_pyramid_item_rule_remove_all, R.id.menu_pyramid_item_rule_king_omnipotent,
				R.id.menu_pyramid_item_rule_king_omnipotent_remove_all, R.id.menu_pyramid_item_rule_common};
		Class<?>[] rules = {PyramidGameRuleRemoveAll.class, PyramidGameRuleKingOmnipotent.class,
				PyramidGameRuleKingOmnipotentRemoveAll.class, PyramidGameRuleCommon.class};
		// Picking items[i] stores rule id (i + 1) % 4: remove all gives 1, king omnipotent 2, king
		// omnipotent remove all 3, and common 0.
		for (int i = 0; i < 4; i++) {
			// A pair is discarded before each switch so that the empty discard pile shows the
			// switch dealt again.
			Card[] r = row(6, 7);
			click(r[0]);
			click(r[1]);
			menu(items[i]);
			int id = (i + 1) % 4;
			assertEquals(id, prefs().getInt("pyramid_game_rule_id", -1));
			assertEquals(id, game.getGameRuleId());
			assertSame(rules[i], game.getPyramidGameRule().getClass());
			assertTrue(game.getDiscardPile().isEmpty());
			assertEquals(28, pyramidCards());
		}
	}

	/**
	 * Snapshot of the game: the score text, every castle node in traversal order with "-" for an
	 * empty node, then the draw, used and discard piles each after a '|'. Two snapshots match only
	 * if every card's suit, point and face agree.
	 */
	private String table() {
		StringBuilder b = new StringBuilder(text(R.id.pyramid_textView_score));
		CardTreeNodeQueue.ergodic(game.getCardCastle().multiRoots, new CardTreeNodeErgodic() {
			@Override
			public boolean allSearch() {
				return true;
			}

			@Override
			public void ergodic(CardTreeNode node) {
				b.append(node.hasCard() ? name(node.getCard()) : "-");
			}
		});
		for (CardList pile : new CardList[] {game.getDrawPile(), game.getUsedPile(), game.getDiscardPile()}) {
			b.append('|');
			for (int i = 0; i < pile.size(); i++) {
				b.append(name(pile.getCards()[i]));
			}
		}
		return b.toString();
	}

	private static String name(Card c) {
		// Example: a face-up card of suit 2 and point 11 gives " 2.11+".
		return " " + c.getCardSuit() + "." + c.getCardPoint() + (c.getIsFace() ? "+" : "");
	}

	@Test
	public void backThenLeaveSavesAndNewActivityRestoresTableRuleAndScore() {
		start();
		// The remove all rule has id 1, which the restored game must keep.
		menu(R.id.menu_pyramid_item_rule_remove_all);
		Card[] r = row(6, 7);
		click(r[0]);
		click(r[1]);
		ImageView back = activity.findViewById(R.id.pyramid_drawpile_back);
		// Both turns are used so the restored game can be checked to have none left.
		for (int turn = 0; turn < 2; turn++) {
			drawDownTo(0);
			click(back);
		}
		// Two taps move the draw top to the used pile, so no pile is left in its dealt state.
		click(game.getDrawPile().top());
		click(game.getDrawPile().top());
		String saved = table();

		// Back shows a confirm dialog: the negative button keeps the activity open and the
		// positive one finishes it.
		click(pressBack().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(activity.isFinishing());
		click(pressBack().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());

		// The new activity must bring back the table, rule and score that leaving stored.
		start();
		assertEquals(saved, table());
		assertTrue(saved.startsWith("Score: 200"));
		assertEquals(1, game.getGameRuleId());
		assertSame(PyramidGameRuleRemoveAll.class, game.getPyramidGameRule().getClass());
		// No turn is left, and the clock goes on from the time played.
		back = activity.findViewById(R.id.pyramid_drawpile_back);
		assertEquals(R.drawable.placeholder_fork, drawable(back));
		assertFalse(back.performClick());
		// The cast keeps only the low 32 bits of the clock, as the stored int start time does, so
		// the int subtraction wraps to the true elapsed millis. A value under an hour shows the
		// saved start time was kept rather than replaced by zero.
		int played = (int) System.currentTimeMillis() - game.getPyramidGameRecord().getStartTime();
		assertTrue(played >= 0 && played < 3600000);
	}

	private AlertDialog pressBack() {
		// onKeyDown is called directly, and the dialog it opens is the latest one Robolectric's
		// shadow has recorded.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void savedInstanceStateKeepsTableForNextActivity() {
		start();
		Card[] r = row(6, 7);
		click(r[0]);
		click(r[1]);
		String saved = table();
		// The next activity is built without this bundle, so matching tables show that saving the
		// instance state also stored the table where a fresh activity reads it.
		controller.saveInstanceState(new Bundle());
		start();
		assertEquals(saved, table());
	}

	@Test
	public void wonSetByPairOrByKingDealsNextSetAndCountsDesk() {
		start();
		Card[] r = row(6, 7);
		// With only the pair left, removing it wins the set: a desk is counted, score 300 is 200
		// for the pair plus 100, a new pyramid of 28 is dealt, and an achievement and a best time
		// are stored.
		clearPyramidBut(r);
		click(r[0]);
		click(r[1]);
		assertEquals("Desks: 1", text(R.id.pyramid_textView_complete));
		assertEquals("Score: 300", text(R.id.pyramid_textView_score));
		assertEquals(28, pyramidCards());
		assertTrue(prefs().getBoolean("pyramid_achievement_supreme_challenge", false));
		assertTrue(prefs().getInt("pyramid_min_time", -1) >= 0);

		// A lone king as the last pyramid card also wins, adding 100 to reach 400.
		r = row(13);
		clearPyramidBut(r);
		click(r[0]);
		assertEquals("Desks: 2", text(R.id.pyramid_textView_complete));
		assertEquals("Score: 400", text(R.id.pyramid_textView_score));
		assertEquals(28, pyramidCards());
	}

	@Test
	public void removeAllWinsOnlyOnceDrawAndUsedPilesAreEmpty() {
		start();
		menu(R.id.menu_pyramid_item_rule_remove_all);
		// Under remove all, discarding the last pyramid pair does not win while the draw or used
		// pile holds cards.
		Card[] r = row(6, 7, 5, 8);
		clearPyramidBut(r);
		click(r[0]);
		click(r[1]);
		assertEquals("Desks: 0", text(R.id.pyramid_textView_complete));
		drawDownTo(0);
		// The used pile is emptied straight into the discard pile; then the 5 + 8 pair wins the
		// set.
		while (!game.getUsedPile().isEmpty()) {
			game.getDiscardPile().deal(game.getUsedPile().draw());
		}
		click(r[2]);
		click(r[3]);
		assertEquals("Desks: 1", text(R.id.pyramid_textView_complete));
		assertEquals(28, pyramidCards());
	}

	@Test
	public void lostSetUsesDealThenEndDialogOffersRevokeNewAndClose() {
		start();
		// Bottom row 1, 2, 3, 4, 5, 6, 1 with a last draw card 2: no two make 13 and no king
		// shows, so no move is left.
		drawLast(2, 1, 2, 3, 4, 5, 6, 1);
		assertTrue(lost());
		game.getPyramidGameRecord().setStartTime(1000);
		// With a deal left, the recycle card deals a new pyramid and uses one; a lost set stores
		// no best time.
		click(game.recycleCard);
		assertEquals("Deals left: 1", text(R.id.pyramid_textView_remain));
		assertEquals(28, pyramidCards());
		assertFalse(prefs().contains("pyramid_min_time"));

		// No deal is left, so after the next loss the recycle card opens the end dialog instead.
		game.getPyramidGameRecord().decreaseLastDealTimes();
		drawLast(2, 1, 2, 3, 4, 5, 6, 1);
		click(game.recycleCard);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Card last = game.getUsedPile().top();
		// Negative undoes the last move: the last card goes back on the draw pile and a move
		// exists again.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertSame(last, game.getDrawPile().top());
		assertFalse(lost());

		click(last);
		click(last);
		assertTrue(lost());
		click(game.recycleCard);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Neutral starts a new game: the lost game is recorded and two deals are given back.
		click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertEquals(1, prefs().getInt("pyramid_total", 0));
		assertEquals(28, pyramidCards());
		assertEquals("Deals left: 2", text(R.id.pyramid_textView_remain));

		// The new game starts with two deals again, so two decreases leave none.
		game.getPyramidGameRecord().decreaseLastDealTimes();
		game.getPyramidGameRecord().decreaseLastDealTimes();
		drawLast(2, 1, 2, 3, 4, 5, 6, 1);
		click(game.recycleCard);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Positive closes the activity, recording the second game.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
		assertEquals(2, prefs().getInt("pyramid_total", 0));
	}

	@Test
	public void newSetAfterLossOrKingWinStartsWithNothingSelected() {
		start();
		drawLast(2, 1, 2, 3, 4, 5, 6, 1);
		Card old = game.getUsedPile().top();
		// A used-pile card is selected before the loss so the next deal can be checked to clear
		// it.
		click(old);
		assertTrue(old.isSelected());
		click(game.recycleCard);
		assertNull(game.getSelectedCard());
		assertFalse(old.isSelected());

		Card[] r = row(13);
		clearPyramidBut(r);
		// The 8 is selected from the draw pile, then tapping the last pyramid card, a king, wins
		// the set; the win must also drop the 8's selection.
		old = give(game.getDrawPile().top(), 8);
		click(old);
		click(r[0]);
		assertEquals("Desks: 1", text(R.id.pyramid_textView_complete));
		assertNull(game.getSelectedCard());
		assertFalse(old.isSelected());
	}

	@Test
	public void restartLeavesNoCardMarked() {
		start();
		Card c = row(6)[0];
		click(c);
		menu(R.id.menu_pyramid_item_restart);
		assertFalse(c.isSelected());
	}

	@Test
	public void uncoveredKingIsAMoveLeftAndLoneQueenIsNot() {
		start();
		// The uncovered king on the left is still a move, so the set is not lost until that king
		// is removed and only 1 to 6 and the 2 remain.
		drawLast(2, 13, 1, 2, 3, 4, 5, 6);
		assertFalse(lost());
		Card king = game.getCardCastle().multiRoots[0].leftMostNode().getCard();
		click(king);
		assertTrue(lost());

		// Changing the rule deals again, so no loss is shown.
		menu(R.id.menu_pyramid_item_rule_remove_all);
		assertFalse(lost());
		// Under remove all a queen with no ace in sight is no move, and nothing else makes 13, so
		// the set is lost.
		drawLast(3, 12, 2, 3, 4, 5, 6, 2);
		assertTrue(lost());
	}

	@Test
	public void recordScreenShowsStoredValuesAndEarnedMedal() {
		start();
		// Stored before the record screen is built, which then shows these values; the pharaoh
		// medal is set and the mummy baby one is not, so one shows the medal and the other the
		// disabled medal.
		prefs().edit().putInt("pyramid_min_time", 123).putInt("pyramid_max_score", 4500)
				.putInt("pyramid_total", 7).putInt("pyramid_total_compleate_paris", 40)
				.putBoolean("pyramid_achievement_pharaoh", true).commit();
		PyramidGameHighRecordActivity records = Robolectric.buildActivity(PyramidGameHighRecordActivity.class).setup().get();
		assertEquals("123", records.tvMinTime.getText().toString());
		assertEquals("4500", records.tvMaxScore.getText().toString());
		assertEquals("7", records.tvTotal.getText().toString());
		assertEquals("40", records.tvTotalCompleatePairs.getText().toString());
		assertEquals(R.drawable.medel, drawable(records.ivAchievementPharaoh));
		assertEquals(R.drawable.medel_disable, drawable(records.ivAchievementMummyBaby));
	}

	@Test
	public void helpScreenShowsRulesInScrollingText() {
		// The content view's first child is a ScrollView whose first child group holds the rules
		// text as its first view.
		PyramidGameHelpActivity help = Robolectric.buildActivity(PyramidGameHelpActivity.class).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		ScrollView scroll = (ScrollView) content.getChildAt(0);
		TextView first = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		assertTrue(first.getText().toString().contains("13"));
		assertNotEquals(0, first.getText().length());
	}
}
