/*
 * Copies one game_record row into fields, reading columns 1 to 3 by position and skipping _id in
 * column 0.
 */
package com.solrara.solitaire.database.entity;

import android.database.Cursor;

public class RecordEntity extends BaseEntity {
	
	private static final long serialVersionUID = 1102828591863140404L;
	
	public int gameId;
	public String recordName;
	public int recordValue;
	
	public RecordEntity() {
		super();
	}
	
	public RecordEntity(Cursor cursor) {
		gameId = cursor.getInt(1);
		recordName = cursor.getString(2);
		recordValue = cursor.getInt(3);

	}
}
