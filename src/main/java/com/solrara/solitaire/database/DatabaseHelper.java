/*
 * Opens the game's SQLite database and leaves all schema work to the table objects in the array
 * below. On first creation each table builds itself, and on a version change each one upgrades
 * itself, in array order.
 */
package com.solrara.solitaire.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrara.solitaire.database.table.BaseTable;
import com.solrara.solitaire.database.table.GamePanelTable;
import com.solrara.solitaire.database.table.GameRecordTable;

/**
 * Opens the game database; each table builds and upgrades its own schema.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "solitaire.db";
	/**
	 * When this number goes up, SQLiteOpenHelper calls onUpgrade with the stored version and this
	 * one the next time the database opens.
	 */
	private static final int DATABASE_VERSION = 1;

	private final BaseTable[] tables = { new GamePanelTable(), new GameRecordTable() };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (BaseTable table : tables) {
			table.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (BaseTable table : tables) {
			table.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
