/*
 * Round-trips a record map through RecordEntityDAO against the app's database. A FreeCell record
 * written on one connection is read back on another. A Spider DAO sees none of it, and deleteGame
 * empties FreeCell's records. Each DAO is opened before use and closed after.
 */
package com.solrara.solitaire.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrara.solitaire.activity.GameMainActivity;
import com.solrara.solitaire.database.dao.RecordEntityDAO;
import com.solrara.solitaire.game.freecell.FreecellGame;
import com.solrara.solitaire.game.spider.SpiderGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordEntityDAOTest {

	@Test
	public void recordsRoundTripPerGame() {
		// The activity only serves as the context the game objects are built with.
		GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		Map<String, Integer> records = new HashMap<String, Integer>();
		records.put("score", 120);
		// A negative value must come back unchanged as part of the whole-map equality check below.
		records.put("time", -1);
		RecordEntityDAO freecell = new RecordEntityDAO(new FreecellGame(activity));
		freecell.openConnect();
		freecell.insertRecordMap(records);
		freecell.closeConnect();

		RecordEntityDAO spider = new RecordEntityDAO(new SpiderGame(activity));
		spider.openConnect();
		assertTrue(spider.adaptRecordMap().isEmpty());
		spider.closeConnect();

		freecell.openConnect();
		assertEquals(records, freecell.adaptRecordMap());
		freecell.deleteGame();
		assertTrue(freecell.adaptRecordMap().isEmpty());
		freecell.closeConnect();
	}
}
