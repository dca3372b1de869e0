/*
 * Holds the SQLite connection that the game's data access objects share. openConnect must run
 * before any query or write, and closeConnect then closes both the database and its helper.
 */
package com.solrara.solitaire.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.solrara.solitaire.database.DatabaseHelper;
import com.solrara.solitaire.game.Game;

public abstract class BaseDAO {
	
	protected SQLiteDatabase db;
	
	protected DatabaseHelper dbHelper;
	
	protected Game<?> game;
	
	protected BaseDAO(Game<?> game) {
		this.game = game;
	}
	
	public void openConnect() {
		dbHelper = new DatabaseHelper(game.getActivity());
		db = dbHelper.getWritableDatabase();
	}
	
	@SuppressWarnings("unused")
	private void openConnectRead() {
		dbHelper = new DatabaseHelper(game.getActivity());
		db = dbHelper.getReadableDatabase();
	}
	
	public void closeConnect() {
		db.close();
		dbHelper.close();
	}
}
