package com.solrara.solitaire.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * The column order in onCreate fixes the indices CardEntity reads, so adding or reordering columns
 * must be matched there.
 */
public class GamePanelTable extends BaseTable {
	
	public final static String TName = "game_panel";
	// game
	public final static String T_id = "_id";
	public final static String T_game_id = "game_id";
	// card's position: at list.index[container_index] or behind the card with id container_order
	public final static String T_container_type = "container_type"; // type of the card's container
	public final static String T_container_index = "container_index"; // 0 in CardList, or the list's index in CardLists
	public final static String T_container_order = "container_order"; // position in the CardList, or traversal order in the tree
	// card itself
	public final static String T_card_suit = "card_suit";
	public final static String T_card_point = "card_point";
	public final static String T_card_isface = "card_isface";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("create table ");
		builder.append(TName);
		builder.append(" (");
		// The DAOs never set _id. As an integer primary key, SQLite assigns it on insert.
		builder.append(T_id);
		builder.append(" integer, ");
		builder.append(T_game_id);
		builder.append(" integer, ");
		builder.append(T_container_type);
		builder.append(" integer, ");
		builder.append(T_container_index);
		builder.append(" integer, ");
		builder.append(T_container_order);
		builder.append(" integer, ");
		builder.append(T_card_suit);
		builder.append(" integer, ");
		builder.append(T_card_point);
		builder.append(" integer, ");
		builder.append(T_card_isface);
		// SQLite has no real boolean type, so the value is stored as an integer, which CardEntity
		// compares with 1.
		builder.append(" boolean, ");
		builder.append(" primary key (");
		builder.append(T_id);
		builder.append("))");
		
		String sql = builder.toString();
		db.execSQL(sql);
		
	}
	
	/**
	 * Left empty, so a version change keeps the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
