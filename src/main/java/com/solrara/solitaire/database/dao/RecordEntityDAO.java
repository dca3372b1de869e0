/*
 * Stores the current game's named integer records in game_record and reads them back as a map;
 * openConnect must be called first.
 */
package com.solrara.solitaire.database.dao;

import static com.solrara.solitaire.database.table.GameRecordTable.TName;
import static com.solrara.solitaire.database.table.GameRecordTable.T_game_id;
import static com.solrara.solitaire.database.table.GameRecordTable.T_record_name;
import static com.solrara.solitaire.database.table.GameRecordTable.T_record_value;

import android.content.ContentValues;
import android.database.Cursor;

import com.solrara.solitaire.database.entity.RecordEntity;
import com.solrara.solitaire.game.Game;

import java.util.HashMap;
import java.util.Map;

public class RecordEntityDAO extends BaseDAO {
	
	public RecordEntityDAO(Game<?> game) {
		super(game);
	}
	
	/**
	 * Deletes all records of the current game; insertRecordMap only adds rows, so without this a
	 * name would be stored twice.
	 */
	public void deleteGame() {
		String[] whereArgs = {Integer.toString(game.getGameId())};
		String whereClause = T_game_id + " = ? ";
		db.delete(TName, whereClause, whereArgs);
	}
	
	private void insert(String record_name, int record_value) {
		ContentValues values = new ContentValues();
		values.put(T_game_id, game.getGameId());
		values.put(T_record_name, record_name);
		values.put(T_record_value, record_value);
		db.insert(TName, null, values);
	}
	
	/**
	 * Writes one row per entry; a null value fails when it is unboxed to int.
	 */
	public void insertRecordMap(Map<String, Integer> map) {
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			insert(entry.getKey(), entry.getValue());
		}
	}
	
	private Map<String, Integer> find() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		String[] whereArgs = {Integer.toString(game.getGameId())};
		String whereClause = T_game_id + " = ? ";
		
		Cursor cursor = db.query(TName, null, whereClause, whereArgs, null,
				null, null, null);
		
		// If a name appears in several rows, HashMap.put keeps the last one read; with no rows the
		// map is empty.
		if (cursor.moveToFirst()) {
			do {
				RecordEntity en = new RecordEntity(cursor);
				map.put(en.recordName, en.recordValue);			
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return map;
	}
	
	public Map<String, Integer> adaptRecordMap() {
		return find();
	}
}
