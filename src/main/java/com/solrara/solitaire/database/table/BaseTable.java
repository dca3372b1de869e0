/*
 * Contract for a table class: create its schema and handle version upgrades.
 */
package com.solrara.solitaire.database.table;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {
	
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);
	
}
