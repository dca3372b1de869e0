/*
 * Copies one game_panel row into public fields.
 */
package com.solrara.solitaire.database.entity;

import android.database.Cursor;

public class CardEntity extends BaseEntity {
	
	private static final long serialVersionUID = 4574900787434827012L;
	
	public int gameId;
	public int containerType;
	public int containerIndex;
	public int containerOrder;
	public int cardSuit;
	public int cardPoint;
	public boolean cardIsFace;
	
	public CardEntity() {
		super();
	}
	
	/**
	 * Reads by column position from 1, skipping _id, so it relies on the column order of the
	 * create statement; cardIsFace is true only for a stored 1.
	 */
	public CardEntity(Cursor cursor) {
		gameId = cursor.getInt(1);
		containerType = cursor.getInt(2);
		containerIndex = cursor.getInt(3);
		containerOrder = cursor.getInt(4);
		cardSuit = cursor.getInt(5);
		cardPoint = cursor.getInt(6);
		cardIsFace = cursor.getInt(7) == 1;
	}
}
