/*
 * Defines the game_record table, one row per named integer record of a game, and creates it with a
 * single SQL statement.
 */
package com.solrara.solitaire.database.table;

import android.database.sqlite.SQLiteDatabase;

public class GameRecordTable extends BaseTable {
	
	public final static String TName = "game_record";
	// game
	public final static String T_id = "_id";
	public final static String T_game_id = "game_id";
	// record
	public final static String T_record_name = "record_name";
	public final static String T_record_value = "record_value";

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Builds create table game_record (_id integer, game_id integer, record_name text,
		// record_value integer, primary key (_id)); only _id is keyed, so a game and name may
		// repeat.
		StringBuilder builder = new StringBuilder();
		
		builder.append("create table ");
		builder.append(TName);
		builder.append(" (");
		builder.append(T_id);
		builder.append(" integer, ");
		builder.append(T_game_id);
		builder.append(" integer, ");
		builder.append(T_record_name);
		builder.append(" text, ");
		builder.append(T_record_value);
		builder.append(" integer, ");
		builder.append(" primary key (");
		builder.append(T_id);
		builder.append("))");
		
		String sql = builder.toString();
		db.execSQL(sql);

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
	}
	
}
